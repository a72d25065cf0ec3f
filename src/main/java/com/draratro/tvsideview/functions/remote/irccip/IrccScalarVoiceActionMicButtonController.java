/*
 * Handles the microphone button on the remote screen, turning a finger lift into a voice session
 * on the shared device connection kept by the application object. If the helper app is missing, it
 * asks for an install and flags the activity as install-pending. Otherwise it registers itself
 * under TAG, initializes the connection for the current device and shows a connecting dialog.
 * Initialization callbacks then start voice, show an error toast, or open device registration,
 * whose local broadcast later starts voice directly. Voice callbacks show a dialog, scale a circle
 * to the sound level and end the session on stop. Most callbacks do nothing once the activity is
 * null or finishing.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.draratro.tvsideview.phone.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.app.core.common.log.AppLogger;
import lib.app.core.common.connection.DeviceConnectionParams;
import lib.app.core.functions.remote.ViewEventListener;
import lib.app.core.util.ToastUtil;
import lib.app.core.androiddevice.AndroidDeviceConnection;
import lib.app.core.androiddevice.AndroidDeviceInstallChecker;

import java.lang.ref.WeakReference;

public class IrccScalarVoiceActionMicButtonController implements
        ViewEventListener, AndroidDeviceConnection.InitializationListener,
        AndroidDeviceConnection.VoiceListener,
        AndroidDeviceConnection.PairingListener {
    public final static String LOG_TAG = IrccScalarVoiceActionMicButtonController.class.getSimpleName();
    /**
     * Same value as LOG_TAG; this one is the key passed to register, unregister and release on the
     * connection.
     */
    public final static String TAG =
    		IrccScalarVoiceActionMicButtonController.class.getSimpleName();

    public RemoteActivity mActivity;

    /**
     * To handle device initialization
     */
    public ProgressDialog mProgressDialog;

    /**
     * To handle voice action
     */
    public AlertDialog mVoiceDialog;

    public IrccScalarVoiceActionMicButtonController(RemoteActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing to do here
    }

    @Override
    public boolean onLongClick(View v) {
        // Nothing to do here
        return false;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        // Only ACTION_UP does anything. Every path returns true, so the whole touch sequence is
        // consumed here.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_UP:
            // When the helper app is missing, initialization is skipped for this touch; the
            // install callback only sets the pending flag, which initializeDevice clears again.
            if (! AndroidDeviceInstallChecker.isInstalled(mActivity)) {
                AndroidDeviceInstallChecker.requestInstall(mActivity, new AndroidDeviceInstallChecker.InstallListener() {
                    @Override
                    public void onInstall() {
                        mActivity.setInstallPending(true);
                    }
                });
                return true;
            }

            initializeDevice();
            break;

        default:
            break;
        }
        return true;
    }

    public void initializeDevice() {
        AndroidDeviceConnection connection = getAndroidDeviceConnection();
        // The pairing and initialization listeners are attached before initialize is called so
        // that callbacks raised during that call can reach this object.
        connection.setPairingListener((AndroidDeviceConnection.PairingListener)this);
        mActivity.setInstallPending(false);

        DeviceRecord currentCommunicationDevice =
        		RemoteManager.getInstance(mActivity).getCurrentDevice();

        connection.registerInitializationListener(TAG, this);
        if (connection.initialize(DeviceConnectionParams.fromDeviceRecord(currentCommunicationDevice))) {
            // This will continue within onInitialized callback
            showProgressDialog();
        } else {
            // This means initialization was failed
            showErrorToast();
        }
    }

    // InitializationListener
    @Override
    public void onInitialized() {
        // Removes this controller from the initialization listeners before voice starts, so later
        // initialization events do not reach it again.
        if (!isActivityRunning()) {
            return;
        }
        getAndroidDeviceConnection().unregisterInitializationListener(TAG);
        // Device was initialized, and we don't need to show ProgressDialog any more
        dismissProgressDialog();

        // Try Voice Action
        startVoiceAction();
    }

    @Override
    public void onConnectionFailed() {
        // Connection failure, disconnection and configuration failure all go to the same error
        // handling.
        handleInitializationError();
    }

    @Override
    public void onDisconnected() {
        handleInitializationError();
    }

    @Override
    public void onConfigurationFailed(int reason) {
        handleInitializationError();
    }

    @Override
    public void onPairingRequired() {
        if (!isActivityRunning()) {
            return;
        }

        getAndroidDeviceConnection().unregisterInitializationListener(TAG);
        // No need to show ProgressDialog any more
        dismissProgressDialog();

        // The connection is released under TAG before leaving for the registration screen; the
        // receiver registered after it is how this controller resumes.
        getAndroidDeviceConnection().releaseConnection(TAG);

        // Go to registration screen
        Intent intent = new Intent(mActivity, RegistrationActivity.class);
        // Marks the registration screen as being opened for this device type.
        intent.putExtra("IsAndroidDeviceRegistration", true);
        mActivity.startActivity(intent);

        // Observe registration finished action
        registerReceiver(mActivity);
    }

    @Override
    public void onPermissionNotGranted() {
        // Cannot continue this operation because permission was not given. Show an error message
        showErrorToast();
        dismissProgressDialog();
    }

    @Override
    public void onException() {
        handleInitializationError();
    }

    @Override
    public void onStartVoice() {
        if (!isActivityRunning()) {
            return;
        }

        showVoiceDialog();
    }

    @Override
    public void onVoiceSoundLevel(int volume) {
        // Sound levels that arrive when no voice dialog is showing are dropped.
        if (mVoiceDialog == null || !mVoiceDialog.isShowing()) {
            return;
        }

        if (!isActivityRunning()) {
            return;
        }

        resizeBackgroundCircle(volume, mActivity.getResources());
    }

    @Override
    public void onStopVoice() {
        if (!isActivityRunning()) {
            return;
        }

        // Ends the session before dismissing the dialog; a dismiss does not go through the
        // dialog's cancel listener, so stopVoice is not called again.
        getAndroidDeviceConnection().endVoiceSession();
        dismissVoiceDialog();
    }

    /**
     * Shared by the failure callbacks: unregister, close the progress dialog, then show the toast,
     * all skipped when the activity is finishing.
     */
    private void handleInitializationError() {
        if (!isActivityRunning()) {
            return;
        }
        getAndroidDeviceConnection().unregisterInitializationListener(TAG);
        // No need to show ProgressDialog any more
        dismissProgressDialog();

        showErrorToast();
    }

    private void startVoiceAction() {
        AndroidDeviceConnection connection = getAndroidDeviceConnection();
        // Register this class for voice notifications
        connection.setVoiceListener((AndroidDeviceConnection.VoiceListener) this);

        // When startVoice returns false, the session is ended and a toast is shown; no voice
        // dialog appears, because that is opened only from onStartVoice.
        if (!connection.startVoice()) {
            connection.endVoiceSession();

            showErrorToast();
        }
    }

    /**
     * Reached when the user cancels the voice dialog; stops capture before ending the session.
     */
    private void stopVoice() {
        if (!isActivityRunning()) {
            return;
        }

        getAndroidDeviceConnection().stopVoice();
        getAndroidDeviceConnection().endVoiceSession();
    }

    private void showProgressDialog() {
        AppLogger.debug(TAG, "in showProgressDialog");
        if (mActivity == null || mActivity.isFinishing()) {
            AppLogger.warn(TAG, "Activity is being paused.");
            return;
        }

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity
                .getString(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING));
        // Cancelling, which a touch outside also triggers through the next line, only unregisters
        // the initialization listener under TAG.
        mProgressDialog.setOnCancelListener(new DialogInterfaceForProgressDialogWithWeakRef(this));
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showVoiceDialog() {
        View view = View.inflate(mActivity, R.layout.voice_action_dialog_layout, null);
        setVoiceDialogMessage(view);

        // A new dialog replaces the field on each onStartVoice.
        mVoiceDialog =
                new AlertDialog.Builder(mActivity).setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopVoice();
                    }
                }).create();
        mVoiceDialog.show();
    }

    private void setVoiceDialogMessage(View view) {
        TextView textView = (TextView) view.findViewById(R.id.description_text);
        textView.setText(R.string.IDMR_TEXT_MSG_SPEAK_NOW);
        textView.setTextColor(view.getResources().getColor(R.color.ui_common_color_c1));
    }

    private void dismissVoiceDialog() {
        if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
            mVoiceDialog.dismiss();
        }
    }

    private AndroidDeviceConnection getAndroidDeviceConnection() {
        // The application object holds one connection, so every call here works on the same
        // instance.
        return ((TvSideView) mActivity.getApplicationContext()).getAndroidDeviceConnection();
    }

    private void showErrorToast() {
        ToastUtil.show(mActivity, R.string.IDMR_TEXT_ERRMSG_COMMUNICATE_DEVICE, Toast.LENGTH_LONG);
    }

    private void resizeBackgroundCircle(int input, Resources res) {
        int diameter = getDiameter(input, res);
        ImageView imageView = (ImageView)mVoiceDialog.findViewById(R.id.voiceaction_mic_backgound_circle);
        // New square layout params centred in the parent replace the circle's old ones on each
        // sound level update.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Linear scale from the minimum to the maximum pixel diameter. With 40 and 120 px, an input of
     * 50 gives 40 + 80 * 50 / 100 = 80. Zero gives the minimum and 100 the maximum; inputs outside
     * 0 to 100 go past those bounds, and the cast truncates the result.
     */
    private int getDiameter(int input, Resources res) {
        float minDiameter = res.getDimension(R.dimen.voiceaction_mic_background_circle_mindiameter);
        float maxDiameter = res.getDimension(R.dimen.voiceaction_mic_background_circle_maxdiameter);
        return (int)(minDiameter + (maxDiameter - minDiameter) * input / 100);
    }

    /**
     * Holds the controller only through a weak reference, so the dialog's listener does not keep
     * it reachable; if the controller has been collected, cancel does nothing.
     */
    private static class DialogInterfaceForProgressDialogWithWeakRef implements DialogInterface.OnCancelListener {
        public WeakReference<IrccScalarVoiceActionMicButtonController> mController;

        public DialogInterfaceForProgressDialogWithWeakRef(IrccScalarVoiceActionMicButtonController controller) {
            mController = new WeakReference<IrccScalarVoiceActionMicButtonController>(controller);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            IrccScalarVoiceActionMicButtonController controller = mController.get();
            if (controller == null || !controller.isActivityRunning()) {
                return;
            }

            controller.getAndroidDeviceConnection().unregisterInitializationListener(TAG);
        }
    }

    private boolean isActivityRunning() {
        return mActivity != null && !mActivity.isFinishing();
    }

    private void registerReceiver(Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.a(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("IntentAndroidDeviceRegistrationFinished");
        localBroadcastManager.a(mAndroidDeviceRegistrationReceiver, filter);
    }

    private void unregisterReceiver(Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.a(context);
        localBroadcastManager.a(mAndroidDeviceRegistrationReceiver);
    }

    /**
     * Unregisters itself first, so it handles a single broadcast for each onPairingRequired that
     * registered it.
     */
    public final BroadcastReceiver mAndroidDeviceRegistrationReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {

            unregisterReceiver(context);
            String action = intent.getAction();
            AppLogger.info(LOG_TAG, "action : " + action);
            // 16384 is used when the extra is absent; any value other than 20480 returns without
            // starting voice.
            int result = intent.getIntExtra("ExtraAndroidDeviceRegistrationResult", 16384);

            if (result != 20480) {
                return;
            }

            // check activity running
            if (!isActivityRunning()) {
                return;
            }

            // Goes straight to startVoiceAction without calling initializeDevice again.
            startVoiceAction();
        }
    };
}
