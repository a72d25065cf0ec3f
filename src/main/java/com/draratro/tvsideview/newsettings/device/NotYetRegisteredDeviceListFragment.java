/*
 * Builds the device registration screen as one vertical list of views, chosen by the current Wi-Fi
 * state. The list can hold home devices found by discovery, rows to register by IP address or by
 * Wi-Fi Direct, help rows and a remote-device section. onCreate creates the device searcher and
 * subscribes this fragment to the connection controller, onCreateView binds views and registers a
 * Wi-Fi state receiver, and onResume starts a search. refreshDeviceList rebuilds the whole
 * container each time, but it does nothing until onCreateOptionsMenu sets menuCreated, so the list
 * first appears only once the menu exists. Choosing a found device or entering an IP address leads
 * to a registration activity whose success result finishes the host activity.
 */
package com.draratro.tvsideview.newsettings.device;

import android.app.AlertDialog;
import android.app.Application;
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
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.ConnectionResult;
import com.draratro.tvsideview.common.connection.DeviceSearchListener;
import com.draratro.tvsideview.common.connection.DeviceSearcher;
import com.draratro.tvsideview.common.connection.WolException;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.playback.PlaybackController;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.network.IpFormatException;
import com.draratro.tvsideview.common.network.NetworkStatus;
import com.draratro.tvsideview.common.network.NetworkType;
import com.draratro.tvsideview.functions.help.HelpUrlProvider;
import com.draratro.tvsideview.newsettings.common.CategoryHeaderView;
import com.draratro.tvsideview.newsettings.common.DeviceItemView;
import com.draratro.tvsideview.newsettings.common.DeviceRowView;
import com.draratro.tvsideview.newsettings.common.DividerView;
import com.draratro.tvsideview.newsettings.common.SectionDescriptionView;
import com.draratro.tvsideview.newsettings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.newsettings.device.legacy.WifiDeviceRegistrationActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ActivityHelper;
import com.draratro.tvsideview.util.BrowserHelper;
import com.draratro.tvsideview.util.IpAddressValidator;
import com.draratro.tvsideview.util.ToastHelper;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements DeviceSearchListener so the connection controller can call onDeviceFound and
 * onDeviceError on it. The helper listeners and runnables used here each receive this fragment as
 * a constructor argument.
 */
public class NotYetRegisteredDeviceListFragment extends SherlockFragment implements DeviceSearchListener {
    /**
     * Delay in milliseconds before IpDialogShowRunnable runs, counted from the call to
     * dialog.show() in showIpAddressDialog.
     */
    private static final int IP_DIALOG_DELAY_MS = 50;

    /**
     * Set to true only by searchDevices and never set back in this class. While it is false, an
     * empty discovery result adds neither the help row nor the IP row.
     */
    boolean searchStarted = false;

    final static String TAG = NotYetRegisteredDeviceListFragment.class.getSimpleName();

    /**
     * hasMaxDevices compares the XSRS record count against this value with >=, so 6 records give
     * true and 5 give false.
     */
    private static final int MAX_DEVICE_COUNT = 6;

    final static Long SEARCH_TIMEOUT_MS = Long.valueOf(10000);

    /**
     * Root layout that refreshDeviceList clears and refills. Every header, row and divider is
     * added here, so the order of its children is the order on screen.
     */
    LinearLayout listContainer;

    /**
     * Assigned in onCreate only when a connection controller exists, and cleared in onDestroy.
     */
    WifiManager wifiManager;

    /**
     * hideOptionalViews hides this button, its text and its progress bar on every refresh. Only
     * showWifiDisabledView makes the button and text visible again.
     */
    LinearLayout turnOnWifiButton;

    LinearLayout turnOnWifiProgress;

    private TextView turnOnWifiText;

    /**
     * A non-null filter marks the receiver as registered. unregisterWifiReceiver tests it so that
     * the receiver is unregistered at most once.
     */
    private IntentFilter wifiStateFilter;

    /**
     * True between onCreateOptionsMenu and onDestroyOptionsMenu. refreshDeviceList returns at once
     * while it is false.
     */
    private boolean menuCreated = false;

    /**
     * Carries the rotating action view while a search runs. It is null until the menu is created,
     * and until then startRefreshAnimation and stopRefreshAnimation change nothing.
     */
    private MenuItem refreshMenuItem;

