/*
 * Drives the registration of one device from a settings screen and reacts to each outcome. A
 * register call on the connection manager reports back through onRegisterResult, which splits by
 * client type. Ordinary devices may move on to a PIN or confirmation screen. XSRS-type devices may
 * instead run a telepathy search, remote-access registration and an initialization sequence. Each
 * screen is added as a child of the ViewFlipper and its LayoutType is pushed onto layoutStack, so
 * back handling, timeouts and touches all decide by the top of that stack. After a device
 * connection, the channel list is refreshed according to the device's visibility type. Static
 * accessors at the end expose private steps and flags to helper classes in another package.
 */
package com.draratro.tvsideview.functions.settings.device.legacy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.channelvisibilitysettings.ChannelsVisibilitySettingsUtils;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.chantoru.InitializationSequence;
import com.draratro.tvsideview.util.dialog.RemoteAccessRegistErrorDialog;
import com.draratro.txp.data.EpgResponse;
import com.draratro.util.ThreadPoolExecutorWrapper;

import app.shared.core.BaseActivity;
import app.shared.core.common.SideViewApplication;
import app.shared.core.common.connection.DeviceConnectionHelper;
import app.shared.core.common.connection.RemoteDeviceFilter;
import app.shared.core.common.device.DeviceRecordUtil;
import app.shared.core.common.epg.channel.update.EpgUpdateListener;
import app.shared.core.common.ircc.IrccKeyClient;
import app.shared.core.common.log.DebugLog;
import app.shared.core.common.nasne.NasneUtil;
import app.shared.core.common.recorder.sync.ChannelSyncAvailability;
import app.shared.core.common.remotewatch.RemoteWatchChecker;
import app.shared.core.functions.PlayerSettings;
import app.shared.core.functions.remote.access.RemoteAccessCapabilityUtil;
import app.shared.core.functions.settings.device.DeviceLoader;
import app.shared.core.functions.settings.device.registration.CancelClickListener;
import app.shared.core.functions.settings.device.registration.ChannelListSyncHelper;
import app.shared.core.functions.settings.device.registration.ChannelUpdateThread;
import app.shared.core.functions.settings.device.registration.DeviceLoadingCallback;
import app.shared.core.functions.settings.device.registration.DeviceThumbnailHelper;
import app.shared.core.functions.settings.device.registration.ErrorDialogListenerImpl;
import app.shared.core.functions.settings.device.registration.ErrorDismissListener;
import app.shared.core.functions.settings.device.registration.ForbiddenDismissListener;
import app.shared.core.functions.settings.device.registration.InitializationCallback;
import app.shared.core.functions.settings.device.registration.LimitDismissListener;
import app.shared.core.functions.settings.device.registration.NegativeCancelListener;
import app.shared.core.functions.settings.device.registration.NoFavoriteDialogRunnable;
import app.shared.core.functions.settings.device.registration.NoFavoriteKeyListener;
import app.shared.core.functions.settings.device.registration.NoFavoriteOkListener;
import app.shared.core.functions.settings.device.registration.NoPinPostRunnable;
import app.shared.core.functions.settings.device.registration.OkClickListener;
import app.shared.core.functions.settings.device.registration.PinErrorOkListener;
import app.shared.core.functions.settings.device.registration.PinInputAsyncTask;
import app.shared.core.functions.settings.device.registration.PinInputView;
import app.shared.core.functions.settings.device.registration.PlayerSetupCallback;
import app.shared.core.functions.settings.device.registration.PlayerSetupStoreCallback;
import app.shared.core.functions.settings.device.registration.RegistrationCloseListener;
import app.shared.core.functions.settings.device.registration.RegistrationUiListener;
import app.shared.core.functions.settings.device.registration.RemoteAccessStartCallback;
import app.shared.core.functions.settings.device.registration.RemoteWatchYesListener;
import app.shared.core.functions.settings.device.registration.RetryClickListener;
import app.shared.core.functions.settings.device.registration.RetryRunnableImpl;
import app.shared.core.functions.settings.device.registration.SearchCallbackImpl;
import app.shared.core.functions.settings.device.registration.SearchFinishedCallbackImpl;
import app.shared.core.functions.settings.device.registration.TimeoutDismissListener;
import app.shared.core.notification.ChannelListUpdateNotifier;
import app.shared.core.ui.remotewatch.RemoteWatchRegistrar;
import app.shared.core.util.NetworkErrorMessages;
import app.shared.core.util.ToastHelper;
import app.shared.core.util.dialog.ProgressDialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Abstract base that implements the connection, close, UI and channel-sync callbacks itself, so
 * helpers get this activity as their listener. The fields deviceRecord, connectionManager,
 * tvSideView, layoutStack, viewFlipper and layoutInflater are not assigned in onCreate here, yet
 * registerDevice, onBackPressed and pushLayout dereference them, so they must be set before those
 * run.
 */
