/*
 * Opens a web deep link by firing an ACTION_VIEW intent built once in the constructor.
 * Construction fails with IllegalArgumentException unless the parameter's app value is exactly
 * in-app or browser. Both values produce the same intent from WebDeepLinkIntentFactory.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Context;
import android.content.Intent;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.util.NullChecks;

/**
 * Web 向けのリンク起動をするクラスです.
 */
public class WebDeepLinkLauncher extends DeepLinkHandler {

    public static final String TAG = "f";

    /**
     * 外部アプリを起動する Intent.
     */
    public final Intent intent;

    /**
     * コンストラクタ.
     *
     * @param param 外部アプリ起動用パラメータ
     */
    public WebDeepLinkLauncher(WebDeepLinkParam param) {
        this("", param);
    }

    /**
     * コンストラクタ.
     *
     * @param param       外部アプリ起動用パラメータ
     * @param fallbackUrl フォールバック先.
     */
    public WebDeepLinkLauncher(String fallbackUrl, WebDeepLinkParam param) {
        NullChecks.requireNonNull(param, param.app);

        // The comparison is case-sensitive, so, for example, Browser is rejected.
        if (!param.app.equals("in-app") && !param.app.equals("browser")) {
            throw new IllegalArgumentException("Unknown app type -> " + param.getApp());
        }

        this.intent = WebDeepLinkIntentFactory.createViewIntent(param);
    }

    @Override
    public void execute(Context context, DeepLinkCallback callback) {
        // Success is reported once startActivity returns; if no activity can view the URL,
        // startActivity throws ActivityNotFoundException and the callback is not called.
        context.startActivity(intent);
        if (callback != null) {
            callback.onResult(DeeplinkResult.Success);
        }
    }

}
