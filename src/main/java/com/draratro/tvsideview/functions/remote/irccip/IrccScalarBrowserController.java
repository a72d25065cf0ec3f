/*
 * Sends browser forward or reload commands to a device through its Scalar browser service when a
 * remote button is released. The constructor maps the button's command name to the service's
 * action string. Each release fetches the Scalar client for the stored UUID and calls fetchDetails
 * with that action. A reply code of 40005 starts ScalarConnectFlow with a dialog. On SUCCESS the
 * flow resends the same action; CANCEL does nothing; any other result shows an init error toast
 * for the device record.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import app.remote.RemoteClickListener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;
import app.devices.DeviceRecordUtils;
import pinentry.DeviceErrorMessages;

import listener.ReturnTextListener;

public class IrccScalarBrowserController implements RemoteClickListener {

    /**
     * Action strings handed to fetchDetails; mCommand holds one of these or null.
     */
    private final String SCALAR_RELOAD = "reload";
    private final String SCALAR_FORWARD = "forward";

    private final Context mContext;
    private final String mUuid;
    private final String mCommand;

    /**
     * The only button command names the constructor maps. Any other name leaves mCommand null, and
     * a null command argument throws NullPointerException at the equals call.
     */
    public static final String BROWSER_FORWARD = "BrowserForward";
    public static final String BROWSER_RELOAD = "BrowserReload";

    public IrccScalarBrowserController(Context context, String uuid, String command) {
        mContext = context;
        mUuid = uuid;

        if (command.equals(BROWSER_FORWARD)) {
            mCommand = SCALAR_FORWARD;
        } else if (command.equals(BROWSER_RELOAD)) {
            mCommand = SCALAR_RELOAD;
        } else {
            mCommand = null;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onLongClick(View arg0) {
        return true;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
        // Press and cancel do nothing, so each tap sends the action once, on release.
        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_UP: {
            ScalarClient scalarClient = getScalarClient();
            // With no Scalar client the event is still consumed and nothing is sent.
            if (scalarClient == null) {
                return true;
            }
            actBrowserControl(scalarClient);
        }
        break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        return true;
    }

    /**
     * Both a ClientTypeException and an IllegalArgumentException from the lookup become null,
     * which onTouchEvent treats as "send nothing".
     */
    private ScalarClient getScalarClient() {
        try {
            RemoteClientManager rcm = ((TvSideView) mContext.getApplicationContext()).getRemoteClientManager();
            return rcm.getScalarClient(mUuid);
        } catch (RemoteClientManager.ClientTypeException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void actBrowserControl(ScalarClient scalarClient) {
        // A final copy so the anonymous listener can pass the same client to startDisplayOn.
        final ScalarClient client = scalarClient;

        scalarClient.getBrowserService().fetchDetails(mCommand, new ReturnTextListener() {

            @Override
            public void returnCb(final String text) {
                onNotified(0);
            }

            @Override
            public void handleStatus(final int code, final String result) {
                // 40005: 画面がオフのため操作を受け付けない
                if (code == 40005) {
                    // On the retry path, a successful connect flow calls actBrowserControl again
                    // with the same client and command. If that retry also gets 40005, the flow
                    // starts again.
                    startDisplayOn(client);
                }
                onNotified(code);
            }

            private void onNotified(int code) {
            }

        });
    }

    private void startDisplayOn(final ScalarClient scalarClient) {
        ScalarConnectFlow.startWithDialog(mContext, mUuid, new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                switch (result) {
                case SUCCESS:
                    actBrowserControl(scalarClient);
                    break;
                case CANCEL:
                    break;
                default:
                    // The record is looked up by UUID only on failure, so the error message can
                    // refer to this device.
                    final DeviceRecord rec = DeviceRecordUtils.findRecordByUuid(mContext, mUuid);
                    ToastUtil.showToast(mContext, DeviceErrorMessages.getInitErrorMessage(mContext, result, rec), Toast.LENGTH_SHORT);
                    break;
                }
            }
        }, false);
    }
}
