/*
 * Turns touch events on one remote button into IRCC key sends for a device record fixed at
 * construction. A press sends the command with Control.ON and marks a hold. The release then sends
 * OFF, or sends HIT when no ON went out. A cancel sends OFF only while a hold is active. Power
 * commands send nothing on press and one HIT on release through sendPowerKey. That method then
 * closes the remote screen and disconnects, unless the device is an STR or
 * DeviceType.isBravia2015orLater is true. The IRCC client is looked up again on every event, so
 * when it is missing each event is consumed and nothing is sent.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import app.remote.RemoteClickListener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.remote.RemoteManager;

public class IrccButtonController implements RemoteClickListener {

    /**
     * True only between an ON sent on press and the matching OFF. The release uses it to choose
     * between ending a hold with OFF and sending a single HIT.
     */
    private boolean mIsRepeating = false;
    private boolean mIsPowerBtn = false;

    private final Context mContext;

    private final String mCommand;

    private final DeviceRecord mRecord;

    public IrccButtonController(Context context, String command) {
        mContext = context;
        mCommand = command;
        // isPowerButton reads mCommand, so this must run after mCommand is assigned. Run earlier,
        // it would see null and always report false.
        mIsPowerBtn = isPowerButton();
        // The target device is whatever record the shared RemoteManager holds when the button is
        // built. Later changes to that manager do not retarget this button.
        mRecord = RemoteManager.getRemoteManager(context).getDeviceRecord();
    }

    public IrccButtonController(Context context, String command, DeviceRecord record) {
        mContext = context;
        mCommand = command;
        mIsPowerBtn = isPowerButton();
        mRecord = record;
    }

    /**
     * The application context must be the TvSideView application for this cast. A
     * ClientTypeException from the lookup is swallowed and becomes null, which onTouchEvent and
     * sendPowerKey treat as "send nothing".
     */
    private IrccController getIrccKeyClient() {
        try {
            RemoteClientManager rcm = ((TvSideView) mContext.getApplicationContext()).getRemoteClientManager();
            return rcm.getIrccClient(mRecord.getUuid());
        } catch (RemoteClientManager.ClientTypeException e) {
        }
        return null;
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

        IrccController irccKeyClient = getIrccKeyClient();
        if (irccKeyClient == null) {
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
                if (mIsPowerBtn) {
                    // 電源ボタンは押下時にコマンドを送信しない
                } else {
                    // Eject sends nothing on press and leaves mIsRepeating false. Its release
                    // therefore falls to the HIT branch: one HIT per tap, never a held key.
                    if (!"Eject".equals(mCommand)) {
                        irccKeyClient.sendKey(mCommand, Control.ON, 1);
                        mIsRepeating = true;
                    }
                }
            }
            break;

        case MotionEvent.ACTION_UP: {
                if (mIsPowerBtn) {
                    // The power key goes out once, on release, whatever the hold duration.
                    sendPowerKey();
                } else {
                    if (mIsRepeating) {
                        irccKeyClient.sendKey(mCommand, Control.OFF, 1);
                        mIsRepeating = false;
                    } else {
                        irccKeyClient.sendKey(mCommand, Control.HIT, 1);
                    }
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL: {
                // 長押し時のキーをOFFする。
                if (mIsRepeating) {
                    irccKeyClient.sendKey(mCommand, Control.OFF, 1);
                }
                // Cleared unconditionally, so the next press starts from a clean state even if no
                // ON had been sent.
                mIsRepeating = false;
            }
            break;
        }
        return true;
    }

    /** 電源ボタンかどうか */
    private boolean isPowerButton() {
        // Exact, case-sensitive matches against five commands; any other string, or null, is not a
        // power button.
        return "Power".equals(mCommand) || "PowerOff".equals(mCommand) ||
                "TvPower".equals(mCommand) || "STR:PowerMain".equals(mCommand) ||
                "STR:PowerZone2".equals(mCommand);
    }

    private boolean isChannelButton() {
        return "ChannelDown".equals(mCommand) || "ChannelUp".equals(mCommand);
    }

    /**
     * Power ボタン 時の処理
     */
    private void sendPowerKey() {
        final String powerCommand = mCommand;
        // Looked up again here, since the caller's client reference is not passed in; a null
        // result skips both the key and the disconnect.
        IrccController irccKeyClient = getIrccKeyClient();
        if (irccKeyClient == null) {
            return;
        }

        // PowerKeyを送信
        irccKeyClient.sendKey(powerCommand, Control.HIT, 1);

        // STR と 2015年以降のブラビアは切断しない
        if (MajorDeviceType.STR.equals(mRecord.getDeviceType().getMajorType()) ||
                DeviceType.isBravia2015orLater(mRecord.getDeviceType())) {
            // STR devices and isBravia2015orLater devices keep both the connection and the remote
            // screen open after a power press.
            return;
        }

        // The remote activity is asked to close before the IRCC client is disconnected.
        RemoteActivity.sendCloseRequest(mContext);
        irccKeyClient.disconnect();
    }

}
