/*
 * Shows a 16-character PIN in four blocks, plus an expiry date, so a recorder can be registered
 * for remote timer recording, and then drives that registration. onCreate validates the extras (an
 * optional uuid of a stored device record, and a required PIN and date) and then builds the views.
 * Listener classes call back in through the static request and notify methods: a device search
 * hands its devices to checkRecorders, which starts registration through RemoteRecRegistrar. The
 * result goes out as a local broadcast of success, failure or cancellation, and onPause sends one
 * if the activity finishes without having done so.
 */
package com.draratro.tvsideview.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.InterfaceType;
import com.draratro.tvsideview.common.activitylog.RegistrationType;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;

import tvs.app.core.BaseActivity;
import tvs.app.core.common.ActivityLogProvider;
import tvs.app.core.common.devicerecord.DeviceRecordUtil;
import tvs.app.core.common.devicerecord.builder.DeviceRecordBuilder;
import tvs.app.core.common.discovery.DiscoveredDevice;
import tvs.app.core.common.discovery.search.DeviceSearcher;
import tvs.app.core.common.discovery.util.DiscoveryUtil;
import tvs.app.core.common.util.DebugLog;
import tvs.app.core.functions.settings.device.icon.DeviceIconUtil;
import tvs.app.core.ui.activity.CopyButtonClickListener;
import tvs.app.core.ui.activity.DeviceSearchListener;
import tvs.app.core.ui.activity.ErrorDialogDismissListener;
import tvs.app.core.ui.activity.FinishClickListener;
import tvs.app.core.ui.activity.HelpDialogDismissListener;
import tvs.app.core.ui.activity.NewDeviceRegistrationCallback;
import tvs.app.core.ui.activity.PinDoneClickListener;
import tvs.app.core.ui.activity.RegistrationResultListener;
import tvs.app.core.ui.chantoru.registration.RemoteRecRegistrar;
import tvs.app.core.ui.view.PinBlockView;
import tvs.app.core.widget.ToastHelper;
import tvs.app.core.widget.dialog.HelpLinkDialogBuilder;

import java.util.List;

/**
 * Activity to display pin code to user and give him tools to reserve some
 * program to remote recorder
 */

public class ChanToruRegistrationActivity extends BaseActivity {

    public static final String TAG = ChanToruRegistrationActivity.class.getSimpleName();

    /**
     * Sent through LocalBroadcastManager: SUCCESS by sendSuccessBroadcast, or by
     * sendCancelOrSuccessBroadcast once registered is true.
     */
    public static final String ACTION_SUCCESS = "com.draratro.local.broadcast.action.SUCCESS_CHANTORU_REGISTRATION";

    /**
     * Sent only by sendFailedBroadcast.
     */
    public static final String ACTION_FAILED = "com.draratro.local.broadcast.action.FAILED_CHANTORU_REGISTRATION";

    /**
     * Sent by sendCancelOrSuccessBroadcast when the activity finishes before registered became
     * true.
     */
    public static final String ACTION_CANCELLED = "com.draratro.local.broadcast.action.CANCELLED_CHANTORU_REGISTRATION";

    /**
     * The three extra keys are written together by createIntent and read back in onCreate.
     */
    public static final String EXTRA_PINCODE = "pincode";

    public static final String EXTRA_DATE = "date";

    public static final String EXTRA_UUID = "uuid";

    /**
     * onCreate rejects any PIN whose length is not exactly this value.
     */
    public static final int PIN_LENGTH = 16;

    /**
     * 16 / 4 = 4 characters per block, which gives four blocks in setupPasswordBlocks.
     */
    public static final int PIN_BLOCK_LENGTH = PIN_LENGTH / 4;

    /**
     * Stays null when no uuid extra was given; isRecordNull then selects the generic flow in the
     * view setup and in checkRecorders.
     */
    public DeviceRecord deviceRecord;

    public String pincode;

    public String date;

    /**
     * Set by the send methods; onPause skips its fallback broadcast once this is true.
     */
    public boolean broadcastSent = false;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Used only by startDeviceSearch; set to null in onDestroy.
     */
    public DeviceSearcher registrationController;

    /**
     * Created by showProgressDialog; set back to null only by dismissProgressDialog when it
     * actually dismisses.
     */
    public ProgressDialog progressDialog;

