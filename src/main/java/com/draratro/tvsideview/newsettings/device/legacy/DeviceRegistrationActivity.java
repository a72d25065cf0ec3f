/*
 * Drives registration of one device as an abstract activity. It asks a ConnectionController to
 * register the current DeviceRecord and reacts to the RegistrationListener result. It may push a
 * PIN page, push a Finish page or show an error dialog or toast. Visible pages live in a
 * ViewFlipper, and their states are mirrored in pageStack, whose last element is the current page.
 * Dedicated recorder records take a separate path: a blocking progress dialog, an optional
 * telepathy device search first, and a follow-up registration sequence on success. Remote watch
 * registration, player plugin checks and channel sync branch off from the same activity state.
 */
package com.draratro.tvsideview.newsettings.device.legacy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.RegistrationListener;
import com.draratro.tvsideview.common.connection.TelepathyConnectListener;
import com.draratro.tvsideview.common.connection.TelepathySearchListener;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceModel;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordType;
import com.draratro.tvsideview.common.epg.util.EpgUtils;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.player.PlayerRegistry;
import com.draratro.tvsideview.common.soap.remote.RemoteRegistrationResult;
import com.draratro.tvsideview.functions.epg.setting.EpgSourceChecker;
import com.draratro.tvsideview.functions.help.HelpUrls;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.channels.ChannelSyncListener;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.FavouritesConfirmationDialog;
import com.draratro.tvsideview.newsettings.device.DeviceSettingsHelper;
import com.draratro.tvsideview.newsettings.device.SetExternalInputRelationsActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.registration.DeviceRegistrationSequence;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.ProgressDialogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class DeviceRegistrationActivity extends BaseActivity implements RegistrationListener, ChannelSyncListener,
        PinInputListener, RegistrationCancelListener, SyncCheckHost {

    private static final int REGISTRATION_PORT = 40000;

    /**
     * Log tag shared by this activity and the helper listener classes it creates.
     */
    static final String TAG = DeviceRegistrationActivity.class.getSimpleName();

    /**
     * The PIN page's view, set only while an InputtingPin page is shown and released on back or
     * cancel.
     */
    protected int registrationMode;
    protected PinInputView pinInputView;
    protected TvSideView tvSideView;
    /**
     * Controller that performs the actual registration calls; results come back through
     * onRegisterResult on this activity.
     */
    protected ConnectionController connectionManager;
    protected com.draratro.tvsideview.common.devicerecord.DeviceRecordStore deviceRecordStore;
    /**
     * Device being registered. Most paths dereference it without a null check, so it has to be set
     * before registration starts.
     */
    protected DeviceRecord deviceRecord;
    protected ViewFlipper viewFlipper;
    /**
     * Stack of shown page states, kept in step with the flipper's children: the last element is
     * the page on screen, and push or pop happens together with adding or removing a child view.
     */
    protected ArrayList<RegistrationState> pageStack;
    /**
     * Key client handed over with a NEEDS_PIN result and kept until the PIN is submitted or
     * registration is cancelled.
     */
    protected com.draratro.tvsideview.common.ircc.IrccKeyClient irccKeyClient;
    protected LayoutInflater layoutInflater;
    /**
     * Checked before most dialogs and the Finish page are shown; when false, results are dropped
     * or handled without UI.
     */
    protected boolean isResumed;
    /**
     * Background task started with the PIN page and cancelled once registration ends in Finish or
     * an error.
     */
    protected RegistrationTask registrationTask;
    protected Button okButton;
    protected ProgressBar progressBar;
    private ProgressDialog updatingDialog;
    private ProgressDialog registeringDialog;
    protected PageAnimationProvider animationProvider;
    /**
     * Flag that registerDevice reads with registeringDialog to avoid starting a second dedicated
     * registration while one is pending.
     */
    protected boolean isSyncing = false;
    protected boolean isComplete = false;
    Handler mainHandler;
    /**
     * Flag that registerDevice reads with registeringDialog to avoid starting a second dedicated
     * registration while one is pending.
     */
    boolean isRegistering;
    Context context;
    /**
     * When set, the next onStart runs the remote access check once and clears the flag.
     */
    boolean needsAppCheck;

    protected final View.OnClickListener nextButtonListener = new NextClickListener(this);

    private final View.OnClickListener okClickListener = new FinishOkClickListener(this);

    private final TelepathySearchListener telepathySearchListener = new TelepathySearchHandler(this);

    private final TelepathyConnectListener telepathyConnectListener = new TelepathyConnectHandler(this);

    final Runnable delayedRunnable = new DelayedRegistrationRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler bound to the main looper, so work posted through it runs on the UI thread.
        mainHandler = new Handler(getMainLooper());
        isRegistering = false;
        context = this;
        needsAppCheck = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before checkRemoteAccess runs, so a restart triggered from that
        // check does not repeat it.
        if (needsAppCheck) {
            Logger.verbose(TAG, "app install check");
            needsAppCheck = false;
            checkRemoteAccess();
        }
    }

    /**
     * Any touch closes the activity unless a Finish page is on top. With one page or none the
     * activity always finishes, and the event is still passed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageStack.size() <= 1) {
            super.finish();
            return super.onTouchEvent(event);
        }

        RegistrationState currentPage = pageStack.get(pageStack.size() - 1);

        if (!RegistrationState.Finish.equals(currentPage)) {
            super.finish();
        }
        
        return super.onTouchEvent(event);
    }

    protected abstract com.draratro.tvsideview.common.devicerecord.DeviceRecordStore getDeviceRecordStore();

    /**
     * Starts registration for deviceRecord. Dedicated recorder records are guarded: the
     * non-cancelable progress dialog and isRegistering make repeated calls do nothing until
     * onRegisterResult clears them. Other record types call register on every invocation.
     */
    protected void registerDevice() {
        Logger.debug(TAG, "ConnectionManager: register");
        Logger.verbose(TAG, "mDeviceRecord.getUuid() = " + deviceRecord.getUuid());
        Logger.verbose(TAG, "mDeviceRecord.isTelepathySupported() = " + deviceRecord.isTelepathySupported());
        Logger.verbose(TAG, "mDeviceRecord.getTelepathyDeviceId().isEmpty() = " + deviceRecord.getTelepathyDeviceId().isEmpty());
        if (deviceRecord.getRecordType() == DeviceRecordType.DEDICATED_XSRS) {
            // Both conditions must hold. A dialog left from an earlier attempt or a still-set
            // flag, for example after showForbiddenOrLimitDialog, blocks a new attempt.
            if (!isRegistering && registeringDialog == null) {
                registeringDialog = new ProgressDialog(this);
                registeringDialog.setCancelable(false);
                registeringDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
                registeringDialog.show();
                isRegistering = true;
                new com.draratro.tvsideview.common.epg.EpgInitTask(getApplicationContext(), null, null).execute();
                // A telepathy-capable device without a telepathy id cannot be registered directly
                // yet. Listeners are attached instead, and restartRegistration later performs the
                // register call.
                if (deviceRecord.isTelepathySupported() && deviceRecord.getTelepathyDeviceId().isEmpty()){
                    startSearchTelepathyDevice();
                }else{
                    connectionManager.register(deviceRecord, this);
                }
            }
        } else {
            connectionManager.register(deviceRecord, this);
        }
    }

    /**
     * Attaches the search and connect handlers to the controller. restartRegistration detaches
     * only the search handler.
     */
    private void startSearchTelepathyDevice() {
        Logger.debug(TAG, "ConnectionManager: startSearchTelepathyDevice");
        connectionManager.addTelepathySearchListener(telepathySearchListener);
        connectionManager.addTelepathyConnectListener(telepathyConnectListener);
    }

    /**
     * Skips this class's page handling and goes straight to the default back behaviour, so dialog
     * callbacks can leave without popping pages.
     */
    @Override
    public void finishFromDialog() {
        super.onBackPressed();
    }

    /**
     * Back from a single page leaves normally. The PIN and Connecting pages finish the whole
     * activity rather than stepping back, the Finish page finishes with a result code, and any
     * other page pops one level via goBackPage.
     */
    @Override
    public void onBackPressed() {
        if (pageStack.size() <= 1) {
            super.onBackPressed();
            return;
        }
        RegistrationState currentPage = pageStack.get(pageStack.size() - 1);

        if (RegistrationState.InputtingPin.equals(currentPage)) {
            // The soft keyboard is hidden and the view released before finishing so neither
            // outlives the activity.
            if (pinInputView != null) {
                pinInputView.hideKeyboard();
                pinInputView.release();
            }
            finish();
        } else if (RegistrationState.Connecting.equals(currentPage)) {
            finish();
        } else if (RegistrationState.Finish.equals(currentPage)) {
            setResult(20480);
            finish();
        } else {
            goBackPage();
        }
    }

    /**
     * Cancel while resumed only shows a caution dialog, and its dismiss listener decides what
     * follows. Cancel while not resumed tears the PIN attempt down at once: it stops the request,
     * releases the key client and PIN view, and pops the top page and its view.
     */
    @Override
    public void onCancelRegistration() {
        if (isResumed == true) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING);

            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

            AlertDialog dialog = builder.create();

            dialog.setOnDismissListener(new CancelCautionDismissListener(this));

            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
            }
        } else {
            // Stop any registration requests
            if (connectionManager != null) {
                connectionManager.cancelRegistration();
            }

            if (irccKeyClient != null) {
                Logger.debug(TAG, "ConnectionManager: IrccKeyClient release");
                irccKeyClient.release();
                irccKeyClient = null;
            }

            if (pinInputView != null) {
                pinInputView.release();
            }

            // At least one entry must exist before popping, so an empty stack is left alone.
            if (pageStack != null && pageStack.size() >= 1) {
                pageStack.remove(pageStack.size() - 1);
            }

            // The last child is removed only when two or more exist, so the first page view always
            // stays in the flipper.
            if (viewFlipper != null && viewFlipper.getChildCount() >= 2) {
                viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
            }

            pinInputView = null;
            registrationTask = null;
        }
    }

    /**
     * Only a well-formed PIN reaches the controller. The key client is cleared after the call, so
     * a second submission before another NEEDS_PIN result sends nothing.
     */
    @Override
    public void onPinEntered(String pinCode) {

        PinValidationResult validationStatus = validatePin(pinCode);

        if (!PinValidationResult.Ok.equals(validationStatus)) {
            showPinError(validationStatus);
        } else {
            if (irccKeyClient != null) {
                connectionManager.registerWithPin(deviceRecord, irccKeyClient, pinCode, this);
                irccKeyClient = null;
            }
        }
    }

    /**
     * Checks emptiness, then length, then numeric parsing. For example, "" gives NoInput, "123"
     * gives InvalidLength, "12a4" gives NotNumber and "0042" gives Ok. Because Integer.valueOf
     * accepts a sign, a four-character string such as "-123" also passes.
     */
    private PinValidationResult validatePin(String pinCode) {

        if (TextUtils.isEmpty(pinCode)) {
            return PinValidationResult.NoInput;
        } else if (pinCode.length() != 4) {
            return PinValidationResult.InvalidLength;
        } else {
            try {
                Integer.valueOf(pinCode);
            } catch (NumberFormatException e) {
                return PinValidationResult.NotNumber;
            }

            return PinValidationResult.Ok;
        }

    }

    /**
     * Shows the same message whatever the validation result is. The OK button's listener receives
     * this activity.
     */
    private void showPinError(PinValidationResult e) {

        AlertDialog.Builder builder = null;

        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.IDMR_CAUTION_INPUT_PINCODE);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new PinErrorOkListener(this));

        AlertDialog errorMessage = builder.create();
        errorMessage.show();

    }

    /**
     * The flipper moves to the previous child first, and only then are the top state and the last
     * child removed. This way the removed view is the one just left, not the one being shown. An
     * empty stack makes this a no-op.
     */
    protected void goBackPage() {
        if (pageStack.size() != 0) {
            if (animationProvider != null) {
                viewFlipper.setInAnimation(animationProvider.getPreviousInAnimation());
                viewFlipper.setOutAnimation(animationProvider.getPreviousOutAnimation());
            }
            viewFlipper.showPrevious();

            updateTitle();

            pageStack.remove(pageStack.size() - 1);

            viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
        }
    }

    /**
     * Pushes the state and its view, then animates forward. Only Finish and InputtingPin create a
     * view in addPageView, so a state without one would advance to whatever child follows.
     * Reaching Finish also stops the PIN task and loads device settings.
     */
    private void showPage(RegistrationState page) {
        pageStack.add(page);

        addPageView(page);

        if (animationProvider != null) {
            viewFlipper.setInAnimation(animationProvider.getNextInAnimation());
            viewFlipper.setOutAnimation(animationProvider.getNextOutAnimation());
        }

        viewFlipper.showNext();

        updateTitle();

        if (RegistrationState.Finish.equals(page)) {
            // Registration has finished
            if (registrationTask != null) {
                registrationTask.cancel(true);
            }

            loadChannelSettings();
        }
    }
    
    /**
     * Shows the sync check fragment and passes whether automatic channel sync is enabled as its
     * flag.
     */
    private void showChannelSyncCheck() {
        
        if (ChannelSettings.isAutoSyncEnabled(getBaseContext())) {
            ChannelSyncCheckFragment.show(getSupportFragmentManager(), deviceRecord, true);
        } else {
            ChannelSyncCheckFragment.show(getSupportFragmentManager(), deviceRecord, false);
        }

    }

    /**
     * True only when EPG is available, the configured country supports sync and the device
     * supports sync. Each failing check after the first one logs its reason.
     */
    private boolean canSyncChannels() {

        boolean result = false;

        if (EpgUtils.isEpgAvailable(this)) {

            String countryId = ChannelSettings.getCountry();

            if (ChannelSettings.isSyncSupportedCountry(countryId)) {

                if (ChannelSettings.isSyncSupportedDevice(deviceRecord)) {
                    result = true;
                } else {
                    Logger.verbose(TAG, "this device is not support to sync");
                }

            } else {
                Logger.verbose(TAG, "country " + countryId + " is not support to sync");
            }
        }
        return result;
    }

    /**
     * A confirmed sync connects the device through ChannelSettings with this activity as context
     * and listener. A declined sync simply closes the activity.
     */
    @Override
    public void onSyncConfirmed(boolean confirm) {

        if (confirm) {
            ChannelSettings.connectDevice((TvSideView) getApplication(), this, deviceRecord, this);
        } else {
            this.finish();
        }
        
    }

    @Override
    public void onSyncCancelled() {
        this.finish();
    }

    /**
     * Builds the view for a pushed state. Finish gets the completion layout filled from
     * deviceRecord. InputtingPin gets a new PIN view and a freshly started RegistrationTask. Other
     * states add nothing.
     */
    private void addPageView(RegistrationState page) {

        if (RegistrationState.Finish.equals(page)) {

            LinearLayout holder = (LinearLayout) layoutInflater.inflate(R.layout.new_settings_device_complete_registration, null);

            TextView message = (TextView) holder.findViewById(R.id.registration_complete_message);
            message.setText(R.string.IDMR_TEXT_SETTINGS_FINISH_DEVICE_REGISTRATION_MESSAGE_STRING);

            // Device thumbnail
            ImageView thumbnailView = (ImageView) holder.findViewById(R.id.device_thumbnail);
            Drawable thumbnail = DeviceIconLoader.loadIcon(this, deviceRecord, null);

            thumbnailView.setImageDrawable(thumbnail);

            TextView deviceName = (TextView) holder.findViewById(R.id.device_name);
            deviceName.setText(deviceRecord.getDisplayName());

            TextView deviceIPAddress = (TextView) holder.findViewById(R.id.device_ip_address);
            deviceIPAddress.setText(deviceRecord.getIpAddress());

            // This local variable shadows the okButton field, which is left untouched here; the
            // button closes the flow through okClickListener.
            Button okButton = (Button) holder.findViewById(R.id.ok_button);
            okButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);

            okButton.setOnClickListener(okClickListener);

            viewFlipper.addView(holder);

        } else if (RegistrationState.InputtingPin.equals(page)) {
            // Each PIN page gets its own view and task, replacing any previous references held in
            // the fields.
            pinInputView = new PinInputView(this);
            pinInputView.setPinInputListener(this);
            viewFlipper.addView(pinInputView);
            pinInputView.showKeyboard();

            registrationTask = new RegistrationTask(this);
            registrationTask.execute();
        }
    }

    /**
     * The title is the same for every page, so it does not depend on the stack depth.
     */
    protected void updateTitle() {
        getSupportActionBar().setTitle(R.string.IDMR_TEXT_REGIST_DEVICE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action bar home button behaves exactly like the back key, including the
            // page-specific rules in onBackPressed, and the item is still passed on to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openExternalInputSettings() {
        Intent i = new Intent(this, SetExternalInputRelationsActivity.class);
        startActivity(i);
    }

    /**
     * True only for the "us" country with a BRAVIA2013 or BRAVIA2014 record that
     * DeviceSettingsHelper reports as supported and available. The country is compared before
     * deviceRecord is null-checked, so getCountry must return a non-null value here.
     */
    final boolean isBraviaUsRegistrable() {
        return ChannelSettings.getCountry().equals("us") && deviceRecord != null &&
               (deviceRecord.getModel() == DeviceModel.BRAVIA2013 || deviceRecord.getModel() == DeviceModel.BRAVIA2014) &&
               DeviceSettingsHelper.isSupported(deviceRecord) &&
               DeviceSettingsHelper.isAvailable(getApplicationContext());
    }

    /**
     * Yes continues through RemoteWatchYesListener, and No just closes the dialog. If the window
     * token is no longer valid the activity finishes instead.
     */
    private void showRemoteWatchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.IDMR_TEXT_REMOTE_WATCH);
        builder.setMessage(R.string.IDMR_TEXT_MSG_REGIST_REMOTE_WATCH);
        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new RemoteWatchYesListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, null);

        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
            finish();
        }
    }

    /**
     * Generic one-button error dialog. Unlike the other error dialogs, a bad window token is only
     * logged and the activity stays open.
     */
    private void showErrorMessage(int resId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(resId);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, e.getClass().getSimpleName());
            }
    }

    /**
     * This local controller is taken from the application, not from the connectionManager field.
     * The progress dialog is non-cancelable and goes to the callback, which is its only remaining
     * holder.
     */
    protected void startRemoteDeviceRegistration() {

        Logger.debug(TAG, "startRegistrationRemoteDevice");

        final ConnectionController connectionManager = ((TvSideView) getApplication()).getConnectionController();
        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
        progressDialog.show();

        connectionManager.registerRemoteDevice(deviceRecord, new RemoteRegistrationCallback(this, progressDialog, this));
    }

    /**
     * Maps a remote registration failure to one message. ERROR_NOT_LATEST returns early to offer a
     * player update, ERROR_NO_MEMORY is shown as a toast, and every other case becomes a dialog
     * whose dismissal is handled by RemoteErrorDismissListener. SERVER_TIME_NOT_ADJUSTED inserts
     * the device name into its message.
     */
    private void showRegistrationError(DeviceRecord recode, RemoteRegistrationResult result) {

        String errorString = null;
        boolean toast = false;

        switch (result) {
            case SERVER_TIME_NOT_ADJUSTED:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_TIME_ADJUST, recode.getName());
                break;
            case REG_REJECTED:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_APP_LIMIT);
                break;
            case ERROR_ILLEGAL_LICENSE:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_LICENSE);
                break;
            // Two distinct results share the same message.
            case ERROR_AUTHORIZED:
            case ERROR_DETECT_ILLEGAL_PRCESSS:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_ROOT);
                break;
            case ERROR_DETECT_ILLEGAL_PRCESSS_ADBD:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_DEBUGGER);
                break;
            case ERROR_DETECT_FALSIFICATION:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_REMODELING);
                break;
            case ERROR_NO_MEMORY:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_SHORTAGE_MEMORY);
                toast = true;
                break;
            case ERROR_DETECT_SECURITY_RISK:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH);
                break;
            case ERROR_NETWORK_OFFLINE:
                errorString = getString(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                break;
            case ERROR_NOT_LATEST:
                showPlayerOldDialog();
                return;
            case ERROR_REMOTE_SERVER:
                errorString = getString(R.string.IDMR_TEXT_FAIL_NOT_ACCESSED_ERROR_SHORT);
                break;
            case ERROR_REMOTE_SERVER_MAINTENANCE:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_SERVER_MAINTENANCE);
                break;
            default:
                errorString = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH);
                break;
        }

        if (toast) {
            Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorString);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new RemoteErrorDismissListener(this));
            dialog.show();
        }
    }

    /**
     * Offers an update through the store button. Touching outside does not close the dialog, and
     * the back key still can.
     */
    private void showPlayerOldDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.IDMR_TEXT_ERRMSG_PLAYER_OLD);
        dialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_SERVICE_GOOGLE_PLAY_STRING, new PlayerUpdateStoreClickListener(this, this));
        dialogBuilder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs device setup only when DeviceSettingsHelper reports it is needed. A non-cancelable
     * loading dialog blocks the UI and is handed to the callback together with this activity.
     */
    private void loadChannelSettings() {
        if (DeviceSettingsHelper.needsSetup(this, deviceRecord)) {
            ProgressDialog progressBar;
            progressBar = new ProgressDialog(this);
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.IDMR_TEXT_LOADING));
            progressBar.show();
            DeviceSettingsHelper.setup(this, deviceRecord, new DeviceSetupCallback(this, progressBar));
        }
    }

    /**
     * Every result is recorded in the registration history before any handling. Dedicated recorder
     * records then drop the progress dialog and clear isRegistering, which lets registerDevice
     * start a new attempt; other records go through the generic handler.
     */
    @Override
    public void onRegisterResult(DeviceRecord record, com.draratro.tvsideview.common.connection.RegisterResult result, com.draratro.tvsideview.common.ircc.IrccKeyClient client) {
        Logger.debug(TAG, "device name: " + record.getName() + ", register result: " + result.name());

        tvSideView.getRegistrationHistory().add(result, record);

        if (record.getRecordType() == DeviceRecordType.DEDICATED_XSRS) {
            if (registeringDialog != null) {
                registeringDialog.dismiss();
                registeringDialog = null;
            }
            isRegistering = false;
            handleDedicatedRegisterResult(record, result, client);
        }else{
            handleRegisterResult(record, result, client);
        }
    }

    /**
     * SUCCESS leads to the Finish page, and NEEDS_PIN stores the key client and opens the PIN
     * page. Every other result goes to showConnectionError.
     */
    private void handleRegisterResult(DeviceRecord record, com.draratro.tvsideview.common.connection.RegisterResult result, com.draratro.tvsideview.common.ircc.IrccKeyClient client){
        switch (result) {
        case SUCCESS:
            onRegistrationSucceeded(record);
            break;
        case NEEDS_PIN:
            Logger.debug(TAG, "ConnectionManager: NEEDS_PIN");
            irccKeyClient = client;
            showPage(RegistrationState.InputtingPin);
            break;
        default:
            showConnectionError(result);
            break;
        }
    }

    /**
     * A SUCCESS arriving while not resumed is ignored entirely. FORBIDDEN and REGISTRATION_LIMIT
     * first try their dedicated dialog and fall back to the failure toast, which does nothing if
     * the activity is not resumed either.
     */
    private void handleDedicatedRegisterResult(DeviceRecord record, com.draratro.tvsideview.common.connection.RegisterResult result, com.draratro.tvsideview.common.ircc.IrccKeyClient client){
        switch (result) {
            case SUCCESS:
                if (isResumed == true) {
                    onRegistrationSucceeded(record);
                    showSequenceRegistration();
                }
                break;
            case REGISTRATION_LIMIT:
            case FORBIDDEN:
                if (!showForbiddenOrLimitDialog(record, result)) {
                    showRegisterFailure(record, result);
                }
                break;
            default:
                showRegisterFailure(record, result);
                break;
        }
    }

    private void showSequenceRegistration() {
        DeviceRegistrationSequence.start(this, deviceRecord, new SequenceFinishCallback(this));
    }

    /**
     * Without the player plugin the purchase dialog is shown. With it, registration moves on to
     * the remote access check.
     */
    final void checkPlayerPlugin() {


        if (!PlayerRegistry.getInstance().isInstalled(getApplicationContext())) {
            showPlayerPluginDialog();
        } else {
            checkRemoteAccess();
        }
    }

    /**
     * The remote watch offer appears only when all three hold: the record supports telepathy, the
     * player plugin is installed and the controller knows a telepathy device for this uuid. The
     * missing-device case only produces a debug toast.
     */
    private void checkRemoteAccess() {

        if (deviceRecord.isTelepathySupported()) {
            if (PlayerRegistry.getInstance().isInstalled(getApplicationContext())) {
                Logger.verbose(TAG, "TelepathyDeviceId().isEmpty() = " + deviceRecord.getTelepathyDeviceId().isEmpty());
                if (connectionManager.hasTelepathyDevice(deviceRecord.getUuid())) {
                    //register remote device
                    Logger.verbose(TAG, "call remoteAccessProcess");
                    showRemoteWatchDialog();
                } else {
                    Logger.debugToast(tvSideView, "not found TelepathyDevice");
                }
            }
        }
    }

    /**
     * The PIN task is cancelled even when nothing is shown. While resumed, the message defaults to
     * the generic caution text; for example, CANCELED_BY_USER selects the cancel-registration text
     * and WIFI_ERROR asks WifiErrorUtil for its id. Every result is logged.
     */
    private void showConnectionError(com.draratro.tvsideview.common.connection.RegisterResult result) {
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }

        if (isResumed == true) {

            int msgId = R.string.IDMR_TEXT_CAUTION_REGIST_STRING;

            switch (result) {
                case WIFI_ERROR:
                    msgId = com.draratro.tvsideview.util.WifiErrorUtil.getMessageId(this);
                    break;

                case CANCELED_BY_USER:
                    msgId = R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING;
                    break;

                case REGISTRATION_LIMIT:
                    msgId = R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING;
                    break;

                case SERVICE_UNAVAILABLE:
                    msgId = R.string.IDMR_TEXT_CAUTION_REGIST_HOMEMENU_STRING;
                    break;

                default:
                    break;
            }

            Logger.error(TAG, "NotDefaultString: " + result);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msgId);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

            AlertDialog dialog = builder.create();

            dialog.setOnDismissListener(new ConnectionErrorDismissListener(this));

            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
                finish();
            }
        }
    }

    /**
     * Returns true when a dialog was built for FORBIDDEN or REGISTRATION_LIMIT, even if showing it
     * failed and the activity finished. Returns false when not resumed or for any other result, so
     * the caller can fall back.
     */
    private boolean showForbiddenOrLimitDialog(DeviceRecord record, com.draratro.tvsideview.common.connection.RegisterResult result) {
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }

        if (isResumed == true) {

            AlertDialog dialog;
            if (result == com.draratro.tvsideview.common.connection.RegisterResult.FORBIDDEN) {
                int msgId = R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS;

                // NASNE-category devices get their own access-denied text; every other model uses
                // the generic recorder text.
                if (record.getModel().getCategory() == DeviceCategory.NASNE) {
                    msgId = R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS_NASNE;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msgId);

                builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new ForbiddenRetryListener(this));
                builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new ForbiddenCancelListener(this));

                dialog = builder.create();

                dialog.setOnDismissListener(new ForbiddenDismissListener(this));

            } else if (result == com.draratro.tvsideview.common.connection.RegisterResult.REGISTRATION_LIMIT) {

                String msg = getString(R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg);

                builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

                dialog = builder.create();

                dialog.setOnDismissListener(new LimitDismissListener(this));
            } else {
                return false;
            }

            dialog.setCancelable(false);

            try {
                // Setting the flag before showing makes registerDevice skip dedicated registration
                // until a later onRegisterResult clears it.
                isRegistering = true;
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
                finish();
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * Shows a toast and closes the activity when resumed; otherwise it does nothing. WIFI_ERROR
     * gets the network text, and any other result names the device in its message.
     */
    private void showRegisterFailure(DeviceRecord record, com.draratro.tvsideview.common.connection.RegisterResult result) {
        if (isResumed == true) {

            String msg = null;
            switch (result) {
                case WIFI_ERROR:
                    msg = getString(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                    break;
                default:
                    msg = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER, record.getName());
                    break;
            }

            ToastUtil.show(this, msg, 1);

            finish();
        }
    }

    /**
     * Ignored when not resumed. Before the Finish page is pushed, a device that still needs an EPG
     * source gets a setting written for its uuid, and isComplete is set.
     */
    private void onRegistrationSucceeded(DeviceRecord record) {

        if (isResumed == true) {

            if (EpgSourceChecker.needsSource(record.getUuid(), context)) {
                new com.draratro.tvsideview.functions.DeviceSettingWriter(context).write(record.getUuid(), 1);
            }
            isComplete = true;
            showPage(RegistrationState.Finish);
        }
    }

    /**
     * Purchase prompt for the player plugin; it cannot be dismissed with back. The FAQ link is
     * made by Linkify from the localized label, which is compiled as a regular expression, so the
     * link covers the matches of that text.
     */
    private void showPlayerPluginDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.IDMR_TEXT_BUY_PLAYER_PLUGIN);

        View view = LayoutInflater.from(this).inflate(R.layout.no_player_plugin_dialog, null);
        ((TextView) view.findViewById(R.id.description_text)).setText(R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN);

        TextView faqLink = (TextView) view.findViewById(R.id.description_faq_link);
        final String text = getString(R.string.IDMR_TEXT_MORE_INFO);
        faqLink.setText(text);
        Pattern pattern = Pattern.compile(text);
        final String url = HelpUrls.getFaqUrl();
        Linkify.addLinks(faqLink, pattern, url, null, new FaqLinkTransformFilter(this, url));

        Intent linkToPlayerPlugin = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> activities = packageManager.queryIntentActivities(linkToPlayerPlugin, 0);

        // Hide the FAQ link when no installed activity can open its URL
        if (activities == null || activities.size() == 0) {
            faqLink.setVisibility(View.GONE);
        }

        builder.setView(view).setInverseBackgroundForced(true);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_SERVICE_GOOGLE_PLAY_STRING, new PlayerPluginStoreClickListener(this, this));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPinChanged(String pinCode) {

    }

    /**
     * Chooses how channels are synced from the device's channel visibility. ShowHideAuto and
     * ShowHide sync with the flag true, Favorites first asks for confirmation, and NoVisibility or
     * any unknown value syncs with the flag false.
     */
    @Override
    public void onDeviceConnectionFinished() {
        Logger.info(TAG, "onDeviceConnectionFinished");
        com.draratro.tvsideview.common.visibility.ChannelVisibility visibility = com.draratro.tvsideview.common.visibility.ChannelVisibilityUtil.getVisibility(deviceRecord);
        switch (visibility) {
            case ShowHideAuto:
            case ShowHide:
                startChannelSync(null, true);
                break;
            case Favorites:
                showFavouritesConfirmation();
                break;
            case NoVisibility:
            default:
                startChannelSync(null, false);
                break;
        }
    }

    /**
     * Shows the favourites confirmation as a fragment dialog; its callback holds this activity to
     * continue the sync.
     */
    final void showFavouritesConfirmation() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FavouritesConfirmationDialog dialog = new FavouritesConfirmationDialog();
        dialog.setListener(new FavouritesConfirmationCallback(this));
        dialog.show(fragmentTransaction, "favouritesconfirmationdialog");
    }

    @Override
    public void onChannelSyncDone() {
    }

    /**
     * The updating dialog is shown before the sync thread starts, so it is visible while the
     * thread runs.
     */
    private void startChannelSync(ArrayList<Integer> channels, boolean pop) {
        showUpdatingDialog();
        new ChannelSyncThread(this, channels, pop).start();
    }

    /**
     * A single updating dialog is created lazily and reused on every sync.
     */
    private void showUpdatingDialog() {
        if (updatingDialog == null) {
            updatingDialog = ProgressDialogFactory.create(this);
        }

        // Prevent that the updating dialog is closed if clicking outside it
        updatingDialog.setCanceledOnTouchOutside(false);

        updatingDialog.setMessage(getText(R.string.IDMR_TEXT_UPDATING));
        updatingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    final void dismissUpdatingDialog() {
        if (updatingDialog != null && updatingDialog.isShowing()) {
            updatingDialog.dismiss();
        }
    }

    /**
     * The dialog is built on the calling thread but shown through runOnUiThread, so the display
     * happens on the UI thread whichever thread calls this. Both the OK button and key events are
     * routed to listeners holding this activity.
     */
    final void showNoFavoriteChannelError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.IDMR_TEXT_ERRMSG_NO_CHANNEL_IN_FAVORITE));
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new NoFavoriteOkListener(this));
        builder.setOnKeyListener(new NoFavoriteKeyListener(this));

        runOnUiThread(new ShowDialogRunnable(this, builder));

    }

    /**
     * Ends the telepathy search path: it detaches the search handler, stops the search and then
     * registers the record directly, without the dedicated progress dialog guard.
     */
    final void restartRegistration() {
        connectionManager.removeTelepathySearchListener(telepathySearchListener);
        connectionManager.stopTelepathySearch();
        connectionManager.register(deviceRecord, this);
    }

}
