/*
 * Fetches the device advertising ID and reports it through an AdIdCallback. When
 * LocaleChecker.isJapanLocale() is false, it reports USER_NOT_ACCEPT_TO_PP at once on the caller's
 * thread. Otherwise a new thread makes the blocking AdvertisingIdClient lookup and calls the
 * callback from that thread, so callers must switch threads themselves before touching UI.
 */
package com.draratro.tvsideview.common.util.adid;

import android.content.Context;
import android.text.TextUtils;

import app.locale.LocaleChecker;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdIdGetter {

    public static final String TAG = "AdIdGetter";

    /**
     * USER_NOT_ACCEPT_TO_PP comes from the locale branch, and OPT_OUT means limit-ad-tracking is
     * on. ADID_CLIENT_FATAL covers a null result, an empty ID and the three caught exceptions.
     */
    public enum AdIdGetterErrorStatus {
        USER_NOT_ACCEPT_TO_PP,
        OPT_OUT,
        ADID_CLIENT_FATAL
    }

    public static void getAdvertisingId(final Context appContext, final AdIdCallback callback) {
        // Null arguments return silently with no callback.
        if (appContext == null || callback == null) {
            return;
        }
        if (!LocaleChecker.isJapanLocale()) {
            callback.onError(AdIdGetterErrorStatus.USER_NOT_ACCEPT_TO_PP);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (appContext != null && callback != null) {
                        try {
                            // Only IOException and the two Play services exceptions are caught;
                            // any other exception ends the thread without a callback.
                            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                            if (info == null) {
                                callback.onError(AdIdGetterErrorStatus.ADID_CLIENT_FATAL);
                                return;
                            } else if (info.isLimitAdTrackingEnabled()) {
                                callback.onError(AdIdGetterErrorStatus.OPT_OUT);
                                return;
                            } else {
                                String id = info.getId();
                                if (TextUtils.isEmpty(id)) {
                                    callback.onError(AdIdGetterErrorStatus.ADID_CLIENT_FATAL);
                                    return;
                                } else {
                                    callback.onSuccess(id);
                                    return;
                                }
                            }
                        } catch (IOException e) {
                            callback.onError(AdIdGetterErrorStatus.ADID_CLIENT_FATAL);
                        } catch (GooglePlayServicesNotAvailableException e2) {
                            callback.onError(AdIdGetterErrorStatus.ADID_CLIENT_FATAL);
                        } catch (GooglePlayServicesRepairableException e3) {
                            callback.onError(AdIdGetterErrorStatus.ADID_CLIENT_FATAL);
                        }
                    }
                }
            }).start();
        }
    }
}