    /**
     * Set from listener classes through setRegistered; chooses success over cancel in
     * sendCancelOrSuccessBroadcast.
     */
    public boolean registered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate()");

        localBroadcastManager = LocalBroadcastManager.a(this);
        registrationController = new DeviceSearcher();

        setContentView(getLayoutId());
        setupToolbar();

        ActionBar actionbar = P();
        actionbar.d(true);
        actionbar.m(R.string.IDMR_TEXT_REMOTE_TIMER);

        Intent intent = getIntent();
        // Each failed check below throws, which aborts creation of the activity.
        if (intent == null) {
            throw new IllegalArgumentException("Null intent is not valid");
        }

        String uuid = intent.getStringExtra(EXTRA_UUID);
        // A missing or empty uuid leaves deviceRecord null; a lookup that throws
        // IllegalArgumentException is rethrown with a generic message.
        if (!TextUtils.isEmpty(uuid)) {
            try {
                deviceRecord = ((TvSideView)getApplication()).getDeviceRecordManager().getDeviceRecord(uuid);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("UUid is not valid");
            }
        }

        pincode = intent.getStringExtra(EXTRA_PINCODE);
        // For example, a 9-character PIN is rejected; exactly 16 characters is required, because
        // setupPasswordBlocks slices fixed ranges up to index 16.
        if (TextUtils.isEmpty(pincode) || pincode.length() != PIN_LENGTH) {
            throw new IllegalArgumentException("Password should be 16 character string");
        }

        date = intent.getStringExtra(EXTRA_DATE);
        // The date is shown verbatim after the expiry label, so only a missing or empty value is
        // checked.
        if (TextUtils.isEmpty(date)) {
            throw new IllegalArgumentException("Null or empty date is not valid");
        }
        DebugLog.d(TAG, "mDate " + date);