public abstract class DeviceRegistrationActivity extends BaseActivity implements DeviceConnectionHelper.Callback, RegistrationCloseListener, RegistrationUiListener, ChannelsUtils.SyncListener, ChannelListSyncHelper.Callback {
    public static final int LONG_TIMEOUT_MS = 40000;
    public static final int SHORT_TIMEOUT_MS = 10000;
    public static final String TAG = "DeviceRegistrationActivity";
    public TvSideView tvSideView;
    public Context activityContext;
    public RemoteDeviceFilter connectionManager;
    public Button cancelButton;
    public ProgressBar progressBar;
    public DeviceRecord deviceRecord;
    public RegistrationType registrationType;
    public ViewFlipper viewFlipper;
    /**
     * True while a registering dialog or a limit/forbidden dialog is up. It is cleared when an
     * XSRS result arrives or a telepathy search ends, and while it is true registerDevice ignores
     * further XSRS registration requests.
     */
    public boolean registrationInProgress;
    /**
     * Set by RemoteAccessRegisterListener.onPause and consumed once in onStart, which then resumes
     * player setup with the after-store setup type.
     */
    public boolean appInstallPending;
    public int pendingState;
    /**
     * One entry per pushed screen, with the last element as the current screen. Entries are added
     * and removed together with the last ViewFlipper child, so the two must stay in step. A size
     * of one or less means only the base screen is showing.
     */
    public ArrayList<LayoutType> layoutStack;
    public boolean remoteWatchCapable = false;
    /**
     * Selects how onTelepathySearchFinished reads a finished search. When true, the search serves
     * remote-access wake-up and is retried. When false, the code falls back to a plain register
     * call.
     */
    public boolean waitingTelepathySearch = false;
    public boolean searchStarted = false;
    public boolean registrationFinished = false;
    /**
     * Retry counter for the wake-up search. It is reset to 0 before a search caused by a missing
     * RA capability and stops retrying once it reaches 4.
     */
    public int searchRetryCount;
    public PinInputView pinInputView;
    public PinInputAsyncTask pinInputTask;
    /**
     * Null means no registering dialog is tracked. registerDevice checks this together with
     * registrationInProgress, and result handlers dismiss the dialog and null the field so a later
     * registration can show a new one.
     */
    public ProgressDialog registeringDialog;
    public ProgressDialog updatingDialog;
    public LayoutInflater layoutInflater;
    /**
     * Listener objects created with the instance hold this activity, so their callbacks act on
     * this activity's fields.
     */
    public final View.OnClickListener okClickListener = new OkClickListener(this);
    public boolean isVisible;
    /**
     * Handed over by a NEEDS_PIN or NEEDS_CONFIRMATION result. It is consumed by registerWithPin,
     * which nulls it, or by registerWithoutPin, and it is released and nulled when a timeout
     * arrives while the activity is hidden.
     */
    public IrccKeyClient irccKeyClient;
    /**
     * Created in onCreate on the main looper and used to post the delayed NoPin step.
     */
    public Handler mainHandler;
    public final DeviceDetectionAssistant.SearchCallback searchCallback = new SearchCallbackImpl(this);
    public final DeviceDetectionAssistant.SearchFinishedCallback searchFinishedCallback = new SearchFinishedCallbackImpl(this);
    public final Runnable retryRunnable = new RetryRunnableImpl(this);
    public RemoteAccessRegistErrorDialog.ErrorDialogListener errorDialogListener = new ErrorDialogListenerImpl(this);

