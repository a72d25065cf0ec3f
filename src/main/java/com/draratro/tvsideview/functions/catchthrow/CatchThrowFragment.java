/*
 * Shows a web page with back, forward and reload controls, lets the user throw content to
 * networked devices, and loads the result of a search or speech activity as a URL or a Google
 * search. The throw button is shown only when at least one UNR or SCALAR device supports sharing.
 * Each throw reports through ThrowCallback, which starts the animation, saves the device on
 * success, or shows a toast or a single caution dialog on failure. Full-screen views from the page
 * go into a separate container; a non-null customView marks that mode, and hideKeyboard, the back
 * key and the BACK action all leave it.
 */
package com.draratro.tvsideview.functions.catchthrow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.webservice.PlaneWebFragment;
import com.draratro.tvsideview.functions.webservice.WebControlBar;
import com.draratro.tvsideview.functions.webservice.WebViewHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ExternalBrowserUtil;
import com.draratro.tvsideview.util.RemoteSupport;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.WifiMessageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * CatchThrowのメイン画面です。
 *
 */
public class CatchThrowFragment extends PlaneWebFragment implements CatchThrowWebHelper.Callback {

    private static final String TAG = CatchThrowFragment.class.getSimpleName();

    /**
     * Request codes that tell search results from speech results in onActivityResult; only a
     * search result that is not a URL falls back to a Google query.
     */
    private static final int requestCodeSearch = 0;
    private static final int requestCodeSpeech = 1;

    /**
     * The query is appended to this prefix after UTF-8 URL encoding.
     */
    private static final String googleSearchUrl = "http://www.google.com/search?q=";

    /**
     * customViewContainer, customViewCallback and customView are only meaningful while customView
     * is non-null, that is, while a full-screen view is shown.
     */
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    /**
     * Inflated on first use by getLoadingView and reused afterwards.
     */
    private View loadingView;
    private CatchThrowAnimationView animationView;
    /**
     * The one caution dialog kept by ThrowCallback; it is dismissed in onDestroy if it is still
     * showing.
     */
    private AlertDialog errorDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.catchthrow_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The control bar buttons are listed in display order: back, forward, reload.
        ArrayList<WebControlBar.WebControlStyle> styles = new ArrayList<>();
        styles.add(new WebControlBar.WebControlStyle(WebControlBar.WebActionType.BACK));
        styles.add(new WebControlBar.WebControlStyle(WebControlBar.WebActionType.FORWARD));
        styles.add(new WebControlBar.WebControlStyle(WebControlBar.WebActionType.RELOAD));
        setSettingStyles(styles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupThrowButton(view);

        customViewContainer = (FrameLayout) view.findViewById(R.id.catchthrow_custom_content);

        animationView = (CatchThrowAnimationView) view.findViewById(R.id.catchthrow_animation_view);
        // webView must already be set by super.onCreateView before it is passed to the animation
        // view.
        animationView.setWebView(webView);

        return view;
    }

