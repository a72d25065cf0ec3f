/*
 * Downloads remote configuration: the policy config as text through ConditionalImageCache, and the
 * promotion, top-picks ad and two additional-service lists as JSON decoded into model classes.
 * Each JSON fetch makes a fresh HttpClient, reads with a fixed timeout, and turns an absent body
 * or any thrown Exception into a null return.
 */
package app.policy;

import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.sakiroku.AdditionalTopService;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionRoot;
import com.draratro.tvsideview.common.backoffice.toppicksad.TopPicksAd;
import com.draratro.tvsideview.common.util.ConditionalImageCache;
import com.draratro.txp.http.HttpClient;

public class ConfigFetcher {

    public static final String TAG = "b";
    /** The policy config; a setting may point it at another host (a stand-in on this machine). */
    public static String CONF_URL =
            "https://support.vendor.example/5/app/policies/conf/android/conf.json";
    /** The top picks ad list; a setting may point it at another host (a stand-in on this machine). */
    public static String AD_URL =
            "https://cds.vendor.example/companion/toppicks/ad_Android.json";
    public static final String ADDITIONAL_SERVICES_URL =
            "https://cds.vendor.example/companion/toppicks/additional_service_list_Android.json";
    public static final String ADDITIONAL_TOP_SERVICE_URL =
            "https://cds.vendor.example/companion/toppicks/additional_top_service.json";
    /** The promotion config; a setting may point it at another host (a stand-in on this machine). */
    public static String PROMOTION_CONFIG_URL =
            "https://cds.vendor.example/companion/promotion/Android_config.json";
    /**
     * Passed as the timeout argument to every HttpClient.httpGet call here.
     */
    public static final int TIMEOUT_MS = 5000;

    /**
     * Unlike the other fetches, this one has no catch, so any unchecked exception from
     * ConditionalImageCache reaches the caller, and the return value is whatever fetchText gives.
     */
    public static String fetchConfig(Context context) {
        ConditionalImageCache cache = new ConditionalImageCache(context, CONF_URL);
        return cache.fetchText();
    }

    public static PromotionRoot fetchPromotion() {
        try {
            HttpClient client = new HttpClient();
            // PROMOTION_CONFIG_URL, like CONF_URL and AD_URL, is not final and is read on each
            // call, so a new value applies from the next fetch.
            String json = client.httpGet(PROMOTION_CONFIG_URL, TIMEOUT_MS);
            // A null body and an exception from the request or decoding both give null, so callers
            // can't tell a network failure from bad JSON.
            return json != null ? JSON.decode(json, PromotionRoot.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static TopPicksAd fetchTopPicksAd() {
        try {
            HttpClient client = new HttpClient();
            String json = client.httpGet(AD_URL, TIMEOUT_MS);
            return json != null ? JSON.decode(json, TopPicksAd.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static ResultArray<Service> fetchAdditionalServices() {
        try {
            HttpClient client = new HttpClient();
            String json = client.httpGet(ADDITIONAL_SERVICES_URL, TIMEOUT_MS);
            return json != null ? JSON.decode(json, ResultArray.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static ResultArray<AdditionalTopService> fetchAdditionalTopServices() {
        try {
            HttpClient client = new HttpClient();
            String json = client.httpGet(ADDITIONAL_TOP_SERVICE_URL, TIMEOUT_MS);
            // Null when the body is null or anything throws, the same contract as the other JSON
            // fetches.
            return json != null
                    ? JSON.decode(json, ResultArray.class)
                    : null;
        } catch (Exception e) {
            return null;
        }
    }
}
