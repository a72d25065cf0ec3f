/*
 * Builds a RecyclerView tile around a WebView that is inflated once in the constructor,
 * configured, loaded with url, and later moved into whichever view holder binds it.
 * TileWebViewClient drives the page lifecycle. It shows the progress bar, records an error status
 * from load errors, and hands finished pages to refresh and error runnables on the UI thread. It
 * also sends every navigation away from the current page to an external ACTION_VIEW intent. When
 * tabUrl equals one specific service URL, a HatenaVideoInviewPlaybackController is created. After
 * each page finish it measures the video ad's position through injected JavaScript, and on each
 * scroll it plays or pauses the ad depending on whether the video's centre lies inside the visible
 * list area.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.webservice.WebViewStatus;
import com.draratro.tvsideview.phone.R;

import app.internal.tvsideview.common.util.NetworkStateChecker;
import app.internal.tvsideview.common.util.DebugLog;
import app.internal.tvsideview.common.actionlog.ActionLogger;
import app.internal.tvsideview.functions.watchnow.ui.toppicks.firstlayer.BaseTile;
import app.internal.tvsideview.functions.watchnow.ui.toppicks.firstlayer.RefreshViewRunnable;
import app.internal.tvsideview.functions.watchnow.ui.toppicks.firstlayer.ShowErrorRunnable;
import app.internal.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TileLongClickListener;
import app.internal.tvsideview.functions.watchnow.ui.toppicks.firstlayer.VideoPositionRunnable;

import java.io.File;

public class TileWebView extends BaseTile {
    public static final String TAG = TileWebView.class.getSimpleName();

    /**
     * The page reports the ad's position through the androidObject JavaScript bridge. Scroll and
     * visibility changes then call the ad iframe's onpageshow or onpagehide handler through
     * playVideoAd and pauseVideoAd.
     */
    public static class HatenaVideoInviewPlaybackController extends RecyclerView.OnScrollListener {

        public static final String TAG = HatenaVideoInviewPlaybackController.class.getSimpleName();

        public static final String SHOW_AD_SCRIPT = "document.querySelector('#tvsv-video-ad div').getElementsByTagName('iframe')[0].contentWindow.onpageshow({persisted : true});";
        public static final String HIDE_AD_SCRIPT = "document.querySelector('#tvsv-video-ad div').getElementsByTagName('iframe')[0].contentWindow.onpagehide();";
        /**
         * Walks the offsetParent chain summing offsetTop to get the ad's top in page coordinates,
         * then passes it with the element height to hatenaVideoPos.
         */
        public static final String MEASURE_POSITION_SCRIPT = "var elem = document.querySelector('#tvsv-video-ad div'); var videoHeight = elem.offsetHeight; var offsetTop = 0; do { if ( !isNaN( elem.offsetTop ) ) { offsetTop += elem.offsetTop; } } while( elem = elem.offsetParent ); androidObject.hatenaVideoPos(offsetTop, videoHeight);";

        public enum VIDEO_VISIBILITY_STATE {
            VISIBLE,
            NOT_VISIBLE,
            UNKNOWN
        }

        private enum VIDEO_PLAYBACK_STATE {
            PLAYED,
            PAUSED,
            UNKNOWN
        }

        public WebView webView;

        public RecyclerView recyclerView;

        /**
         * Null until the first play, pause or measure; null differs from both PLAYED and PAUSED,
         * so the first play or pause always runs its script.
         */
        public VIDEO_PLAYBACK_STATE playbackState;

        public View adView;

        /**
         * Position in page units as reported by the page; computeVisibility scales these values by
         * display density.
         */
        public int videoTop = 0, videoHeight = 0;

        /**
         * Holds the last dy seen by onScrolled, not a running total; it is reused as the direction
         * hint when visibility is re-checked outside a scroll.
         */
        public int scrollOffset;

        /**
         * While false, computeVisibility reports NOT_VISIBLE and playVideoAd does nothing.
         */
        public boolean visible;

        public HatenaVideoInviewPlaybackController(WebView webView) {
            this.webView = webView;
            // Registers this object under the name that MEASURE_POSITION_SCRIPT calls back into.
            this.webView.addJavascriptInterface(this, "androidObject");
            this.scrollOffset = 0;
            this.visible = true;
        }

        public void attachRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.recyclerView.addOnScrollListener(this);
        }

        /**
         * Hiding pauses unconditionally, while showing re-runs the position check with the last dy
         * rather than playing directly.
         */
        public void setVisible(boolean visible) {
            this.visible = visible;
            if (visible) {
                updateVisibility(scrollOffset);
            } else {
                pauseVideoAd();
            }
        }

        private void playVideoAd() {
            if (playbackState != VIDEO_PLAYBACK_STATE.PLAYED && visible) {
                DebugLog.info(TAG, "playVideoAd()");
                playbackState = VIDEO_PLAYBACK_STATE.PLAYED;
                evaluateScript(SHOW_AD_SCRIPT);
            }
        }

        private void pauseVideoAd() {
            if (playbackState != VIDEO_PLAYBACK_STATE.PAUSED) {
                DebugLog.info(TAG, "pauseVideoAd()");
                playbackState = VIDEO_PLAYBACK_STATE.PAUSED;
                evaluateScript(HIDE_AD_SCRIPT);
            }
        }

        /**
         * Called after each page finish; resetting to UNKNOWN makes the next updateVisibility send
         * its play or pause script even if the state already matched.
         */
        private void measureVideoPosition() {
            evaluateScript(MEASURE_POSITION_SCRIPT);
            playbackState = VIDEO_PLAYBACK_STATE.UNKNOWN;
        }

        /**
         * Called on every bind with the holder's container, whose getTop anchors the position
         * check. The state is reset only while visible, so a hidden tile keeps PAUSED.
         */
        private void attachView(View view) {
            adView = view;
            if (visible) {
                playbackState = VIDEO_PLAYBACK_STATE.UNKNOWN;
            }
            updateVisibility(scrollOffset);
        }

        /**
         * evaluateJavascript exists from KitKat on; older versions run the script as a javascript:
         * URL.
         */
        private void evaluateScript(String script) {
            if (webView == null || TextUtils.isEmpty(script)) {
                DebugLog.info(TAG, "empty webview or jscript");
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl("javascript:" + script);
            }
        }

        /**
         * Returns UNKNOWN when a view is missing or the page does not yet fill the WebView at
         * device scale. The WebView's pixel height divided by its content height must be within
         * 0.1 of density. For example, with density 2.0 a height of 2000 over content height 1000
         * passes, while content height 800 (ratio 2.5) does not.
         */
        private VIDEO_VISIBILITY_STATE computeVisibility(int dy) {
            if (!visible) {
                return VIDEO_VISIBILITY_STATE.NOT_VISIBLE;
            }

            if (webView == null || adView == null || recyclerView == null) {
                return VIDEO_VISIBILITY_STATE.UNKNOWN;
            }

            // Requires the list's context to be a LauncherActivity.
            LauncherActivity activity = (LauncherActivity)recyclerView.getContext();
            if (activity == null) {
                return VIDEO_VISIBILITY_STATE.UNKNOWN;
            }

            float displayDpi = activity.getResources().getDisplayMetrics().density;
            if (webView.getContentHeight() == 0 || Math.abs((float)webView.getHeight() / (float)webView.getContentHeight() - displayDpi) > 0.1) {
                return VIDEO_VISIBILITY_STATE.UNKNOWN;
            }

            // The toolbar height is subtracted from the usable height only when the last scroll
            // delta was zero or negative.
            int toolbarHeight = 0;
            ViewGroup toolBar = activity.getToolbarLayout();
            if (toolBar != null) {
                if (dy <= 0) {
                    toolbarHeight += toolBar.getHeight();
                }
            }

            int adViewTop = adView.getTop();
            int layerHeight = recyclerView.getHeight() - toolbarHeight;
            // Centre of the video in list coordinates. For example, adView top -200, density 2,
            // videoTop 300 and videoHeight 200 give -200 + 2 * (300 + 100) = 600. That is visible
            // in a 1500-pixel list less a 150-pixel toolbar (limit 1350); a centre at or past
            // either edge counts as not visible.
            int centerY = adViewTop + (int)(displayDpi * (videoTop + videoHeight / 2));
            if (centerY >= layerHeight || centerY <= 0) {
                return VIDEO_VISIBILITY_STATE.NOT_VISIBLE;
            }

            return VIDEO_VISIBILITY_STATE.VISIBLE;
        }

        private void updateVisibility(int dy) {
            if (webView == null || adView == null) {
                return;
            }

            // UNKNOWN leaves playback as it is.
            switch (computeVisibility(dy)) {
                case VISIBLE :
                    playVideoAd();
                    break;

                case NOT_VISIBLE :
                    pauseVideoAd();
                    break;

                default :
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            scrollOffset = dy;
            // Also replaces recyclerView with the list that actually scrolled.
            recyclerView = rv;
            updateVisibility(dy);
        }

        /**
         * Called by MEASURE_POSITION_SCRIPT. Bridge methods run off the UI thread, so the
         * follow-up is posted to recyclerView; empty values are ignored.
         */
        @JavascriptInterface
        public void hatenaVideoPos(String top, String height) {
            DebugLog.info(TAG, "video top = " + top + "; height = " + height + ";");

            if (!TextUtils.isEmpty(top) && !TextUtils.isEmpty(height)) {
                videoTop = Integer.parseInt(top);
                videoHeight = Integer.parseInt(height);
                recyclerView.post(new VideoPositionRunnable(this));
            }
        }
    }

    public String url;
    public TileViews tileViews;
    public HatenaVideoInviewPlaybackController videoController;
    /**
     * Tile position, used to look up the tab id when a click is logged.
     */
    public int index;
    /**
     * When false, applyLayout forces the WebView height to tile_webview_height.
     */
    public boolean useFixedHeight;
    public String tabUrl;
    /**
     * Stays 0 until handleOrientationChange first records the configuration orientation.
     */
    public int orientation;

    /**
     * The content is inflated here rather than in a holder, so the tile keeps its WebView and
     * loaded page, and bindViewHolder only moves it between holders. The context must be an
     * Activity for TileWebViewClient's cast.
     */
    public TileWebView(Context context, String url, int layoutId, int index, boolean useFixedHeight, String tabUrl) {
        super(layoutId);
        this.url = url;
        this.index = index;
        this.useFixedHeight = useFixedHeight;
        this.tabUrl = tabUrl;

        View contentView = View.inflate(context, R.layout.web_view_tile_content, null);
        tileViews = new TileViews((RelativeLayout) contentView);

        setupWebView(tileViews.webView, tileViews.progressBar, tileViews.errorText);
        loadUrlIfNeeded(tileViews.webView);
        // Runs with orientation still 0, so at this point it only records the current orientation
        // and never reloads.
        handleOrientationChange(tileViews.webView);
    }

    private void setupWebView(WebView webView, ProgressBar progressBar, TextView errorText) {
        configureSettings(webView.getSettings(), webView.getContext());
        applyLayout(webView);
        setupLongClick(webView);
        setClient(webView, progressBar, errorText);

        // Created after configureSettings has enabled JavaScript, which the controller's scripts
        // and bridge depend on.
        if (isHatenaUrl()) {
            videoController = new HatenaVideoInviewPlaybackController(webView);
        }
    }

    private void loadUrlIfNeeded(WebView webView) {
        // A freshly inflated WebView has no URL, so this loads; a WebView already showing the same
        // URL is not reloaded.
        if (null == webView.getUrl() || !webView.getUrl().equals(url)) {
            webView.loadUrl(url);
        }
    }

    private void handleOrientationChange(WebView webView) {
        Context context = webView.getContext();
        if (0 == orientation) {
            orientation = context.getResources().getConfiguration().orientation;
        }

        if (orientation != context.getResources().getConfiguration().orientation) {
            webView.reload();
            orientation = context.getResources().getConfiguration().orientation;
        }
    }

    private void setupLongClick(WebView webView) {
        webView.setLongClickable(false);
        webView.setOnLongClickListener(new TileLongClickListener(this));
        webView.setHapticFeedbackEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(WebSettings settings, Context context) {
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        // setDisplayZoomControls is reached by reflection and only when a connection is reported;
        // a missing method or failed call is logged and ignored.
        if (NetworkStateChecker.isConnected()) {
            try {
                WebSettings.class.getMethod("setDisplayZoomControls", new Class[]{boolean.class})
                        .invoke(settings, false);
            } catch (Exception e) {
                DebugLog.error(TAG, "setDisplayZoomControls(false) error");
                DebugLog.printStackTrace(e);
            }
        }

        settings.setAppCacheEnabled(true);
        // The application cache lives in an appcache folder under the app's cache directory.
        settings.setAppCachePath(new File(context.getCacheDir(), "appcache").toString());
        settings.setDomStorageEnabled(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(false);

        settings.setUseWideViewPort(true);
    }

    private void applyLayout(WebView webView) {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (false == useFixedHeight) {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.height = (int) webView.getContext().getResources().getDimension(R.dimen.tile_webview_height);
            webView.setLayoutParams(params);
        }
    }

    private void setClient(WebView webView, ProgressBar progressBar, TextView errorText) {
        webView.setWebViewClient(new TileWebViewClient(progressBar, errorText));
    }

    /**
     * Exact match on tabUrl; this decides whether a video controller is created.
     */
    public boolean isHatenaUrl() {
        return (null != tabUrl && tabUrl.equals("service://web?type=hatena"));
    }

    public static TileViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.web_view_tile, parent, false);
        return new TileViewHolder(itemView);
    }

    /**
     * The tile owns one layout, so binding moves it into this holder's container. The container is
     * cleared and the layout is detached from any earlier parent, because a view that has a parent
     * cannot be added again; then it is added. Nothing moves if it is already the first child. The
     * controller then re-anchors to the container and re-checks visibility.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int pos, boolean isLandscape) {
        TileViewHolder viewHolder = (TileViewHolder) holder;
        View webView = viewHolder.container.getChildAt(0);

        if (webView != tileViews.layout && null != tileViews.layout) {
            viewHolder.container.removeAllViews();
            if (null != tileViews.layout.getParent()) {
                ((ViewGroup) tileViews.layout.getParent()).removeAllViews();
            }
            viewHolder.container.addView(tileViews.layout);
        }
        if (null != videoController) {
            videoController.attachView(viewHolder.container);
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_WEBVIEW;
    }

    public HatenaVideoInviewPlaybackController getVideoPlayback() {
        return videoController;
    }

    public void reload() {
        if (tileViews != null && tileViews.webView != null) {
            tileViews.webView.reload();
        }
    }

    /**
     * Gives the item a white background and looks up the container that receives the tile's layout
     * in bindViewHolder.
     */
    static class TileViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public TileViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(Color.WHITE);
            container = (LinearLayout) itemView.findViewById(R.id.web_view_container_layout);
        }
    }

    private class TileViews {
        public RelativeLayout layout;
        public WebView webView;
        public ProgressBar progressBar;
        public TextView errorText;

        public TileViews(RelativeLayout relativeLayout) {
            layout = relativeLayout;
            webView = (WebView) relativeLayout.findViewById(R.id.web_view_container);
            progressBar = (ProgressBar) relativeLayout.findViewById(R.id.web_view_progress_bar);
            errorText = (TextView) relativeLayout.findViewById(R.id.web_view_error_text);
        }
    }

    public class TileWebViewClient extends WebViewClient {

        public ProgressBar progressBar;
        public TextView errorText;
        /**
         * Repeated starts within one load, such as redirects, reset status and show the progress
         * bar only once; the flag is cleared in onPageFinished.
         */
        public boolean loading = false;
        /**
         * Starts as SUCCESS for each load and is overwritten by onReceivedError; onPageFinished
         * reads it to decide on the error view.
         */
        public WebViewStatus status;
        public Activity activity;

        public TileWebViewClient(ProgressBar progressBar, TextView errorText) {
            this.progressBar = progressBar;
            this.errorText = errorText;
            // Requires the progress bar's context to be an Activity.
            activity = (Activity) progressBar.getContext();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            DebugLog.info(TAG, "TileWebViewClient#onPageStarted " + url);
            super.onPageStarted(webView, url, favicon);
            if (!loading) {
                loading = true;
                status = WebViewStatus.SUCCESS;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer-API overload that forwards the request URL to the string version.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL other than the current page is logged as a tab click with this tile's tab id
            // and opened through ACTION_VIEW in a new task. Returning true in every case keeps the
            // WebView on its page.
            if (url != null && !url.equals(view.getUrl())) {
                ActionLogger.getInstance().sendTabClick(ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, TopPicksTabList.getInstance().getTabIdFromIndex(index), tabUrl, url);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(webIntent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            DebugLog.info(TAG, "TileWebViewClient#onPageFinished " + s);
            super.onPageFinished(webView, s);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Order matters: refresh and error handling use the status gathered during this load,
            // loading is cleared afterwards, and the video is re-measured last against the
            // finished page.
            refreshView(webView);
            showErrorView(webView, status);
            loading = false;
            if (null != videoController) {
                videoController.measureVideoPosition();
            }
        }

        /**
         * runOnUiThread runs the runnable at once when already on the UI thread and queues it
         * otherwise.
         */
        private void refreshView(WebView webView) {
            activity.runOnUiThread(new RefreshViewRunnable(this, webView));
        }

        private void showErrorView(WebView webView, WebViewStatus status) {
            activity.runOnUiThread(new ShowErrorRunnable(this, webView, status));
        }

        /**
         * Maps NETWORK_ERROR and OTHER_ERROR to their string resources; any other status, or
         * missing resources, gives null.
         */
        private String getErrorMessage(final WebViewStatus status) {
            if (activity == null || activity.getResources() == null) {
                return null;
            }
            if (WebViewStatus.NETWORK_ERROR.equals(status)) {
                return activity.getResources().getString(R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING);
            }
            if (WebViewStatus.OTHER_ERROR.equals(status)) {
                return activity.getResources().getString(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures change status, so a failed subresource does not turn the
            // tile into an error view.
            if (request.isForMainFrame()) {
                status = WebViewStatus.getStatus(error.getErrorCode());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback: every reported error code becomes the status.
            status = WebViewStatus.getStatus(errorCode);
        }
    }

}