    private DeviceItemView unregisteredHelpRow;

    private DeviceItemView ipAddressRow;

    private DeviceSearcher deviceSearcher;

    /**
     * Replaced by a new dialog on each showConnectingDialog call, so dismissConnectingDialog can
     * only close the latest one.
     */
    private ProgressDialog connectingDialog;

    /**
     * A single runnable instance. Each searchDevices call wraps it in a new Thread, so repeated
     * refreshes can run it on several threads at once.
     */
    final private Runnable searchRunnable = new SearchRunnable(this);

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    final private BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the container before inflating. The layout is inflated with attachToRoot false
        // and then returned, so the framework attaches it.
        if (container != null) {
            container.removeAllViews();
        }

        View rootView = inflater.inflate(R.layout.new_settings_device_notyetregistereddevices_fragment, container, false);
        listContainer = (LinearLayout) rootView.findViewById(R.id.root_layout);

        bindViews(rootView);

        setActionBarTitle(R.string.IDMR_TEXT_REGIST_DEVICE);
        // Requesting the options menu leads to onCreateOptionsMenu, which sets menuCreated and
        // performs the first real list build.
        setHasOptionsMenu(true);
        registerWifiReceiver();
        return rootView;
    }

    /**
     * メンバ変数を初期化します。
     */
    private void bindViews(final View rootView) {

        // View.findViewById checks the view's own id first. So when the outer lookup already found
        // a view with that id, the inner lookup returns the same view; otherwise it finds a
        // descendant with the matching id.
        turnOnWifiText = (TextView) rootView.findViewById(R.id.turn_on_wifi_text);
        View turnOnWifiButtonRoot = (View) rootView.findViewById(R.id.turn_on_wifi_button);
        View turnOnWifiProgressRoot = (View) rootView.findViewById(R.id.turn_on_wifi_progressbar);
        turnOnWifiButton = (LinearLayout) turnOnWifiButtonRoot.findViewById(R.id.turn_on_wifi_button);
        turnOnWifiProgress = (LinearLayout) turnOnWifiProgressRoot.findViewById(R.id.turn_on_wifi_progressbar);

        turnOnWifiButton.setOnClickListener(new TurnOnWifiClickListener(this));
    }

    /**
     * home device section add
     */
    private void addHomeDeviceSection() {
        if (getActivity() == null) {
            return;
        }
        // The header appears only when remote devices are supported, while the description below
        // is added in every case.
        if (DeviceListHelper.isRemoteDeviceSupported(getActivity())) {
            CategoryHeaderView headerRow = new CategoryHeaderView(getActivity());
            headerRow.setTitle(R.string.IDMR_TEXT_HOME_DEVICE);
            listContainer.addView(headerRow);
        }

        SectionDescriptionView descriptionView = new SectionDescriptionView(getActivity());
        descriptionView.setText(R.string.IDMR_TEXT_HOME_DEVICE_DESCRIPTION);
        listContainer.addView(descriptionView);
    }

    /**
     * 検出したデバイスの一覧を追加します。
     */
    private void addRegisteredDevices() {
        if (getActivity() == null) {
            return;
        }

        Application app = getActivity().getApplication();

        if (!(app instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) app;
        if (tvSideView == null) {
            return;
        }

        // An empty or null list means nothing was discovered. Whether anything is shown for that
        // case depends on searchStarted.
        List<DeviceRecord> deviceRecordList = DeviceListHelper.getDiscoveredDevices(tvSideView);
        if (deviceRecordList == null || deviceRecordList.isEmpty()) {
            // searchDevices sets searchStarted before calling refreshDeviceList. Once a search
            // has run, an empty result adds the help row and the IP row.
            if (searchStarted) {
                addUnregisteredHelpRow();
                addRegisterIpRow();
            }
            return;
        }

        // A divider is created after each row but added only when the next row starts, so none
        // follows the last row. For example, three devices give row, divider, row, divider, row.
        DividerView listDividerView = null;

        for (DeviceRecord deviceRecord : deviceRecordList) {

            if (listDividerView != null) {
                listContainer.addView(listDividerView);
            }
            listDividerView = new DividerView(getActivity());

            DeviceRowView deviceRowView = new DeviceRowView(getActivity());

            String deviceName = deviceRecord.getDeviceName();
            deviceRowView.setTitle(deviceName);

            deviceRowView.setSubtitle(deviceRecord.getSubText());

            // The loader returns a drawable to show now and is also given a DeviceSetupListener
            // bound to this row.
            Drawable deviceIcon = DeviceIconLoader
                    .loadIcon(getActivity(),
                            deviceRecord,
                            new DeviceSetupListener(this, deviceRowView));
            deviceRowView.setIcon(deviceIcon);
            // Storing the record as the row's tag lets a click handler that is given the view
            // reach the record.
            deviceRowView.setTag(deviceRecord);
            deviceRowView.setBackgroundResource(R.drawable.list_selector);
            deviceRowView.setOnClickListener(new RegisteredDeviceClickListener(this));
            listContainer.addView(deviceRowView);
        }
    }

    private void addRegisterIpRow() {
        // Called only after a search has started and discovery returned no devices. The row object
        // is rebuilt on every refresh.
        ipAddressRow = new DeviceItemView(getActivity());
        ipAddressRow.setTitle(R.string.IDMR_TEXT_REGIST_IPADDRESS);
        ipAddressRow.setIcon(R.drawable.ic_list_left_add);
        ipAddressRow.setBackgroundResource(R.drawable.list_selector);
        ipAddressRow.setOnClickListener(new RegisterIpClickListener(this));
        listContainer.addView(ipAddressRow);

        ipAddressRow.setVisibility(View.VISIBLE);
    }

    /**
     * TVのIPアドレスを入力するダイアログを表示する
     */
    final void showIpAddressDialog() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_REGIST_IPADDRESS);

        // The input method manager is captured here for both the OK listener and the delayed
        // runnable, which each receive the same EditText.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ipinput_dialog_layout, null);

        final EditText ipEditText = (EditText) view.findViewById(R.id.ip_input);
        TextView ipHelpLink = (TextView) view.findViewById(R.id.help_link);

        String moreInfoString = getActivity().getString(R.string.IDMR_TEXT_MORE_INFO);
        ipHelpLink.setText(moreInfoString);

        // Pattern.quote makes the localized text match literally, so characters such as dots or
        // parentheses in it are not read as regex syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(moreInfoString));
        String url = HelpUrlProvider.getIpAddressHelpUrl();

        // In this Linkify overload the url is passed as the scheme argument, the match filter is
        // null, and HelpLinkClickListener serves as the transform filter. Together they form the
        // link target for the matched text.
        Linkify.addLinks(ipHelpLink, pattern, url, null, new HelpLinkClickListener(this, url));

        List<ResolveInfo> infoList =
                getActivity().getPackageManager()
                        .queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                                0);

        // If no activity on the device can handle ACTION_VIEW for the help url, the link is
        // hidden, because tapping it would have nothing to open.
        if (infoList == null || infoList.size() == 0) {
            ipHelpLink.setVisibility(View.GONE);
        }
        builder.setMessage(R.string.IDMR_TEXT_MSG_REGIST_IPADDRESS);

        builder.setView(view).setInverseBackgroundForced(true);

        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new IpDialogOkListener(this, ipEditText, imm));
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The Handler binds to the thread that calls this method, and the runnable receives the
        // handler too.
        final Handler handler = new Handler();
        final Runnable r = new IpDialogShowRunnable(this, ipEditText, imm, handler);
        handler.postDelayed(r, IP_DIALOG_DELAY_MS);
    }

    /**
     * デバイス検索を中断します。
     */
    final void cancelSearch() {
        // Guards only on the activity; deviceSearcher is the instance created in onCreate.
        if (getActivity() != null) {
            deviceSearcher.cancel();
        }
    }

    /**
     * 指定されたTVのIPアドレスに対応するデバイスの検索を行います。
     *
     * @param serialOrIp 入力文字列
     */
    private void searchIpAddress(String serialOrIp) {

        // The progress dialog opens before validation. On IpFormatException, showInvalidIpError
        // closes it again and shows a toast instead of searching.
        showConnectingDialog();

        String ip;
        try {
            // The string returned by the validator, not the raw input, is what gets searched.
            ip = IpAddressValidator.validate(serialOrIp);
        } catch (IpFormatException e) {
            showInvalidIpError();
            return;
        }

        // The outcome arrives through IpAddressSearchCallback, which receives this fragment.
        deviceSearcher.search(ip, new IpAddressSearchCallback(this));
    }

    final void showInvalidIpError() {
        if (getActivity() == null) {
            return;
        }
        dismissConnectingDialog();
        ToastHelper.show(getActivity(),
                R.string.IDMR_TEXT_ERRMSG_INVALID_IPADDRESS,
                Toast.LENGTH_SHORT);
    }

    /**
     * すでにTVが登録済みであることを通知します。
     *
     * @param currentDevice 登録済みのデバイス
     */
    private void showAlreadyRegisteredError(DeviceRecord currentDevice) {
        if (getActivity() == null) {
            return;
        }

        dismissConnectingDialog();
        ToastHelper.show(getActivity(),
                R.string.IDMR_TEXT_ERRMSG_ALREADY_REGIST,
                Toast.LENGTH_SHORT);
    }

    /**
     * IPアドレスが見つからなかったことを通知します。
     */
    final void showIpNotFoundError() {
        if (getActivity() == null) {
            return;
        }

        dismissConnectingDialog();
        ToastHelper.show(getActivity(),
                R.string.IDMR_TEXT_ERRMSG_NOT_FOUND_IPADDRESS,
                Toast.LENGTH_SHORT);
    }

    /**
     * 登録処理に失敗したことを通知します。
     */
    final void showRegisterError() {
        if (getActivity() == null) {
            return;
        }

        dismissConnectingDialog();
        ToastHelper.show(getActivity(),
                R.string.IDMR_TEXT_ERRMSG_REGIST,
                Toast.LENGTH_SHORT);
    }

    /**
     * WifiDeviceRegistration画面を開きます。<br>
     * onActivityResult()で登録成功を受け取った場合、Activityを終了します。
     *
     * @param deviceRecord プロファイル情報を保持するデバイスレコード
     */
    private void startWifiDeviceRegistration(DeviceRecord deviceRecord) {
        dismissConnectingDialog();

        // The flag is set before the activity starts. onActivityResult clears it for any result
        // other than success.
        deviceRecord.setRegistrationInProgress(true);

        // The record is handed over through CurrentDeviceHolder rather than the intent.
        // onActivityResult later reads the same holder.
        CurrentDeviceHolder.setDeviceRecord(deviceRecord);
        Intent intent = new Intent(getActivity(), WifiDeviceRegistrationActivity.class);
        // Request code 8192 must match the value onActivityResult checks.
        this.startActivityForResult(intent, 8192);

        ActivityHelper.setSubActivityActive(getActivity(), true);
    }

    private void showConnectingDialog() {
        connectingDialog = new ProgressDialog(getActivity());
        connectingDialog.setMessage(getString(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING));
        // Touching outside the dialog or pressing back cancels it, which runs
        // ConnectingCancelListener.
        connectingDialog.setCanceledOnTouchOutside(true);
        connectingDialog.setOnCancelListener(new ConnectingCancelListener(this));
        connectingDialog.show();
    }

    /**
     * Busyダイアログを閉じます。
     */
    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * 登録可能なデバイス数に達しているかをチェックします。
     *
     * @return 登録可能なデバイス数に達している場合、<br>
     * true、未達の場合はfalse
     */
    final boolean hasMaxDevices() {
        // Casts the application context to the application class; only records in the XSRS
        // category are counted.
        TvSideView activity = (TvSideView) getActivity().getApplicationContext();
        List<DeviceRecord> list = activity.getDeviceRecordManager().getDeviceRecords(DeviceCategory.XSRS);
        // An empty or null list counts as zero devices, so the limit is not reached.
        if (list == null || list.isEmpty()) {
            return false;
        }
        Logger.debug(TAG, "devices count = " + list.size());
        return list.size() >= MAX_DEVICE_COUNT;
    }

    private void addUnregisteredHelpRow() {
        // The field is overwritten on each refresh; the previous view has already been removed by
        // removeAllViews.
        unregisteredHelpRow = new DeviceItemView(getActivity());
        unregisteredHelpRow.setTitle(R.string.IDMR_TEXT_CAUTION_NOT_FOUND_UNREGISTERED_DEVICE_STRING);

        unregisteredHelpRow.setIcon(R.drawable.ic_list_left_help);

        unregisteredHelpRow.setBackgroundResource(R.drawable.list_selector);
        unregisteredHelpRow.setOnClickListener(new UnregisteredHelpClickListener(this));
        listContainer.addView(unregisteredHelpRow);

        unregisteredHelpRow.setVisibility(View.VISIBLE);
    }

    /**
     * Wi-Fi Direct から接続するためのデバイス登録リスト行を追加します。<br>
     * Activity が null の場合は追加されません。
     */
    private void addWifiDirectRow() {
        if (getActivity() == null) {
            return;
        }

        Application app = getActivity().getApplication();

        if (!(app instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) app;
        if (tvSideView == null) {
            return;
        }
        // The icon is loaded as a Drawable here, while the other add rows pass a resource id.
        Drawable iconRes = getResources().getDrawable(R.drawable.ic_list_left_add);

        DeviceItemView deviceRowView = new DeviceItemView(getActivity());
        deviceRowView.setTitle(getString(R.string.IDMR_TEXT_REGIST_WIFI_DIRECT));
        deviceRowView.setIcon(iconRes);
        deviceRowView.setBackgroundResource(R.drawable.list_selector);
        deviceRowView.setOnClickListener(
                new WifiDirectClickListener(this));
        listContainer.addView(deviceRowView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sub-activity flag is cleared for every result, before the result is examined.
        ActivityHelper.setSubActivityActive(getActivity(), false);
        // Request code 8192 comes from startWifiDeviceRegistration; result code 20480 is treated
        // as success. After finish() the method still continues down to super.
        if ((requestCode == 8192) && (resultCode == 20480)) {
            // Wi-Fi Device Registration succeeded. Finish the activity.
            getActivity().finish();
        }

        // This condition is the exact negation of the one above, so for every result other than a
        // successful registration the held record's in-progress flag is reset.
        if ((requestCode != 8192) || (resultCode != 20480)) {
            if (CurrentDeviceHolder.getDeviceRecord().isRegistrationInProgress()) {
                CurrentDeviceHolder.getDeviceRecord().setRegistrationInProgress(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addAddRemoteRow() {
        DeviceItemView deviceRowView = new DeviceItemView(getActivity());
        deviceRowView.setTitle(R.string.IDMR_TEXT_ADD_REMOTE_DEVICE);
        deviceRowView.setIcon(R.drawable.ic_list_left_add);

        deviceRowView.setBackgroundResource(R.drawable.list_selector);
        deviceRowView.setOnClickListener(new AddRemoteClickListener(this));
        listContainer.addView(deviceRowView);
    }

    private void addRemoteDevices() {
        if (getActivity() == null) {
            return;
        }

        Application app = getActivity().getApplication();

        if (!(app instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) app;
        if (tvSideView == null) {
            return;
        }

        List<DeviceRecord> deviceRecordList = DeviceListHelper.getRemoteDevices(tvSideView);

        if (deviceRecordList == null || deviceRecordList.isEmpty()) {
            return;
        }

        // Unlike addRegisteredDevices, a divider is added after every remote row, including the
        // last.
        for (DeviceRecord listItem : deviceRecordList) {
            DeviceRowView deviceRowView = new DeviceRowView(getActivity());

            deviceRowView.setTitle(listItem.getDeviceName());
            deviceRowView.setSubtitle(listItem.getRemoteSubText());
            // The icon is loaded into the row's icon view through the helper, not returned as a
            // drawable.
            DeviceListHelper.loadRemoteIcon(tvSideView, deviceRowView.getIconView(), listItem);
            deviceRowView.setTag(listItem);
            deviceRowView.setBackgroundResource(R.drawable.list_selector);
            deviceRowView.setOnClickListener(new RemoteDeviceClickListener(this));
            listContainer.addView(deviceRowView);

            listContainer.addView(new DividerView(getActivity()));
        }

    }

    private void addRemoteSection() {
        // Without remote support the whole section is skipped. Otherwise the order is header,
        // description, remote device rows, and finally the add row.
        if (!(DeviceListHelper.isRemoteDeviceSupported(getActivity()))) {
            return;
        }

        CategoryHeaderView headerRow = new CategoryHeaderView(getActivity());
        headerRow.setTitle(R.string.IDMR_TEXT_REMOTE_DEVICE);
        listContainer.addView(headerRow);

        SectionDescriptionView descriptionView = new SectionDescriptionView(getActivity());
        descriptionView.setText(R.string.IDMR_TEXT_REMOTE_DEVICE_DESCRIPTION);
        listContainer.addView(descriptionView);
        addRemoteDevices();
        addAddRemoteRow();
    }

    private void setActionBarTitle(final int title) {
        final FragmentActivity activity = getActivity();
        // The title is set only when the host is a Sherlock fragment activity; any other host
        // keeps its title.
        if (activity instanceof SherlockFragmentActivity) {
            final SherlockFragmentActivity sherlockFragmentActivity = (SherlockFragmentActivity) getActivity();
            sherlockFragmentActivity.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from adding duplicate items.
        menu.clear();

        Logger.info(TAG, "onCreateOptionsMenu");
        // Orders small and small + 1 put refresh before help.
        int small = getResources().getInteger(R.integer.menu_order_small);

        refreshMenuItem = menu.add(Menu.NONE, R.id.menu_id_refresh, small, R.string.IDMR_TEXT_UPDATE);
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshMenuItem.setIcon(R.drawable.ic_actionbar_refresh_black);
        // onResume may already have started a search while refreshMenuItem was still null, when
        // the animation call did nothing, so the animation starts here.
        startRefreshAnimation();

        MenuItem helpItem = menu.add(Menu.NONE, R.id.menu_id_help, small + 1, R.string.IDMR_TEXT_SETTINGS_ITEM_HELP);
        helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.menu_id_help).setIcon(R.drawable.ic_actionbar_help);

        // menuCreated must be set before refreshDeviceList; otherwise the refresh would return
        // without building the list.
        menuCreated = true;
        refreshDeviceList();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.info(TAG, "onDestroyOptionsMenu");
        // Later refreshes are skipped until the menu is created again.
        menuCreated = false;
        super.onDestroyOptionsMenu();

        // The animated action view is cleared and removed so that a new one is created on the next
        // start.
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    final void searchDevices() {
        Logger.info(TAG, "call searchDeviceAdditionally");
        // The order is animate, restart discovery, start the background search, mark the search as
        // started, and rebuild the list.
        startRefreshAnimation();
        restartDiscovery();
        (new Thread(searchRunnable)).start();
        // Setting this before refreshDeviceList lets an empty result add the help row and the IP
        // row on this very rebuild.
        searchStarted = true;
        refreshDeviceList();
        Application app = getActivity().getApplication();
        if (!(app instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) app;
        // The listener is added only when the search setting is enabled, and a new
        // SearchResultListener is added on every call.
        if (tvSideView != null && tvSideView.getSettings().isSearchEnabled()) {
            ConnectionController con = tvSideView.getConnectionController();
            if (con != null) {
                con.addListener(new SearchResultListener(this));
            }
        }
    }

    final void reportDiscoveryResult() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        TvSideView tvSideView = (TvSideView) activity.getApplication();
        if (tvSideView == null) {
            return;
        }

        NetworkStatus status = tvSideView.getNetworkStatus();
        if (status == null) {
            return;
        }

        PlaybackController playbackController = tvSideView.getPlaybackController();
        if (playbackController == null) {
            return;
        }

        List<DeviceRecord> discoveredDevices = DeviceListHelper.getDiscoveredDevices(tvSideView);
        ConnectionResult result;
        // Any discovered device gives SUCCESS whatever the network state. Otherwise Wi-Fi off
        // gives WIFI_ERROR, no connection gives NETWORK_ERROR, and the rest gives SSDP_ERROR. For
        // example, Wi-Fi on and connected with an empty list gives SSDP_ERROR.
        if (discoveredDevices != null && !discoveredDevices.isEmpty()) {
            result = ConnectionResult.SUCCESS;
        } else if (!status.isWifiEnabled()) {
            result = ConnectionResult.WIFI_ERROR;
        } else if (!status.isConnected(new NetworkType[0])) {
            result = ConnectionResult.NETWORK_ERROR;
        } else {
            result = ConnectionResult.SSDP_ERROR;
        }

        Logger.debug(TAG, "device discovery result: " + result.name());

        playbackController.setDiscoveryResult(result);
        // The list is passed as it is, so it may be null or empty.
        playbackController.setDiscoveredDevices(discoveredDevices);
    }

    /**
     * アクションバーのリフレッシュボタンをアニメーションさせます。
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            // The action view is created once and reused, while the rotation animation restarts on
            // every call.
            if (refreshMenuItem.getActionView() == null) {
                refreshMenuItem.setActionView(R.layout.action_bar_refresh);
            }
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            refreshMenuItem.getActionView().startAnimation(rotation);
        }
    }

    /**
     * アクションバーのリフレッシュボタンのアニメーションを停止します。
     */
    final void stopRefreshAnimation() {
        if (refreshMenuItem == null) {
            Logger.info(TAG, "hideProgress mItemRefresh is null");
        } else {
            if (refreshMenuItem.getActionView() != null) {
                Logger.info(TAG, "hideProgress mItemRefresh.getActionView() is not null");
                refreshMenuItem.getActionView().clearAnimation();
                // Removing the action view means the next startRefreshAnimation inflates a fresh
                // one.
                refreshMenuItem.setActionView(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                searchDevices();
                break;

            case R.id.menu_id_help:
                showHelp();
                break;

            default:
                break;
        }
        // Returns true for every item, including unknown ids, so the event counts as handled.
        return true;
    }

    private void restartDiscovery() {
        Application app = getActivity().getApplication();
        if (!(app instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) app;
        if (tvSideView == null) {
            return;
        }

        ConnectionController connection = tvSideView.getConnectionController();
        if (connection != null) {
            try {
                // If the restart throws WolException, the controller is marked restart-pending and
                // the exception goes no further.
                connection.restartSearch();
            } catch (final WolException e) {
                connection.setRestartPending(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The searcher exists before any view does; searchIpAddress and cancelSearch use it.
        deviceSearcher = new DeviceSearcher(getActivity());
        Application app = getActivity().getApplication();

        if (app instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) app;

            if (tvSideView != null) {
                ConnectionController con = tvSideView.getConnectionController();

                if (con != null) {
                    // The fragment receives onDeviceFound and onDeviceError from the connection
                    // controller. The Wi-Fi manager is set up only when a controller exists.
                    con.addListener(this);
                    wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                }
            }
        }
    }

    final void showHelp() {
        if (getActivity() == null) {
            return;
        }
        BrowserHelper.openUrl(getActivity(), HelpUrlProvider.getRegisterDeviceHelpUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new search, including a return from the registration activity.
        searchDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the controller is released; the searcher and Wi-Fi
        // manager are cleared only when a controller exists.
        unregisterWifiReceiver();
        Application app = getActivity().getApplication();

        if (app instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) app;

            if (tvSideView != null) {
                ConnectionController con = tvSideView.getConnectionController();

                if (con != null) {
                    con.release();
                    wifiManager = null;
                    deviceSearcher = null;
                }
            }
        }
    }

    /**
     * Synchronized on the fragment, so two rebuilds never interleave their changes to the
     * container.
     */
    final synchronized void refreshDeviceList() {
        if (!menuCreated) {
            return;
        }

        if (listContainer == null) {
            return;
        }

        // Every refresh rebuilds from scratch; no row survives from the previous build.
        if (listContainer.getChildCount() > 0) {
            listContainer.removeAllViews();
        }

        // The Wi-Fi prompt is hidden first, and only the Wi-Fi-off branch without remote support
        // shows it again.
        hideOptionalViews();

        // Wi-Fi off: the home section comes first, then either the turn-on prompt or a loading
        // view followed by the remote section.
        if (!isWifiEnabled()) {
            Logger.info(TAG, "Network is not enabled");
            addHomeDeviceSection();
            if (!(DeviceListHelper.isRemoteDeviceSupported(getActivity()))) {
                showWifiDisabledView();
            } else {
                showNetworkDisabledView();
                addRemoteSection();
            }

        } else if (isBssOrApConnected()) {
            Logger.info(TAG, "No Network other than WifiDirect is not connected");
            addHomeDeviceSection();
            addRegisteredDevices();
            addRemoteSection();

        } else if (isWifiDirectAvailable()) {
            Logger.info(TAG, "Wi-Fi Direct is Available");

            if (!isWifiDirectConnected()) {
                Logger.info(TAG, "Wi-Fi Direct is not connected");
                stopRefreshAnimation();
                addHomeDeviceSection();
                addUnregisteredHelpRow();
                addWifiDirectRow();
                addRemoteSection();
            } else {
                Logger.info(TAG, "Wi-Fi Direct is connected");
                addHomeDeviceSection();
                addRegisteredDevices();
                addWifiDirectRow();
                addRemoteSection();
            }

        } else {
            // No usable network: the animation stops and only the help row stands in for devices.
            stopRefreshAnimation();
            addHomeDeviceSection();
            addUnregisteredHelpRow();
            addRemoteSection();
        }
    }

    /**
     * Hides the turn-on-Wi-Fi button, text and progress bar.
     */
    private void hideOptionalViews() {
        turnOnWifiButton.setVisibility(View.GONE);
        turnOnWifiText.setVisibility(View.GONE);
        turnOnWifiProgress.setVisibility(View.GONE);
    }

    private boolean isWifiDirectConnected() {
        // Returns false without an activity. Otherwise it casts the application to the app's
        // application class and asks its network status.
        return getActivity() == null ? false
                : ((TvSideView) getActivity().getApplication()).getNetworkStatus().isConnected(NetworkType.P2P);
    }

    private boolean isBssOrApConnected() {
        return getActivity() == null ? false
                : ((TvSideView) getActivity().getApplication()).getNetworkStatus().isConnected(NetworkType.BSS,
                NetworkType.AP);
    }

    private boolean isWifiEnabled() {
        return getActivity() == null ? false
                : ((TvSideView) getActivity().getApplication()).getNetworkStatus().isWifiEnabled();
    }

    private void showErrorMessage(String msg) {
        ToastHelper.show(getActivity(), msg, Toast.LENGTH_SHORT);
    }

    /**
     * Wi-Fi部分のレシーバを登録します。
     */
    private void registerWifiReceiver() {
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (getActivity() != null) {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
        }
    }

    /**
     * Wi-Fi部分のレシーバの登録を解除します。
     */
    public void unregisterWifiReceiver() {
        // The filter is cleared only after unregistering, so a second call does nothing. Without
        // an activity the filter stays set, and a later call can still unregister.
        if (wifiStateFilter != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(wifiStateReceiver);
                wifiStateFilter = null;
            }
        }
    }

    private void showWifiDisabledView() {
        stopRefreshAnimation();
        turnOnWifiButton.setVisibility(View.VISIBLE);
        turnOnWifiText.setVisibility(View.VISIBLE);
        turnOnWifiProgress.setVisibility(View.GONE);
    }

    private void showNetworkDisabledView() {
        stopRefreshAnimation();
        if (getActivity() != null) {
            // The loading view is added in its progress state, and its listener is attached after
            // it joins the list.
            LoadingView loadingView = new LoadingView(getActivity());
            loadingView.initialize();
            loadingView.showProgress();
            listContainer.addView(loadingView);
            loadingView.setListener(new DeviceSetupCallback(this, loadingView));
        }
    }

    @Override
    public void onDeviceFound(DeviceRecord deviceRecord) {
        if (getActivity() != null) {
            // Only the fragment is passed to DeviceFoundRunnable, not the record, and the work
            // runs on the UI thread.
            getActivity().runOnUiThread(new DeviceFoundRunnable(this));
        }
    }

    @Override
    public void onDeviceError(String error) {
        if (getActivity() != null) {
            // The error string is not passed on; DeviceErrorRunnable receives only the fragment
            // and runs on the UI thread.
            getActivity().runOnUiThread(new DeviceErrorRunnable(this));
        }
    }

    private boolean isWifiDirectAvailable() {
        if (getActivity() == null) {
            return false;
        }
        Application app = getActivity().getApplication();

        if (!(app instanceof TvSideView)) {
            return false;
        }

        TvSideView tvSideView = (TvSideView) app;
        if (tvSideView == null) {
            return false;
        }

        // Available means the application reports a non-null Wi-Fi Direct network, whether or not
        // it is connected.
        return tvSideView.getWifiDirectNetwork() != null;
    }
}
