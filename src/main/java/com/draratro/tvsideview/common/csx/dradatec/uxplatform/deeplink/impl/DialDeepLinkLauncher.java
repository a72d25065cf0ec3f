/*
 * Launches an app on a DIAL client by name, optionally with a payload, and maps the DIAL result
 * code to a DeeplinkResult. The client is looked up through the application's remote client
 * manager, keyed by this handler's description. The launch answers asynchronously through a
 * listener. On success the response text is stored in dialResponse, where getDialResponse reads it
 * afterwards.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Context;
import android.text.TextUtils;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

import com.draratro.csx.meta.entity.deeplink.dial.DialParam;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.dial.AppLauncher;
import com.draratro.tvsideview.common.dial.DialClientManager;
import com.draratro.tvsideview.common.dial.ResultCode;
import com.draratro.tvsideview.common.util.NullChecks;

public class DialDeepLinkLauncher extends DeepLinkHandler {

    public static final String TAG = "c";

    /**
     * アプリへ渡すことができる payload の最大長.
     */
    public static final int MAX_PAYLOAD_LENGTH = 4096;

    /**
     * Written only from the launch listener on Created or Ok, so it stays null until a launch has
     * succeeded.
     */
    public String dialResponse;
    public final String appName;
    public final String payload;

    /**
     * コンストラクタ.
     *
     * @param param dial 用パラメータ
     * @throws IllegalArgumentException 渡された param が不正な状態の場合.
     */
    public DialDeepLinkLauncher(DialParam param) {
        NullChecks.requireNonNull(param, param.name);

        this.appName = param.name;
        // A payload of up to 4096 characters is kept and a null or empty payload is accepted; a
        // 4097-character payload throws here.
        if (!TextUtils.isEmpty(param.payload) && param.payload.length() > MAX_PAYLOAD_LENGTH) {
            throw new IllegalArgumentException("too large payload.");
        }
        this.payload = param.payload;
    }

    @Override
    public void execute(Context context, final DeepLinkCallback callback) {
        if (context == null) {
            callback.onResult(DeeplinkResult.IllegalState);
            return;
        }

        DialClientManager client;
        try {
            // An IllegalArgumentException from the lookup is reported as IllegalState instead of
            // reaching the caller.
            client = getDialClient(context);
        } catch (IllegalArgumentException e) {
            callback.onResult(DeeplinkResult.IllegalState);
            return;
        }
        client.launch(appName, payload, new AppLauncher.ResultListener() {
            @Override
            public void onResult(ResultCode result, String dialResponse) {
                // Any result code other than the four handled below leaves this at Unknown.
                DeeplinkResult rentResult = DeeplinkResult.Unknown;

                switch (result) {
                    case Created:
                    case Ok:
                        rentResult = DeeplinkResult.Success;
                        DialDeepLinkLauncher.this.dialResponse = dialResponse;
                        break;
                    case RequestEntityTooLarge:
                        rentResult = DeeplinkResult.IllegalArgument;
                        break;
                    case Error:
                        rentResult = DeeplinkResult.AppNotFound;
                        break;

                    default:
                        break;
                }

                if (callback != null) {
                    callback.onResult(rentResult);
                }
            }
        });
    }

    public final DialClientManager getDialClient(Context context) throws IllegalArgumentException {
        // The cast requires the application object to be a TvSideViewApplication; any other type
        // throws ClassCastException.
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        return app.getRemoteClientManager().getDialClientProxy(getDescription());
    }

    public String getDialResponse() {
        return this.dialResponse;
    }

}
