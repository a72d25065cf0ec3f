/*
 * Drives voice search on a device. A release sends the IRCC Assists key and asks RemoteActivity to
 * start voice recognition; the recognized text returns through onVoiceRecognized. Empty text sends
 * Down and restores the layout. Other text goes through sendText: it sends Right, waits, then
 * writes the text with the Scalar setTextForm call. On completion it sends Return after 1000 ms
 * and restores the layout 2000 ms after that. setTextForm errors become StatusCodes shown in a
 * dialog. Code 40005 runs ScalarConnectFlow and resends the text on SUCCESS. Dismissing a
 * Forbidden dialog finishes the activity and disconnects the Scalar client.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import app.dialog.VoiceSearchFragment;

import app.remote.RemoteClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.TextFormClient;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;
import pinentry.DeviceErrorMessages;

public class IrccScalarVoiceSearchMicButtonController implements RemoteClickListener, VoiceSearchFragment.VoiceResultListener, MUnrClient.SendTextCallback {

    private static final String TAG = IrccScalarVoiceSearchMicButtonController.class.getSimpleName();

    private final Context mContext;
    private final DeviceRecord mRecord;
    private final ScalarClient mScalarClient;

    private AlertDialog mErrorDialog;
    /**
     * A no-argument Handler binds to the looper of the constructing thread. The constructor must
     * therefore run on a thread with a Looper, and every delayed step below runs on that thread.
     */
    private Handler mHandler;

    private static final String ASSISTS_COMMAND = "Assists";
    private static final String RIGHT_COMMAND = "Right";
    private static final String RETURN_COMMAND = "Return";
    private static final String DOWN_COMMAND = "Down";

    /**
     * The wait between sending Return and restoring the layout.
     */
    private static final long RESTART_KEYBOARD_SYNC_DELAY_MS = 2000;
    private static final int RETRY_SEND_TEXT_DELAY_MS = 2000;

    /**
     * The wait between setTextForm completing and sending Return.
     */
    private static final long SEND_RETURN_DELAY_MS = 1000;
    /**
     * The wait between the Right key and the setTextForm call in sendText.
     */
    private static final long SEND_TEXT_DELAY_MS = 2000;

    /**
     * Set only for Forbidden in showErrorDialog and read when that dialog is dismissed.
     */
    private boolean mIsAccessError = false;

    public IrccScalarVoiceSearchMicButtonController(Context context, ScalarClient client) {
        mContext = context;
        // The device record comes from RemoteManager at construction. Both IRCC lookups and
        // ScalarConnectFlow use its UUID.
        mRecord = RemoteManager.getRemoteManager(context).getDeviceRecord();
        mScalarClient = client;
        mHandler = new Handler();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onLongClick(View arg0) {
        // Returns false, so long clicks are left unconsumed here.
        return false;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {

        IrccController irccKeyClient = getIrccKeyClient();
        if (irccKeyClient == null) {
            return true;
        }

        switch (event.getAction()) {
        // Only the release acts; press and cancel send nothing.
        case MotionEvent.ACTION_UP:
            irccKeyClient.sendKey(ASSISTS_COMMAND, Control.HIT, 1);
            RemoteActivity.sendVoiceRecognitionRequest(mContext);
            break;
        }
        return true;
    }

    @Override
    public void onVoiceRecognized(String inputText) {

        IrccController ircc = getIrccKeyClient();
        if (ircc == null) {
            // Early exits still call enableKeyboardSync, so the remote layout comes back even when
            // nothing is sent.
            enableKeyboardSync();
            return;
        }

        // TextUtils.isEmpty is true for both null and "", so a failed or blank recognition sends
        // Down instead of text.
        if (TextUtils.isEmpty(inputText)) {
            ircc.sendKey(DOWN_COMMAND, Control.HIT, 1);
            enableKeyboardSync();
        } else {
            sendText(inputText, SEND_TEXT_DELAY_MS);
        }
    }

    private void enableKeyboardSync() {
        // restartLayout is called only when the context is a RemoteActivity; with any other
        // context nothing happens.
        if (mContext instanceof RemoteActivity) {
            ((RemoteActivity) mContext).restartLayout();
        }
    }

    /**
     * A new instance is made per setTextForm call. It keeps the text so a screen-off retry can
     * resend the same string.
     */
    public class ScalarSetTextFormListener implements TextFormClient.CompletionCallback {

        private String mText;

        public ScalarSetTextFormListener(String text) {
            mText = text;
        }

        @Override
        public void onCompleted() {

            final IrccController irccKeyClient = getIrccKeyClient();

            if (irccKeyClient == null) {
                enableKeyboardSync();
                return;
            }

            // Timeline from completion at time t: Return is sent at t+1000 ms and the layout
            // restores at t+3000 ms.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    irccKeyClient.sendKey(RETURN_COMMAND, Control.HIT, 1);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableKeyboardSync();
                        }
                    }, RESTART_KEYBOARD_SYNC_DELAY_MS);
                }
            }, SEND_RETURN_DELAY_MS);

            // OK is reported at once, before Return is sent. onSendTextNotify shows nothing for
            // OK.
            onSendTextNotify(StatusCode.OK);
        }

        @Override
        public void onError(int code) {

            StatusCode status = StatusCode.UnavailableError;

            // For example, 403 becomes Forbidden, giving a forbidden message and an activity
            // finish on dismiss. 500 falls to default, giving UnavailableError and the
            // not-supported message.
            switch (code) {

            // 40005: 画面がオフのため操作を受け付けない
            case 40005:
                startDisplayOn();
                // Returns without enableKeyboardSync or a dialog; the connect flow's outcome
                // decides which of these happens.
                return;

            case 403:
                status = StatusCode.Forbidden;
                break;

            default:
                status = StatusCode.UnavailableError;
                break;
            }

            enableKeyboardSync();
            onSendTextNotify(status);
        }

        private void startDisplayOn() {

            ScalarConnectFlow.startWithDialog(mContext, mRecord.getUuid(), new ScalarConnectFlow.ResultListener() {
                @Override
                public void onComplete(DeviceInitResult result) {
                    switch (result) {
                    case SUCCESS:
                        // SUCCESS resends through the full sendText path, with Right, the 2000 ms
                        // wait and setTextForm.
                        sendText(mText, SEND_TEXT_DELAY_MS);
                        break;
                    case CANCEL:
                        enableKeyboardSync();
                        return;
                    default:
                        ToastUtil.showToast(mContext, DeviceErrorMessages.getInitErrorMessage(mContext, result, mRecord), Toast.LENGTH_SHORT);
                        enableKeyboardSync();
                        break;
                    }
                }
            },
                    false);
        }
    }

    /**
     * Needs both an IRCC client and mScalarClient; when either is missing it only restores the
     * layout.
     */
    private void sendText(final String inputText, final long delay) {

        IrccController irccKeyClient = getIrccKeyClient();
        if (irccKeyClient == null) {
            enableKeyboardSync();
            return;
        }

        if (mScalarClient != null) {
            irccKeyClient.sendKey(RIGHT_COMMAND, Control.HIT, 1);
            // Right goes out now; setTextForm runs delay ms later on mHandler's thread.
            mHandler.postDelayed(new SendTextRunnable(inputText), delay);
        } else {
            enableKeyboardSync();
        }
    }

    public final class SendTextRunnable implements Runnable {

        private final String text;

        private SendTextRunnable(String inputText) {
            text = inputText;
        }

        @Override
        public void run() {
            mScalarClient.getApplicationService().setTextForm(text, new ScalarSetTextFormListener(text));
        }
    }

    @Override
    public void onCancelNotify() {
        //
        // nop
        //
    }

    @Override
    public void onSendTextNotify(StatusCode statusCode) {

        // Only a non-OK status shows the error dialog.
        if (!StatusCode.OK.equals(statusCode)) {
            showErrorDialog(statusCode);
        }
    }

    private IrccController getIrccKeyClient() {
        try {
            RemoteClientManager rcm = ((TvSideView) mContext.getApplicationContext()).getRemoteClientManager();
            return rcm.getIrccClient(mRecord.getUuid());
        } catch (RemoteClientManager.ClientTypeException e) {
        }
        return null;
    }

    private void showErrorDialog(StatusCode statusCode) {

        int messageId = 0;
        // Reset on each dialog, so an earlier Forbidden cannot make a later, different error
        // finish the activity.
        mIsAccessError = false;

        if (StatusCode.Forbidden.equals(statusCode)) {
            // For Forbidden, the message depends on whether a Scalar client was supplied at
            // construction.
            messageId = mScalarClient != null ? R.string.remote_apps_forbidden : R.string.voice_search_forbidden;
            mIsAccessError = true;
        } else if (StatusCode.UnavailableError.equals(statusCode)) {
            messageId = R.string.voice_search_not_supported;
        } else {
            messageId = R.string.voice_search_unavailable;
        }

        // ダイアログを表示
        if (mContext != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setMessage(messageId);
            alertDialog.setPositiveButton(R.string.dialog_ok_label, null);
            mErrorDialog = alertDialog.create();
            mErrorDialog.setOnDismissListener(onDismissListener);
            try {
                // If show throws BadTokenException, the reference is dropped. No dismiss follows,
                // so errorTransaction does not run for that error.
                mErrorDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // Activityが既に表示されていない場合
                mErrorDialog = null;
            }
        }
    }

    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            errorTransaction();
        }
    };

    private void errorTransaction() {

        // For Forbidden, mContext must be an Activity, because it is cast before finish is called.
        if (mIsAccessError) {
            ((Activity) mContext).finish();

            if (mScalarClient != null) {
                mScalarClient.disconnect();
            }
        }
    }
}
