/*
 * Reads back the VOD service list response, which is kept as one JSON string under a single key in
 * its own private SharedPreferences file.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.csx.metafrontclient.util.JSON;

/**
 * VODサービス一覧APIレスポンスのキャッシュ
 */
public class TopPicksVodServiceListCache{
    private static final String PREF_NAME = "toppicks_vod_feed_service";

    private static final String KEY_RESPONSE_CACHE = "response_cache";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    public static ResultArray<Service> loadCache(Context context) {
        // A null context, an absent or empty string and a DradaTecClientException all return null,
        // so a missing cache and an unreadable one look the same to callers.
        if (context == null) {
            return null;
        }
        String json = getSharedPreferences(context).getString(KEY_RESPONSE_CACHE, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return JSON.decode(json, ResultArray.class);
            } catch (DradaTecClientException e) {
                return null;
            }
        }
    }

}
