/*
 * Runs Wi-Fi Direct registration for a WifiP2pDevice passed in the intent. onCreate shows an
 * instruction page with a register button and a help link. Wi-Fi Direct events reach
 * ConnectionListener from WifiDirectManager and are posted to the UI thread as
 * DeviceConnectedRunnable. initializeRegistrationByIp looks for a registered record with the
 * link's IP address and, if it finds one, calls startRegistration; otherwise it reconnects to the
 * target device. startRegistration stores the record and adds a page for its registration type. It
 * then drops the P2P link and registers right away if the screen is visible, or else leaves that
 * to onResume. Static accessors give the helper listeners and runnables access to private members.
 */
package com.draratro.tvsideview.functions.settings.device.legacy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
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
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.wifidirectmanager.WifiDirectManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;

import app.sideview.core.common.log.DebugLog;
import app.sideview.core.common.util.DeviceRecordUtil;
import app.sideview.core.functions.settings.device.DeviceRecordFinder;
import app.sideview.core.functions.settings.device.legacy.WifiDirectRegistrationTouchListener;
import app.sideview.core.functions.settings.device.legacy.HelpLinkClickListener;
import app.sideview.core.functions.settings.device.legacy.WifiDirectRegisterClickListener;
import app.sideview.core.functions.settings.device.legacy.LegacyClickListener;
import app.sideview.core.functions.settings.device.legacy.DialogDismissListener;
import app.sideview.core.functions.settings.device.legacy.ErrorDialogDismissListener;
import app.sideview.core.functions.settings.device.legacy.DeviceFoundRunnable;
import app.sideview.core.functions.settings.device.legacy.TimeoutRunnable;
import app.sideview.core.functions.settings.device.legacy.ErrorMessageRunnable;
import app.sideview.core.functions.settings.device.legacy.ConnectionInfoListener;
import app.sideview.core.functions.settings.device.legacy.DeviceConnectedRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * WD用登録画面.
 *
 */

