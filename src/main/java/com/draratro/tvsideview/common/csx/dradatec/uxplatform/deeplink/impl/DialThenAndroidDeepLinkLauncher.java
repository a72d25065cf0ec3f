/*
 * Launches an app on the DIAL client first and, once that succeeds, starts the matching Android
 * app on this device. If no activity outside this app can handle the Android intent, it opens the
 * store instead and skips DIAL entirely. The DIAL response is fed into the Android parameter
 * before the Android step. Outcomes reach the caller through one callback, and a null callback is
 * ignored.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Context;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;
import app.deeplink.DeepLinkUtils;

import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.dial.DialThenAndroidDeepLinkParam;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.util.NullChecks;

public class DialThenAndroidDeepLinkLauncher extends DeepLinkHandler {

    public static final String TAG = "b";
    public final DialDeepLinkLauncher dialLauncher;
    public final AndroidDeepLinkParam androidParam;

    /**
     * コンストラクタ.
     *
     * @param param deeplink 用パラメータ
     */
    public DialThenAndroidDeepLinkLauncher(DialThenAndroidDeepLinkParam param) {
        NullChecks.requireNonNull(param);

        // The same parameter serves as the DIAL parameter, so its payload length limit is checked
        // here and may throw IllegalArgumentException.
        this.dialLauncher = new DialDeepLinkLauncher(param);
        this.androidParam = param.android;
    }

    @Override
    public void execute(final Context context, final DeepLinkCallback callback) {
        if (context == null) {
            reportResult(callback, DeeplinkResult.IllegalState);
            return;
        }

        final AndroidDeepLinkLauncher androidLauncher = new AndroidDeepLinkLauncher(androidParam);

        // アプリを解決できない場合はストアを開く
        if (!androidLauncher.canResolveIntent(context)) {
            androidLauncher.openMarket(context, callback);
            return;
        }

        dialLauncher.execute(context, new DeepLinkCallback() {
            @Override
            public void onResult(DeeplinkResult result) {
                if (result == DeeplinkResult.Success) {
                    // Passes androidParam and the response stored by dialLauncher to
                    // DeepLinkUtils.replaceUuidInDataUrl; the response is only set on DIAL
                    // success, which is why this runs inside this branch.
                    DeepLinkUtils.replaceUuidInDataUrl(androidParam, dialLauncher.getDialResponse());

                    // Android アプリ起動
                    launchAndroidApp(context, androidLauncher, callback);

                } else {
                    // Failed DIAL results, such as AppNotFound from a DIAL Error code, are passed
                    // on unchanged and no Android app is started.
                    reportResult(callback, result);
                }
            }
        });
    }

    @Override
    public void setDescription(String description) {
        super.setDescription(description);
        // Forwarding is needed because dialLauncher looks up its DIAL client by its own
        // description.
        dialLauncher.setDescription(description);
    }

    public final void reportResult(DeepLinkCallback callback, DeeplinkResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public final void launchAndroidApp(final Context context, final AndroidDeepLinkLauncher androidLauncher, final DeepLinkCallback callback) {
        androidLauncher.execute(context, new DeepLinkCallback() {
            @Override
            public void onResult(DeeplinkResult result) {
                // OpenMarket from the Android step is reported as Success; any other result passes
                // through unchanged.
                if (result == DeeplinkResult.OpenMarket) {
                    reportResult(callback, DeeplinkResult.Success);
                } else {
                    reportResult(callback, result);
                }
            }
        });
    }

}
