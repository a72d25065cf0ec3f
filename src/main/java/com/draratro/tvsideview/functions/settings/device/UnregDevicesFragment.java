/*
 * Shows a device-registration settings screen: network devices found by discovery, Wi-Fi guidance
 * and enable controls, registration by IP address, and a section of IR device records. onResume
 * calls onRefresh, which starts the refresh spinner and network monitoring, launches a thread that
 * sleeps for SEARCH_TIMEOUT_MS, and rebuilds the list at once with searching set. When that thread
 * wakes, it posts RefreshCompleteTask to the UI thread, which clears the spinner, logs the
 * discovery result, clears searching and rebuilds again. refreshViews clears listContainer and
 * fills it through updateDeviceList and addInitialSections, but only while the options menu
 * exists, so the first list appears after onCreateOptionsMenu. Tapping a device card runs the
 * registration limit checks, stores the record in SelectedDeviceHolder and starts
 * RegistrationActivity. A 20480 result in onActivityResult finishes the host activity with that
 * result.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import debugcheck.DebugBuildChecker;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.DevicePathResolver;
import com.draratro.tvsideview.common.connection.ObservationController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.DeviceRecordHelper;
import com.draratro.tvsideview.util.IntentUtils;
import com.draratro.tvsideview.util.IpAddressFormatter;
import com.draratro.tvsideview.util.ToastUtil;
import app.ui.DeviceIconCache;
import app.dialog.ProgressDialog2;
import ui.widgets.CategoryView;
import ui.widgets.DefaultCardLayout;
import ui.widgets.HelpTextView;
import ui.widgets.HtmlTextLayout;
import ui.widgets.ImageTitleLayout;
import ui.widgets.SimpleLayout;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both as the unknown-device listener added to the connection manager in onCreate and as
 * the click handler for the Wi-Fi FAQ row, the IP row and the layout-bound Wi-Fi enable item.
 * onClick tells these apart by identity or by view id.
 */