@TargetApi(14)
public class WifiDirectDeviceRegistrationActivity extends DeviceRegistrationActivity implements
        DeviceDetectionAssistant.DeviceRegistrationListener, DeviceDetectionAssistant.DeviceErrorListener {

    public static final String TAG3 = WifiDirectDeviceRegistrationActivity.class.getSimpleName();

    /**
     * The value stored under this key is read as a WifiP2pDevice parcelable.
     */
    public static final String EXTRA_DEVICE_RECORD = "WifiDirectDeviceRecord";

    /**
     * Ten seconds, in milliseconds.
     */
    public static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Peer to connect to, and the name shown in connection error messages; nulled in onDestroy.
     */
    public WifiP2pDevice targetDevice;
    public ConnectionListener listener = new ConnectionListener();
    /**
     * Controls whether onPause cancels registration. onResume, startRegistration and
     * setRegistrationStarted set it.
     */
    public boolean registrationStarted = false;
    /**
     * Bound to the Looper of the thread that builds the activity.
     */
    public final Handler handler = new Handler();
    public final View.OnClickListener registerClickListener = new WifiDirectRegisterClickListener(this);
    public final View.OnClickListener legacyClickListener = new LegacyClickListener(this);
    /**
     * Reached through getTimeoutRunnable and dropped in onDestroy.
     */
    public Runnable timeoutRunnable = new TimeoutRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG3, "onCreate");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        targetDevice = intent.getParcelableExtra(EXTRA_DEVICE_RECORD);
        // With no target device, onCreate returns before any layout or field is set up, so
        // tvSideView stays null; onDestroy checks for that.
        if (targetDevice == null) {
            return;
        }

        // セットアップ
        tvSideView = (TvSideView) getApplication();
        connectionManager = tvSideView.getConnectionManager();
        // The casts pick which listener role is registered. clearListeners in onDestroy removes
        // both.
        connectionManager.addListener((DeviceDetectionAssistant.DeviceRegistrationListener) this);
        connectionManager.addListener((DeviceDetectionAssistant.DeviceErrorListener) this);
        setContentView(R.layout.add_registration_base);

        W();

        P().d(true);
        layoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        viewFlipper = (ViewFlipper) findViewById(R.id.registration_viewflipper);
        layoutStack = new ArrayList<LayoutType>();
        layoutStack.add(LayoutType.Connecting);

        // The instruction page is the flipper's first added page; setupRegistrationType later adds
        // the next page and moves to it.
        showWifiDirectInstructions();

        RelativeLayout registLayout = (RelativeLayout) findViewById(R.id.add_registration_base_layout);
        registLayout.setOnTouchListener(new WifiDirectRegistrationTouchListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG3, "onDestroy");

        targetDevice = null;
        // Discovery and the Wi-Fi Direct link are stopped before the listener is dropped.
        // checkRegistrationResult returns early once it is null.
        // Null when onCreate returned early for a missing target device.
        if (tvSideView != null) {
            listener.stopDiscovery();
            listener.disconnect();
        }
        listener = null;

        // 参照解放
        tvSideView = null;
        if (connectionManager != null) {
            // Removes the registration and error listeners added in onCreate.
            connectionManager.clearListeners();
        }
        connectionManager = null;
        deviceRecord = null;
        viewFlipper = null;
        pinInputView = null;
        cancelButton = null;
        progressBar = null;
        registrationType = null;
        timeoutRunnable = null;
        pinInputTask = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d(TAG3, "onPause");

        isVisible = false;
        isPaused = true;

        // Register処理を開始した場合のみに行う
        if (registrationStarted && irccKeyClient == null) {
            connectionManager.cancelRegistration();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
        isPaused = false;
        DebugLog.d(TAG3, "onResume");

        // deviceRecord stays null until startRegistration runs, so resuming on the instruction
        // page does nothing past this point.
        if (deviceRecord == null) {
            DebugLog.log(TAG3, "DeviceRecord is null");
            return;
        }

        if (registrationFinished) {
            return;
        }

        // 方式が選択されていない場合は何もしない
        if (registrationType == null) {
            DebugLog.log(TAG3, "DeviceRecord is null");
            return;
        }

        // For LEGACY the screen waits for a tap on the button bound to legacyClickListener.
        if (RegistrationType.LEGACY.equals(registrationType)) {
            progressBar.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            return;
        }

        // 未登録の場合のみ登録を開始
        if (!RegistrationType.LEGACY.equals(registrationType) && irccKeyClient == null) {
            // Marked before registering so that a later pause cancels this run.
            registrationStarted = true;
            registerDevice();
        }
    }

    @Override
    public void onDeviceDetected(final DeviceRecord deviceRecord) {
        // Posting through runOnUiThread lets the runnable touch views on whatever thread the
        // callback arrives.
        runOnUiThread(new DeviceFoundRunnable(this, deviceRecord));
    }

    @Override
    public void onErrorMessage(final String message) {
        runOnUiThread(new ErrorMessageRunnable(this, message));
    }

    /**
     * Detection progress and completion messages are ignored by this screen.
     */
    @Override
    public void onDetectionMessage(String modelName) {
    }

    @Override
    public void onDetectionFinished(String modelName) {
    }

    private void startRegistration(DeviceRecord deviceRecord) {
        DebugLog.log(TAG3, "initializeRegistration");

        // The parameter shadows the field; the record must be stored before setupRegistrationType
        // reads it.
        this.deviceRecord = deviceRecord;

        setResult(Activity.RESULT_CANCELED);

        // Adds the type-specific page and switches the flipper to it.
        registrationType = setupRegistrationType();

        // The Wi-Fi Direct link is dropped once a matching registered record has been found.
        listener.disconnect();

        // 画面表示中であれば登録を開始
        if (isVisible) {
            DebugLog.log(TAG3, "registration is starting");
            registrationStarted = true;
            // For LEGACY the flag is still set, but registration waits for the user's tap.
            if (!RegistrationType.LEGACY.equals(registrationType)) {
                registerDevice();
            }
        }
    }

    /**
     * Receives Wi-Fi Direct callbacks and wraps manager calls; it reads the outer activity's
     * tvSideView.
     */
    public class ConnectionListener implements WifiDirectManager.ConnectionCallback {

        /** フレームワークとのやりとり. */
        public WifiDirectManager manager;
        /**
         * Cleared by checkRegistrationResult.
         */
        public WifiP2pInfo p2pInfo = null;
        public WifiP2pDevice connectedDevice = null;
        /**
         * Latest peer reported by onPeerStatusChanged; its status chooses the error message in
         * checkRegistrationResult.
         */
        public WifiP2pDevice foundDevice = null;

        private WifiDirectManager getManager() {

            // Fetched from the application on first use, so tvSideView must still be set then;
            // later calls reuse the cached manager.
            if (manager == null) {
                manager = tvSideView.getWifiDirectManager();
            }

            return manager;
        }

        /**
         * Wifi Direct Manager に登録処理を行う.
         */
        private void registerListener() {
            // Each wrapper does nothing when no manager is available.
            if (getManager() != null) {
                getManager().setConnectionCallback(this);
            }
        }

        /**
         * Wifi Direct Manager 経由でWifi Direct接続を解除する.
         */
        private void disconnect() {
            if (getManager() != null) {
                getManager().disconnect();
            }
        }

        /**
         * Wifi Direct Manager 経由で接続するデバイスを指定し, Wifi Directの接続を開始する.
         * 
         * @param device 接続先
         */
        private void connect(WifiP2pDevice device) {
            if (getManager() != null) {
                getManager().connect(device);
            }
        }

        /**
         * Wifi Direct Manager 経由で接続情報を取得する.
         */
        private void requestConnectionInfo() {
            if (getManager() != null) {
                // The answer comes back through a ConnectionInfoListener that wraps this listener.
                getManager().requestConnectionInfo(new ConnectionInfoListener(this));
            }
        }

        /**
         * Wifi Direct Manager 経由でデバイスのスキャンを停止する.
         */
        private void stopDiscovery() {
            if (getManager() != null) {
                getManager().stopPeerDiscovery();
            }
        }

        // 以下、Wifi Direct接続変化検知イベント
        @Override
        public void onFailure(int reason) {
        }

        @Override
        public void onConnectionChanged(WifiP2pDevice device, WifiP2pInfo info, int state) {
            // Events with a null device or device address are dropped. Otherwise the device, state
            // and info go to DeviceConnectedRunnable on the UI thread.
            if (device == null) {
                DebugLog.log(WifiDirectDeviceRegistrationActivity.getTag(), "Device obtained is null");
                return;
            }

            if (device.deviceAddress == null) {
                return;
            }
            runOnUiThread(new DeviceConnectedRunnable(this, device, state, info));
        }

        @Override
        public void onPeerStatusChanged(WifiP2pDevice device) {
            foundDevice = device;
        }

    }

    /**
     * A null IP address, or one that matches no registered record, leads to a new connect to
     * targetDevice. The first record whose IP equals the address starts registration, and the scan
     * stops there.
     */
    private void initializeRegistrationByIp(String ipAddress) {

        if (ipAddress == null) {
            DebugLog.log(TAG3, "ipAddress is null");
            listener.connect(targetDevice);
            return;
        } else {
            DebugLog.log(TAG3, "ipAddress is not null");
        }

        List<DeviceRecord> registeredDeviceRecordList = DeviceRecordFinder.getRegisteredDeviceRecords(tvSideView);

        for (DeviceRecord deviceRecord : registeredDeviceRecordList) {
            // ipAddress is known to be non-null here, so a record without an IP just fails the
            // comparison.
            if (ipAddress.equals(DeviceRecordUtil.getIpAddress(deviceRecord))) {
                DebugLog.log(TAG3, "initializeRegistration");

                startRegistration(deviceRecord);
                return;
            }
        }

        listener.connect(targetDevice);
    }

    /**
     * Adds the page for the record's type to the flipper and shows it; cancelButton and progressBar
     * then refer to that page. LEGACY binds legacyClickListener, not the register listener.
     */
    private RegistrationType setupRegistrationType() {

        RegistrationType registType = connectionManager.getRegistrationType(deviceRecord);

        DebugLog.log(TAG3, ">> RegisterType : " + registType);
        int resMsg = 0, resImg = 0;
        // PIN and AUTO_PARING share one message and image; a type with no case hides the text and
        // image.
        switch (registType) {
            case LEGACY:
                resMsg = R.string.IDMR_TEXT_IPHONE_NORMAL_REGISTRATION_MESSAGE_STRING;
                resImg = R.drawable.illust_popover_registration_normal;
                break;
            case PIN:
            case AUTO_PARING:
                resMsg = R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING;
                resImg = R.drawable.illust_popover_registration_pin;
                break;
            case DIRECT:
                resMsg = R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING;
                resImg = R.drawable.illust_popover_registration_direct;
                break;
        }

        // View全体をインフレートさせる
        RelativeLayout registLayout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);

        // 説明文を抜き出す
        TextView text = (TextView) registLayout.findViewById(R.id.add_registration_base_layout_message);
        if (resMsg == 0) {
            text.setVisibility(View.INVISIBLE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(resMsg);
        }

        // インジケータ画像を抜き出す
        ImageView img = (ImageView) registLayout.findViewById(R.id.add_registration_base_layout_image);
        if (resImg == 0) {
            img.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(resImg);
        }

        // Both fields are always replaced, so afterwards they refer to this page and not to the
        // instruction page.
        cancelButton = (Button) registLayout.findViewById(R.id.add_registration_base_layout_button);
        progressBar = (ProgressBar) registLayout.findViewById(R.id.add_registration_base_layout_progressbar);
        cancelButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        cancelButton.setVisibility(View.INVISIBLE);

        if (!RegistrationType.LEGACY.equals(registType)) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(legacyClickListener);
        }

        viewFlipper.addView(registLayout);
        // Moves the view from the instruction page to the page just added.
        viewFlipper.showNext();

        return registType;
    }

    private void checkRegistrationResult() {
        // onDestroy nulls the listener, so this guard also stops work after destruction, when
        // targetDevice is null too.
        if (listener == null) {
            return;
        }

        listener.p2pInfo = null;

        // All three branches show an error dialog. No found peer shows the registration error; a
        // found peer whose status is not CONNECTED gets the retry message with the target's name;
        // a connected peer gets the registration error.
        if (listener.foundDevice == null) {
            showErrorDialog(getString(R.string.IDMR_TEXT_ERRMSG_REGIST));
        } else if (listener.foundDevice.status != WifiP2pDevice.CONNECTED) {
            showErrorDialog(String.format(getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY), targetDevice.deviceName));
        } else {
            showErrorDialog(getString(R.string.IDMR_TEXT_ERRMSG_REGIST));
        }
    }

    /**
     * Builds the first page: instruction image and text, a visible register button wired to
     * registerClickListener, a hidden progress bar and the help link.
     */
    private void showWifiDirectInstructions() {
        updateActionBarTitle();

        // View全体をインフレートさせる
        RelativeLayout registLayout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);

        // インジケータ画像を抜き出す
        pendingState = R.drawable.illust_wfd_instruction_setting;
        ImageView img = (ImageView) registLayout.findViewById(R.id.add_registration_base_layout_image);
        img.setImageResource(pendingState);

        // 説明文を抜き出す
        int resMsg = R.string.IDMR_TEXT_MSG_WIFI_DIRECT_REGISTRATION;
        TextView text = (TextView) registLayout.findViewById(R.id.add_registration_base_layout_message);
        text.setText(resMsg);
        text.setVisibility(View.VISIBLE);

        // 登録ボタンを抜き出す
        cancelButton = (Button) registLayout.findViewById(R.id.add_registration_base_layout_button);
        cancelButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(registerClickListener);

        // プログレスバーを抜き出す
        progressBar = (ProgressBar) registLayout.findViewById(R.id.add_registration_base_layout_progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        TextView help = (TextView) registLayout.findViewById(R.id.wifi_direct_help_link);
        setupHelpLink(help);

        viewFlipper.addView(registLayout);
    }

    public static String getTag() {
        return TAG3;
    }

    public static ConnectionListener getListener(WifiDirectDeviceRegistrationActivity activity) {
        return activity.listener;
    }

    public static WifiP2pDevice getTargetDevice(WifiDirectDeviceRegistrationActivity activity) {
        return activity.targetDevice;
    }

    public static void showConnectErrorDialog(WifiDirectDeviceRegistrationActivity activity) {
        activity.showConnectErrorDialog();
    }

    public static Runnable getTimeoutRunnable(WifiDirectDeviceRegistrationActivity activity) {
        return activity.timeoutRunnable;
    }

    public static Handler getHandler(WifiDirectDeviceRegistrationActivity activity) {
        return activity.handler;
    }

    public static void initializeRegistrationByIp(WifiDirectDeviceRegistrationActivity activity, String ipAddress) {
        activity.initializeRegistrationByIp(ipAddress);
    }

    public static void showErrorDialog(WifiDirectDeviceRegistrationActivity activity, String message) {
        activity.showErrorDialog(message);
    }

    public static void startRegistration(WifiDirectDeviceRegistrationActivity activity, DeviceRecord deviceRecord) {
        activity.startRegistration(deviceRecord);
    }

    /**
     * Returns the same flag it was given.
     */
    public static boolean setRegistrationStarted(WifiDirectDeviceRegistrationActivity activity, boolean flag) {
        activity.registrationStarted = flag;
        return flag;
    }

    public static void checkRegistrationResult(WifiDirectDeviceRegistrationActivity activity) {
        activity.checkRegistrationResult();
    }

    private void showErrorDialog(String message) {

        // 登録画面が可視状態でない場合はこの画面を閉じる
        if (!isVisible) {
            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        AlertDialog dialog = builder.create();
        // The OK button has no click listener, so what follows is left to DialogDismissListener;
        // outside taps do not dismiss the dialog.
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showConnectErrorDialog() {
        // 登録画面が可視状態でない場合はこの画面を閉じる
        if (!isVisible) {
            finish();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        if (inflater == null) {
            return;
        }

        View view = inflater.inflate(R.layout.wfd_error_dialog_layout, null);
        ((TextView) view.findViewById(com.socdm.d.adgeneration.R.id.message)).setText(String.format((String) getText(R.string.IDMR_TEXT_ERRMSG_WIFI_DIRECT_CONNECT),
                targetDevice.deviceName));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

        final AlertDialog dialog = builder.create();
        // Dismissal follows ErrorDialogDismissListener, not the plain error dialog's listener.
        dialog.setOnDismissListener(new ErrorDialogDismissListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setupHelpLink(final TextView text) {
        text.setVisibility(View.VISIBLE);
        String linkText = getString(R.string.IDMR_TEXT_WHEN_CANT_CONNECT);
        text.setText(linkText);
        text.setFocusable(false);

        // The label itself is compiled as the regex, so the whole label becomes one link. Any
        // regex metacharacters in the label are read as regex syntax.
        Pattern pattern = Pattern.compile(linkText);
        String scheme = HelpLinkAddress.getWifiDirectHelpUrl();

        // HelpLinkClickListener is passed as the transform filter; Linkify builds the link URL
        // from the help URL as scheme plus what that filter returns.
        Linkify.addLinks(text, pattern, scheme, null, new HelpLinkClickListener(this, scheme));

        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(browseIntent, 0);
        // If no installed activity can open the help URL, the link is removed from the layout.
        if (infos == null || infos.size() == 0) {
            text.setVisibility(View.GONE);
        }
    }
}
