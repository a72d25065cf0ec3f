/*
 * Bridge the ad page calls under the name "WebAd": getters hand it the ADJSProperty values, and
 * loadFinished and loadError report the page's results back. Both report methods take
 * webAdView.lock, update the view's ready flag and loadStatus, and post layout changes and
 * listener callbacks to the UI thread. The ADJSProperty is the same object WebAdView keeps, so
 * later changes to it show up in the getters.
 */
package com.draratro.csx.ad.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.LoadStatus;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WebAdJavaScriptInterface {

    private Activity activity;
    WebAdView webAdView;
    WebAdJavaScriptInterface$ADJSProperty adProperty = null;

    /**
     * The context must be an Activity, used for runOnUiThread; any other Context fails this cast.
     */
    WebAdJavaScriptInterface(Context context, WebAdView webAdView, WebAdJavaScriptInterface$ADJSProperty adProperty) {
        this.activity = (Activity) context;
        this.webAdView = webAdView;
        this.adProperty = adProperty;
    }

    @JavascriptInterface
    public String getUniqueId() {
        // Each getter falls back to an empty string, or 0 for sizes, when no property object was
        // given.
        return adProperty != null ? adProperty.uniqueId : "";
    }

    @JavascriptInterface
    public String getEntityId() {
        return adProperty != null ? adProperty.entityId : "";
    }

    @JavascriptInterface
    public String getWindowIds() {
        // Can still return null when the window-id map gave no JSON; the same holds for
        // getAdNetworkParams.
        return adProperty != null ? adProperty.windowIds : "";
    }

    @JavascriptInterface
    public int getWidth() {
        return adProperty != null ? adProperty.width : 0;
    }

    @JavascriptInterface
    public int getHeight() {
        return adProperty != null ? adProperty.height : 0;
    }

    @JavascriptInterface
    public String getLang() {
        return adProperty != null ? adProperty.lang : "";
    }

    @JavascriptInterface
    public String getCountry() {
        return adProperty != null ? adProperty.country : "";
    }

    @JavascriptInterface
    public String getAdNetworkParams() {
        return adProperty != null ? adProperty.flexibleParam : "";
    }

    @JavascriptInterface
    public String getWebAdViewVersion() {
        // Reads BUILD.VERSION from the classpath resource /version.properties; a missing resource,
        // a missing key or any load failure yields null.
        String version = null;
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/version.properties");
            Properties p = new Properties();
            p.load(is);
            version = p.getProperty("BUILD.VERSION");
        } catch (Throwable t) {
            // No Handling
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // No Handling
                }
            }
        }
        return version;
    }

    @JavascriptInterface
    public void loadFinished(final int width, final int height, final int displayed, final int type) {
        new StringBuilder().append("loadFinished width[").append(width).append("], height[").append(height)
                .append("], impBound[").append(displayed).append("], type[").append(type).append("]");

        // Converted before the try, so a failure here is thrown out of this method rather than
        // turned into a loadError call.
        final AdProperty.ProgressType progressType = AdProperty.ProgressType.valueOf(type);

        try {
            synchronized (webAdView.lock) {

                // Net effect: once the view is ready, only RESIZE_AD results pass; for example,
                // ready with LOAD_AD returns here, while ready with RESIZE_AD, or any type while
                // not ready, goes on.
                if (webAdView.ready || AdProperty.ProgressType.RESIZE_AD.equals(progressType)) {

                    if (AdProperty.ProgressType.RESIZE_AD.equals(progressType) == false) {
                        return;
                    }
                }

                // Only a LOAD_AD result moves loadStatus to LOAD_FINISHED; reload and resize
                // results leave it as it is.
                boolean cntFlg = false;

                if (AdProperty.ProgressType.LOAD_AD.equals(progressType)) {
                    cntFlg = true;
                } else if (AdProperty.ProgressType.RELOAD_AD.equals(progressType)) {
                    cntFlg = false;
                }

                adProperty.width = width;
                adProperty.height = height;

                // Set the size of the webAdView.
                float density = webAdView.getDensity();
                // The reported size is scaled by density and the int casts below truncate: 101 at
                // density 1.5 gives 151.5, set as 151.
                float fwidth = adProperty.width * density;
                float fheight = adProperty.height * density;

                // If the view has no layout params, the writes below throw and the catch reports
                // it through loadError.
                final ViewGroup.LayoutParams rllp = webAdView.getLayoutParams();
                rllp.width = (int) fwidth;
                rllp.height = (int) fheight;

                // Bridge methods run off the UI thread, so the layout change is posted to it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webAdView.setLayoutParams(rllp);
                    }
                });

                if (cntFlg) {
                    webAdView.loadStatus = AdProperty.LoadStatus.LOAD_FINISHED;
                }

                // ready is set back only when a listener exists and the result is not a resize,
                // which never cleared it.
                if (webAdView.listener != null) {
                    if (AdProperty.ProgressType.RESIZE_AD.equals(progressType) == false) {
                        webAdView.ready = true;
                    }

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            webAdView.listener.onAdLoaded(width, height, displayed, progressType);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            new StringBuilder().append("loadFinished is failed.\n").append(e.getClass().getName()).append(" : ")
                    .append(e.getMessage());
            // The lock is already released here, since the throw left the synchronized block;
            // loadError takes it again and reports a null error code with the same type.
            loadError(null, type);
        }
    }

    @JavascriptInterface
    public void loadError(String errorCode, final int type) {
        new StringBuilder().append("loadError errorCode[").append(errorCode).append("], type[").append(type).append("]");

        final AdProperty.ProgressType progressType = AdProperty.ProgressType.valueOf(type);

        synchronized (webAdView.lock) {
            // Same gate as loadFinished: a late LOAD_AD or RELOAD_AD result after the view is
            // ready is dropped.
            if (webAdView.ready && (!AdProperty.ProgressType.RESIZE_AD.equals(progressType))) {
                return;
            }

            // A failed first load goes back to INIT_FINISHED, so tryBeginLoad will accept a new
            // loadAd; a failed reload keeps LOAD_FINISHED.
            if (AdProperty.ProgressType.LOAD_AD.equals(progressType)) {
                webAdView.loadStatus = AdProperty.LoadStatus.INIT_FINISHED;
            }

            // Final copy so the runnable below can capture the non-final parameter.
            final String errCode = errorCode;
            if (webAdView.listener != null) {
                if (AdProperty.ProgressType.RESIZE_AD.equals(progressType) == false) {
                    webAdView.ready = true;
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webAdView.listener.onLoadAdError(progressType, errCode);
                    }
                });
            }
        }
    }

    /**
     * Same size update as loadFinished, but without taking webAdView.lock or touching ready and
     * loadStatus.
     */
    private void resize(int width, int height) {
        adProperty.width = width;
        adProperty.height = height;

        float density = webAdView.getDensity();
        float fwidth = adProperty.width * density;
        float fheight = adProperty.height * density;

        final ViewGroup.LayoutParams rllp = webAdView.getLayoutParams();
        rllp.width = (int) fwidth;
        rllp.height = (int) fheight;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webAdView.setLayoutParams(rllp);
            }
        });

    }
}