        // Runs last because the views read pincode, date and deviceRecord, all validated above.
        setupViews();
    }

    @Override
    public void onDestroy() {
        // After this, sendSuccessBroadcast and sendFailedBroadcast skip the broadcast but still
        // finish.
        registrationController = null;
        localBroadcastManager = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed, so it acts like the back key and ends in the
            // same onPause fallback.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a real finish counts, not the activity going to the background. For example,
        // leaving before registration completes sends ACTION_CANCELLED.
        if (isFinishing()) {
            if (!broadcastSent) {
                sendCancelOrSuccessBroadcast();
            }
        }
    }

    private int getLayoutId() {
        return R.layout.new_settings_remote_reservation_layout;
    }

    private void setupViews() {
        setupExplanation();
        setupCopyButton();
        setupPasswordBlocks();
        setupExpirationDate();
        setupRecorderImage();
        setupPinDoneButton();
    }

    private void setupExplanation() {
        final TextView explanation = (TextView)findViewById(R.id.remote_reservation_explanation);

    	if (!isRecordNull() && deviceRecord.getDeviceType() == DeviceType.NASNE) {
    		String url = "http://" + DeviceRecordUtil.getIpAddress(deviceRecord);
    		String urlHtml = "<a href=\"" + url + "\">" + getString(R.string.IDMR_TEXT_NASNE_HOME) + "</a>";

    		explanation.setMovementMethod(LinkMovementMethod.getInstance());
    		explanation.setText(R.string.IDMR_TEXT_MSG_REGIST_REMOTE_TIMER_PIN_NASNE);
    		// The line.separator system property puts the link on its own line under the message.
    		explanation.append(System.getProperty("line.separator"));
    		explanation.append(Html.fromHtml(urlHtml));
    	} else {
    		String helpUrl = HelpLinkAddress.getRecorderTimerRecHelpUrl(HelpLinkAddress.RecorderTimerRecHelpUrlType.SETTING);
    		String helpUrlHtml = "<a href=\"" + helpUrl + "\">" + getString(R.string.IDMR_TEXT_WHEN_CANT_REGISTER) + "</a>";

    		explanation.setMovementMethod(LinkMovementMethod.getInstance());
    		explanation.setText((deviceRecord != null && DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) ? R.string.IDMR_TEXT_MSG_REGIST_REMOTE_TIMER_PIN_BDR12G : R.string.IDMR_TEXT_MSG_REGIST_REMOTE_TIMER_PIN);
    		explanation.append(System.getProperty("line.separator"));
    		explanation.append(Html.fromHtml(helpUrlHtml));
    	}
	}

    /**
     * The expiry label and the raw date are joined with concat, with no separator added.
     */
    private void setupExpirationDate() {
        ((TextView)findViewById(R.id.remote_reservation_expiration_date)).setText(getString(R.string.IDMR_TEXT_EXPIRE_DATE).concat(date));
    }

    private void setupPasswordBlocks() {
        int start = 0;
        // The loop runs 16 / 4 = 4 times; "ABCDEFGHIJKLMNOP" gives blocks ABCD, EFGH, IJKL and
        // MNOP, each appended to the container.
        for (int i = 0; i < PIN_LENGTH / PIN_BLOCK_LENGTH; i++) {
            ((LinearLayout)findViewById(R.id.password_container)).addView(new PinBlockView(this, pincode.substring(start,
                    start + PIN_BLOCK_LENGTH)));
            start += PIN_BLOCK_LENGTH;
        }
    }

    private void setupRecorderImage() {
        ImageView recorderImage = ((ImageView)findViewById(R.id.recorder_image));
        // Only a NASNE record gets its own illustration; no record, or any other type, gets the
        // generic one.
        if (isRecordNull()) {
            recorderImage.setImageResource(R.drawable.illust_add_rec_device);
        } else {
            switch (deviceRecord.getDeviceType()) {
            case NASNE:
                recorderImage.setImageResource(R.drawable.illust_nasne);
                break;
            default:
                recorderImage.setImageResource(R.drawable.illust_add_rec_device);
                break;
            }
        }
    }

    private void setupCopyButton() {
        final TextView copyText = ((TextView)findViewById(R.id.copy_button));

        // 下線を表示する
        copyText.setPaintFlags(copyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener is attached even when the button ends up hidden below.
        copyText.setOnClickListener(new CopyButtonClickListener(this));

        // The copy button is visible only for a NASNE record.
        if (isRecordNull()) {
            copyText.setVisibility(View.GONE);
        } else {
            switch (deviceRecord.getDeviceType()) {
            case NASNE:
                copyText.setVisibility(View.VISIBLE);
                break;
            default:
                copyText.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * finish_button is reused: here it says that PIN entry is done; setupFinishButton later
     * relabels it OK and swaps the listener.
     */
    private void setupPinDoneButton() {
        TextView button = ((TextView)findViewById(R.id.finish_button));
        button.setText(R.string.IDMR_TEXT_INPUT_PIN_DONE);
        button.setOnClickListener(new PinDoneClickListener(this));
    }

    private void setupFinishButton() {
        TextView button = ((TextView)findViewById(R.id.finish_button));
        button.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        button.setOnClickListener(new FinishClickListener(this));
    }

    private void startDeviceSearch() {
        // The search outcome is handled by DeviceSearchListener, which is built with this
        // activity.
        registrationController.search(new DeviceSearchListener(this));
    }

    /**
     * Checks the found devices against the target recorder.
     */
    private void checkRecorders(List<DiscoveredDevice> namedDevices) {

        // Without a target record, any suitable discovered device is accepted; with one, only a
        // device matching it.
        if (isRecordNull()) {
            checkDeviceTypes(namedDevices);
        } else {
            checkRegisteredDevice(namedDevices);
        }
    }

    private void checkDeviceTypes(List<DiscoveredDevice> namedDevices) {
        boolean unsupportedExist = false;
        // Devices are checked in list order and the first registrable, supported model is
        // registered. For example, [unsupported, registrable] registers the second, while
        // [unsupported] alone shows the unsupported error.
        for (DiscoveredDevice d : namedDevices) {
            // Check for unsupported devices
            if (DiscoveryUtil.isUnsupportedModel(d.getModelName())) {
                unsupportedExist = true;
                continue;
            }

            // If we can register something, do it
            if (DiscoveryUtil.isRegistrableModel(d.getModelName())) {
                registerNewDevice(d);
                return;
            }
        }
        // If we have some devices, but none suitable
        if (unsupportedExist) {
            dismissProgressDialog();
            showErrorResId(R.string.IDMR_TEXT_ERRMSG_REGIST_UNSUPPORT);
        } else {
            // Reached when no device was unsupported and none was registrable, including an empty
            // list; stored CHANTORU records are tried next.
            checkOldRecorders(namedDevices);
        }
    }

    private void registerNewDevice(DiscoveredDevice nDevice) {
        // The model name also serves as friendly and product name, and the device type is derived
        // from it.
        DeviceRecord record = new DeviceRecordBuilder(nDevice.getLocationUrl())
                .modelName(nDevice.getModelName())
                .friendlyName(nDevice.getModelName())
                .productName(nDevice.getModelName())
                .deviceType(DiscoveryUtil.toDeviceType(nDevice.getModelName()))
                .capability(nDevice.getCapability())
                .build();

        ((TvSideView)getApplication()).getDeviceRegistrationManager().register(record, new NewDeviceRegistrationCallback(this, nDevice));
    }

    /**
     * Dismissing this dialog triggers ErrorDialogDismissListener with this activity.
     */
    private void showErrorMessage(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(new ErrorDialogDismissListener(this));

        dialog.show();
    }

    /**
     * The message carries a link to the help page for remote-recording registration errors;
     * dismissing it triggers HelpDialogDismissListener.
     */
    private void showHelpErrorDialog(int resId) {
        HelpLinkDialogBuilder dialogBuilder = new HelpLinkDialogBuilder(this);
        dialogBuilder.setMessageWithLink(resId,
                HelpLinkAddress.getRecorderTimerRecHelpUrl(HelpLinkAddress.RecorderTimerRecHelpUrlType.ERROR_REGIST_REMOTE_REC));
        dialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(new HelpDialogDismissListener(this));

        dialog.show();
    }

    private void showErrorResId(int resId) {
        // For this id only the help dialog is shown; other ids get the plain message dialog.
        if (resId == R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_TIMER) {
            showHelpErrorDialog(resId);
        } else {
            showErrorMessage(getString(resId));
        }
    }

    /**
     * There is no dismiss listener, so the activity stays as it is after the user taps OK.
     */
    private void showRetryDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_TIMER_RETRY);
        dialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        dialogBuilder.create().show();
    }

    private String getRetryMessage() {
        if (isRecordNull()) {
            return getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_RETRY);
        }

        // With a record, its display name is filled into the retry message; without one, a generic
        // recorder message is used.
        return getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, deviceRecord.getDisplayName());
    }

    private void checkRegisteredDevice(List<DiscoveredDevice> namedDevices) {
        // Only the no-match case is handled here; on a match, findMatchingDevice has already
        // started registration.
        if (!findMatchingDevice(namedDevices, deviceRecord)) {
            dismissProgressDialog();
            showRetryDialog();
        }
    }

    private void checkOldRecorders(List<DiscoveredDevice> namedDevices) {
        // Stops at the first stored CHANTORU record that matches a discovered device. An empty
        // record list, or no match at all, ends in the NOT_OLD_RECORDER error.
        List<DeviceRecord> records = ((TvSideView)getApplication()).getDeviceRecordManager().getDeviceRecords(
                ClientType.ClientProtocol.CHANTORU);
        boolean oldRecorderFound = false;
        for (DeviceRecord record : records) {
            oldRecorderFound = findMatchingDevice(namedDevices, record);
            if (oldRecorderFound) {
                return;
            }
        }
        dismissProgressDialog();
        showErrorResId(R.string.IDMR_TEXT_ERRMSG_REGIST_NOT_OLD_RECORDER);
    }

    /** @return true if match was found */
    private boolean findMatchingDevice(List<DiscoveredDevice> namedDevices, DeviceRecord record) {
        // For each device in order, a MAC match is tried before an IP match, with the record's
        // values normalized for comparison. A MAC match registers without IP; an IP match
        // registers with the record's WOL MAC. For example, a record whose MAC differs but whose
        // IP equals the device's takes the second branch.
        for (DiscoveredDevice d : namedDevices) {

            String wolMAC = DiscoveryUtil.normalizeAddress(record.getWolMacAddress());
            if (d.getMacAddress().equals(wolMAC) || d.getAlternateMacAddress().equals(wolMAC)) {
                // Found device by mac address
                registerDevice(d.getLocationUrl(), d.getMacAddress(), d.getCapability(), false, record);
                return true;
            }

            if (d.getIpAddress().equals(DiscoveryUtil.normalizeAddress(DeviceRecordUtil.getIpAddress(record)))) {
                // Found device by ip address
                registerDevice(d.getLocationUrl(), wolMAC, d.getCapability(), true, record);
                return true;
            }
        }

        return false;
    }

    private void registerDevice(String url, String mac, Integer capabilities, boolean useIp,
            DeviceRecord record) {
        // With useIp false, the MAC is not passed; with true, the given MAC goes to
        // RemoteRecRegistrar explicitly.
        if (!useIp) {
            RemoteRecRegistrar.register(url, record,
                    this, registrationListener);
        } else {
            RemoteRecRegistrar.register(url, mac, record, this,
                    registrationListener);
        }

        // The capability is saved right after the register call, in both branches.
        DiscoveryUtil.saveCapability(record, capabilities);
    }

    private void showNetworkCaution(){
    	ToastHelper.show(this, R.string.IDMR_TEXT_CAUTION_NETWORK_STRING, Toast.LENGTH_SHORT);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING));
        // A touch outside does not close the dialog, but the back key can until
        // makeProgressNotCancelable runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void makeProgressNotCancelable() {
        // Does nothing when finishing or when no dialog is showing.
        if (isFinishing() || progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        progressDialog.setCancelable(false);
    }

    /**
     * Built once at construction and shared by every register call; listener classes reach it
     * through getRegistrationListenerOf.
     */
    public final RemoteRecRegistrar.Listener registrationListener = new RegistrationResultListener(this);

    private void dismissProgressDialog() {
        // Once a dismiss has cleared the field, repeated calls return here. If the dialog exists
        // but is not showing, the field is kept.
        if (isFinishing() || progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        progressDialog.dismiss();
        progressDialog = null;
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private boolean isRecordNull() {
        return deviceRecord == null;
    }

    /**
     * Replaces the PIN screen with a completion view showing the record's icon, name and IP, then
     * turns the button into OK with FinishClickListener.
     */
    private void showRegistrationComplete(DeviceRecord record) {
    	// 下記を非表示
    	findViewById(R.id.remote_reservation_password_header).setVisibility(View.GONE);
    	findViewById(R.id.copy_button).setVisibility(View.GONE);
    	findViewById(R.id.password_container).setVisibility(View.GONE);
    	findViewById(R.id.remote_reservation_expiration_date).setVisibility(View.GONE);
    	findViewById(R.id.recorder_image).setVisibility(View.GONE);
    	findViewById(R.id.remote_reservation_explanation).setVisibility(View.GONE);

    	// 下記を表示
    	findViewById(R.id.registration_complete_message).setVisibility(View.VISIBLE);
    	findViewById(R.id.registration_complete_margin).setVisibility(View.VISIBLE);
    	findViewById(R.id.registration_complete_device_detail).setVisibility(View.VISIBLE);

    	// それぞれのViewに必要な情報を設定
    	((TextView)findViewById(R.id.registration_complete_message)).setText(R.string.IDMR_TEXT_SETTINGS_FINISH_DEVICE_REGISTRATION_MESSAGE_STRING);
    	((ImageView)findViewById(R.id.device_thumbnail)).setImageDrawable(DeviceIconUtil.getDeviceIcon(this, record, null));
    	((TextView)findViewById(R.id.device_name)).setText(record.getDisplayName());
    	((TextView)findViewById(R.id.device_ip_address)).setText(DeviceRecordUtil.getIpAddress(record));

    	setupFinishButton();
	}


    /**
     * Handles result of the registration
     */

    private void handleRegistrationResult(DeviceRegResult registrationResult,
            DeviceRecord record) {

        // Without an application object, nothing is logged.
        if (getApplication() == null) {
            return;
        }

        ((ActivityLogProvider)getApplication()).getActivityLogger().logDeviceRegResult(registrationResult, record);

        // Every result is logged above; only SUCCESS and SUCCESS_WOL_DISABLED are also logged as a
        // normal registration.
        switch (registrationResult) {
            case SUCCESS:
            case SUCCESS_WOL_DISABLED:
                ((ActivityLogProvider)getApplication()).getActivityLogger()
                        .logDeviceRegistration(record, InterfaceType.Other, RegistrationType.Normal);
                break;
            default:
                break;
        }
    }

    private void sendSuccessBroadcast() {
        if (localBroadcastManager != null) {
            DebugLog.d(TAG, "Success Broadcast");
            Intent intent = new Intent(ACTION_SUCCESS);
            localBroadcastManager.a(intent);
            // Setting this before finish keeps onPause from sending a second broadcast.
            broadcastSent = true;
        }
        // finish runs even when the manager is null and no broadcast went out.
        finish();
    }

    private void sendFailedBroadcast() {
        if (localBroadcastManager != null) {
            DebugLog.d(TAG, "Fail Broadcast");
            Intent intent = new Intent(ACTION_FAILED);
            localBroadcastManager.a(intent);
            broadcastSent = true;
        }
        finish();
    }

    private void sendCancelOrSuccessBroadcast() {
        Intent intent;
        if (registered) {
            intent = new Intent(ChanToruRegistrationActivity.ACTION_SUCCESS);
        } else {
            intent = new Intent(ChanToruRegistrationActivity.ACTION_CANCELLED);
        }

        // The flag is set before sending, and the choice between success and cancel depends only
        // on registered.
        broadcastSent = true;
        localBroadcastManager.a(intent);
    }

    // Entry points used by the listener classes.

    public static String getPincodeOf(ChanToruRegistrationActivity activity) {
        return activity.pincode;
    }

    public static void requestNetworkCaution(ChanToruRegistrationActivity activity) {
        activity.showNetworkCaution();
    }

    public static boolean hasNoRecord(ChanToruRegistrationActivity activity) {
        return activity.isRecordNull();
    }

    public static void notifySuccess(ChanToruRegistrationActivity activity) {
        activity.sendSuccessBroadcast();
    }

    public static String getRetryMessageOf(ChanToruRegistrationActivity activity) {
        return activity.getRetryMessage();
    }

    public static DeviceRecord getDeviceRecordOf(ChanToruRegistrationActivity activity) {
        return activity.deviceRecord;
    }

    public static void notifyFailure(ChanToruRegistrationActivity activity) {
        activity.sendFailedBroadcast();
    }

    public static RemoteRecRegistrar.Listener getRegistrationListenerOf(ChanToruRegistrationActivity activity) {
        return activity.registrationListener;
    }

    public static void requestProgressDialog(ChanToruRegistrationActivity activity) {
        activity.showProgressDialog();
    }

    public static void requestProgressNotCancelable(ChanToruRegistrationActivity activity) {
        activity.makeProgressNotCancelable();
    }

    public static void requestDeviceSearch(ChanToruRegistrationActivity activity) {
        activity.startDeviceSearch();
    }

    public static boolean isProgressShowingOf(ChanToruRegistrationActivity activity) {
        return activity.isProgressShowing();
    }

    public static void requestDismissProgress(ChanToruRegistrationActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void requestRetryDialog(ChanToruRegistrationActivity activity) {
        activity.showRetryDialog();
    }

    public static void requestErrorMessage(ChanToruRegistrationActivity activity, String message) {
        activity.showErrorMessage(message);
    }

    public static void requestErrorResId(ChanToruRegistrationActivity activity, int resId) {
        activity.showErrorResId(resId);
    }

    public static boolean setRegistered(ChanToruRegistrationActivity activity, boolean value) {
        activity.registered = value;
        // Returns the value it stored, so callers can use the call inline.
        return value;
    }

    public static void requestRegistrationComplete(ChanToruRegistrationActivity activity, DeviceRecord record) {
        activity.showRegistrationComplete(record);
    }

    public static void requestRegistrationResult(ChanToruRegistrationActivity activity, DeviceRegResult result,
            DeviceRecord record) {
        activity.handleRegistrationResult(result, record);
    }

    public static void requestCheckRecorders(ChanToruRegistrationActivity activity, List namedDevices) {
        // The raw list is passed on unchecked; its elements must be DiscoveredDevice, or the loops
        // in checkRecorders fail with ClassCastException.
        activity.checkRecorders(namedDevices);
    }

    public static Intent createIntent(Context activity, String uuid, String date, String pin) {
        // Only the context is checked: a null uuid is allowed for the record-less flow, but a null
        // pin or date gives an intent that onCreate rejects.
        if (activity == null) {
            throw new IllegalArgumentException("Null activity is not valid");
        }

        Intent result = new Intent(activity, ChanToruRegistrationActivity.class);
        result.putExtra(EXTRA_PINCODE, pin).putExtra(EXTRA_DATE, date).putExtra(EXTRA_UUID, uuid);
        return result;
    }

	/**
	 * ロギング用のタグを返します。
	 * @return タグ
	 */
	public static String getLogTag() {
		return TAG;
	}
}
