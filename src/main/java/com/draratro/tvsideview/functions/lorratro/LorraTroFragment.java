/*
 * Hosts a web companion application for a connected TV device inside a WebView. It switches
 * between the web content, a no-application panel and a not-connected panel according to the state
 * of the web app controller taken from the application object. On start it registers connection
 * and load listeners on that controller. It then loads the current web app if the last EPG device
 * is the connected one; otherwise it starts a connection, directly for a single registered device
 * or through a selection UI for several. A device that is not yet online is waited for through
 * discovery callbacks and a delayed handler message. Loaded URLs get a host-params query parameter
 * appended, and the JavaScript interface is exposed only while the loaded URL's host matches the
 * web app's host.
 */
package com.draratro.tvsideview.functions.lorratro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ImplLorraTro;
import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class LorraTroFragment extends FunctionFragment implements DeviceDetectionAssistant.DeviceListener {

    static final String TAG = LorraTroFragment.class.getSimpleName();

    /**
     * Query parameter name that addHostParams appends, with MAKER_JS_URL as its value.
     */
    private static final String HOST_PARAMS_KEY = "host-params";
    private static final String MAKER_JS_URL = "http://cdn.example/companion/hybridcast/maker.js";

    /**
     * Delay before MSG_CONNECT_DEVICE is posted as a fallback while connectToDevice waits for an
     * offline device to appear.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Pause between maker.js checks; with MAX_RETRY_COUNT this allows up to 15 retries roughly one
     * second apart.
     */
    private static final int RETRY_DELAY_MS = 1000;

    private static final int MAX_RETRY_COUNT = 15;
    /**
     * What codes for messages posted to handler.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_UPDATE_DEVICE_ICON = 2;
    private static final int MSG_CONNECT_DEVICE = 3;
    private static final int MSG_RETRY_MAKER_JS = 4;
    private static final int MSG_COMPANION_INIT = 5;
    private static final int MSG_LOAD_WEB_APP = 7;

    /**
     * Script run in the page that passes to the interface's checkMakerJSLoaded method whether the
     * page defines onCompanionDeviceInitFinishedWrapper as a function.
     */
    private static final String CHECK_MAKER_JS_SCRIPT =
            "javascript:tvsIF.checkMakerJSLoaded(typeof onCompanionDeviceInitFinishedWrapper === 'function');";
    /**
     * Target of clearWebView; a WebView already showing this URL is left alone.
     */
    private static final String ABOUT_BLANK_URL = "about:blank";
    /**
     * Name under which jsInterface is exposed to page scripts; addJsInterface and
     * removeJsInterface must use the same name.
     */
    private static final String JS_INTERFACE_NAME = "tvsIF";

    private LorraTroJSInterface jsInterface;

    private LinearLayout noAppLayout;
    private LinearLayout dataButton;
    private TextView noAppMessage;
    private RelativeLayout noConnectionView;

    private TextView nextAppText;
    private RelativeLayout nextAppInfoView;

    private MenuItem deviceSelectorMenuItem;
    private ImageView deviceSelectButton;

    app.lorratro.WebAppController lorraTro;
    private com.draratro.tvsideview.common.lorratro.LorraTroManager.ConnectionListener connectionListener;
    private com.draratro.tvsideview.common.lorratro.LorraTroManager.LoadListener loadListener;
    private WebViewProgressHelper.Listener progressListener;

    ProgressDialog progressDialog;

    WebView webView;
    private ProgressBar progressBar;

    /**
     * Reset to false in onStop together with the controller release.
     */
    boolean isConnecting = false;
    /**
     * Counts failed maker.js checks in onCompanionDeviceInitResult against MAX_RETRY_COUNT.
     */
    int retryCount = 0;

    /**
     * Device that connectToDevice is waiting for; onRegisteredDeviceFound ignores discoveries of
     * any other id.
     */
    String waitingDeviceId;

    /**
     * Host of the current web app, set by loadWebApp. While it is empty, isSameHost returns false,
     * so loadUrl removes the JS interface.
     */
    String host = "";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Mirrors whether jsInterface is currently registered on webView, so that add and remove are
     * not repeated. It is reset in onFinalDestroyView because the WebView reference is dropped
     * there.
     */
    private boolean isJsInterfaceAdded = false;

    final Handler handler = new LorraTroHandler(this);

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        Logger.debug(TAG, "onInitialCreateView");
        super.onInitialCreateView(view, savedInstanceState);

        // The controller comes from the application object, so its connection state outlives this
        // fragment's views.
        lorraTro = ((TvSideView) getActivity().getApplicationContext()).getWebAppController();
        nextAppInfoView = (RelativeLayout) view.findViewById(R.id.next_app_info);
        nextAppInfoView.setOnClickListener(new NextAppInfoClickListener(this));
        nextAppText = (TextView) nextAppInfoView.findViewById(R.id.next_app_text);
        webView = (WebView) view.findViewById(R.id.web_fragment_webview);
        jsInterface = new LorraTroJSInterface(lorraTro, this);
        progressBar = (ProgressBar) view.findViewById(R.id.web_fragment_progressbar);

        noAppLayout = (LinearLayout) view.findViewById(R.id.no_app_layout);
        dataButton = (LinearLayout) view.findViewById(R.id.data_button);
        dataButton.setOnClickListener(new DataButtonClickListener(this));
        noAppMessage = (TextView) view.findViewById(R.id.no_app_message);
        // The empty-state text depends on the broadcast type reported by the controller.
        if (ImplLorraTro.BroadcastType.ISDBG.equals(lorraTro.getBroadcastType())) {
            noAppMessage.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_NO_HYBRIDCAST_BR);
        } else {
            noAppMessage.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_NO_HYBRIDCAST);
        }

        noConnectionView = (RelativeLayout) view.findViewById(R.id.no_connection_view);
        noConnectionView.setOnClickListener(new NoConnectionClickListener(this));

        // The progress helper reports page loading to progressBar and to the listener created in
        // createProgressHelper.
        createProgressHelper(getActivity(), progressBar).attach(webView);

        initConnectionListener();
        initLoadListener();

        // One dialog instance is reused; connectToDevice shows it while waiting, and onStop
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING));
    }

    @Override
    protected void onFinalDestroyView(View view) {
        super.onFinalDestroyView(view);
        Logger.debug(TAG, "onFinalDestroyView");
        jsInterface = null;
        progressDialog = null;
        connectionListener = null;
        loadListener = null;
        progressListener = null;
        // clearWebView must run before webView is nulled, since it does nothing once the reference
        // is null.
        clearWebView();
        webView = null;
        isJsInterfaceAdded = false;
    }

    private void initConnectionListener() {
        connectionListener = new LorraTroConnectionListener(this);
    }

    private void initLoadListener() {
        loadListener = new LorraTroLoadListener(this);
    }

    /**
     * Chooses one of three panels: web content when connected with a current web app, the no-app
     * panel when connected without one, and the not-connected panel otherwise. The two non-content
     * cases also blank the WebView.
     */
    void updateViewMode() {
        if (webView == null)
            return;

        if (lorraTro.isConnected()) {
            if (lorraTro.getCurrentWebAppInfo() != null) {
                noConnectionView.setVisibility(View.GONE);
                noAppLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                Logger.debug(TAG, "set to Hybridcast content view mode");
            } else {
                webView.setVisibility(View.GONE);
                clearWebView();
                noConnectionView.setVisibility(View.GONE);
                noAppLayout.setVisibility(View.VISIBLE);
                Logger.debug(TAG, "set to no Hybridcast content view mode");
            }
        } else {
            webView.setVisibility(View.GONE);
            clearWebView();
            noAppLayout.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
            Logger.debug(TAG, "set to not connected view mode");
        }
    }

    /**
     * With no current web app info it only posts MSG_SHOW_LOADING. Otherwise it stores the app's
     * host before loadUrl, so that isSameHost in loadUrl compares against the new app.
     */
    void loadWebApp() {
        Logger.debug(TAG, "loadWebApp");
        if (webView == null)
            return;

        BLWebAppInfo info;

        info = lorraTro.getCurrentWebAppInfo();
        if (info == null) {
            Logger.debug(TAG, "Current WebAppInfo is null");
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_LOADING));
            return;
        } else {
            host = info.getHost();
            addJsInterface();
            handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_APP));
            loadUrl(info.getUrl());
        }
    }

    /**
     * If the device is already known to the connection manager, it starts the initialize sequence
     * at once. Otherwise it records waitingDeviceId, listens for discovery, shows the progress
     * dialog and schedules MSG_CONNECT_DEVICE after CONNECT_TIMEOUT_MS. Both discovery and the
     * timeout post the same message. It returns true in both branches.
     */
    private boolean connectToDevice(String deviceId) {
        Logger.debug(TAG, "connectToLorraTroDevice");

        DeviceConnectionManager connectionManager = ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager();
        if (connectionManager.isRegisteredUuid(deviceId)) {
            // Target device is online
            Logger.debug(TAG, "target device is online, try to connect it.");
            startInitializeSequence(deviceId);
        } else {
            // Target device is not online
            Logger.debug(TAG, "target device is not online, wait to find them");
            waitingDeviceId = deviceId;
            connectionManager.setDeviceListener(this);
            progressDialog.show();
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_DEVICE, deviceId),
                    CONNECT_TIMEOUT_MS);
        }

        return true;
    }

    void unregisterDeviceListener() {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached; then there is no connection manager
        // to clear.
        if (activity != null) {
            ((TvSideView) activity.getApplication())
                    .getDeviceConnectionManager()
                    .setDeviceListener((DeviceDetectionAssistant.DeviceListener) null);
        }
    }

    void startInitializeSequence(String deviceId) {
        Logger.debug(TAG, "startInitializeSequence: " + deviceId);
        // An empty id only logs a warning; no sequence is started.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG, "last device is not exist");
        } else {
            ConnectionSequence.start(getActivity(), deviceId, new InitializeSequenceListener(this, deviceId));
        }
    }

    /**
     * True only when the stored last EPG device id is non-empty, registered, has a record that
     * DeviceRecordChecker accepts, and equals the controller's connected device UUID. onStart
     * loads the web app directly only in that case.
     */
    private boolean isLastEpgDeviceAvailable() {

        String lastEpgDeviceId = getLastEpgDeviceId();

        boolean flag = false;

        if (TextUtils.isEmpty(lastEpgDeviceId) || !hasDeviceRecord(lastEpgDeviceId)) {
            Logger.debug(TAG, "no available last epg device");
        } else {
            DeviceRecord lastEpgDevice = ((TvSideView) getActivity().getApplicationContext()).getDeviceRecordManager().getRecord(lastEpgDeviceId);
            Logger.debug(TAG, "last epg device: " + lastEpgDevice.getClientSideAliasName());
            if (com.draratro.tvsideview.util.DeviceRecordChecker.isAvailable(lastEpgDevice)) {
                flag = lastEpgDeviceId.equals(lorraTro.getConnectedDeviceUuid());
            }
        }
        return flag;
    }

    private String getLastEpgDeviceId() {
        Activity activity = getActivity();
        // Returns null without an activity, which isLastEpgDeviceAvailable treats as no device.
        if (activity == null) {
            return null;
        } else {
            DeviceStore deviceStore = new DeviceStore(activity.getApplicationContext());

            return deviceStore.getDeviceUuid(1);
        }
    }

    private boolean hasDeviceRecord(String deviceId) {
        return ((TvSideView) getActivity().getApplicationContext()).getDeviceRecordManager().isRegistered(deviceId);
    }

    /**
     * Shows the next web app's name, falling back to a generic label chosen by broadcast type when
     * the name is empty. With no next web app, the bar is hidden and its text cleared.
     */
    void updateNextWebAppInfoView() {
        Logger.debug(TAG, "updateNextWebAppInfoView");
        if (lorraTro.getNextWebAppInfo() != null) {
            String appName = lorraTro.getNextWebAppInfo().getAppName();
            if (TextUtils.isEmpty(appName)) {
                if (ImplLorraTro.BroadcastType.ISDBG.equals(lorraTro.getBroadcastType())) {
                    appName = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_NEW_HYBRIDCAST_BR);
                } else {
                    appName = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_NEW_HYBRIDCAST);
                }
            }
            nextAppText.setText(appName);
            nextAppInfoView.setVisibility(View.VISIBLE);
        } else {
            nextAppText.setText("");
            nextAppInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts MSG_SHOW_LOADING, resolves relative URLs against the current page, toggles the JS
     * interface by host, and then loads the URL with host params added. If resolution yields an
     * empty string, nothing is loaded, although the loading message has already been posted.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "url is empty");
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_LOADING));
        url = resolveUrl(url);
        if (!TextUtils.isEmpty(url)) {
            if (isSameHost(url, host)) {
                addJsInterface();
            } else {
                removeJsInterface();
            }
            webView.loadUrl(addHostParams(url));
        }
    }

    /**
     * Puts the parameter before any fragment, using '?' or '&' depending on whether a query
     * exists. For example, "page?x=1#top" becomes "page?x=1&host-params=" plus MAKER_JS_URL plus
     * "#top". If the URL cannot be parsed, it is returned unchanged, because the exception is
     * thrown before any edit.
     */
    private String addHostParams(String url) {
        try {
            URI url_uri = new URI(url);

            String fragment = "";
            int hashIndex = url.indexOf('#');
            if (hashIndex >= 0) {
                fragment = url.substring(hashIndex);
                url = url.substring(0, hashIndex);
            }

            if (url_uri.getQuery() == null) {
                url += "?";
            } else {
                url += "&";
            }
            url = url + HOST_PARAMS_KEY + "=" + MAKER_JS_URL + fragment;
        } catch (URISyntaxException e) {
            Logger.error(TAG, "URI syntax exception");
        }
        Logger.debug(TAG, "url with host params: " + url);
        return url;
    }

    /**
     * Relative URLs are resolved against the current page first, so links from the web app open
     * correctly in the external browser.
     */
    public void openExternalUrl(String url) {
        url = resolveUrl(url);
        com.draratro.tvsideview.util.BrowserUtil.openUrl(getActivity(), url);
    }

    // Resolves a url that is not absolute http(s) against the current page url
    private String resolveUrl(String url) {
        if (!url.startsWith(HTTP_PREFIX) &&
                !url.startsWith(HTTPS_PREFIX)) {
            // If the WebView has no current URL, the relative URL is returned unchanged. If the
            // current URL cannot be parsed, an empty string is returned, which loadUrl then skips.
            String current_url = webView.getUrl();
            if (TextUtils.isEmpty(current_url)) {
                Logger.debug(TAG, "current url is empty");
            } else {
                URI uri;
                String newUrl = "";
                try {
                    uri = new URI(current_url);
                    newUrl = uri.resolve(url).toString();
                    Logger.debug(TAG, "current url: " + current_url + ", relative url: " + url + ", converted url: " + newUrl);
                } catch (URISyntaxException e) {
                    Logger.error(TAG, "URI syntax exception");
                }
                url = newUrl;
            }
        }
        return url;
    }

    /**
     * A true result posts MSG_COMPANION_INIT. A false result schedules MSG_RETRY_MAKER_JS after
     * RETRY_DELAY_MS while retryCount is below 15. For example, the sixteenth false result, with
     * retryCount already at 15, only logs and stops retrying.
     */
    public void onCompanionDeviceInitResult(boolean status) {
        if (status) {
            Logger.debug(TAG, "call onCompanionDeviceInitFinished of web application");
            handler.sendMessage(handler.obtainMessage(MSG_COMPANION_INIT));
        } else {
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                Logger.debug(TAG, "maker.js is not loaded, retry. count = " + retryCount);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY_MAKER_JS), RETRY_DELAY_MS);
            } else {
                Logger.warn(TAG, "maker.js is not loaded, abort.");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");

        // The selector appears only with two or more devices that support the function; with one
        // device, startConnection connects without asking.
        if (hasMultipleDevices()) {
            deviceSelectorMenuItem = menu.add(
                    0,
                    R.id.menu_id_device_selector,
                    getResources().getInteger(R.integer.menu_order_remote) + 1,
                    com.draratro.beamly.R.string.IDMR_TEXT_SELECT_DEVICE);

            deviceSelectorMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            deviceSelectorMenuItem.setActionView(R.layout.action_bar_device_selector);
            deviceSelectorMenuItem.getActionView().setOnClickListener(new DeviceSelectorClickListener(this));

            deviceSelectButton = (ImageView) deviceSelectorMenuItem.getActionView()
                    .findViewById(R.id.action_bar_device_select_button);
            // A default thumbnail is set first, then replaced by the connected device's icon
            // through updateDeviceThumbnail.
            deviceSelectButton.setImageResource(com.draratro.beamly.R.drawable.thumb_default_list_tvs_device_2_line);
            updateDeviceThumbnail();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.debug(TAG, "onDestroyOptionsMenu");
        if (deviceSelectorMenuItem != null) {
            // Detaches the action view and its click listener from the menu item being destroyed.
            deviceSelectorMenuItem.setActionView(null);
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu so that onCreateOptionsMenu runs and can add the device
        // selector.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached on each start because onStop clears them and releases the
        // controller.
        lorraTro.setConnectionListener(connectionListener);
        lorraTro.setLoadListener(loadListener);
        // The panels are set from the current connection state before a connection or load is
        // attempted.
        updateViewMode();
        if (!isLastEpgDeviceAvailable()) {
            // Last epg device is not available.
            startConnection();
        } else {
            loadWebApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            resumeWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        pauseWebView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown stops waiting for devices, dismisses the progress dialog, blanks the page,
        // detaches and releases the controller, and clears isConnecting. Because of the release,
        // onStart must reconnect or reload.
        unregisterDeviceListener();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        clearWebView();
        lorraTro.clearListeners();
        lorraTro.release();
        isConnecting = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getFunctionServiceId() {
        return "service:sony.com:tvsideview:lorratro";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lorratro_fragment;
    }

    @Override
    protected int getFunctionType() {
        return 1;
    }

    /**
     * Handle back key operations.
     */
    @Override
    public boolean onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        return super.onBackPressed();
    }

    void resumeWebView() {
        Logger.debug(TAG, "resumeWebView");

        if (webView != null) {
            // From API 11 on, WebView.onResume is called directly. Below that, it is looked up by
            // reflection, and any lookup or invocation failure is only logged.
            if (DeviceEnvironment.isApi11OrHigher()) {
                resumeWebViewApi11();
            } else {
                try {
                    Method method = WebView.class.getMethod("onResume");
                    method.invoke(webView);
                } catch (NoSuchMethodException e) {
                    Logger.error(TAG, "WebView.onResume() error");
                    Logger.logException(e);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "WebView.onResume() error");
                    Logger.logException(e);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, "WebView.onResume() error");
                    Logger.logException(e);
                } catch (InvocationTargetException e) {
                    Logger.error(TAG, "WebView.onResume() error");
                    Logger.logException(e);
                }
            }
        }
    }

    private void pauseWebView() {
        Logger.debug(TAG, "pauseWebView");
        if (webView != null) {
            // Same split as resumeWebView, for WebView.onPause.
            if (DeviceEnvironment.isApi11OrHigher()) {
                pauseWebViewApi11();
            } else {
                try {
                    Method method = WebView.class.getMethod("onPause");
                    method.invoke(webView);
                } catch (NoSuchMethodException e) {
                    Logger.error(TAG, "WebView.onPause() error");
                    Logger.logException(e);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "WebView.onPause() error");
                    Logger.logException(e);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, "WebView.onPause() error");
                    Logger.logException(e);
                } catch (InvocationTargetException e) {
                    Logger.error(TAG, "WebView.onPause() error");
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Reached only after resumeWebView has checked for API 11 or higher.
     */
    @TargetApi(11)
    private void resumeWebViewApi11() {
        webView.onResume();
    }

    /**
     * Reached only after pauseWebView has checked for API 11 or higher.
     */
    @TargetApi(11)
    private void pauseWebViewApi11() {
        webView.onPause();
    }

    /**
     * Also stores the new progress listener in progressListener as a side effect, so an override
     * must set that field itself if it is needed.
     */
    protected WebViewProgressHelper createProgressHelper(Context context, ProgressBar progressBar) {
        progressListener = new WebViewProgressListener(this);

        return new WebViewProgressHelper(context, progressBar, progressListener);
    }

    /**
     * Compares the web app host with the URL's parsed host as an exact, case-sensitive string
     * match. Empty inputs, unparsable URLs and URLs without a host all give false.
     */
    private boolean isSameHost(String url, String host) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return false;
        }

        URI url_uri = null;

        try {
            url_uri = new URI(url);
        } catch (URISyntaxException e) {
            Logger.error(TAG, "wrong url format");
            return false;
        }

        String current_host = url_uri.getHost();

        Logger.debug(TAG, "host: " + host + ", current host: " + current_host);

        return host.equals(current_host);
    }

    /**
     * Idempotent: the flag keeps the interface from being registered twice under
     * JS_INTERFACE_NAME.
     */
    void addJsInterface() {
        if (webView == null)
            return;
        if (!isJsInterfaceAdded) {
            Logger.debug(TAG, "Add JS Interface");
            isJsInterfaceAdded = true;
            webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        }
    }

    /**
     * Idempotent counterpart of addJsInterface; it acts only when the flag says the interface is
     * present.
     */
    void removeJsInterface() {
        if (webView == null)
            return;
        if (isJsInterfaceAdded) {
            Logger.debug(TAG, "Remove JS Interface");
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            isJsInterfaceAdded = false;
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private List<DeviceRecord> getLorraTroDevices() {
        // Lists the device records in the BROADCAST_LINK category; both the menu and
        // startConnection depend on the size of this list.
        return DeviceRecordUtil.getDeviceRecords(getActivity().getApplicationContext(), DeviceRecordUtil.FuntionCategory.BROADCAST_LINK);
    }

    private boolean hasMultipleDevices() {
        List<DeviceRecord> devices = getLorraTroDevices();
        boolean hasDevices = devices != null && devices.size() > 1;
        return hasDevices;
    }

    /**
     * Passes the currently connected device as the preselected entry, or null when no device UUID
     * is connected.
     */
    void showDeviceSelectionUI() {
        Logger.debug(TAG, "showDeviceSelectionUI");

        List<DeviceRecord> devices = getLorraTroDevices();

        DeviceRecord currentDevice = null;
        String currentDeviceId = lorraTro.getConnectedDeviceUuid();
        if (!TextUtils.isEmpty(currentDeviceId)) {
            currentDevice = ((TvSideView) getActivity().getApplicationContext()).getDeviceRecordManager().getRecord(currentDeviceId);
        }

        SelectDeviceSequence.start(getActivity(), devices, new DeviceSelectListener(this), currentDevice);
    }

    /**
     * Does nothing without a connected device record or an activity. The loaded drawable is
     * delivered to the UI through MSG_UPDATE_DEVICE_ICON, and the loader also receives a
     * DeviceIconLoadListener.
     */
    void updateDeviceThumbnail() {
        Logger.debug(TAG, "updateDeviceThumbnailImage");
        DeviceRecord deviceRecord = getCurrentDeviceRecord();
        Activity activity = getActivity();
        if (deviceRecord != null && activity != null) {
            Logger.debug(TAG, "updateDeviceThumbnailImage deviceName: " + deviceRecord.getClientSideAliasName());
            Drawable icon = com.draratro.tvsideview.functions.settings.device.legacy.DeviceIconLoader.getDeviceIcon(
                    activity.getApplicationContext(), deviceRecord, new DeviceIconLoadListener(this));
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_DEVICE_ICON, icon));
        }
    }

    private void clearWebView() {
        // Skips when the WebView is gone, has never loaded a page, or is already blank, to avoid
        // redundant loads.
        if (webView != null && webView.getUrl() != null && !webView.getUrl().equals(ABOUT_BLANK_URL)) {
            Logger.debug(TAG, "clearWebView");
            webView.loadUrl(ABOUT_BLANK_URL);
        }
    }

    /**
     * Returns null when no device is connected or the fragment has no activity.
     */
    private DeviceRecord getCurrentDeviceRecord() {
        String deviceId = lorraTro.getConnectedDeviceUuid();
        Activity activity = getActivity();
        DeviceRecord deviceRecord = !TextUtils.isEmpty(deviceId) && activity != null ?
                ((TvSideView) activity.getApplicationContext()).getDeviceRecordManager().getRecord(deviceId) : null;
        return deviceRecord;
    }

    private void setDeviceSelectIcon(Drawable icon) {
        Logger.debug(TAG, "setDeviceSelectIcon");
        // The button exists only when the selector menu was created, so with a single device this
        // is a no-op.
        if (deviceSelectButton != null) {
            deviceSelectButton.setImageDrawable(icon);
        }
    }

    void startConnection() {
        // Connect to the only registered LorraTro device, or let the user pick one.
        List<DeviceRecord> devices = getLorraTroDevices();
        // With no supporting device records, it only logs; the view stays in whatever mode
        // updateViewMode set.
        if (devices == null || devices.size() < 1) {
            Logger.warn(TAG, "no device records which supports LorraTro function.");
            return;
        } else if (devices.size() == 1) {
            Logger.debug(TAG, "one LorraTro supported device is registered. Try to connect.");
            String deviceId = devices.get(0).getUuid();
            // A single device with an empty UUID is skipped silently.
            if (!TextUtils.isEmpty(deviceId)) {
                connectToDevice(deviceId);
            }
        } else {
            Logger.debug(TAG, "Two or more LorraTro supported device is registered. Show selection UI.");
            showDeviceSelectionUI();
        }
    }

    @Override
    public void onRegisteredDeviceFound(String deviceId) {
        Logger.debug(TAG, "onKnownDeviceOnline: " + deviceId);
        // Only the awaited device triggers a connection; it posts the same message that the
        // CONNECT_TIMEOUT_MS fallback sends.
        if (!TextUtils.isEmpty(waitingDeviceId) && waitingDeviceId.equals(deviceId)) {
            handler.sendMessage(handler.obtainMessage(MSG_CONNECT_DEVICE, waitingDeviceId));
        }
    }

    @Override
    public void onRegisteredDeviceLost(String deviceId) {
        // do nothing
    }
}
