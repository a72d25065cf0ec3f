/*
 * Builds the settings screen that lists devices found on the network but not yet registered, and
 * starts registration for the one the user picks. Each resume or refresh-menu tap runs
 * refreshDeviceList. It starts network monitoring, bumps refreshGeneration and starts a
 * DelayedRefreshTask thread. Ten seconds later that task posts RefreshRunnable to the UI thread,
 * which stops the spinner, logs the discovery outcome and rebuilds the list with isSearching
 * cleared. rebuildList empties listContainer and refills it by network state, but only once both
 * the view and the options menu exist; device-observer callbacks also trigger it through
 * UpdateRunnable. Registration first checks the device-count limits, then stores the record in
 * LastRegisteredDeviceHolder and launches one of two registration activities; IP-based
 * registration normalizes and searches the address first.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.chantoru.util.ChantoruUtil;
import com.draratro.tvsideview.common.config.ConfigUtil;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.DeviceSearcher;
import com.draratro.tvsideview.common.connection.ObservationController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.foreigndevice.ForeignDeviceDetectionAssistant;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.settings.widget.DeviceItemView;
import com.draratro.tvsideview.functions.settings.widget.SettingsCategoryHeaderView;
import com.draratro.tvsideview.functions.settings.widget.SettingsDescriptionView;
import com.draratro.tvsideview.functions.settings.widget.SettingsDividerView;
import com.draratro.tvsideview.functions.settings.widget.SettingsHelpLinkView;
import com.draratro.tvsideview.functions.settings.widget.SettingsTitleItemView;
import com.draratro.tvsideview.functions.settings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.functions.settings.device.legacy.WifiDeviceRegistrationActivity;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.chantoru.InitializationSequence;
import com.draratro.tvsideview.util.ActivityHelper;
import com.draratro.tvsideview.util.ExternalBrowserUtil;
import com.draratro.tvsideview.util.IpAddressUtil;
import com.draratro.tvsideview.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class NotYetRegisteredDeviceListFragment extends Fragment implements View.OnClickListener, DeviceDetectionAssistant.DeviceObserver {

    /**
     * Log tag for the tagged Logger calls in this class.
     */
    static final String TAG = NotYetRegisteredDeviceListFragment.class.getSimpleName();

    /**
     * How long a search runs before DelayedRefreshTask ends it: 10000 ms, i.e. ten seconds. The
     * boxed Long is unboxed when passed to TimeUnit.sleep.
     */
    private static final Long REFRESH_TIMEOUT_MS = 10000L;

    /**
     * Its only use is the 50 ms delay before ShowKeyboardRunnable runs, after the IP-address
     * dialog is shown.
     */
    private static final int REFRESH_POST_DELAY_MS = 50;

    /**
     * UI-thread end of a search. The weak reference lets a pending runnable find no fragment once
     * it has been collected, in which case it does nothing.
     */
    private static class RefreshRunnable implements Runnable {
        private final WeakReference<NotYetRegisteredDeviceListFragment> fragmentRef;

        RefreshRunnable(NotYetRegisteredDeviceListFragment fragment) {
            this.fragmentRef = new WeakReference<NotYetRegisteredDeviceListFragment>(fragment);
        }

        @Override
        public void run() {
            NotYetRegisteredDeviceListFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.hideRefreshAnimation();
                fragment.reportDiscoveryResult();
                // Must be cleared before rebuildList, because addRegisteredDevices adds the
                // not-found and add-by-IP rows for an empty result only when no search is running.
                fragment.isSearching = false;
                fragment.rebuildList();
            }
        }
    }

    /**
     * Sleeps on its own thread and then posts RefreshRunnable only if no newer refresh has started
     * since it was built. Example: a refresh at 0 s takes generation 1 and another at 4 s takes
     * generation 2. The first task wakes at 10 s, sees 2 != 1 and posts nothing; the second posts
     * at 14 s.
     */
    private static class DelayedRefreshTask implements Runnable {
        private final WeakReference<NotYetRegisteredDeviceListFragment> fragmentRef;
        private final int generation;

        DelayedRefreshTask(NotYetRegisteredDeviceListFragment fragment) {
            this.fragmentRef = new WeakReference<NotYetRegisteredDeviceListFragment>(fragment);
            // Captured in the constructor, which runs after refreshDeviceList has already
            // incremented the counter, so it holds the new generation.
            this.generation = fragment.refreshGeneration;
        }

        @Override
        public void run() {
            try {
                TimeUnit.MILLISECONDS.sleep(REFRESH_TIMEOUT_MS);
                NotYetRegisteredDeviceListFragment fragment = this.fragmentRef.get();
                // The fragment may have been detached during the sleep, so the activity is
                // re-checked. runOnUiThread is needed because RefreshRunnable changes views.
                if (fragment != null && fragment.getActivity() != null && fragment.refreshGeneration == generation) {
                    fragment.getActivity().runOnUiThread(new RefreshRunnable(fragment));
                }
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the exception is only logged and this generation
                // posts no refresh.
                Logger.e(e);
            }
        }
    }

    /**
     * Created in onCreate only when the application is the expected type and has a connection
     * manager; nulled in onDestroy. cancelSearch and registerByIp use it.
     */
    private DeviceSearcher deviceSearcher;

    /**
     * Connect-progress dialog for IP registration; each showConnectProgress call replaces it with
     * a new dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds every dynamic row. rebuildList clears and refills it, and it is null after
     * onDestroyView, which makes rebuildList do nothing.
     */
    private LinearLayout listContainer;

    /**
     * True from refreshDeviceList until RefreshRunnable runs; while true, an empty device list
     * shows no fallback rows.
     */
    private boolean isSearching = false;

    /**
     * volatile because the UI thread writes it and DelayedRefreshTask reads it on its background
     * thread.
     */
    private volatile int refreshGeneration;

    /**
     * Added to the connection manager at most once, by the first refresh that finds the remote
     * client manager ready.
     */
    private ConnectionChangeListener connectionListener;

    /**
     * Wi-Fi-off views from the layout, switched by hideWifiOffViews, showWifiOffState and the
     * turn-on click.
     */
    private LinearLayout wifiOffButtonLayout;
    private LinearLayout wifiProgressLayout;
    private TextView wifiOffText;
    /**
     * Kept so onClick can tell by identity which row was tapped; each rebuild replaces them with
     * new instances.
     */
    private SettingsTitleItemView notFoundItem;
    private SettingsTitleItemView addIpItem;
    private SettingsTitleItemView oldRecorderItem;

    /**
     * The refresh action item, whose action view carries the spinning animation; null while no
     * menu exists.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set in onCreateOptionsMenu and cleared in onDestroyOptionsMenu. rebuildList builds nothing
     * while it is false.
     */
    private boolean isMenuCreated = false;

    /**
     * Posted to the UI thread by the device observer callbacks; it rebuilds the list if the
     * fragment is still reachable.
     */
    private static class UpdateRunnable implements Runnable {

        private final WeakReference<NotYetRegisteredDeviceListFragment> fragmentRef;

        UpdateRunnable(NotYetRegisteredDeviceListFragment fragment) {
            this.fragmentRef = new WeakReference<NotYetRegisteredDeviceListFragment>(fragment);
        }

        @Override
        public void run() {
            NotYetRegisteredDeviceListFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.rebuildList();
            }
        }

    }

    /**
     * The list itself is not built here. The first build happens in onCreateOptionsMenu, or in
     * onResume through refreshDeviceList, once the menu gate is open.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops any views already in the container before the new layout is returned; inflate uses
        // attachToRoot false, so the fragment framework does the attaching.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.new_settings_device_notyetregistereddevices_fragment, container, false);

        listContainer = (LinearLayout) view.findViewById(R.id.root_layout);

        bindViews(view);

        setActionBarTitle(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_DEVICE);
        setHasOptionsMenu(true);

        // Paired with unregisterWifiReceiver in onDestroy, not in onDestroyView.
        registerWifiReceiver();

        return view;
    }

    /**
     * Each id is looked up in the fragment view and then again inside the found view;
     * View.findViewById checks the view itself first, so both lookups reach the view carrying that
     * id. Only the turn-on button gets this fragment as click listener, and onClick matches it by
     * id.
     */
    private void bindViews(View view) {

        wifiOffText = (TextView) view.findViewById(R.id.turn_on_wifi_text);

        View layoutButton = view.findViewById(R.id.turn_on_wifi_button);
        View layoutProgress = view.findViewById(R.id.turn_on_wifi_progressbar);

        wifiOffButtonLayout = (LinearLayout) layoutButton.findViewById(R.id.turn_on_wifi_button);
        wifiProgressLayout = (LinearLayout) layoutProgress.findViewById(R.id.turn_on_wifi_progressbar);
        wifiOffButtonLayout.setOnClickListener(this);
    }

    /**
     * The header appears only when home devices are supported or the old-recorder feature is
     * available. The description text depends on a FeatureConfiguration flag, and the help link is
     * always added. Nothing is added while detached.
     */
    private void addHomeSection() {
        if (getActivity() != null) {
            if (DeviceSettingsUtils.isHomeDeviceSupported(getActivity()) || ChantoruUtil.isAvailable()) {
                SettingsCategoryHeaderView header = new SettingsCategoryHeaderView(getActivity());
                header.setCategory(com.draratro.beamly.R.string.IDMR_TEXT_HOME_DEVICE);
                listContainer.addView(header);
            }

            SettingsDescriptionView description = new SettingsDescriptionView(getActivity());
            description.setText(FeatureConfiguration.isLGTvControlAvailable() ? com.draratro.beamly.R.string.IDMR_TEXT_MSG_HOME_DEVICE_SELECT : com.draratro.beamly.R.string.IDMR_TEXT_HOME_DEVICE_DESCRIPTION);
            listContainer.addView(description);

            SettingsHelpLinkView helpView = new SettingsHelpLinkView(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_NO_DEVICE_INFO, HelpLinkAddress.getNoDeviceInfoUrl());
            listContainer.addView(helpView);
        }
    }

    /**
     * Lists the records from DeviceSettingsUtils.getDetectedDevices, one clickable DeviceItemView
     * each, tagged with its record so DeviceItemClickListener can recover it from the view. For a
     * null or empty result it adds nothing during a search; otherwise it adds the not-found help
     * row and the add-by-IP row.
     */
    private void addRegisteredDevices() {
        if (getActivity() != null && getActivity().getApplication() instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) getActivity().getApplication();

            if (tvSideView != null) {
                List<DeviceRecord> registeredDevices = DeviceSettingsUtils.getDetectedDevices(tvSideView);

                if (registeredDevices == null || registeredDevices.isEmpty()) {
                    if (!isSearching) {
                        addNotFoundItem();
                        addAddByIpItem();
                    }
                } else {
                    // The divider is created lazily and added before the next item. With three
                    // records the loop adds item, divider, item, divider, item, and the divider
                    // made in the last pass is never added.
                    SettingsDividerView divider = null;
                    for (DeviceRecord record : registeredDevices) {
                        if (divider != null) {
                            // the divider goes between items, not after the last one
                            listContainer.addView(divider);
                        }
                        divider = new SettingsDividerView(getActivity());

                        DeviceItemView item = new DeviceItemView(getActivity());
                        item.setTitle(record.getClientSideAliasName());
                        item.setSubTitle(DeviceRecordHelper.getModelName(record));

                        // loadIcon returns a drawable to show now and also gets a
                        // DeviceIconCallback bound to this item.
                        Drawable drawable = DeviceIconLoader.loadIcon(getActivity(), record, new DeviceIconCallback(this, item));

                        item.setImage(drawable);

                        item.setTag(record);
                        item.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
                        item.setOnClickListener(new DeviceItemClickListener(this));

                        listContainer.addView(item);
                    }
                }
            }
        }
    }

    /**
     * Stored in addIpItem so onClick can recognise a tap on it and open the IP-address dialog.
     */
    private void addAddByIpItem() {
        addIpItem= new SettingsTitleItemView(getActivity());
        addIpItem.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_IPADDRESS);
        addIpItem.setLeftImage(com.draratro.beamly.R.drawable.ic_list_left_add);
        addIpItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
        addIpItem.setOnClickListener(this);
        listContainer.addView(addIpItem);

        addIpItem.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the IP-entry dialog. OK hands the EditText text to IpInputOkListener, and Cancel only
     * closes. The keyboard is raised through a delayed runnable after show().
     */
    private void showIpAddressDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_IPADDRESS);

            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.ipinput_dialog_layout, null);
            final EditText ipInput = (EditText) v.findViewById(R.id.ip_input);
            final TextView helpLink = (TextView) v.findViewById(R.id.help_link);
            String moreInfo = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_MORE_INFO);
            helpLink.setText(moreInfo);
            // Pattern.quote makes the localized label match literally, even if it contains regex
            // characters, so exactly that text becomes the link.
            Pattern p = Pattern.compile(Pattern.quote(moreInfo));
            String url = HelpLinkAddress.getIpRegistrationHelpUrl();
            Linkify.addLinks(helpLink, p, url, null, new HelpLinkTransformFilter(this, url));
            // Resolves which activities can open the help URL with a VIEW intent; when none can,
            // the link is hidden rather than shown unusable.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
            if (list == null || list.size() == 0) {
                helpLink.setVisibility(View.GONE);
            }
            builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_REGIST_IPADDRESS);
            builder.setView(v).setInverseBackgroundForced(true);
            builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new IpInputOkListener(this, ipInput, imm));
            builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
            builder.create().show();

            // Launch keyboard
            Handler handler = new Handler();
            // The Handler is bound to the calling thread's looper, here the UI thread, and is
            // passed to the runnable too.
            handler.postDelayed(new ShowKeyboardRunnable(this, ipInput, imm, handler), REFRESH_POST_DELAY_MS);
        }

    }

    /**
     * Cancel searching for devices.
     */
    final void cancelSearch() {
        // Relies on deviceSearcher, which onCreate creates only when the application has a
        // connection manager.
        if (getActivity() != null) {
            deviceSearcher.cancel();
        }
    }

    /**
     * IPアドレスによる、未登録デバイスの登録を行う。
     *
     * @param ip IPアドレス
     */
    private void registerByIp(String ip) {
        // The progress dialog goes up before validation, so every outcome must dismiss it: an
        // invalid address through showInvalidIpError, and search results through
        // RegisterByIpCallback.
        showConnectProgress();

        //Validate IP string
        String inputIpValue = ip;
        try {
            // normalize throws IPAddressFormatException for malformed input; the search uses the
            // normalized string, not the raw text.
            inputIpValue = IpAddressUtil.normalize(inputIpValue);
        } catch (IPAddressFormatException exp) {
            showInvalidIpError();

            return;
        }

        //Search device by IP
        deviceSearcher.searchByIp(inputIpValue, new RegisterByIpCallback(this));
    }

    final void showInvalidIpError() {

        if (getActivity() != null) {
            dismissConnectProgress();

            ToastHelper.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_INVALID_IPADDRESS, Toast.LENGTH_SHORT);
        }
    }

    private void showAlreadyRegisteredError(DeviceRecord record) {

        if (getActivity() != null) {
            dismissConnectProgress();

            ToastHelper.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_ALREADY_REGIST, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Like the other error reporters here, it dismisses the connect progress before the toast and
     * does nothing while the fragment is detached.
     */
    final void showIpNotFoundError() {

        if (getActivity() != null) {
            dismissConnectProgress();

            ToastHelper.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_NOT_FOUND_IPADDRESS, Toast.LENGTH_SHORT);
        }

    }

    final void showRegistError() {

        if (getActivity() != null) {
            dismissConnectProgress();

            ToastHelper.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Flags the record as registered by IP before the registration screen starts; onActivityResult
     * resets this flag unless result code 20480 comes back.
     */
    private void registerRecordByIp(DeviceRecord record) {
        dismissConnectProgress();

        record.setRegisteredByIP(true);

        startRegistration(record);
    }

    /**
     * The limit is passed as the format argument of the message string, e.g. getString(messageId,
     * 30).
     */
    private void showDeviceLimitDialog(int messageId, int deviceCountLimit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(messageId, deviceCountLimit));
        builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        builder.show();
    }

    /**
     * 選択したデバイスのレジスト画面を表示する。
     *
     * @param record 選択したデバイス
     */
    final void startRegistration(DeviceRecord record) {
        // Limit checks run in order and the first hit shows a dialog and returns. More than 30
        // records of any kind blocks everything. Recorder types are then counted over the XSRS and
        // CHANTORU protocols, and scalar TVs by the CORETV major type, each with a limit of 6.
        // Example: adding a recorder with 5 such records already registered proceeds; with 6 it is
        // refused.
        TvSideView tvSideView = (TvSideView) getActivity().getApplicationContext();

        RemoteClientManager rcm = tvSideView.getRemoteClientManager();

        // remote相違でのデバイス数を利用しての制限確認
        List<DeviceRecord> list = rcm.getDeviceRecords(new ClientType.ClientProtocol[0]);

        if (list != null && list.size() >= 30) {
            showDeviceLimitDialog(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_ALL_DEVICE_LIMIT, 30);
            return;
        }

        if (record.getClientType() == ClientType.HYBRID_CHANTORU_XSRS || record.getClientType() == ClientType.DEDICATED_XSRS) {

            list = rcm.getRecordsByProtocol(ClientType.ClientProtocol.XSRS, ClientType.ClientProtocol.CHANTORU);
            if (list != null && list.size() >= 6) {
                showDeviceLimitDialog(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_DEVICE_LIMIT, 6);
                return;
            }

        } else if (record.getClientType() == ClientType.DEDICATED_SCALAR) {

            list = rcm.getDeviceRecordsByType(MajorDeviceType.CORETV);
            Logger.d(TAG, "CoreTV device size = " + (list == null ? "0" : list.size()));
            if (list != null && list.size() >= 6) {
                showDeviceLimitDialog(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_TV_DEVICE_LIMIT, 6);
                return;
            }
        }

        // Stored only after every limit check has passed, so a refused attempt leaves the previous
        // holder value in place; onActivityResult reads it back.
        LastRegisteredDeviceHolder.setDeviceRecord(record);

        Intent startIntent = null;
        // These five client types go to RegistrationActivity; every other type goes to
        // WifiDeviceRegistrationActivity.
        if (record.getClientType() == ClientType.HYBRID_CHANTORU_XSRS
                || record.getClientType() == ClientType.DEDICATED_SCALAR
                || record.getClientType() == ClientType.HYBRID_CHANTORU_XSRS_SCALAR
                || record.getClientType() == ClientType.DEDICATED_UNR
                || record.getClientType() == ClientType.DEDICATED_XSRS) {
            startIntent = new Intent(getActivity(), RegistrationActivity.class);
        } else {
            startIntent = new Intent(getActivity(), WifiDeviceRegistrationActivity.class);
        }

        // 8192 is the request code onActivityResult checks. The sub-activity flag set here is
        // cleared again at the start of onActivityResult.
        startActivityForResult(startIntent, 8192);
        ActivityHelper.setSubActivityStarted(getActivity(), true);
    }

    /**
     * Creates a new dialog on every call; it can be cancelled by an outside touch, and
     * cancellation goes to ProgressCancelListener.
     */
    private void showConnectProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING));
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created or the current one is no longer showing.
     */
    private void dismissConnectProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Help row for when nothing was found. It is stored for onClick, which opens the no-device
     * help page for it.
     */
    private void addNotFoundItem() {
        notFoundItem = new SettingsTitleItemView(getActivity());
        notFoundItem.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_NOT_FOUND_UNREGISTERED_DEVICE_STRING);
        notFoundItem.setLeftImage(com.draratro.beamly.R.drawable.ic_list_left_help);
        notFoundItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
        notFoundItem.setOnClickListener(this);
        listContainer.addView(notFoundItem);

        notFoundItem.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the Wi-Fi Direct registration row, handled by WifiDirectClickListener; nothing is added
     * while detached or under another application type.
     */
    private void addWifiDirectItem() {
        if (getActivity() == null || !(getActivity().getApplication() instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();

        if (tvSideView == null) {
            return;
        }

        Drawable addIcon = getResources().getDrawable(com.draratro.beamly.R.drawable.ic_list_left_add);

        SettingsTitleItemView item = new SettingsTitleItemView(getActivity());
        item.setTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_WIFI_DIRECT));
        item.setLeftImage(addIcon);
        item.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
        item.setOnClickListener(new WifiDirectClickListener(this));
        listContainer.addView(item);
    }

    /**
     * Always clears the sub-activity flag first. Request 8192 with result 20480 passes the result
     * to the host activity and finishes it. For any other result code, a held record flagged as
     * IP-registered has that flag cleared; this second check does not look at the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityHelper.setSubActivityStarted(getActivity(), false);

        if (requestCode == 8192 && resultCode == 20480) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }

        if (resultCode != 20480 && (LastRegisteredDeviceHolder.getDeviceRecord() != null) && LastRegisteredDeviceHolder.getDeviceRecord().isRegisteredByIP()) {
            LastRegisteredDeviceHolder.getDeviceRecord().setRegisteredByIP(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Trailing row of the remote section, handled by AddRemoteClickListener.
     */
    private void addAddRemoteItem() {
        SettingsTitleItemView addRemoteItem = new SettingsTitleItemView(getActivity());
        addRemoteItem.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_ADD_REMOTE_DEVICE);
        addRemoteItem.setLeftImage(com.draratro.beamly.R.drawable.ic_list_left_add);
        addRemoteItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
        addRemoteItem.setOnClickListener(new AddRemoteClickListener(this));
        listContainer.addView(addRemoteItem);
    }

    /**
     * Unlike addRegisteredDevices, a divider follows every row, including the last. The subtitle
     * is the IR manufacturer name, and the icon is loaded straight into the item's image view.
     */
    private void addRemoteDevices() {
        if (getActivity() == null || !(getActivity().getApplication() instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();

        if (tvSideView == null) {
            return;
        }

        List<DeviceRecord> registeredDevices = DeviceSettingsUtils.getRemoteDevices(tvSideView);

        if (registeredDevices == null || registeredDevices.isEmpty()) {
            return;
        }

        for (DeviceRecord record : registeredDevices) {
            DeviceItemView item = new DeviceItemView(getActivity());
            item.setTitle(record.getClientSideAliasName());
            item.setSubTitle(record.getIrDeviceManufacturerName());

            DeviceSettingsUtils.loadRemoteDeviceIcon(tvSideView, item.getImageView(), record);

            item.setTag(record);
            item.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            item.setOnClickListener(new RemoteDeviceClickListener(this));

            listContainer.addView(item);
            listContainer.addView(new SettingsDividerView(getActivity()));
        }
    }

    /**
     * The whole section, including header, description, device rows and the add row, is left out
     * when remote devices are not supported.
     */
    private void addRemoteSection() {
        if (!DeviceSettingsUtils.isRemoteDeviceSupported(getActivity())) {
            return;
        }

        SettingsCategoryHeaderView header = new SettingsCategoryHeaderView(getActivity());
        header.setCategory(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_DEVICE);
        listContainer.addView(header);

        SettingsDescriptionView description = new SettingsDescriptionView(getActivity());
        description.setText(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_DEVICE_DESCRIPTION);
        listContainer.addView(description);

        addRemoteDevices();
        addAddRemoteItem();
    }

    /**
     * Sets the title through the support action bar, and only when the host is a FragmentActivity.
     */
    private void setActionBarTitle(int titleId) {
        if (getActivity() instanceof FragmentActivity) {
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setTitle(titleId);
        }
    }

    /**
     * menu.clear() removes any items already present before this fragment adds its own three.
     * Refresh is always shown, while register-by-IP (order +2) and supported devices (order +3)
     * sort after it in the overflow. The spinner starts at once on the new refresh item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        Logger.d(TAG, "onCreateOptionsMenu");

        // Search devices manually
        refreshMenuItem = menu.add(
                Menu.NONE,
                R.id.menu_id_refresh,
                getResources().getInteger(R.integer.menu_order_small),
                com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshMenuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);
        showRefreshAnimation();

        // Register IP Address
        MenuItem item = menu.add(
                Menu.NONE,
                R.id.menu_id_regist_ipaddress,
                getResources().getInteger(R.integer.menu_order_small) + 2,
                com.draratro.beamly.R.string.IDMR_TEXT_REGIST_IPADDRESS);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Supported Devices
        item = menu.add(
                Menu.NONE,
                R.id.menu_id_supported_devices,
                getResources().getInteger(R.integer.menu_order_small) + 3,
                com.draratro.beamly.R.string.IDMR_TEXT_SUPPORTED_DEVICES);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Must be set before rebuildList below, which builds nothing while the gate is closed.
        isMenuCreated = true;
        // In case that onResume was called already and not able to build the
        // list since the onCreateOptionsMenu was not called yet.
        rebuildList();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Closes the rebuild gate, then stops the animation and drops the action view and the item
     * reference. Until the menu is recreated, showRefreshAnimation and hideRefreshAnimation do
     * nothing.
     */
    @Override
    public void onDestroyOptionsMenu() {
        Logger.d(TAG, "onDestroyOptionsMenu");

        isMenuCreated = false;

        super.onDestroyOptionsMenu();

        if (refreshMenuItem != null) {
            if (refreshMenuItem.getActionView() != null) {
                refreshMenuItem.getActionView().clearAnimation();
                refreshMenuItem.setActionView(null);
            }
            refreshMenuItem = null;
        }
    }

    /**
     * Refresh device list
     */
    final void refreshDeviceList() {
        Logger.d(TAG, "call searchDeviceAdditionally");

        showRefreshAnimation();

        startNetworkMonitoring();

        // Incremented before DelayedRefreshTask is built so the task captures the new value; any
        // task from an earlier refresh now sees a mismatch and posts nothing.
        refreshGeneration++;
        new Thread(new DelayedRefreshTask(this)).start();

        // Set before rebuildList so that an empty device list shows no not-found or add-by-IP rows
        // while searching; RefreshRunnable clears it after the timeout.
        isSearching = true;
        rebuildList();

        if (getActivity().getApplication() instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) getActivity().getApplication();

            if (tvSideView != null) {
                RemoteClientManager rcm = tvSideView.getRemoteClientManager();
                if (rcm.isReady()) {
                    DeviceConnectionManager connectionManager = tvSideView.getDeviceConnectionManager();
                    // The null check keeps a single listener across repeated refreshes. If the
                    // remote client manager is not ready yet, a later refresh tries again.
                    if (connectionManager != null && connectionListener == null) {
                        connectionListener = new ConnectionChangeListener(this);
                        connectionManager.addConnectionListener(connectionListener);
                    }
                }
            }
        }
    }

    /**
     * Classifies the search outcome for the action log. Any detected device gives SUCCESS.
     * Otherwise Wi-Fi disabled gives WIFI_ERROR, enabled but not connected gives NETWORK_ERROR,
     * and connected yet empty gives SSDP_ERROR. Example: Wi-Fi on and connected with no devices
     * logs SSDP_ERROR. It returns without logging if the activity, application, interface manager
     * or logger is missing.
     */
    private void reportDiscoveryResult() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        TvSideView tvSideView = (TvSideView) activity.getApplication();
        if (tvSideView == null) {
            return;
        }

        WifiInterfaceManager wifiIfaceMan = tvSideView.getWifiInterfaceManager();
        if (wifiIfaceMan == null) {
            return;
        }

        ActionLogger actionLogger = tvSideView.getActionLogger();
        if (actionLogger == null) {
            return;
        }

        List<DeviceRecord> regDevs = DeviceSettingsUtils.getDetectedDevices(tvSideView);

        DeviceInitResult result;
        if (regDevs != null && !regDevs.isEmpty()) {
            result = DeviceInitResult.SUCCESS;
        } else {
            if (!wifiIfaceMan.isEnabled()) {
                result = DeviceInitResult.WIFI_ERROR;
            } else if (!wifiIfaceMan.isConnected()) {
                result = DeviceInitResult.NETWORK_ERROR;
            } else {
                result = DeviceInitResult.SSDP_ERROR;
            }
        }

        Logger.i(TAG, "device discovery result: " + result.name());

        actionLogger.logDeviceInitResult(result);
        actionLogger.logDeviceList(regDevs);
    }

    /**
     * Installs the action_bar_refresh layout as the action view when none is set, then starts the
     * rotation on it; it does nothing without a menu.
     */
    private void showRefreshAnimation() {
        if (refreshMenuItem != null) {

            if (refreshMenuItem.getActionView() == null) {
                refreshMenuItem.setActionView(R.layout.action_bar_refresh);
            }

            Animation clockWiseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            refreshMenuItem.getActionView().startAnimation(clockWiseAnimation);
        }
    }

    /**
     * Stops the rotation and removes the action view, so the item shows its plain icon again;
     * buildListByNetwork calls it in branches where no search is under way.
     */
    private void hideRefreshAnimation() {
        if (refreshMenuItem == null) {
            Logger.d(TAG, "hideProgress mItemRefresh is null");
            return;
        }

        if (refreshMenuItem.getActionView() != null) {
            Logger.d(TAG, "hideProgress mItemRefresh.getActionView() is not null");
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    /**
     * Returns true for every id, including unknown ones. Register-by-IP requires the connection
     * that isWifiConnected checks; otherwise it only shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                refreshDeviceList();
                break;

            case R.id.menu_id_regist_ipaddress:
                if (!isWifiConnected()) {
                    ToastHelper.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_WIFI_STRING, Toast.LENGTH_SHORT);
                } else {
                    showIpAddressDialog();
                }

                break;

            case R.id.menu_id_supported_devices:
                ExternalBrowserUtil.openUrl(getActivity(), HelpLinkAddress.getSupportedDevicesUrl());
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Start network monitoring
     */
    private void startNetworkMonitoring() {
        if (getActivity().getApplication() instanceof TvSideView) {

            TvSideView tvSideView = (TvSideView) getActivity().getApplication();

            if (tvSideView != null) {

                DeviceConnectionManager connectionManager = tvSideView.getDeviceConnectionManager();
                if (connectionManager != null) {
                    // If startMonitoring reports a monitoring-state conflict, monitoring is reset
                    // with resetMonitoring(true) instead of the exception propagating.
                    try {
                        connectionManager.startMonitoring();
                    } catch (ObservationController.NetworkMonitoringStateException e) {
                        connectionManager.resetMonitoring(true);
                    }
                }
            }
        }
    }

    /**
     * Set by onMultiWindowModeChanged; the next onResume consumes it and skips one refresh.
     */
    private boolean mSkipNextResume;

    /**
     * Setup happens only when the application is the expected type with a connection manager. In
     * that case this fragment is registered as a device observer and the WifiManager and
     * DeviceSearcher are created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getApplication() instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) getActivity().getApplication();

            if (tvSideView != null) {
                DeviceConnectionManager connectionManager = tvSideView.getDeviceConnectionManager();
                if (connectionManager != null) {
                    connectionManager.addDeviceObserver(this);

                    // initialize
                    wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                    deviceSearcher = new DeviceSearcher(getActivity());

                    // The foreign-device detection singleton is released again in onDestroy, but
                    // only when no FOREIGN-protocol records are registered.
                    if(!DeviceEnvironment.isForeignDeviceDisabled()) {
                        Logger.w(TAG, "Initialize LG detection");
                        ForeignDeviceDetectionAssistant.instance().initialize(getActivity().getApplicationContext());
                    }
                }
            }
        }
    }

    private void openHelpPage() {
        if (getActivity() != null) {
            ExternalBrowserUtil.openUrl(getActivity(), HelpLinkAddress.getNoDeviceInfoUrl());
        }
    }

    /**
     * Each resume starts a new search unless a multi-window change has flagged it to be skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSkipNextResume) {
            mSkipNextResume = false;
        } else {
            refreshDeviceList();
        }
    }

    /**
     * Clearing listContainer makes rebuildList do nothing between view destruction and recreation,
     * so the Wi-Fi-off views it would touch are never reached while null.
     */
    @Override
    public void onDestroyView() {
        listContainer = null;

        wifiOffText = null;
        notFoundItem = null;
        wifiOffButtonLayout = null;
        wifiProgressLayout = null;

        super.onDestroyView();
    }

    /**
     * Undoes onCreate and onCreateView. It unregisters the Wi-Fi receiver, may release
     * foreign-device detection, stops monitoring, releases the connection manager, and drops
     * wifiManager and deviceSearcher.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterWifiReceiver();

        if(!DeviceEnvironment.isForeignDeviceDisabled()) {
            TvSideView ctx;
            ctx = (TvSideView)getActivity().getApplicationContext();
            List<DeviceRecord> registeredLgDevices = ctx.getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.FOREIGN);

            // With zero FOREIGN records the detection singleton is released; otherwise it stays
            // initialized for the registered ones.
            if (registeredLgDevices.size() == 0) {
                Logger.w(TAG, "No LG devices registered, calling release");
                ForeignDeviceDetectionAssistant.instance().release();
            } else {
                Logger.w(TAG, "LG device(s) registered");
            }
        }

        if (getActivity().getApplication() instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) getActivity().getApplication();

            if (tvSideView != null) {
                DeviceConnectionManager connectionManager = tvSideView.getDeviceConnectionManager();
                if (connectionManager != null) {
                    connectionManager.stopMonitoring();
                    connectionManager.release();

                    wifiManager = null;
                    deviceSearcher = null;
                }
            }
        }
    }

    /**
     * synchronized on the fragment. It only runs once both the menu and the view exist. The call
     * order fixes the on-screen order: the network-dependent home section first, then the
     * old-recorder section, then the remote section.
     */
    private synchronized void rebuildList() {
        if (isMenuCreated && listContainer != null) {

            if (listContainer.getChildCount() > 0) {
                listContainer.removeAllViews();
            }

            hideWifiOffViews();

            // Check status of connection
            buildListByNetwork();

            addOldRecorderSection();

            addRemoteSections();
        }
    }

    /**
     * Added only when the old-recorder feature is available; the row is stored so onClick can
     * start InitializationSequence for it.
     */
    private void addOldRecorderSection() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (ChantoruUtil.isAvailable()) {
            addOldRecorderHeader();

            oldRecorderItem = new SettingsTitleItemView(activity);
            oldRecorderItem.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_OLD_RECORDER);
            oldRecorderItem.setLeftImage(com.draratro.beamly.R.drawable.ic_list_left_add);
            oldRecorderItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            oldRecorderItem.setOnClickListener(this);
            listContainer.addView(oldRecorderItem);
            oldRecorderItem.setVisibility(View.VISIBLE);
        }
    }

    private void addOldRecorderHeader() {

        if (getActivity() != null) {
            SettingsCategoryHeaderView header = new SettingsCategoryHeaderView(getActivity());
            header.setCategory(com.draratro.beamly.R.string.IDMR_TEXT_OLD_RECORDER);
            listContainer.addView(header);

            SettingsDescriptionView description = new SettingsDescriptionView(getActivity());
            description.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_REGIST_OLD_RECORDER);
            listContainer.addView(description);

            SettingsHelpLinkView helpView = new SettingsHelpLinkView(getActivity(),
                    com.draratro.beamly.R.string.IDMR_TEXT_MORE_INFO, HelpLinkAddress.getOldRecorderInfoUrl());
            listContainer.addView(helpView);
        }
    }

    /**
     * Currently builds only the single remote section.
     */
    private void addRemoteSections() {
        addRemoteSection();
    }

    /**
     * Chooses the home-section contents by network state. If the interface manager reports
     * disabled, a searching view is shown when home devices or the old-recorder feature are
     * supported, else the turn-on-Wi-Fi button. When Wi-Fi, AP or supported Ethernet is connected,
     * the device rows are shown. Otherwise, if Wi-Fi Direct is available, it shows not-found plus
     * the Wi-Fi Direct row when unconnected, or device rows plus that row when connected. With
     * none of these, only the not-found row appears.
     */
    private void buildListByNetwork() {
        if (!isNetworkEnabled()) {
            Logger.d(TAG, "Network is not enabled");
            addHomeSection();

            if (DeviceSettingsUtils.isHomeDeviceSupported(getActivity()) || ChantoruUtil.isAvailable()) {
                showSearchingState();
            } else {
                showWifiOffState();
            }

        } else if (isWifiConnected()) {
            Logger.d(TAG, "No Network other than WifiDirect is not connected");

            addHomeSection();
            addRegisteredDevices();
        } else if (isWifiDirectAvailable()) {
            // Show Wifi direct Only
            Logger.d(TAG, "Wi-Fi Direct is Available");

            if (!isWifiDirectConnected()) {
                Logger.d(TAG, "Wi-Fi Direct is not connected");
                hideRefreshAnimation();

                addHomeSection();
                addNotFoundItem();
                addWifiDirectItem();
            } else {
                Logger.d(TAG, "Wi-Fi Direct is connected");

                addHomeSection();
                addRegisteredDevices();
                addWifiDirectItem();
            }
        } else {
            // Show Error
            hideRefreshAnimation();

            addHomeSection();
            addNotFoundItem();
        }
    }

    /**
     * These views are non-null whenever listContainer is, since onCreateView sets and
     * onDestroyView clears them together.
     */
    private void hideWifiOffViews() {
        wifiOffButtonLayout.setVisibility(View.GONE);
        wifiOffText.setVisibility(View.GONE);
        wifiProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Checks only the P2P interface; returns false while detached.
     */
    private boolean isWifiDirectConnected() {
        if (getActivity() == null) {
            return false;
        }

        WifiInterfaceManager ifManager = ((TvSideView) getActivity().getApplication()).getWifiInterfaceManager();

        return ifManager.isConnected(WifiInterfaceManager.IFaceType.P2P);
    }

    /**
     * Counts BSS and AP interfaces, plus Ethernet where the configuration supports it; returns
     * false while detached.
     */
    private boolean isWifiConnected() {
        boolean flag = false;
        if (getActivity() == null) {
            return flag;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        WifiInterfaceManager ifManager = tvSideView.getWifiInterfaceManager();

        if (ConfigUtil.isEthernetSupported(tvSideView)) {
            flag = ifManager.isConnected(
                    WifiInterfaceManager.IFaceType.BSS,
                    WifiInterfaceManager.IFaceType.AP,
                    WifiInterfaceManager.IFaceType.ETHER);

        } else {
            flag = ifManager.isConnected(
                    WifiInterfaceManager.IFaceType.BSS,
                    WifiInterfaceManager.IFaceType.AP);
        }

        return flag;
    }

    /**
     * Returns false while detached, which sends buildListByNetwork into its network-disabled
     * branch.
     */
    private boolean isNetworkEnabled() {
        if (getActivity() == null) {
            return false;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        WifiInterfaceManager ifManager = tvSideView.getWifiInterfaceManager();

        return ifManager.isEnabled();
    }

    private void showErrorMessage(String msgText) {
        ToastHelper.showToastText(getActivity(), msgText, Toast.LENGTH_SHORT);
    }

    //-------------------------------------------------
    // WiFi-OFF detect and WIFI ON
    //-------------------------------------------------
    WifiManager wifiManager;
    /**
     * A non-null value marks the receiver as registered; unregisterWifiReceiver nulls it, so a
     * second call does nothing.
     */
    private IntentFilter wifiStateFilter;

    /**
     * Listens only for WIFI_STATE_CHANGED_ACTION; the broadcasts go to WifiStateReceiver.
     */
    private void registerWifiReceiver() {

        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (getActivity() != null) {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
        }
    }

    /**
     * Created at field initialization with a reference to this fragment, so registration and
     * unregistration use the same instance.
     */
    private final BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);

    /**
     * Skips the call when the filter is null or the fragment is detached.
     */
    public void unregisterWifiReceiver() {
        if ((wifiStateFilter != null) && (getActivity() != null)) {
            getActivity().unregisterReceiver(wifiStateReceiver);
            wifiStateFilter = null;
        }
    }

    /**
     * Shows the turn-on button and text with the progress hidden; tapping the button swaps in the
     * progress layout.
     */
    private void showWifiOffState() {

        hideRefreshAnimation();
        wifiOffButtonLayout.setVisibility(View.VISIBLE);
        wifiOffText.setVisibility(View.VISIBLE);
        wifiProgressLayout.setVisibility(View.GONE);
    }

    /**
     * The SearchingView is started before it is added under the home section, and
     * SearchingCallback receives both this fragment and the view.
     */
    private void showSearchingState() {

        hideRefreshAnimation();

        if (getActivity() != null) {

            SearchingView searchingView = new SearchingView(getActivity());
            searchingView.initialize();
            searchingView.startSearching();
            listContainer.addView(searchingView);
            searchingView.setCallback(new SearchingCallback(this, searchingView));
        }
    }

    /**
     * Posted through runOnUiThread so the rebuild touches views on the UI thread whichever thread
     * delivers the update; nothing happens while detached.
     */
    @Override
    public void onDeviceRecordUpdated(DeviceRecord deviceRecord) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new UpdateRunnable(this));
        }
    }

    @Override
    public void onDeviceIdUpdated(String deviceRecordId) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new UpdateRunnable(this));
        }
    }

    /**
     * The ternary yields null when detached or under another application type, so the result is
     * true only when a Wi-Fi P2P device is present.
     */
    private boolean isWifiDirectAvailable() {
        return (getActivity() != null && getActivity().getApplication() instanceof TvSideView
                ? ((TvSideView) getActivity().getApplication()).getWifiP2pDevice() : null) != null;
    }

    /**
     * Stored rows are matched by identity first, then the Wi-Fi button by id. Rows from earlier
     * rebuilds no longer match, because each rebuild replaces the stored references.
     */
    @Override
    public void onClick(View v) {

        if (v == null || getActivity() == null) {
            return;
        }

        if (notFoundItem != null && v.equals(notFoundItem)) {

            openHelpPage();

        } else if (oldRecorderItem != null && v.equals(oldRecorderItem)) {
            InitializationSequence.start(getActivity(), new SequenceCallback(this));

        } else if (addIpItem != null && v.equals(addIpItem)) {

            showIpAddressDialog();

        } else {

            switch (v.getId()) {

                case R.id.turn_on_wifi_button:

                    // A true return from setWifiEnabled switches to the progress layout until the
                    // state broadcast arrives; false shows an error toast.
                    if (wifiManager.setWifiEnabled(true)) {
                        Logger.d(TAG, "starting ProgressBar");
                        wifiProgressLayout.setVisibility(View.VISIBLE);
                        wifiOffButtonLayout.setVisibility(View.GONE);
                    } else {
                        showErrorMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_TURN_ON_WIFI));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Flags the next onResume to skip its refresh; that resume clears the flag.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // If mode changed don't refresh
        mSkipNextResume = true;
    }

    /**
     * Finishes the host activity when the old-recorder sequence completes; cancel and failure
     * leave the screen as it is. A collected fragment or missing activity is ignored.
     */
    private static class SequenceCallback implements InitializationSequence.Callback {

        private final WeakReference<NotYetRegisteredDeviceListFragment> fragmentRef;

        SequenceCallback(NotYetRegisteredDeviceListFragment fragment) {
            this.fragmentRef = new WeakReference<NotYetRegisteredDeviceListFragment>(fragment);
        }

        @Override
        public void onCompleted() {
            NotYetRegisteredDeviceListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailed() {
        }
    }
}