    /**
     * Does nothing unless DeviceLoader reports that loading is needed. The non-cancelable progress
     * dialog is passed into DeviceLoadingCallback, so the callback is the one that can close it.
     * It is reached from pushLayout when the Finish screen is shown.
     */
    private void startDeviceLoading() {
        if (!DeviceLoader.shouldLoad(this, deviceRecord)) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.IDMR_TEXT_LOADING));
        progressDialog.show();
        DeviceLoader.load(this, deviceRecord, new DeviceLoadingCallback(this, progressDialog));
    }

    /**
     * Acts only for telepathy-capable records. A known telepathy device and a nasne without one
     * both take the remote-access path with the TVSPlayer subsystem client type; any other case is
     * only logged.
     */
    private void checkTelepathyDevice() {
        if (deviceRecord.isTelepathySupported()) {
            DebugLog.debug(TAG, "TelepathyDeviceId().isEmpty() = " + deviceRecord.getTelepathyDeviceId().isEmpty());
            if (connectionManager.hasTelepathyDevice(deviceRecord.getUuid())) {
                DebugLog.debug(TAG, "call remoteAccessProcess");
                startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
            } else if (NasneUtil.isNasne(deviceRecord)) {
                DebugLog.debug(TAG, "telepathy non-supported nasne");
                startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
            } else {
                DebugLog.debugFor(tvSideView, "not found TelepathyDevice");
            }
        }
    }

    /**
     * The checks run in order, and the first failure returns false: the app-wide sync
     * availability, then the saved country code, then the device itself. The country name is
     * fetched only for the log message, while the code decides the outcome.
     */
    private boolean canSyncChannels() {
        if (!ChannelSyncAvailability.isAvailable(this)) {
            return false;
        }

        String countryName = ChannelsUtils.getCountryName();

        String countryCode = MiscUtils.getSavedCountryCode();
        if (!CountryConfiguration.isChannelSyncSupported(countryCode)) {
            DebugLog.debug(TAG, "country " + countryName + " is not support to sync");
            return false;
        }

        if (!ChannelsUtils.isSyncSupported(deviceRecord)) {
            DebugLog.debug(TAG, "this device is not support to sync");
            return false;
        }

        return true;
    }

    /**
     * The boolean handed to showSyncDialog mirrors whether channel sync is currently enabled in
     * settings. Both branches differ only in that argument.
     */
    private void syncChannelList() {
        if (ChannelsUtils.isChannelSyncEnabled(getBaseContext())) {
            ChannelListSyncHelper.showSyncDialog(G(), deviceRecord, true);
        } else {
            ChannelListSyncHelper.showSyncDialog(G(), deviceRecord, false);
        }
    }

    /**
     * The search callback is registered before the search starts so that found devices reach
     * searchCallback. onTelepathySearchFinished removes it again, so each retry adds it afresh.
     */
    private void startSearchTelepathyDevice() {
        DebugLog.trace(TAG, "ConnectionManager: startSearchTelepathyDevice");
        connectionManager.addSearchCallback(searchCallback);
        connectionManager.startTelepathyDeviceSearch(searchFinishedCallback);
    }

    /**
     * Returns early when the activity is already finishing, so the setup sequence and its callback
     * are not started for a closing screen.
     */
    private void startPlayerSetup() {
        if (isFinishing())
            return;
        PlayerSetupSequence.start(this, PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS, deviceRecord, new PlayerSetupCallback(this));
    }

    private void startInitialization() {
        InitializationSequence.start(this, deviceRecord, new InitializationCallback(this));
    }

    @Override
    public void onRegistrationClosed() {
        finish();
    }

    @Override
    public void onSearchCancelled() {

    }

    @Override
    public void onPinChanged(String newPin) {

    }

    /**
     * Completes a confirmation-style registration with the client saved from NEEDS_CONFIRMATION.
     * Without that client it only logs. The outcome comes back through onRegisterResult, because
     * this activity is passed as the listener.
     */
    public void onNoPinCodeSet() {
        DebugLog.debug(TAG, "onNoPinCodeSet");
        if (irccKeyClient == null) {
            DebugLog.error(TAG, "irccKeyClient is null");
            return;
        }
        connectionManager.registerWithoutPin(deviceRecord, irccKeyClient, this);
    }

    @Override
    public void onPinInputDismissed() {

    }

    /**
     * The result carries the registered device's uuid under the extra key settings_device_uuid.
     * onBackPressed calls this on the Finish screen before finishing, so the caller receives it on
     * that path too.
     */
    public void setRegisteredResult() {
        Intent intent = new Intent();
        intent.putExtra("settings_device_uuid", deviceRecord.getUuid());
        setResult(20480, intent);
    }

    /**
     * Called after every flip in pushLayout and showPreviousLayout, so the registration title is
     * reapplied whenever the screen changes. The null check skips the update when no ActionBar is
     * returned.
     */
    public void updateActionBarTitle() {
        ActionBar ab = P();
        if (ab != null) {
            ab.m(R.string.IDMR_TEXT_REGIST_DEVICE);
        }
    }

    /**
     * With an empty stack this is a no-op. Otherwise it flips back with right-slide animations,
     * then drops the newest stack entry and the last flipper child. The removed child is the
     * screen just left, so stack and children stay in step.
     */
    public void showPreviousLayout() {
        if (layoutStack.size() == 0) {
            return;
        }
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
        viewFlipper.showPrevious();
        updateActionBarTitle();
        layoutStack.remove(layoutStack.size() - 1);
        viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
    }

    /**
     * The logs print the uuid and telepathy state. Only the two XSRS client types get a
     * registering dialog and the in-progress guard; a second call while the guard or dialog is
     * active does nothing. A telepathy-capable record with an empty telepathy id is searched for
     * first. Unless waitingTelepathySearch was set, that search ends in the same register call.
     * Other client types register at once with no dialog.
     */
    public void registerDevice() {
        DebugLog.trace(TAG, "ConnectionManager: register");
        DebugLog.debug(TAG, "mDeviceRecord.getUuid() = " + deviceRecord.getUuid());
        DebugLog.debug(TAG, "mDeviceRecord.isTelepathySupported() = " + deviceRecord.isTelepathySupported());
        DebugLog.debug(TAG, "mDeviceRecord.getTelepathyDeviceId().isEmpty() = " + deviceRecord.getTelepathyDeviceId().isEmpty());
        if (deviceRecord.getClientType() == ClientType.HYBRID_CHANTORU_XSRS || deviceRecord.getClientType() == ClientType.DEDICATED_XSRS) {
            if (!registrationInProgress && registeringDialog == null) {
                showRegisteringDialog();
                if (deviceRecord.isTelepathySupported() && deviceRecord.getTelepathyDeviceId().isEmpty()) {
                    startSearchTelepathyDevice();
                } else {
                    connectionManager.register(deviceRecord, this);
                }
            }
        } else {
            connectionManager.register(deviceRecord, this);
        }
    }

    /**
     * Chooses the channel refresh mode from the device's visibility type. NoVisibility and any
     * unlisted type refresh with usingReverseIndex false. ShowHide and ShowHideAuto refresh with
     * it true. Favorites starts no refresh at all.
     */
    @Override
    public void onDeviceConnectionFinished() {
        DebugLog.info(TAG, "onDeviceConnectionFinished");
        ChannelsVisibilitySettingsUtils.ChannelsVisibilityType visibilityType = ChannelsVisibilitySettingsUtils.getVisibilityType(deviceRecord);
        switch (visibilityType) {
            case NoVisibility:
                updateChannelList(null, false);
                break;
            case ShowHideAuto:
            case ShowHide:
                updateChannelList(null, true);
                break;
            case Favorites:
                break;
            default:
                updateChannelList(null, false);
                break;
        }
    }

    /**
     * With one screen or none, the default back behaviour runs. Otherwise the top screen decides.
     * The PIN screen first hides the keyboard and cancels input before finishing. Connecting and
     * NoPin just finish. Finish sets the registered result and then finishes.
     */
    @Override
    public void onBackPressed() {
        if (layoutStack.size() <= 1) {
            super.onBackPressed();
            return;
        }
        LayoutType top = layoutStack.get(layoutStack.size() - 1);
        if (LayoutType.InputtingPin.equals(top)) {
            if (pinInputView != null) {
                pinInputView.hideSoftInput();
                pinInputView.cancel();
            }
            finish();
        } else if (LayoutType.Connecting.equals(top)) {
            finish();
        } else if (LayoutType.Finish.equals(top)) {
            setRegisteredResult();
            finish();
        } else if (LayoutType.NoPin.equals(top)) {
            finish();
        } else {
            showPreviousLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(getMainLooper());
        registrationInProgress = false;
        activityContext = this;
        appInstallPending = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is routed through onBackPressed, so it follows the same stack rules. The
        // superclass result is still returned for every item.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the setup starts, so a later onStart does not run the
        // after-store setup again.
        if (appInstallPending) {
            DebugLog.debug(TAG, "app install check");
            appInstallPending = false;
            PlayerSetupSequence.start(this, PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS_AFTER_STORE, deviceRecord, new PlayerSetupStoreCallback(this));
        }
    }

    /**
     * When the activity is visible, the timeout only shows a caution dialog, and any follow-up is
     * left to TimeoutDismissListener.
     */
    @Override
    public void onTimeout() {
        if (isVisible) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING);
            dialog.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            AlertDialog ad = dialog.create();
            ad.setOnDismissListener(new TimeoutDismissListener(this));
            // show can throw BadTokenException if the window is no longer attached. The exception
            // is caught and logged, so the timeout does not crash the activity.
            try {
                ad.show();
            } catch (WindowManager.BadTokenException e) {
                DebugLog.error(TAG, "Add Registration Show Error Dialog BadTokenException");
            }
        } else {
            if (connectionManager != null) {
                connectionManager.cancelRegistration();
            }
            if (irccKeyClient != null) {
                DebugLog.trace(TAG, "ConnectionManager: IrccKeyClient release");
                irccKeyClient.release();
                irccKeyClient = null;
            }
            if (pinInputView != null) {
                pinInputView.cancel();
            }
            // The top stack entry is dropped when there is at least one. The last child is removed
            // only when two or more exist, so the first flipper child is never removed here.
            if (layoutStack != null && layoutStack.size() >= 1) {
                layoutStack.remove(layoutStack.size() - 1);
            }
            if (viewFlipper != null && viewFlipper.getChildCount() >= 2) {
                viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
            }
            pinInputView = null;
            pinInputTask = null;
        }
    }

    /**
     * Receives touches that no view consumed. With one screen or none, the activity always
     * finishes. Otherwise it finishes unless the Finish screen is on top. The touch is passed to
     * the superclass in every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layoutStack.size() <= 1) {
            super.finish();
            return super.onTouchEvent(event);
        }
        LayoutType top = layoutStack.get(layoutStack.size() - 1);
        if (!LayoutType.Finish.equals(top)) {
            super.finish();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The updating dialog is shown before the thread starts, so it is visible for the whole
     * update. ChannelUpdateThread gets this activity and the two arguments.
     * onDeviceConnectionFinished always passes null for the preset channel list.
     */
    private void updateChannelList(final ArrayList<Integer> presetChLists, final boolean usingReverseIndex) {

        showUpdatingDialog();

        ChannelUpdateThread thread = new ChannelUpdateThread(this, presetChLists, usingReverseIndex);
        thread.start();
    }

    /**
     * Replaces any dialog reference held in registeringDialog and raises registrationInProgress.
     * Until a result handler clears both, registerDevice ignores XSRS requests.
     */
    private void showRegisteringDialog() {
        registeringDialog = new ProgressDialog(this);
        registeringDialog.setCancelable(false);
        registeringDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
        registeringDialog.show();
        registrationInProgress = true;
    }

    /**
     * The local connectionManager, taken from the application, shadows the field. The progress
     * dialog is kept only by RemoteAccessStartCallback, so that callback is the one that closes
     * it.
     */
    public void startRemoteDeviceRegistration(RemoteAccessClientType clientType) {
        DebugLog.trace(TAG, "startRegistrationRemoteDevice");

        RemoteDeviceFilter connectionManager = ((TvSideView) getApplication()).getConnectionManager();
        ProgressDialog registeringRemoteDeviceDialog = new ProgressDialog(this);
        registeringRemoteDeviceDialog.setCancelable(false);
        registeringRemoteDeviceDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
        registeringRemoteDeviceDialog.show();

        connectionManager.registerRemoteAccess(deviceRecord, clientType, new RemoteAccessStartCallback(this, registeringRemoteDeviceDialog, this));

    }

    /**
     * The dialog is created once and reused on later updates. Its message and outside-touch
     * setting are reapplied on every show.
     */
    private void showUpdatingDialog() {
        if (updatingDialog == null) {
            updatingDialog = ProgressDialogFactory.create(this);
        }
        updatingDialog.setCanceledOnTouchOutside(false);
        updatingDialog.setMessage(getText(R.string.IDMR_TEXT_UPDATING));
        updatingDialog.show();
    }

    /**
     * No-op when the dialog was never created or is not showing, so callers may call it on every
     * update outcome.
     */
    private void dismissUpdatingDialog() {
        if (updatingDialog != null && updatingDialog.isShowing()) {
            updatingDialog.dismiss();
        }
    }

    /**
     * The order matters: record the type, add its view as the last child, then showNext. The flip
     * reaches the new view only because the flipper sits on the previous last child. NoPin
     * schedules NoPinPostRunnable 100 ms later on the main handler. Finish cancels any running PIN
     * task and then starts device loading.
     */
    private void pushLayout(LayoutType type) {
        layoutStack.add(type);
        addLayoutView(type);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        viewFlipper.showNext();

        updateActionBarTitle();

        if (LayoutType.NoPin.equals(type)) {
            mainHandler.postDelayed(new NoPinPostRunnable(this), 100);
        } else if (LayoutType.Finish.equals(type)) {
            if (pinInputTask != null) {
                pinInputTask.cancel(true);
            }

            startDeviceLoading();
        }
    }

    /**
     * Adds a view for Finish, InputtingPin and NoPin only; Connecting adds none. The layouts are
     * inflated with a null root, so they use the flipper's default layout params once added.
     */
    private void addLayoutView(LayoutType type) {
        if (LayoutType.Finish.equals(type)) {
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.new_settings_device_complete_registration, null);

            TextView message = (TextView) ll.findViewById(R.id.registration_complete_message);
            message.setText(R.string.IDMR_TEXT_SETTINGS_FINISH_DEVICE_REGISTRATION_MESSAGE_STRING);

            ImageView thumbnail = (ImageView) ll.findViewById(R.id.device_thumbnail);
            // The Finish screen shows the thumbnail, display name and IP address of deviceRecord,
            // and its OK button uses the shared okClickListener.
            thumbnail.setImageDrawable(DeviceThumbnailHelper.getThumbnail(this, deviceRecord, null));

            TextView deviceName = (TextView) ll.findViewById(R.id.device_name);
            deviceName.setText(deviceRecord.getDisplayName());

            TextView deviceIp = (TextView) ll.findViewById(R.id.device_ip_address);
            String ipAddress = DeviceRecordUtil.getIpAddress(deviceRecord);
            deviceIp.setText(ipAddress);

            Button okButton = (Button) ll.findViewById(R.id.ok_button);
            okButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
            okButton.setOnClickListener(okClickListener);

            viewFlipper.addView(ll);
        } else if (LayoutType.InputtingPin.equals(type)) {
            // The PIN field length comes from the device record, which is the same length
            // validatePin later requires. The input task starts on the shared executor right after
            // the view takes focus.
            pinInputView = new PinInputView(this, deviceRecord.getPinCodeLength());
            pinInputView.setListener(this);
            viewFlipper.addView(pinInputView);
            pinInputView.requestInputFocus();

            pinInputTask = new PinInputAsyncTask(this);
            pinInputTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else if (LayoutType.NoPin.equals(type)) {
            RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);
            TextView message = (TextView) layout.findViewById(R.id.add_registration_base_layout_message);
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING);
            ImageView image = (ImageView) layout.findViewById(R.id.add_registration_base_layout_image);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.illust_popover_registration_direct);
            cancelButton = (Button) layout.findViewById(R.id.add_registration_base_layout_button);
            cancelButton.setText(R.string.IDMR_TEXT_COMMON_CANCEL_STRING);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new CancelClickListener(this));
            progressBar = (ProgressBar) layout.findViewById(R.id.add_registration_base_layout_progressbar);
            // INVISIBLE rather than GONE keeps the progress bar's space in the layout while it is
            // hidden.
            progressBar.setVisibility(View.INVISIBLE);
            viewFlipper.addView(layout);
        }
    }

    /**
     * Every result is logged through the action logger before dispatch. The deviceRecord parameter
     * shadows the field here and in the handlers it is passed to.
     */
    @Override
    public void onRegisterResult(DeviceRecord deviceRecord, DeviceRegResult result, IrccKeyClient irccKeyClient) {
        DebugLog.trace(TAG, "device name: " + deviceRecord.getDeviceName() + ", register result: " + result.name());
        tvSideView.getActionLogger().logDeviceRegistration(result, deviceRecord);

        if (deviceRecord.getClientType() == ClientType.HYBRID_CHANTORU_XSRS || deviceRecord.getClientType() == ClientType.DEDICATED_XSRS) {
            // For XSRS types, the registering dialog is closed and the guard cleared before the
            // result is handled, so registerDevice can run again after an error or a retry.
            if (registeringDialog != null) {
                registeringDialog.dismiss();
                registeringDialog = null;
            }
            registrationInProgress = false;
            handleSubSystemResult(deviceRecord, result, irccKeyClient);
        } else {
            handleRegisterResult(deviceRecord, result, irccKeyClient);
        }
    }

    /**
     * If remote watch is already usable, registration is refused while the checker reports a
     * transfer. Otherwise a nasne registers through RemoteWatchRegistrar, and any other device
     * registers directly. In both cases the method returns without asking the user.
     */
    private void startRemoteAccessRegistration(RemoteAccessClientType clientType) {
        if (remoteWatchCapable) {
            RemoteWatchChecker checker = RemoteWatchChecker.getInstance(activityContext);
            if (checker.isTransferring()) {
                showErrorMessage(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_TRANSFERRING);
            } else if (NasneUtil.isNasne(deviceRecord)) {
                RemoteWatchRegistrar.register(this, deviceRecord, new RemoteAccessRegisterListener(clientType));
            } else {
                startRemoteDeviceRegistration(clientType);
            }
            return;
        }

        // Without remote watch, the user is asked first. Yes is handled by RemoteWatchYesListener,
        // and No only closes the dialog. If the dialog cannot be shown, the activity finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.IDMR_TEXT_REMOTE_WATCH);
        builder.setMessage(R.string.IDMR_TEXT_MSG_REGIST_REMOTE_WATCH);
        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new RemoteWatchYesListener(this, this, clientType));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, null);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            DebugLog.error(TAG, "Add Registration Show Error Dialog BadTokenException");
            finish();
        }
    }

    /**
     * SUCCESS goes to completeRegistration. NEEDS_PIN and NEEDS_CONFIRMATION keep the returned
     * client for the next step and push the PIN screen or the NoPin screen. Every other result
     * shows the failure dialog.
     */
    private void handleRegisterResult(DeviceRecord deviceRecord, DeviceRegResult result, IrccKeyClient irccKeyClient) {
        switch (result) {
            case SUCCESS:
                completeRegistration(deviceRecord);
                break;
            case NEEDS_PIN:
                DebugLog.trace(TAG, "ConnectionManager: NEEDS_PIN");
                this.irccKeyClient = irccKeyClient;
                pushLayout(LayoutType.InputtingPin);
                break;
            case NEEDS_CONFIRMATION:
                DebugLog.trace(TAG, "ConnectionManager: NEEDS_CONFIRMATION : " + (irccKeyClient == null ? false : true));
                this.irccKeyClient = irccKeyClient;
                pushLayout(LayoutType.NoPin);
                break;
            default:
                showFailureDialog(result);
                break;
        }
    }

    /**
     * SUCCESS while visible completes the registration and then starts the initialization
     * sequence; while hidden it does nothing. Limit and forbidden results try the dialog and fall
     * back to the toast path when no dialog was built. Every other result, including NEEDS_PIN,
     * shows the error toast and finishes.
     */
    private void handleSubSystemResult(DeviceRecord deviceRecord, DeviceRegResult result, IrccKeyClient irccKeyClient) {
        switch (result) {
            case SUCCESS:
                if (!isVisible) {
                    return;
                }
                completeRegistration(deviceRecord);
                startInitialization();
                break;
            case REGISTRATION_LIMIT:
            case FORBIDDEN:
                if (!showLimitOrForbiddenDialog(deviceRecord, result)) {
                    showRegistrationError(deviceRecord, result);
                }
                break;
            case NEEDS_PIN:
            case NEEDS_CONFIRMATION:
            default:
                showRegistrationError(deviceRecord, result);
                break;
        }
    }

    /**
     * The PIN task is cancelled even when the activity is hidden, and only then is the dialog
     * skipped. The message defaults to the generic caution text. For example, INCORRECT_PIN
     * selects the PIN caution string, and any unlisted result keeps the default. Dismissal is
     * handled by ErrorDismissListener.
     */
    private void showFailureDialog(DeviceRegResult result) {
        if (pinInputTask != null) {
            pinInputTask.cancel(true);
        }

        if (!isVisible) {
            return;
        }
        int resourceString = R.string.IDMR_TEXT_CAUTION_REGIST_STRING;
        switch (result) {
            case WIFI_ERROR:
                resourceString = NetworkErrorMessages.getWifiErrorMessage(this);
                break;
            case CANCELED_BY_USER:
                resourceString = R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING;
                break;
            case REGISTRATION_LIMIT:
                resourceString = R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING;
                break;
            case SERVICE_UNAVAILABLE:
                resourceString = R.string.IDMR_TEXT_CAUTION_REGIST_HOMEMENU_STRING;
                break;
            case INCORRECT_PIN:
                resourceString = R.string.IDMR_CAUTION_INPUT_PINCODE;
                break;
            default:
                break;
        }
        DebugLog.error(TAG, "NotDefaultString: " + result);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(resourceString);
        dialog.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        AlertDialog ad = dialog.create();
        ad.setOnDismissListener(new ErrorDismissListener(this));
        try {
            ad.show();
        } catch (WindowManager.BadTokenException e) {
            DebugLog.error(TAG, "Add Registration Show Error Dialog BadTokenException");
            finish();
        }
    }

    /**
     * Does nothing when hidden. Otherwise it shows a long toast and finishes at once: WIFI_ERROR
     * gets the network caution text, and any other result gets the recorder message formatted with
     * the device name.
     */
    private void showRegistrationError(DeviceRecord deviceRecord, final DeviceRegResult result) {
        if (!isVisible) {
            return;
        }
        String message = "";
        switch (result) {
            case WIFI_ERROR:
                message = getString(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                break;
            default:
                message = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER, deviceRecord.getDeviceName());
        }
        ToastHelper.showMessage(this, message, Toast.LENGTH_LONG);

        finish();
    }

    /**
     * Returns true once a dialog was built, even if showing it failed and the activity finished.
     * It returns false when hidden or for any other result. The PIN task is cancelled first either
     * way.
     */
    private boolean showLimitOrForbiddenDialog(DeviceRecord deviceRecord, DeviceRegResult resultCode) {
        if (pinInputTask != null) {
            pinInputTask.cancel(true);
        }
        if (!isVisible) {
            return false;
        }
        AlertDialog dialog = null;
        // FORBIDDEN picks its message by device kind: nasne first, then BDR12G-or-later types,
        // then a general text. The user is offered Retry and Cancel.
        if (resultCode == DeviceRegResult.FORBIDDEN) {
            int resourceId;
            if (NasneUtil.isNasne(deviceRecord)) {
                resourceId = R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS_NASNE;
            } else if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
                resourceId = R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS_BDR12G;
            } else {
                resourceId = R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(resourceId);
            builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new RetryClickListener(this));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new NegativeCancelListener(this));
            dialog = builder.create();
            dialog.setOnDismissListener(new ForbiddenDismissListener(this));
        } else if (resultCode == DeviceRegResult.REGISTRATION_LIMIT) {
            String message = getString(R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            dialog = builder.create();
            dialog.setOnDismissListener(new LimitDismissListener(this));
        } else {
            return false;
        }
        // The dialog cannot be cancelled, so it closes only through its buttons.
        // registrationInProgress is raised before show, so registerDevice ignores XSRS requests
        // while the dialog is up.
        dialog.setCancelable(false);
        try {
            registrationInProgress = true;
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            DebugLog.error(TAG, "Add Registration Show Error Dialog BadTokenException");
            finish();
        }
        return true;
    }

    /**
     * Does nothing when hidden, in which case registrationFinished stays false and no Finish
     * screen appears.
     */
    private void completeRegistration(DeviceRecord deviceRecord) {
        if (!isVisible) {
            return;
        }
        // Writes PlayerSettings start types: under "Mobile" for the hybrid client type and for
        // remote-watch devices, under the uuid when remote access is supported, and always under
        // the uuid with 0 last. The Finish screen is pushed only after the flag is set.
        if (deviceRecord.getClientType() == ClientType.HYBRID_CHANTORU_XSRS) {
            PlayerSettings pltSettings = new PlayerSettings(activityContext);
            pltSettings.setStartType("Mobile", 4);
        }

        if (deviceRecord.isRemoteWatchSupported()) {
            PlayerSettings pltSettings = new PlayerSettings(activityContext);
            pltSettings.setStartType("Mobile", 1);
        } else {
            if (RemoteAccessCapabilityUtil.isRemoteAccessSupported(deviceRecord.getUuid(), activityContext)) {
                PlayerSettings pltSettings = new PlayerSettings(activityContext);
                pltSettings.setStartType(deviceRecord.getUuid(), 1);
            }
        }

        PlayerSettings pltSettings = new PlayerSettings(activityContext);
        pltSettings.setStartType(deviceRecord.getUuid(), 0);

        registrationFinished = true;
        pushLayout(LayoutType.Finish);
    }

    /**
     * The dialog is built on the caller's thread, but it is shown through runOnUiThread by
     * NoFavoriteDialogRunnable. OK and key handling are delegated to their listeners.
     */
    private void showNoFavoriteChannelError() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.IDMR_TEXT_ERRMSG_NO_CHANNEL_IN_FAVORITE));
        alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new NoFavoriteOkListener(this));
        alertDialogBuilder.setOnKeyListener(new NoFavoriteKeyListener(this));
        runOnUiThread(new NoFavoriteDialogRunnable(this, alertDialogBuilder));
    }

    /**
     * An invalid PIN only shows the error and keeps the screen. A valid PIN with no saved client
     * is ignored. The client is nulled right after it is handed over, so a second submit does
     * nothing until a new NEEDS_PIN result supplies one.
     */
    @Override
    public void onPinSubmitted(String pin) {
        PinCheck validPin = validatePin(pin);
        if (!PinCheck.Ok.equals(validPin)) {
            showPinError(validPin);
            return;
        }
        if (irccKeyClient == null) {
            return;
        }
        connectionManager.registerWithPin(deviceRecord, irccKeyClient, pin, this);
        irccKeyClient = null;
    }

    /**
     * The same caution message is shown whatever the failed check was.
     */
    private void showPinError(PinCheck check) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.IDMR_CAUTION_INPUT_PINCODE);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new PinErrorOkListener(this));
        builder.create().show();
    }

    @Override
    public void onBackRequested() {
        super.onBackPressed();
    }

    /**
     * Outcome of validatePin; only Ok lets onPinSubmitted send the PIN.
     */
    private enum PinCheck {
        Ok,
        NoInput,
        NotNumber,
        InvalidLength,
        Other
    }

    /**
     * Screen kinds stored in layoutStack; back, timeout and touch handling decide by the last
     * entry.
     */
    public enum LayoutType {
        Connecting,
        InputtingPin,
        NoPin,
        Finish,
    }

    /**
     * Checks run in order: empty, then length, then numeric. With a four-digit device, "123" gives
     * InvalidLength and "12a4" gives NotNumber. A ten-digit PIN such as 9999999999 overflows int
     * in Integer.valueOf and is reported as NotNumber too.
     */
    private PinCheck validatePin(String pin) {
        if (TextUtils.isEmpty(pin)) {
            return PinCheck.NoInput;
        }
        if (pin.length() != deviceRecord.getPinCodeLength()) {
            return PinCheck.InvalidLength;
        }
        try {
            Integer.valueOf(pin);
        } catch (NumberFormatException e) {
            return PinCheck.NotNumber;
        }
        return PinCheck.Ok;
    }

    /**
     * Shows a plain OK dialog. Unlike the other dialogs, a BadTokenException here is only logged
     * and the activity keeps running.
     */
    private void showErrorMessage(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            DebugLog.error(TAG, e.getClass().getSimpleName());
        }
    }

    /**
     * The callback is removed and the search stopped on every finish, before the result is read.
     */
    private void onTelepathySearchFinished(boolean isEnabledWakeUp) {
        connectionManager.removeSearchCallback(searchCallback);
        connectionManager.stopTelepathyDeviceSearch();
        if (waitingTelepathySearch) {
            // When the wake-up search succeeds, the registering state is cleared and registration
            // goes on through the remote-device path.
            if (isEnabledWakeUp) {
                DebugLog.debug(TAG, "success onTelepathyDeviceSearchFinished for nasne");
                waitingTelepathySearch = false;
                if (registeringDialog != null) {
                    registeringDialog.dismiss();
                    registeringDialog = null;
                }
                registrationInProgress = false;

                startRemoteDeviceRegistration(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
            } else if (searchRetryCount < 4) {
                searchRetryCount++;
                DebugLog.debug(TAG, "retry startSearchTelepathyDevice count = " + searchRetryCount);
                startSearchTelepathyDevice();
            } else {
                waitingTelepathySearch = false;
                if (registeringDialog != null) {
                    registeringDialog.dismiss();
                    registeringDialog = null;
                }
                registrationInProgress = false;
                // After the last retry, the registering state is cleared and a general-error
                // dialog is shown, with errorDialogListener handling its buttons.
                RemoteAccessRegistErrorDialog.show(this, deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR, null, errorDialogListener);
            }
        } else {
            // A search not tied to remote access, as started from registerDevice, ends in a plain
            // register call.
            connectionManager.register(deviceRecord, this);
        }
    }

    /**
     * Channel update listener that holds the activity only through a WeakReference. Each callback
     * first returns if the activity was collected.
     */
    private static class WeakChannelUpdateListener implements EpgUpdateListener {
        public WeakReference<DeviceRegistrationActivity> activityRef;

        public WeakChannelUpdateListener(DeviceRegistrationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpdateStarted() {
        }

        @Override
        public void onUpdateProgress() {
        }

        /**
         * Needs both the activity and a context. On success it closes the updating dialog, toasts,
         * runs the channel-list update hooks and finishes the activity.
         */
        @Override
        public void onUpdateSucceeded(Context context, String serviceProviderId, EpgResponse channelIndexForCic) {
            DeviceRegistrationActivity activity = activityRef.get();
            if (activity == null || context == null) {
                return;
            }

            activity.dismissUpdatingDialog();
            ToastHelper.show(context, R.string.IDMR_TEXT_MSG_UPDATE_CHANNELLIST_FINISH, Toast.LENGTH_SHORT);

            ChannelsUtils.onChannelListUpdated((TvSideView) context.getApplicationContext());

            ChannelListUpdateNotifier.notifyUpdated(context);

            activity.finish();
        }

        /**
         * Nothing happens while the activity is hidden or when resultCode is 0. Code 403 resets
         * the provider's remote client and shows the server caution; a lookup exception is only
         * logged and the dialog still shows. Code 16 clears the stored telepathy device before the
         * generic failure dialog.
         */
        @Override
        public void onUpdateFailed(Context context, String serviceProviderId, int resultCode) {
            DeviceRegistrationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (!activity.isVisible) {
                return;
            }

            if (resultCode != 0) {
                activity.dismissUpdatingDialog();

                if (resultCode == 403) {
                    RemoteClientManager rcm = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
                    try {
                        rcm.getClient(serviceProviderId).reset();
                    } catch (IllegalArgumentException | RemoteClientManager.ClientTypeException e) {
                        DebugLog.exception(e);
                    }

                    ChannelsUtils.showErrorDialog(activity, R.string.IDMR_TEXT_CAUTION_SERVER_STRING, false);
                } else {
                    if (resultCode == 16) {
                        SideViewApplication app = (SideViewApplication) context.getApplicationContext();
                        app.getConnectionManager().clearTelepathyDevice(activity.deviceRecord.getUuid());
                    }

                    ChannelsUtils.showErrorDialog(activity, R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING, false);
                }
            }
        }

        /**
         * An empty channel result closes the updating dialog and shows the no-favorite error.
         */
        @Override
        public void onUpdateNoChannels() {
            DeviceRegistrationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.dismissUpdatingDialog();
            activity.showNoFavoriteChannelError();
        }
    }

    /**
     * Accepting starts the sync with this activity as its SyncListener. Declining closes the
     * screen.
     */
    @Override
    public void onChannelSyncRequested(boolean isRequested) {
        if (isRequested) {
            ChannelsUtils.startChannelSync(this, deviceRecord, this);
        } else {
            finish();
        }
    }

    /**
     * Inner class, not static, because it reads connectionManager, deviceRecord and the search
     * flags of the enclosing activity.
     */
    private class RemoteAccessRegisterListener implements RemoteWatchRegistrar.Callback {
        public RemoteAccessClientType clientType;

        public RemoteAccessRegisterListener(RemoteAccessClientType clientType) {
            this.clientType = clientType;
        }

        @Override
        public void onSuccess() {
            // The direct route needs all three: the device is registered, a telepathy device is
            // known and the telepathy id is non-empty. Even then, a device whose capabilities lack
            // both RA keys is searched for again. Before that search, the retry count is reset and
            // the stored telepathy device is cleared.
            if (connectionManager.isRegistered(deviceRecord.getUuid()) && connectionManager.hasTelepathyDevice(deviceRecord.getUuid()) && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
                Map<DeviceCapability, String> capabilities = deviceRecord.getCapabilities();
                boolean isRaSupported = capabilities != null &&
                        (capabilities.containsKey(DeviceCapability.TP_NEXTV_RA) ||
                                capabilities.containsKey(DeviceCapability.TP_DTCP_RA));
                if (isRaSupported) {
                    startRemoteDeviceRegistration(clientType);
                } else {
                    DebugLog.debug(TAG, "no RA capability");
                    showRegisteringDialog();

                    waitingTelepathySearch = true;
                    searchRetryCount = 0;
                    connectionManager.clearTelepathyDevice(deviceRecord.getUuid());
                    startSearchTelepathyDevice();
                }
                return;
            }

            // Without a usable telepathy id, the search starts with waitingTelepathySearch set.
            // This path neither resets searchRetryCount nor clears the stored device.
            DebugLog.debug(TAG, "no Telepathy Device ID");
            showRegisteringDialog();
            waitingTelepathySearch = true;

            startSearchTelepathyDevice();
        }

        /**
         * Marks the flow as paused so that onStart resumes player setup once the activity is
         * started again.
         */
        @Override
        public void onPause() {
            appInstallPending = true;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {

        }
    }

    // Accessors used by the registration helper classes of another package.
    public static String getTag() {
        return TAG;
    }

    public static void showErrorMessageOf(DeviceRegistrationActivity activity, int messageRes) {
        activity.showErrorMessage(messageRes);
    }

    public static void onTelepathySearchFinishedOf(DeviceRegistrationActivity activity, boolean isEnabledWakeUp) {
        activity.onTelepathySearchFinished(isEnabledWakeUp);
    }

    /**
     * Like the other setters below, it returns the value just assigned, since a Java assignment
     * expression yields its new value.
     */
    public static boolean setWaitingTelepathy(DeviceRegistrationActivity activity, boolean flag) {
        return activity.waitingTelepathySearch = flag;
    }

    public static boolean setAppInstallPending(DeviceRegistrationActivity activity, boolean flag) {
        return activity.appInstallPending = flag;
    }

    public static boolean setRemoteWatchCapable(DeviceRegistrationActivity activity, boolean flag) {
        return activity.remoteWatchCapable = flag;
    }

    /**
     * Runs the same search as registerDevice, re-adding the search callback each time.
     */
    public static void startSearchOf(DeviceRegistrationActivity activity) {
        activity.startSearchTelepathyDevice();
    }

    public static void showRegisteringOf(DeviceRegistrationActivity activity) {
        activity.showRegisteringDialog();
    }

    public static boolean isWaitingTelepathy(DeviceRegistrationActivity activity) {
        return activity.waitingTelepathySearch;
    }

    public static void showNoFavoriteOf(DeviceRegistrationActivity activity) {
        activity.showNoFavoriteChannelError();
    }

    public static void dismissUpdatingOf(DeviceRegistrationActivity activity) {
        activity.dismissUpdatingDialog();
    }

    public static void syncChannelListOf(DeviceRegistrationActivity activity) {
        activity.syncChannelList();
    }

    public static boolean canSyncChannelsOf(DeviceRegistrationActivity activity) {
        return activity.canSyncChannels();
    }

    public static Context getActivityContext(DeviceRegistrationActivity activity) {
        return activity.activityContext;
    }

    public static void startPlayerSetupOf(DeviceRegistrationActivity activity) {
        activity.startPlayerSetup();
    }

    public static Runnable getRetryRunnable(DeviceRegistrationActivity activity) {
        return activity.retryRunnable;
    }

    public static void invokeCheckTelepathy(DeviceRegistrationActivity activity) {
        activity.checkTelepathyDevice();
    }

    /**
     * Lets helpers reset the retry budget used by onTelepathySearchFinished; 0 allows the full
     * four retries.
     */
    public static int setSearchRetryCount(DeviceRegistrationActivity activity, int value) {
        return activity.searchRetryCount = value;
    }

    /**
     * Writing false here lets registerDevice start a new XSRS registration, provided
     * registeringDialog is also null.
     */
    public static boolean setRegistrationInProgress(DeviceRegistrationActivity activity, boolean value) {
        return activity.registrationInProgress = value;
    }

    public static Handler getMainHandler(DeviceRegistrationActivity activity) {
        return activity.mainHandler;
    }
}
