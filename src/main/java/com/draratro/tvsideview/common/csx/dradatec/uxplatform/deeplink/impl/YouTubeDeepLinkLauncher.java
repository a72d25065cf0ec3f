/*
 * Opens a YouTube video in the YouTube app from a content ID, falling back to this app's
 * store-detail screen. execute builds a package-pinned view intent only for the video kind and
 * tries to start it. If that fails, it tries the store intent built from the store URL. A non-null
 * callback then receives Success, OpenMarket, or IllegalState when neither intent could be
 * started.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

import com.draratro.csx.meta.entity.deeplink.youtube.YouTubeDeepLinkParam;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.util.NullChecks;

/**
 * YouTube の videoId からリンクする.
 */
public class YouTubeDeepLinkLauncher extends DeepLinkHandler {

    public static final String TAG = AndroidDeepLinkLauncher.class.getSimpleName();

    // YouTube
    public static final String EXTRA_VIDEO_ID = "VIDEO_ID";
    public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    public static final String URI_SCHEME_PREFIX = "vnd.youtube:";

    public final YouTubeDeepLinkParam param;

    public YouTubeDeepLinkLauncher(YouTubeDeepLinkParam param) {
        NullChecks.requireNonNull(param);

        this.param = param;
    }

    @Override
    public void execute(Context context, DeepLinkCallback callback) {
        Intent intent = null;

        // param.kind must not be null, since a switch on a null String throws
        // NullPointerException; channel, playlist and any other kind leave intent null and go
        // straight to the store fallback.
        switch (param.kind) {
            case "channel":
                break;

            case "playlist":
                break;

            case "video":
                String contentId = param.contentId;

                // YouTube アプリが存在する場合に、渡されたコンテント ID を使って動画を再生します。
                intent = new Intent(Intent.ACTION_VIEW);
                // Pinning the YouTube package makes startActivity throw ActivityNotFoundException
                // when that app is missing, and the catch below turns that into the store
                // fallback.
                intent.setPackage(YOUTUBE_PACKAGE_NAME);
                // For contentId abc the data URI is vnd.youtube:abc, and the same ID is also sent
                // as the VIDEO_ID extra.
                intent.setData(Uri.parse(URI_SCHEME_PREFIX + contentId));
                intent.putExtra(EXTRA_VIDEO_ID, contentId);
                break;

            default:
                break;
        }

        DeeplinkResult result = DeeplinkResult.AppNotFound;

        // startActivity を試みる. 例外が発生しないなら成功
        if (intent != null) {
            try {
                context.startActivity(intent);
                result = DeeplinkResult.Success;
            } catch (ActivityNotFoundException e) {
                // nop
            }
        }

        // 成功しなかった場合は、ストアを開くことを試みる
        if (result == DeeplinkResult.AppNotFound) {
            intent = ExternalAppIntentCreater.createMarketIntent(param.storeUrl);
            // Stays IllegalState when there is no store URL or the store intent cannot be started;
            // for example, a playlist kind with an empty store URL ends here.
            result = DeeplinkResult.IllegalState;
            if (intent != null) {
                try {
                    // 自アプリ内で処理されるようにパッケージを指定します
                    intent.setPackage(context.getPackageName());
                    context.startActivity(intent);
                    result = DeeplinkResult.OpenMarket;
                } catch (ActivityNotFoundException e) {
                    // nop
                }
            }
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

}
