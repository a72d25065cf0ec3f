/*
 * Chooses between launching an Android app and opening a web link for one combined parameter.
 * execute builds the app intent from the Android part and checks whether an activity outside this
 * app can handle it. If one can, it hands off to a new AndroidDeepLinkLauncher. Otherwise it hands
 * off to a new WebDeepLinkLauncher built from the web part and the fallback URL. The chosen
 * launcher reports its result through the same callback.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.androidorweb.AndroidOrWebDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;
import com.draratro.tvsideview.common.util.NullChecks;

import java.util.List;

public class AndroidOrWebDeepLinkLauncher extends DeepLinkHandler {

    public static final String TAG = "a";

    public final String fallbackUrl;

    public final AndroidDeepLinkParam androidParam;

    public final WebDeepLinkParam webParam;

    /**
     * コンストラクタ.
     *
     * @param param 外部アプリ起動用パラメータ
     */
    public AndroidOrWebDeepLinkLauncher(AndroidOrWebDeepLinkParam param) {
        this("", param);
    }

    /**
     * コンストラクタ.
     *
     * @param param       外部アプリ起動用パラメータ
     * @param fallbackUrl フォールバック先.
     */
    public AndroidOrWebDeepLinkLauncher(String fallbackUrl, AndroidOrWebDeepLinkParam param) {
        NullChecks.requireNonNull(param);

        // May be null through this constructor; execute turns null into an empty string before
        // passing it on.
        this.fallbackUrl = fallbackUrl;
        this.androidParam = param.android;
        this.webParam = param.web;
    }

    @Override
    public void execute(Context context, DeepLinkCallback callback) {
        // This intent is only used for the resolve check; the delegated Android launcher builds
        // its own from the same parameter.
        Intent externalAppIntent = ExternalAppIntentCreater.createIntent(androidParam);

        // インテントを解決できる場合は Android アプリ、できない場合は Web で起動する
        if (canResolve(context, externalAppIntent)) {
            new AndroidDeepLinkLauncher(androidParam).execute(context, callback);
        } else {
            new WebDeepLinkLauncher(nullToEmpty(fallbackUrl), webParam).execute(context, callback);
        }
    }

    public final boolean canResolve(Context context, Intent externalAppIntent) {
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> candidates = packageManager.queryIntentActivities(externalAppIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (candidates == null) {
            return false;
        }
        String ownPackage = context.getPackageName();
        for (ResolveInfo candidate : candidates) {
            // Same rule as AndroidDeepLinkLauncher.canResolveIntent: a match owned by this app
            // does not count, so a link only this app can open goes to the web.
            if (candidate.activityInfo != null && !ownPackage.equals(candidate.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public final String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

}