    private void setupThrowButton(View view) {

        View btn = view.findViewById(R.id.catchthrow_controlbar_btn_throw);

        // A null list (no UNR or SCALAR devices) and an empty list (none support sharing) both
        // hide the button; INVISIBLE keeps its layout space.
        List<DeviceRecord> devices = getThrowableDevices();
        if (devices != null && devices.size() > 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new ThrowClickListener(this, devices));
        } else {
            btn.setVisibility(View.INVISIBLE);
        }
    }

    private List<DeviceRecord> getThrowableDevices() {

        // Assumes the application context is the TvSideView application.
        TvSideView app = (TvSideView) getActivity().getApplicationContext();
        List<DeviceRecord> devices = app.getDeviceManager().getDevicesByProtocol(ClientType.ClientProtocol.UNR,
                ClientType.ClientProtocol.SCALAR);
        // Returns null, not an empty list, when no device matches the protocols, so callers must
        // check both cases.
        if (devices.size() <= 0) {
            return null;
        }

        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord dr : devices) {
            if (dr.isShareSupport()) {
                result.add(dr);
            }
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a caution dialog from outliving the fragment that showed it.
        if (errorDialog != null && errorDialog.isShowing()) {

            Logger.debug(TAG, "access error dialog remains, dismiss");

            errorDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.info(TAG, "onActivityResult : request code = " + requestCode);

        // Results that are not OK return before the request code check, so super never sees them,
        // even for unknown codes.
        if (resultCode != Activity.RESULT_OK) {
            Logger.debug(TAG, "result is not OK");
            return;
        }

        if (requestCode != requestCodeSearch && requestCode != requestCodeSpeech) {
            Logger.warn(TAG, "invalid request code");
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            Logger.warn(TAG, "result data is invalid");
            return;
        }

        String action = data.getAction();
        if (NetworkUtil.isUrl(action)) {
            webView.loadUrl(NetworkUtil.toUrl(action));
        } else if (requestCode == requestCodeSearch) {
            try {
                webView.loadUrl(googleSearchUrl + URLEncoder.encode(action, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            }
        } else {
            Logger.warn(TAG, "action is invalid");
        }
    }

    @Override
    protected WebViewHelper createWebHelper(Context context, WebControlBar controlBar, ProgressBar progressBar) {
        return new CatchThrowWebHelper(context, controlBar, progressBar, this);
    }


    /**
     * The message is null when the device is unknown, and the dialog then has only the OK button.
     * It cannot be cancelled, so OK is the only way to close it, and it is returned so the caller
     * can track it.
     */
    private AlertDialog showCautionDialog(Context context, String uuid) {

        String message = getCautionMessage(context, uuid);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        dialog.setCancelable(false);

        AlertDialog alert = dialog.create();
        alert.show();
        return alert;
    }

    private String getCautionMessage(Context context, String uuid) {

        TvSideView app = (TvSideView) context.getApplicationContext();
        DeviceRecord dr = app.getDeviceManager().getDevice(uuid);
        if (dr == null) {
            return null;
        }

        int id;
        // Dedicated SCALAR devices get the server caution text; every other client type gets the
        // access caution text.
        if (dr.getClientType() == ClientType.DEDICATED_SCALAR) {
            id = com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_SERVER_STRING;
        } else {
            id = com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
        }

        return context.getString(id);
    }

    @Override
    public void onWebAction(WebControlBar.WebActionType type, String url) {

        // In full-screen mode every action first leaves full-screen. BACK stops there so that it
        // does not also navigate the page back, while other actions go on to super.
        if (customView != null) {
            hideKeyboard();
            if (type.equals(WebControlBar.WebActionType.BACK)) {
                // ボタン押下時、フルスクリーンモードを抜ける
                return;
            }
        }

        super.onWebAction(type, url);
    }

    @Override
    public boolean goBackIfPossible() {

        // Returning true consumes the back key, so it only leaves full-screen mode.
        if (customView != null) {
            // キーボード押下時、フルスクリーンモードを抜ける
            hideKeyboard();
            return true;
        }

        return super.goBackIfPossible();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // A second custom view request while one is shown is rejected at once by reporting it as
        // hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        customViewContainer.addView(view, layoutParams);

        customView = view;
        customViewCallback = callback;

        // Hiding the web view and bringing the container to the front lets the custom view fill
        // the screen.
        webView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.bringToFront();
    }

    @Override
    public void hideKeyboard() {

        // Despite its name, this leaves full-screen mode and restores the web view; it does
        // nothing when no custom view is shown.
        if (customView != null) {

            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customView = null;
            customViewContainer.setVisibility(View.GONE);
            // The callback tells the web content that its custom view has been hidden.
            customViewCallback.onCustomViewHidden();

            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getLoadingView() {

        if (loadingView == null) {
            loadingView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.catchthrow_video_loading_progress, null);
        }
        return loadingView;
    }

    /**
     * Delegates to setUrl from the base fragment.
     */
    public void openUrl(String url) {
        setUrl(url);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

        // The remote item is added only when RemoteSupport reports it available, before the
        // options menu is inflated.
        if (RemoteSupport.isAvailable(getActivity())) {
            MenuItem iconItem = menu.add(Menu.NONE, R.id.menu_id_remote,
                    getResources()
                            .getInteger(R.integer.menu_order_remote), com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
            iconItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_remote_white);
            iconItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        inflater.inflate(R.menu.catchthrow_options, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        if (webView != null) {
            // Open-in-browser and share are disabled while NetworkUtil judges the current URL
            // invalid.
            boolean enabled = (!NetworkUtil.isInvalidUrl(webView.getUrl()));
            menu.findItem(R.id.menu_options_open_browser).setEnabled(enabled);
            menu.findItem(R.id.menu_options_share_page).setEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handled items return true; any other item is passed to super.
        switch (item.getItemId()) {
           case R.id.menu_id_remote:
             ((TvSideView)getActivity().getApplication()).getRemoteLauncher().launch(ExecuteType.icon, getActivity());
             break;
            case R.id.menu_options_open_browser:
                ExternalBrowserUtil.open(getActivity(), webView.getUrl());
                break;
            case R.id.menu_options_share_page:
                ExternalBrowserUtil.share(getActivity(), webView.getUrl(), webView.getTitle(), webView.getFavicon());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The deviceUuid field, fixed at construction, is the one saved on OK, while the deviceUuid
     * parameter of onThrowResult is the one looked up for the caution dialog.
     */
    class ThrowCallback implements Thrower.ThrowListener {

        private final String deviceUuid;

        ThrowCallback(String deviceUuid) {
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void onThrowStarted() {
            animationView.start();
        }

        @Override
        public boolean onThrowResult(Context context, StatusCode result, String deviceUuid) {

            // Without a context nothing is shown or saved and the result counts as failed.
            if (context == null) {
                return false;
            }

            // Only OK returns true; each error case shows a message and returns false.
            switch (result) {
                case OK:
                    new DeviceStore(context).saveSelectedDevice(this.deviceUuid);
                    return true;
                case WiFiError:
                    Logger.warn(TAG, "wifi is not enabled");
                    ToastHelper.show(context, WifiMessageUtil.getWifiErrorMessage(context), Toast.LENGTH_LONG);
                    break;
                // Only one caution dialog is kept. While errorDialog is showing, further
                // Forbidden results show nothing new.
                case Forbidden:
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        errorDialog = showCautionDialog(context, deviceUuid);
                    }
                    break;
                default:

                    Logger.warn(TAG, "throw failed: error = " + result);
                    ToastHelper.show(context,com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_THROW_STRING, Toast.LENGTH_LONG);
                    break;
            }
            return false;
        }
    }
}
