/*
 * Registers a TV reached over Wi-Fi Direct. No device record is known at first, so the activity
 * opens on an instruction page with a Register button. onIpAddressResolved compares the resolved
 * address with the stored device records. On a match, initializeRegistration builds the page for
 * the device's RegisterType, flips to it, cancels the P2P session and starts registration; on no
 * match, it asks the P2P session to connect again. Failures end in one of two error dialogs, or in
 * finish() when the activity is not resumed. The activity listens to the connection manager
 * itself, and it hands registration success and PIN validation to runnables on the UI thread.
 */
package com.draratro.tvsideview.newsettings.device.legacy;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionListener;
import com.draratro.tvsideview.common.connection.RegistrationListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.RegisterType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.help.HelpUrls;
import com.draratro.tvsideview.newsettings.device.DeviceRecordUtil;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WifiDirectDeviceRegistrationActivity extends DeviceRegistrationActivity implements ConnectionListener, RegistrationListener {
    /**
     * Intent extra key under which the caller passes the WifiP2pDevice to register.
     */
    public final static String EXTRA_WIFI_DIRECT_DEVICE_RECORD = "WifiDirectDeviceRecord";
    static final String TAG2 = WifiDirectDeviceRegistrationActivity.class.getSimpleName();

    WifiP2pDevice wifiP2pDevice;
    /**
     * Built with the activity and released in onDestroy; canSyncChannels reads its peerDevice and
     * clears its pendingConnection.
     */
    WifiP2pConnector p2pSession = new WifiP2pConnector(this);
    /**
     * Set only when registration is started, so onPause calls stopRegistration only for a
     * registration that actually began.
     */
    boolean registrationStarted = false;

    final Handler handler = new Handler();

    private final View.OnClickListener registerClickListener = new WifiDirectRegisterClickListener(this);

    private final View.OnClickListener retryClickListener = new LegacyRegisterClickListener(this);

    private static final int REQUEST_TIMEOUT_MS = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        wifiP2pDevice = getIntent().getParcelableExtra(EXTRA_WIFI_DIRECT_DEVICE_RECORD);
        // Without the extra the activity sets up nothing: no listeners and no layout. onResume
        // then returns at once because deviceRecord is null.
        if (wifiP2pDevice == null)
            return;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvSideView = (TvSideView) getApplication();

        connectionManager = tvSideView.getConnectionManager();
        // Registering as both listeners routes the connection manager's callbacks to
        // onRegistrationSucceeded, validatePin and the other overrides below.
        connectionManager.setRegistrationListener((RegistrationListener) this);
        connectionManager.setConnectionListener((ConnectionListener) this);

        setContentView(R.layout.add_registration_base);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewFlipper = (ViewFlipper) findViewById(R.id.registration_viewflipper);

        pageStack = new ArrayList<>();
        pageStack.add(RegistrationState.Connecting);

        animationProvider = new AnimationProvider(this);

        // Builds the first page, the Wi-Fi Direct instruction with a Register button, shown while
        // no device record has been resolved.
        showChannelSyncCheck();

        View base = findViewById(R.id.add_registration_base_layout);
        base.setOnTouchListener(new WifiDirectBaseLayoutTouchListener(this));
    }

    private void showChannelSyncCheck() {
        updateTitle();

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);

        registrationMode = R.drawable.illust_wfd_instruction_setting;
        ImageView modeImage = (ImageView) layout.findViewById(R.id.add_registration_base_layout_image);
        modeImage.setImageResource(registrationMode);

        TextView message = (TextView) layout.findViewById(R.id.add_registration_base_layout_message);
        message.setText(R.string.IDMR_TEXT_MSG_WIFI_DIRECT_REGISTRATION);
        message.setVisibility(View.VISIBLE);

        okButton = (Button) layout.findViewById(R.id.add_registration_base_layout_button);
        okButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        okButton.setVisibility(View.VISIBLE);
        // This page's Register button uses registerClickListener; the LEGACY page added later by
        // getDeviceRecordStore uses retryClickListener instead.
        okButton.setOnClickListener(registerClickListener);

        progressBar = (ProgressBar) layout.findViewById(R.id.add_registration_base_layout_progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        TextView helpLink = (TextView) layout.findViewById(R.id.wifi_direct_help_link);
        showHelpLink(helpLink);

        viewFlipper.addView(layout);
    }

    private void showHelpLink(final TextView helpLink) {
        helpLink.setVisibility(View.VISIBLE);
        final String linkString = getString(R.string.IDMR_TEXT_WHEN_CANT_CONNECT);
        helpLink.setText(linkString);
        helpLink.setFocusable(false);
        // The whole link text is compiled as the match pattern, so Linkify turns the full text
        // into one link to the connection help URL.
        final Pattern linkMatchPattern = Pattern.compile(linkString);
        final String linkUri = HelpUrls.getConnectionHelpUrl();
        Linkify.addLinks(helpLink, linkMatchPattern, linkUri, null, new HelpLinkTransformFilter(this, linkUri));

        // Hide the link when no app can open it
        final PackageManager pm = getPackageManager();
        final Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUri));
        final List<ResolveInfo> appList = pm.queryIntentActivities(linkIntent, 0);
        if (appList == null || appList.size() == 0) {
            helpLink.setVisibility(View.GONE);
        }
    }

    final void onIpAddressResolved(final String ipAddr) {
        // The stored records are scanned for one with the same IP address, and the first match
        // starts registration. When nothing matches, or the address is null, connect is called
        // again on the P2P session with the same device.
        if (ipAddr != null) {
            Logger.debug(TAG2, "ipAddress is not null");
            for (DeviceRecord r : DeviceRecordUtil.getDeviceRecords(tvSideView)) {
                if (ipAddr.equals(r.getIpAddress())) {
                    Logger.debug(TAG2, "initializeRegistration");
                    initializeRegistration(r);
                    return;
                }
            }
            p2pSession.connect(wifiP2pDevice);
        } else {
            Logger.debug(TAG2, "ipAddress is null");
            p2pSession.connect(wifiP2pDevice);
        }
    }

    private void initializeRegistration(DeviceRecord dr) {
        Logger.debug(TAG2, "initializeRegistration");
        deviceRecord = dr;

        setResult(RESULT_CANCELED);

        // Besides returning the type, this adds the type-specific page and calls showNext, so it
        // replaces the instruction page on screen.
        deviceRecordStore = getDeviceRecordStore();

        p2pSession.cancel();

        // While paused, registration is not started here. onResume starts it later, because
        // deviceRecord and deviceRecordStore are already set.
        if (isResumed) {
            Logger.debug(TAG2, "registration is starting");
            registrationStarted = true;
            if (!RegisterType.LEGACY.equals(deviceRecordStore)) {
                registerDevice();
            }
        }
    }

    final void canSyncChannels() {
        if (p2pSession != null) {
            p2pSession.pendingConnection = null;
            // The choice of message depends on the peer. No peer, or a peer whose status is 0
            // (WifiP2pDevice.CONNECTED), gives the general registration error; any other status
            // gives the retry message with the device name filled in.
            if (p2pSession.peerDevice == null) {
                showErrorDialog(getString(R.string.IDMR_TEXT_ERRMSG_REGIST));
            } else if (p2pSession.peerDevice.status != 0) {
                showErrorDialog(String.format(getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY), wifiP2pDevice.deviceName));
            } else {
                showErrorDialog(getString(R.string.IDMR_TEXT_ERRMSG_REGIST));
            }
        }
    }

    final void showErrorDialog(String errMsg) {
        // When the activity is not resumed, no dialog is built and the activity finishes instead.
        if (!isResumed) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errMsg);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            AlertDialog dialog = builder.create();
            // The dismiss listener receives the activity, and a touch outside the dialog does not
            // dismiss it.
            dialog.setOnDismissListener(new ErrorDialogDismissListener(this));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    final void openExternalInputSettings() {
        if (!isResumed) {
            finish();
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            // If the inflater is null, no dialog is shown and the activity stays open.
            if (inflater != null) {
                View view = inflater.inflate(R.layout.wfd_error_dialog_layout, null);
                TextView message = (TextView) view.findViewById(R.id.message);
                // The format string is filled with the P2P device's name from the intent extra.
                message.setText(String.format((String) getText(R.string.IDMR_TEXT_ERRMSG_WIFI_DIRECT_CONNECT), wifiP2pDevice.deviceName));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view).setInverseBackgroundForced(true);
                builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new ConnectErrorDialogDismissListener(this));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onStringEventDone(final String newLine) {

    }

    @Override
    public void onRegistrationSucceeded(final DeviceRecord deviceRecord) {
        // runOnUiThread runs the runnable immediately when the caller is already on the UI thread
        // and posts it otherwise. Either way the success handling runs on the main thread,
        // whichever thread delivers the callback.
        runOnUiThread(new RegistrationSucceededRunnable(this, deviceRecord));
    }

    @Override
    public void onCancelled(final String deviceRecordId) {

    }

    @Override
    protected RegisterType getDeviceRecordStore() {
        // Maps the type to an illustration and a message the same way for every case. XSRS hides
        // both the message and the image, and NOT_SUPPORTED keeps the current registrationMode.
        // Unlike the instruction page, the button and progress bar are always taken from the new
        // layout. Only LEGACY shows the button, and there it retries through retryClickListener;
        // all other types show the progress bar.
        int explanationId = 0;
        RegisterType type = connectionManager.getRegisterType(deviceRecord);
        Logger.debug(TAG2, ">> RegisterType : " + type);
        switch (type) {
        case NOT_SUPPORTED:
            explanationId = 0;
            break;
        case LEGACY:
            registrationMode = R.drawable.illust_popover_registration_normal;
            explanationId = R.string.IDMR_TEXT_IPHONE_NORMAL_REGISTRATION_MESSAGE_STRING;
            break;
        case DIRECT:
            registrationMode = R.drawable.illust_popover_registration_direct;
            explanationId = R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING;
            break;
        case PIN:
            registrationMode = R.drawable.illust_popover_registration_pin;
            explanationId = R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING;
            break;
        case XSRS:
            registrationMode = R.drawable.illust_popover_registration_direct;
            explanationId = 0;
            break;
        }

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);

        TextView message = (TextView) layout.findViewById(R.id.add_registration_base_layout_message);
        if (RegisterType.XSRS.equals(type) == true) {
            message.setVisibility(View.INVISIBLE);
        } else {
            message.setVisibility(View.VISIBLE);
            if (explanationId != 0) {
                message.setText(explanationId);
            }
        }

        ImageView modeImage = (ImageView) layout.findViewById(R.id.add_registration_base_layout_image);
        if (RegisterType.XSRS.equals(type) == true) {
            modeImage.setVisibility(View.INVISIBLE);
        } else {
            modeImage.setVisibility(View.VISIBLE);
            modeImage.setImageResource(registrationMode);
        }

        this.okButton = (Button) layout.findViewById(R.id.add_registration_base_layout_button);
        this.progressBar = (ProgressBar) layout.findViewById(R.id.add_registration_base_layout_progressbar);
        this.okButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        this.okButton.setVisibility(View.INVISIBLE);
        if (RegisterType.LEGACY.equals(type)) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(retryClickListener);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        viewFlipper.addView(layout);
        // Moves the flipper from the page currently shown, normally the instruction page, to the
        // one just added.
        viewFlipper.showNext();

        return type;
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
        isSyncing = false;

        Logger.info(TAG2, "onResume");

        // A null deviceRecord means no stored record has matched yet, so the instruction page
        // stays up and registration does not start.
        if (deviceRecord == null) {
            Logger.debug(TAG2, "DeviceRecord is null");
            return;
        }

        if (!isComplete) {
            // A record without a stored type is only logged, and nothing else happens on this
            // resume.
            if (deviceRecordStore == null) {
                Logger.debug(TAG2, "DeviceRecord is null");
            } else if (RegisterType.LEGACY.equals(deviceRecordStore)) {
                progressBar.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.VISIBLE);
            } else if (!RegisterType.LEGACY.equals(deviceRecordStore) && irccKeyClient == null) {
                // Marking the start here lets the next onPause stop this registration.
                registrationStarted = true;
                registerDevice();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG2, "onPause");

        isResumed = false;
        isSyncing = true;
        // Both conditions are needed: without a started registration there is nothing to stop, and
        // once irccKeyClient exists the registration is left running.
        if (registrationStarted && irccKeyClient == null) {
            connectionManager.stopRegistration();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG2, "onDestroy");

        wifiP2pDevice = null;
        // The session is released and cancelled before the reference is dropped, so its connection
        // work is wound down along with the activity.
        p2pSession.release();
        p2pSession.cancel();
        p2pSession = null;

        tvSideView = null;
        connectionManager = null;
        deviceRecord = null;
        viewFlipper = null;
        pinInputView = null;
        okButton = null;
        progressBar = null;
        deviceRecordStore = null;

        registrationRunnable = null;
        registrationTask = null;
    }

    /**
     * Created together with the activity, bound to it, and cleared in onDestroy.
     */
    Runnable registrationRunnable = new RegistrationRunnable(this);

    @Override
    public void validatePin(String pin) {
        // Uses the same UI-thread hand-off as onRegistrationSucceeded, passing the entered PIN to
        // ValidatePinRunnable.
        runOnUiThread(new ValidatePinRunnable(this, pin));
    }
}