public class UnregDevicesFragment extends Fragment
        implements DeviceDetectionAssistant.UnknownDeviceListener, View.OnClickListener {
    public static final String TAG = "h";
    /**
     * Delay in milliseconds between attempts to bring up the soft keyboard in the IP dialog; also
     * the first delay after the dialog is shown.
     */
    public static final int DELAY_MS = 50;
    /**
     * How long DelayedRefreshTask sleeps before the search is treated as finished; the boxed value
     * is unboxed when passed to TimeUnit.sleep.
     */
    public static final Long SEARCH_TIMEOUT_MS = 10000L;
    /**
     * True from onRefresh until RefreshCompleteTask runs. While it is true, an empty device list
     * adds neither the FAQ row nor the IP row, so those rows appear only after the search window
     * has passed.
     */
    public boolean searching = false;
    /**
     * Keeps the latest timer thread so the next onRefresh can interrupt it; the interrupted sleep
     * throws and that thread posts nothing.
     */
    private Thread delayedRefreshThread;
    public ImageTitleLayout ipItem;
    public LinearLayout listContainer;
    public MenuItem refreshMenuItem;
    public TextView messageText;
    /**
     * Non-null only while a FAQ row built by addWifiFaqItem is part of the current list;
     * refreshViews resets it when it clears the container, and logAction reads it to pick the log
     * placement.
     */
    public ImageTitleLayout wifiItem;
    public LinearLayout wifiEnableLayout;
    public WifiManager wifiManager;
    public LinearLayout noDeviceLayout;
    /**
     * Gate for refreshViews: the list is rebuilt only between onCreateOptionsMenu and
     * onDestroyOptionsMenu.
     */
    public boolean menuCreated = false;
    /**
     * Set by onMultiWindowModeChanged so that the next onResume skips exactly one refresh and
     * clears the flag again.
     */
    public boolean multiWindowChanged = false;
    /**
     * Created in onCreate only when the application supplies a connection manager; it runs
     * IP-address detection and is stopped when the progress dialog is cancelled.
     */
    public DevicePathResolver deviceConnector;
    /**
     * Replaced on every showProgressDialog, so dismissProgressDialog acts only on the most recent
     * dialog.
     */
    public ProgressDialog2 progressDialog;
    /**
     * unregisterWifiReceiver treats a non-null value as the signal to unregister, and sets it back
     * to null afterwards.
     */
    public IntentFilter wifiStateFilter;
    /**
     * Rebuilds through onRefresh only on the change to WIFI_STATE_ENABLED. Disabled, enabling,
     * disabling and unknown states cause no refresh.
     */
    public final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra gives -1, which matches no Wi-Fi state, so nothing happens.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    onRefresh();
                }
            }
        }
    };

    /**
     * Starts one search cycle: spinner, monitoring, a fresh timer and an immediate rebuild with
     * searching true. An empty list therefore shows no empty-state rows yet. Discovery also starts
     * when the remote client manager reports XSRS or scalar recording; its start and error
     * callbacks do nothing.
     */
    private void onRefresh() {
        this.showRefreshIndicator();
        this.startObservation();

        // post delayed task to clear refresh indicator and update device list view
        if (this.delayedRefreshThread != null) {
            // Interrupting the old timer ensures that only the newest one finishes the search.
            // Without it, two timers would each clear the spinner, log a result and rebuild.
            this.delayedRefreshThread.interrupt();
        }
        Thread delayedRefreshTaskThread = new Thread(new DelayedRefreshTask(this));
        this.delayedRefreshThread = delayedRefreshTaskThread;
        delayedRefreshTaskThread.start();
        // Set before refreshViews so this rebuild still treats an empty device list as a search in
        // progress.
        searching = true;
        this.refreshViews();

        if (getActivity().getApplication() instanceof TvSideView) {
            TvSideView app = (TvSideView) getActivity().getApplication();
            if (app == null) {
                return;
            }
            if (app.getRemoteClientManager().hasXsrsOrScalarRecording()) {
                DeviceConnectionManager deviceConnectionManager = app.getDeviceConnectionManager();
                if (deviceConnectionManager != null) {
                    deviceConnectionManager.startDiscovery(new DeviceDetectionAssistant.StartListener() {
                        @Override
                        public void onStart() {
                            //nop
                        }

                        @Override
                        public void onError() {
                            //nop
                        }
                    });
                }
            }
        }
    }

    /**
     * showConnectFailed, showSearchTimeout, showDeviceError and showRegisterFailed share one
     * pattern: return when detached, otherwise close the progress dialog and show one short toast.
     */
    public final void showConnectFailed() {
        if (getActivity() == null) {
            return;
        }

        dismissProgressDialog();
        ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_FAILED_CONNECT_DEVICE, Toast.LENGTH_SHORT);
    }

    public final void showSearchTimeout() {
        if (getActivity() == null) {
            return;
        }

        dismissProgressDialog();
        ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_SEARCH_TIMEOUT, Toast.LENGTH_SHORT);
    }

    /**
     * Marks the record as registered by IP, then applies the usual limit checks in registerDevice.
     * onActivityResult removes the mark again unless the registration result is 20480.
     */
    public final void forceRegisterDevice(DeviceRecord deviceRecord) {
        dismissProgressDialog();
        deviceRecord.setRegisteredByIp(true);
        this.registerDevice(deviceRecord);
    }

    /**
     * Reached when IP detection finds a device already known to the connection layer; the record
     * argument is not used, and only the toast appears.
     */
    private void showDeviceError(DeviceRecord deviceRecord) {
        if (getActivity() == null) {
            return;
        }

        dismissProgressDialog();
        ToastUtil.showToast(getActivity(), R.string.IDMS_TEXT_FAILED_GET_DEVICE_INFORMATION, Toast.LENGTH_SHORT);
    }

    public final void showRegisterFailed() {
        if (getActivity() == null) {
            return;
        }

        dismissProgressDialog();
        ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_FAILED_REGISTER_DEVICE, Toast.LENGTH_SHORT);
    }

    /**
     * Each subitem is looked up again by the same id inside itself. View.findViewById returns the
     * view itself when its own id matches, so each pair resolves to the same view. Only the Wi-Fi
     * enable layout gets this fragment as click listener, and onClick recognises it by id.
     */
    public final void bindViews(View root) {
        this.messageText = root.findViewById(R.id.message_text);

        View wish = root.findViewById(R.id.subitem_wifi_enable);
        View nodish = root.findViewById(R.id.subitem_no_device);
        this.wifiEnableLayout = wish.findViewById(R.id.subitem_wifi_enable);
        this.noDeviceLayout = nodish.findViewById(R.id.subitem_no_device);
        this.wifiEnableLayout.setOnClickListener(this);
    }

    /**
     * Asks the application's Wi-Fi interface manager whether it supports the BSS and AP interface
     * types, with ETHER added on debuggable builds. The result decides between device cards and
     * the FAQ-only layout in updateDeviceList, and it gates IP registration in the menu.
     */
    public final boolean isWifiAvailable() {
        if (getActivity() == null) {
            return false;
        }

        TvSideViewApplication app = (TvSideView) getActivity().getApplication();
        WifiInterfaceManager wifiIfMgr = app.getWifiInterfaceManager();
        if (DebugBuildChecker.isDebuggable(app)) {
            return wifiIfMgr.supports(WifiInterfaceManager.IFaceType.BSS, WifiInterfaceManager.IFaceType.AP,
                    WifiInterfaceManager.IFaceType.ETHER);
        }
        return wifiIfMgr.supports(WifiInterfaceManager.IFaceType.BSS, WifiInterfaceManager.IFaceType.AP);
    }

    /**
     * WiFi の接続状態を取得する.
     *
     * @return WiFi 接続状態. true なら接続中, 未接続なら false.
     */
    public final boolean isWifiEnabled() {
        // Readiness comes from WifiInterfaceManager.isReady, not from WifiManager state; a
        // detached fragment reports false.
        if (getActivity() == null) {
            return false;
        }

        TvSideViewApplication app = (TvSideView) getActivity().getApplication();
        WifiInterfaceManager wifiIfMgr = app.getWifiInterfaceManager();
        return wifiIfMgr.isReady();
    }

    public final void openUrl(@NonNull final String hrefUrl) {
        if (getActivity() == null) {
            return;
        }

        IntentUtils.openUrl(getActivity(), hrefUrl);
    }

    /**
     * Called from onCreateView and paired with unregisterWifiReceiver in onDestroy. The filter
     * listens only for Wi-Fi state changes.
     */
    public final void registerWifiReceiver() {
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        if (getActivity() == null) {
            return;
        }

        getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
    }

    /**
     * Hides the three layout-bound empty-state views before each rebuild; updateDeviceList or
     * onClick may show some of them again.
     */
    public final void hideEmptyViews() {
        this.wifiEnableLayout.setVisibility(View.GONE);
        this.messageText.setVisibility(View.GONE);
        this.noDeviceLayout.setVisibility(View.GONE);
    }

    /**
     * If starting the monitor throws a NetworkMonitoringStateException, the manager is set enabled
     * instead and the exception goes no further.
     */
    public final void startObservation() {
        if (getActivity().getApplication() instanceof TvSideView) {
            TvSideViewApplication app = (TvSideView) getActivity().getApplication();
            if (app == null) {
                return;
            }

            DeviceConnectionManager dcm = app.getDeviceConnectionManager();
            if (dcm != null) {
                try {
                    dcm.startMonitoring();
                } catch (ObservationController.NetworkMonitoringStateException e) {
                    dcm.setEnabled(true);
                }
            }
        }
    }

    /**
     * The placement depends only on whether the FAQ row exists in the current list. Clicks on the
     * help text link added by addWifiItem use the same rule.
     */
    public final void logAction(@NonNull final String hrefUrl) {
       final ActionLogUtil.Placement target =
            (this.wifiItem != null) ? ActionLogUtil.Placement.DEVICE_EMPTY : ActionLogUtil.Placement.DEVICE_NOT_EMPTY;

        ActionLogManager.getInstance().reportChooseWebPage(
                target,
                null,
                null,
                hrefUrl
        );
    }

    public final void logScreen(@NonNull ActionLogUtil.ScreenId screenId) {
        ActionLogManager.getInstance().reportScreenViewSimple(screenId);
    }

    /**
     * Runs after updateDeviceList in refreshViews, so the IR section always comes below the
     * network section.
     */
    public final void addInitialSections() {
        // Show the connected device section.
        this.addSettingsSection();
    }

    /**
     * Picks one of four layouts. Wi-Fi not ready gives guidance plus either the layout-bound
     * prompt or the inline enable view. Ready with supported interfaces gives guidance plus device
     * cards. Ready with unsupported interfaces clears the spinner and shows guidance and the FAQ
     * row.
     */
    public final void updateDeviceList() {
        if (!isWifiEnabled()) {
            this.addWifiItem();

            // This condition is the exact negation of the one that adds the category header in
            // addWifiItem. The prompt therefore appears only when no header was added, and the
            // inline enable view only when one was.
            if (!DeviceSettingsHelper.isWifiSettingSupported(this.getActivity())
                && !CountryChecks.isJapan()) {
                this.showWifiEnablePrompt();
                return;
            }

            this.showWifiEnableView();
            return;
        }

        if (isWifiAvailable()) {
            this.addWifiItem();
            this.addRegisteredDevices();
            return;
        }

        // In this branch the spinner is cleared at once rather than when the timer ends.
        this.clearRefreshIndicator();
        this.addWifiItem();
        this.addWifiFaqItem();
    }

    public final void showToast(String message) {
        ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * Builds an alert dialog with an IP input field, a FAQ link and OK and Cancel buttons. OK
     * hides the keyboard and passes the raw text to registerIpDevice; Cancel only closes the
     * dialog.
     */
    public final void showIpRegisterDialog() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_BUTTON_REGISTER_BY_IP);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View contentLayout = inflater.inflate(R.layout.ip_register_layout, null);
        final EditText ipText = (EditText) contentLayout.findViewById(R.id.ip_input);

        TextView faqLink = (TextView) contentLayout.findViewById(R.id.tv_help);
        String linkText = getActivity().getString(R.string.IDMH_LINK_HOW_TO_SEARCH_TV_FAQ);
        faqLink.setText(linkText);

        //まずリンク文字列を解析する
        Pattern pattern = Pattern.compile(linkText);
        // The pattern is compiled from the whole link text, so Linkify matches the entire label.
        // The transform filter replaces each match with the locale FAQ URL, which makes the label
        // one link to that address.
        final String url = HelpLinkAddress.getFaq01ForLocale();
        Linkify.addLinks(faqLink, pattern, url, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher arg0, String url2) {
                return url;
            }
        });
        // If no installed activity can view the FAQ URL, the link is hidden rather than left with
        // no target.
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        if (apps == null || apps.size() == 0) {
            faqLink.setVisibility(View.GONE);
        }

        builder.setMessage(R.string.IDMR_TEXT_REGISTER_BY_IP);
        builder.setView(contentLayout).setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.IDMR_BUTTON_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ipText.clearFocus();
                imm.hideSoftInputFromWindow(ipText.getWindowToken(), 0);

                registerIpDevice(ipText.getText().toString());
            }
        });

        builder.setNegativeButton(R.string.IDMR_BUTTON_CANCEL, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Keep requesting focus until the soft keyboard is shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    return;
                }
                ipText.requestFocusFromTouch();
                if (!imm.showSoftInput(ipText, InputMethodManager.SHOW_IMPLICIT)) {
                    handler.postDelayed(this, DELAY_MS);
                }
            }
        }, DELAY_MS);
    }

    /**
     * The cancellable progress dialog is shown first. Every detection callback except onCanceled
     * closes it through the show methods or forceRegisterDevice. Input that cannot be normalized
     * ends the attempt with the search-timeout toast. Only onNewDevice leads on to registration.
     */
    public final void registerIpDevice(String ipAddress) {
        this.showProgressDialog();

        String ip = null;
        try {
            ip = IpAddressFormatter.normalizeIpAddress(ipAddress);
        } catch (IPAddressFormatException e) {
            this.showSearchTimeout();
            return;
        }

        this.deviceConnector.startDetection(ip,
        new DevicePathResolver.PathResolveListener() {
            @Override
            public void onError() {
                showConnectFailed();
            }

            @Override
            public void onNewDevice(DeviceRecord deviceRecord) {
                forceRegisterDevice(deviceRecord);
            }

            @Override
            public void onNotFound() {
                showSearchTimeout();
            }

            @Override
            public void onExistingDevice(DeviceRecord deviceRecord) {
                showDeviceError(deviceRecord);
            }

            @Override
            public void onSelectionNeeded() {
                showRegisterFailed();
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    /**
     * Applies the limits before handing off: 30 records in total, 6 XSRS-protocol records for a
     * dedicated XSRS device, and 6 CORETV records for a dedicated scalar device. With 30 records,
     * any device stops at the first dialog. With 29 total and 6 XSRS records, a dedicated XSRS
     * device stops at the second. Other client types skip the per-type checks.
     */
    public final void registerDevice(DeviceRecord deviceRecord) {
        RemoteClientManager rcm = ((TvSideView) getActivity().getApplicationContext()).getRemoteClientManager();
        Integer protocolRecords = 0;
        List<DeviceRecord> records = rcm.getAllRecords();
        if (records != null) {
            protocolRecords = records.size();
        }

        if (protocolRecords.intValue() >= 30) {
            // The limit is passed as a format argument, so the dialog text includes the number.
            this.showLimitDialog(R.string.IDMR_TEXT_OVER_MAX_REGISTER_DEVICE, 30);
            return;
        }

        if (deviceRecord.getClientType() == ClientType.DEDICATED_XSRS) {
            List<DeviceRecord> xsrstRecords = rcm.getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
            if (xsrstRecords != null && xsrstRecords.size() >= 6) {
                this.showLimitDialog(R.string.IDMR_TEXT_OVER_MAX_REGISTER_XSRS, 6);
                return;
            }
        } else if (deviceRecord.getClientType() == ClientType.DEDICATED_SCALAR) {
            List<DeviceRecord> recorders = rcm.getRecordsByMajorType(MajorDeviceType.CORETV);
            // The count is shown as text only for the scalar branch; the check below compares the
            // list size directly.
            String size = (recorders != null) ? recorders.size() + "" : 0 + "";
            if (recorders != null && recorders.size() >= 6) {
                this.showLimitDialog(R.string.IDMS_TEXT_OVER_MAX_REGISTER_XSRS_TV, 6);
                return;
            }
        }

        // The record reaches the next screen through SelectedDeviceHolder, since nothing is put on
        // the intent. Client types other than scalar, UNR and XSRS are stored as selected, but no
        // activity starts.
        SelectedDeviceHolder.setSelected(deviceRecord);
        if (deviceRecord.getClientType() == ClientType.DEDICATED_SCALAR
            || deviceRecord.getClientType() == ClientType.DEDICATED_UNR
            || deviceRecord.getClientType() == ClientType.DEDICATED_XSRS) {
            Intent intent = new Intent(getActivity(), RegistrationActivity.class);
            // Request code 8192 is also used by the IR device cards, and onActivityResult handles
            // both the same way.
            startActivityForResult(intent, 8192);
            // The flag is set right after starting registration and cleared at the top of
            // onActivityResult.
            DeviceRecordHelper.setLorraTroFlag(getActivity(), true);
            return;
        }
    }

    /**
     * Runs when the progress dialog is cancelled, stopping the path resolver's IP detection; it
     * does nothing when the fragment is detached.
     */
    public final void stopObservation() {
        if (getActivity() == null) {
            return;
        }

        this.deviceConnector.stopDetection();
    }

    public void unregisterWifiReceiver() {
        if (this.wifiStateFilter != null) {
            if (getActivity() == null) {
                return;
            }

            getActivity().unregisterReceiver(this.wifiStateReceiver);
            this.wifiStateFilter = null;
        }
    }

    @Override
    public void onUnknownDeviceLost(String ddUDN) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new UpdateViewsTask(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceRecordHelper.setLorraTroFlag(getActivity(), false);

        if (requestCode == 8192 && resultCode == 20480) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }

        if (resultCode != 20480
                && SelectedDeviceHolder.getSelected() != null
                && SelectedDeviceHolder.getSelected().isRegisteredByIp()) {
            SelectedDeviceHolder.getSelected().setRegisteredByIp(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View view) {
        if (view == null || getActivity() == null) {
            return;
        }

        if (view.equals(this.wifiItem)) { // Open the Wi-Fi FAQ link.
            final String hrefUrl = HelpLinkAddress.getFaq01Url();
            this.openUrl(hrefUrl);
            this.logAction(hrefUrl);
            return;
        }

        if (view.equals(this.ipItem)) {
            this.showIpRegisterDialog();
            this.logScreen(ActionLogUtil.ScreenId.SCREEN_IP_REGISTER_DIALOG);
            return;
        }

        if (view.getId() == R.id.subitem_wifi_enable) {
            // If the enable request succeeds, the enable item is swapped for the no-device layout.
            // The WIFI_STATE_ENABLED broadcast then triggers onRefresh through the receiver.
            boolean ret = this.wifiManager.setWifiEnabled(true);
            if (false == ret) {
                this.showToast(getString(R.string.IDMS_TEXT_FAILED_TO_ENABLE_WIFI));
                return;
            }

            this.noDeviceLayout.setVisibility(View.VISIBLE);
            this.wifiEnableLayout.setVisibility(View.GONE);

            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listen for unknown devices through the connection manager
        if (this.getActivity().getApplication() instanceof TvSideView) {
            TvSideViewApplication app = (TvSideView) getActivity().getApplication();
            if (app == null) {
                return;
            }

            DeviceConnectionManager dcm = app.getDeviceConnectionManager();
            if (dcm != null) {
                dcm.addUnknownListener(this);
                this.wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                this.deviceConnector = new DevicePathResolver(getActivity());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Menu order: refresh -> ip registration -> distributed device list
        this.refreshMenuItem = menu.add(0, R.id.menu_item_refresh_device_list, getResources().getInteger(R.integer.actionmenuitem_order_id_device), R.string.IDMC_TEXT_REFRESH_DEVICE_LIST);
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshMenuItem.setIcon(R.drawable.sony_icon_refresh);
        refreshMenuItem.setTitle(this.getString(R.string.IDML_LABEL_REFRESH_DEVICE_LIST));
        // onRefresh from onResume can run before this item exists, so the spinner is started here
        // too.
        this.showRefreshIndicator();

        MenuItem registerByIp = menu.add(0, R.id.menu_item_register_device_by_ip, getResources().getInteger(R.integer.actionmenuitem_order_id_device) + 2, R.string.IDMR_BUTTON_REGISTER_BY_IP);
        registerByIp.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem deviceList = menu.add(0, R.id.menu_item_distributed_device_list, getResources().getInteger(R.integer.actionmenuitem_order_id_device) + 3, R.string.IDMC_TEXT_DISTRIBUTED_DEVICE_LIST);
        deviceList.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        this.menuCreated = true;
        this.refreshViews();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container != null) {
            container.removeAllViews();
        }

        View inflated = inflater.inflate(R.layout.unreg_devices_layout, container, false);
        this.listContainer = (LinearLayout) inflated.findViewById(R.id.list_container);

        this.bindViews(inflated);
        this.setActionBarTitle(R.string.IDMC_TEXT_SETTING_REGISTRATION_TITLE);
        this.setHasOptionsMenu(true);
        this.registerWifiReceiver();

        return inflated;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unregisterWifiReceiver();
        if (this.getActivity().getApplication() instanceof TvSideView) {
            TvSideViewApplication app = (TvSideView) getActivity().getApplication();
            if (app == null) {
                return;
            }

            DeviceConnectionManager dcm = app.getDeviceConnectionManager();
            if (dcm != null) {
                dcm.removeUnknownListener(this);
                dcm.restartDetection();
                this.wifiManager = null;
                this.deviceConnector = null;
            }
        }
    }


    @Override
    public void onDestroyOptionsMenu() {
        this.menuCreated = false;
        super.onDestroyOptionsMenu();

        if (this.refreshMenuItem == null) {
            return;
        }

        if (this.refreshMenuItem.getActionView() != null) {
            this.refreshMenuItem.getActionView().clearAnimation();
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshMenuItem = null;
    }

    @Override
    public void onDestroyView() {
        this.listContainer = null;
        this.messageText = null;
        this.wifiItem = null;
        this.wifiEnableLayout = null;
        this.noDeviceLayout = null;

        super.onDestroyView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWinMode) {
        this.multiWindowChanged = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_refresh_device_list:
                this.onRefresh();
                break;

            case R.id.menu_item_register_device_by_ip: // Ip Device Registration
                if (!this.isWifiAvailable()) {
                    ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_CONNECT_WIFI_IP_REGISTER, Toast.LENGTH_SHORT);
                    break;
                }

                this.showIpRegisterDialog();
                this.logScreen(ActionLogUtil.ScreenId.SCREEN_IP_REGISTER_DIALOG);
                break;

            case R.id.menu_item_distributed_device_list: // Open the distributed device list page
                IntentUtils.openUrl(getActivity(), HelpLinkAddress.getDeviceUrl());
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!this.multiWindowChanged) {
            this.onRefresh();
        } else {
            this.multiWindowChanged = false;
        }
    }

    /**
     * Runs once per completed timer. With no records, the cause is chosen in order: Wi-Fi not
     * ready gives WIFI_ERROR, no network id gives NETWORK_ERROR, otherwise SSDP_ERROR. For
     * example, ready Wi-Fi with a network id but no records gives SSDP_ERROR. Any record gives
     * SUCCESS. The result and the record list, which may be null or empty, are both reported.
     */
    public final void reportDeviceInitResult() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        TvSideView app = (TvSideView) activity.getApplication();
        if (app == null) {
            return;
        }

        WifiInterfaceManager wifiIfMgr = app.getWifiInterfaceManager();
        if (wifiIfMgr == null) {
            return;
        }

        ActionLogManager actionLogger = app.getActionLogManager();
        if (actionLogger == null) {
            return;
        }

        List<DeviceRecord> records = DeviceSettingsHelper.getConnectionRecords(app);
        // If no device is detected, check whether Wi-Fi or the network is the cause.
        DeviceInitResult result;
        if (records == null || records.isEmpty()) {
            if (!wifiIfMgr.isReady()) {
                result = DeviceInitResult.WIFI_ERROR;
            } else if (!wifiIfMgr.hasNetworkId()) {
                result = DeviceInitResult.NETWORK_ERROR;
            } else {
                result = DeviceInitResult.SSDP_ERROR;
            }
        } else {
            result = DeviceInitResult.SUCCESS;
        }
        String tag = result.name();

        actionLogger.reportDiscoverError(result);
        actionLogger.reportDeviceList(records);
    }

    /**
     * Adds a help row whose tap shows the dialog built by ConfirmDialogFactory for the current
     * activity.
     */
    public final void addHelpItem() {
        ImageTitleLayout helpItem = new ImageTitleLayout(getActivity());
        helpItem.setTitle(R.string.IDMR_BUTTON_HELP);
        helpItem.setLeftImage(R.drawable.sony_icon_help);
        helpItem.setBackgroundResource(R.drawable.listrow_background);
        helpItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog dlg = ConfirmDialogFactory.createDialog(UnregDevicesFragment.this.getActivity());
                dlg.show();
            }
        });
        this.listContainer.addView(helpItem);
    }

    /**
     * Adds the connected device section with its devices and help item.
     */
    public final void addSettingsSection() {
        // When the IR feature is disabled, nothing is added, not even the category header.
        if (!DeviceSettingsHelper.isIrFeatureEnabled(this.getActivity())) {
            return;
        }

        CategoryView category = new CategoryView(getActivity());
        category.setCategory(R.string.IDMS_TEXT_SETTING_CATEGORY_DEVICE);
        this.listContainer.addView(category);

        HtmlTextLayout described = new HtmlTextLayout(this.getActivity());
        described.setText(R.string.IDMS_TEXT_USING_CONNECTED_DEVICE);
        this.listContainer.addView(described);

        this.addDeviceItems();
        this.addHelpItem();
    }

    /**
     * Each IR record gets a card followed by a spacer. The card's tag holds the record, and
     * tapping it stores that record as the selection. It then opens the settings detail activity
     * with the IR register extra and the same request code as registration.
     */
    public final void addDeviceItems() {
        if (getActivity() == null || !(getActivity().getApplication() instanceof TvSideView)) {
            return;
        }

        TvSideView app = (TvSideView) getActivity().getApplication();
        if (app == null) {
            return;
        }

        List<DeviceRecord> recordList = DeviceSettingsHelper.getIrDeviceRecords(app);
        if (recordList == null || recordList.isEmpty()) {
            return;
        }

        for (final DeviceRecord deviceRecord : recordList) {
            final DefaultCardLayout card = new DefaultCardLayout(getActivity());

            card.setTitle(deviceRecord.getClientAliasName());
            card.setSubTitle(deviceRecord.getIrDeviceManufacturerName());
            DeviceSettingsHelper.loadDeviceIcon(app, card.getImageView(), deviceRecord);
            card.setTag(deviceRecord);
            card.setBackgroundResource(R.drawable.listrow_background);
            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectedDeviceHolder.setSelected((DeviceRecord) view.getTag());
                    Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
                    intent.putExtra("settings_tag_detail_activity", "settings_detail_ir_register");
                    startActivityForResult(intent, 8192);
                }
            });

            this.listContainer.addView(card);
            this.listContainer.addView(new SimpleLayout(getActivity()));
        }
    }

    /**
     * Adds the Wi-Fi connection guidance with its help link.
     */
    public final void addWifiItem() {
        if (getActivity() == null) {
            return;
        }

        // The category header appears when Wi-Fi settings are supported or the country check
        // returns Japan. The description text depends on a feature flag, and the help link is
        // always added.
        if (DeviceSettingsHelper.isWifiSettingSupported(this.getActivity())
            || CountryChecks.isJapan()) {
            CategoryView category = new CategoryView(getActivity());
            category.setCategory(R.string.IDMR_TEXT_TITLE_SET_CONNECTION_DEVICE);
            this.listContainer.addView(category);
        }

        HtmlTextLayout described = new HtmlTextLayout(this.getActivity());
        // Use the LG-specific text when LG TV control is available.
        if (FeatureConfiguration.isLGTvControlAvailable()) {
            described.setText(R.string.IDMS_TEXT_WIFI_CONNECTION_SETTINGS_FOR_LG_OPERATION);
        } else {
            described.setText(R.string.IDMR_TEXT_CHECK_CONNECT_WIFI);
        }
        this.listContainer.addView(described);

        // Wi-Fi Help Link
        final HelpTextView helpView = new HelpTextView(getActivity(),
            R.string.IDMR_TEXT_CHECK_CONNECT_WIFI_LINK,
            HelpLinkAddress.getFaq01Url());
        helpView.setOnHelpClickListener(new HelpTextView.OnHelpClickListener() {

            @Override
            public void onHelpClick(@NonNull final String hrefUrl) {
                // Log the help link click.
                UnregDevicesFragment.this.logAction(hrefUrl);
            }
        });
        this.listContainer.addView(helpView);
    }

    /**
     * With no records, the FAQ row and IP row are added only once searching has ended, so a list
     * still being searched stays empty.
     */
    public final void addRegisteredDevices() {
        if (getActivity() == null || (!(getActivity().getApplication() instanceof TvSideView))) {
            return;
        }

        TvSideView app = (TvSideView) getActivity().getApplication();
        if (app == null) {
            return;
        }

        List<DeviceRecord> recordList = DeviceSettingsHelper.getConnectionRecords(app);
        if (recordList == null || recordList.isEmpty()) {
            // Show the Wi-Fi FAQ and IP registration items when no device is found
            if (!this.searching) {
                this.addWifiFaqItem();
                this.addIpItem();
            }
            return;
        }

        // Each spacer is created after a card but added only before the next card, so spacers
        // appear only between cards. For example, three records give card, spacer, card, spacer,
        // card.
        SimpleLayout separator = null;
        for (final DeviceRecord deviceRecord : recordList) {
            final DefaultCardLayout card;

            if (separator != null) {
                this.listContainer.addView(separator);
            }
            separator = new SimpleLayout(getActivity());

            card = new DefaultCardLayout(getActivity());
            card.setTitle(deviceRecord.getClientAliasName());
            card.setSubTitle(DeviceRecordUtils.getServerUrl(deviceRecord));
            // The icon cache returns a drawable now and may later deliver another through the
            // callback, which updates the same card.
            Drawable cardImage = DeviceIconCache.getDeviceIcon(UnregDevicesFragment.this.getActivity(), deviceRecord,
            new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable icon) {
                    card.setImage(icon);
                }
            });

            card.setImage(cardImage);
            card.setTag(deviceRecord);
            card.setBackgroundResource(R.drawable.listrow_background);
            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The tag is checked before the cast, so a card without a record tag does
                    // nothing.
                    if (!(view.getTag() instanceof DeviceRecord)) {
                        return;
                    }
                    registerDevice((DeviceRecord) view.getTag());
                }
            });

            this.listContainer.addView(card);
        }
    }

    @Override
    public void onUnknownDeviceFound(DeviceRecord deviceRecord) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new UpdateViewsTask(this));
    }

    /**
     * Safe to call with no dialog or a dialog already closed, which happens when several outcomes
     * follow one IP attempt.
     */
    public final void dismissProgressDialog() {
        if (this.progressDialog == null) {
            return;
        }

        if (!this.progressDialog.isShowing()) {
            return;
        }

        this.progressDialog.dismiss();
    }

    /**
     * Synchronized, and it returns early before the menu exists or after the view is destroyed. It
     * clears the container and resets wifiItem, because that row is gone. It then hides the
     * empty-state views and appends the network section followed by the IR section.
     */
    private synchronized void refreshViews() {
        if (!this.menuCreated) {
            return;
        }

        if (this.listContainer == null) {
            return;
        }

        if (this.listContainer.getChildCount() > 0) {
            this.listContainer.removeAllViews();
            this.wifiItem = null;
        }

        this.hideEmptyViews();
        this.updateDeviceList();
        this.addInitialSections();
    }

    /**
     * Stops the rotation and removes the action view. showRefreshIndicator installs a fresh one
     * next time.
     */
    private void clearRefreshIndicator() {
        if (this.refreshMenuItem == null) {
            return;
        }

        if (this.refreshMenuItem.getActionView() != null) {
            this.refreshMenuItem.getActionView().clearAnimation();
            this.refreshMenuItem.setActionView(null);
        }
    }

    /**
     * Stores the row in wifiItem, which onClick uses to recognise FAQ taps and logAction uses to
     * choose the placement.
     */
    public final void addWifiFaqItem() {
        this.wifiItem = new ImageTitleLayout(getActivity());
        this.wifiItem.setTitle(R.string.IDMR_BUTTON_WIFI_FAQ);
        this.wifiItem.setLeftImage(R.drawable.sony_icon_wifi);
        this.wifiItem.setContentDescription(getActivity().getString(R.string.IDML_LABEL_WIFI_FAQ));
        this.wifiItem.setBackgroundResource(R.drawable.listrow_background);
        this.wifiItem.setOnClickListener(this);

        this.listContainer.addView(this.wifiItem);
        this.wifiItem.setVisibility(View.VISIBLE);
    }

    /**
     * Registers this fragment as click listener, and onClick matches the row against ipItem to
     * open the IP dialog.
     */
    public final void addIpItem() {
        this.ipItem = new ImageTitleLayout(getActivity());
        this.ipItem.setTitle(R.string.IDMR_BUTTON_REGISTER_BY_IP);
        this.ipItem.setLeftImage(R.drawable.sony_icon_help);
        this.ipItem.setContentDescription(getActivity().getString(R.string.IDML_LABEL_REGISTER_DEVICE_BY_IP_ADDRESS));
        this.ipItem.setBackgroundResource(R.drawable.listrow_background);
        this.ipItem.setOnClickListener(this);

        this.listContainer.addView(this.ipItem);
        this.ipItem.setVisibility(View.VISIBLE);
    }

    /**
     * Casts the host to AppCompatActivity to reach its support action bar.
     */
    private void setActionBarTitle(int resourceId) {
        if (getActivity() != null) {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(resourceId);
        }
    }

    /**
     * The limit is formatted into the message resource, and OK only closes the dialog.
     */
    private void showLimitDialog(int resourceId, int numbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(this.getString(resourceId, numbers));
        builder.setPositiveButton(R.string.IDMR_BUTTON_OK, null);
        builder.show();
    }

    /**
     * An inline enable control inside the list, in place of the layout-bound prompt. A successful
     * enable request swaps its button for a progress indicator. The later Wi-Fi broadcast triggers
     * a refresh, whose rebuild removes this view.
     */
    public final void showWifiEnableView() {
        this.clearRefreshIndicator();
        if (getActivity() == null) {
            return;
        }

        final WifiEnableView wifiEnableView = new WifiEnableView(getActivity());
        wifiEnableView.showEnableButton();
        wifiEnableView.hideProgress();
        this.listContainer.addView(wifiEnableView);
        wifiEnableView.setOnEnableClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wifiManager.setWifiEnabled(true)) {
                    showToast(getString(R.string.IDMS_TEXT_FAILED_TO_ENABLE_WIFI));
                    return;
                }

                wifiEnableView.hideEnableButton();
                wifiEnableView.showProgress();
            }
        });
    }

    /**
     * Shows the layout-bound enable item and message, and hides the no-device layout, which
     * onClick shows after a successful enable.
     */
    public final void showWifiEnablePrompt() {
        this.clearRefreshIndicator();
        wifiEnableLayout.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.GONE);
    }

    /**
     * Returns quietly before the menu item exists. Otherwise it installs the refresh layout as
     * action view if none is set, then restarts the rotation animation on it.
     */
    private void showRefreshIndicator() {
        if (this.refreshMenuItem == null) {
            return;
        }

        if (this.refreshMenuItem.getActionView() == null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_refresh);
        }

        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_device_icon_animation);
        this.refreshMenuItem.getActionView().startAnimation(rotate);
    }

    /**
     * Touching outside the dialog cancels it, and the cancel listener stops IP detection through
     * stopObservation.
     */
    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog2(getActivity());

        this.progressDialog.setMessage(this.getString(R.string.IDML_LABEL_LOADING));
        this.progressDialog.setCanceledOnTouchOutside(true);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                stopObservation();
            }
        });

        this.progressDialog.show();
    }

    /**
     * Runs on its own plain thread and holds only a weak reference, so the long sleep does not
     * keep the fragment reachable. After waking, it posts RefreshCompleteTask only if the fragment
     * still exists and is attached.
     */
    public static class DelayedRefreshTask implements Runnable {
        public final WeakReference<UnregDevicesFragment> fragmentRef;

        public DelayedRefreshTask(UnregDevicesFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            try {
                TimeUnit.MILLISECONDS.sleep(SEARCH_TIMEOUT_MS);

                UnregDevicesFragment fragment = this.fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new RefreshCompleteTask(fragment));
                }
            } catch (InterruptedException e) {
                // noop
            }
        }
    }

    /**
     * Ends a search cycle on the UI thread: clear the spinner, report the discovery result, clear
     * searching, rebuild the list.
     */
    public static class RefreshCompleteTask implements Runnable {
        public final WeakReference<UnregDevicesFragment> fragmentRef;

        public RefreshCompleteTask(UnregDevicesFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            UnregDevicesFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.clearRefreshIndicator();
                fragment.reportDeviceInitResult();
                // Cleared before the rebuild, so an empty device list now gets the FAQ and IP
                // rows.
                fragment.searching = false;
                fragment.refreshViews();
            }
        }
    }

    /**
     * Posted by the unknown-device callbacks. It only rebuilds the list, leaving the spinner and
     * the searching flag unchanged.
     */
    public static class UpdateViewsTask implements Runnable {
        public final WeakReference<UnregDevicesFragment> fragmentRef;

        public UpdateViewsTask(UnregDevicesFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            UnregDevicesFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.refreshViews();
            }
        }
    }
}
