/*
 * Caches a service-list response in private SharedPreferences, with one set of entries per
 * placement, each key being a prefix, an underscore and the placement name, such as timestamp_
 * followed by the placement. saveCache writes the expiry time, language, country, the request
 * config built from paired devices and extra parameters, and the encoded response in one commit.
 * isCacheValid accepts the stored entries only while they are unexpired and language, country and
 * config all match the current ones. checkCache wipes the whole preference file when that check
 * fails.
 */
package app.dradatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.tvsideview.common.csx.dradatec2.PairedDeviceJson;

import dial.devices.DialDeviceInfo;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServiceCache {
    public static final String PREFS_NAME = "metauxpf_service";
    public static final String KEY_SEPARATOR = "_";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_LANGUAGE_TYPE = "request_language_type";
    public static final String KEY_COUNTRY_TYPE = "request_country_type";
    public static final String KEY_ADDITIONAL_CONFIG = "request_additionalConfig";
    public static final String KEY_RESPONSE_CACHE = "response_cache";
    /**
     * Eight hours: 1000 * 60 * 60 * 8 = 28,800,000 ms, which still fits in int arithmetic before
     * it is widened to long.
     */
    public static final long CACHE_DURATION_MS = 1000 * 60 * 60 * 8;

    public static void clear4(Context context) {
        // Removes the entries of every placement, not only the one being checked.
        getPreferences(context).edit().clear().commit();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Epoch milliseconds do not depend on the calendar's time zone, so this value compares
     * directly with the expiry time saveCache stored.
     */
    public static long currentTimeMillis() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * A null context returns false without touching storage; a stale or mismatched cache clears
     * the file before false is returned, so a later save starts from empty preferences.
     */
    public static boolean checkCache(Context context, List<DialDeviceInfo> list, Map<String, String> map, ActionLogUtil.Placement placement) {
        boolean valid = false;
        if (context != null) {
            boolean isCacheValid = isCacheValid(context, list, map, placement);
            if (isCacheValid) {
                valid = isCacheValid;
            } else {
                clear4(context);
                valid = isCacheValid;
            }
        }
        return valid;
    }

    // The cache is valid only while unexpired and stored for the current language, country and request config.
    public static boolean isCacheValid(Context context, List<DialDeviceInfo> list, Map<String, String> map, ActionLogUtil.Placement placement) {
        SharedPreferences preferences = getPreferences(context);
        // A missing timestamp defaults to Long.MIN_VALUE, which any current time reaches, so a
        // cache without an expiry counts as expired.
        long expiresAt = preferences.getLong(KEY_TIMESTAMP + KEY_SEPARATOR + placement.toString(), Long.MIN_VALUE);
        String cachedLanguage = preferences.getString(KEY_LANGUAGE_TYPE + KEY_SEPARATOR + placement.toString(), null);
        String cachedCountry = preferences.getString(KEY_COUNTRY_TYPE + KEY_SEPARATOR + placement.toString(), null);
        String cachedConfig = preferences.getString(KEY_ADDITIONAL_CONFIG + KEY_SEPARATOR + placement.toString(), null);
        // A country saved as null, which saveCache does when currentCountry returns null, fails
        // here as empty.
        if (TextUtils.isEmpty(cachedLanguage) || TextUtils.isEmpty(cachedCountry)) {
            return false;
        } else if (currentTimeMillis() >= expiresAt) {
            return false;
        } else {
            String languageType = DradaTecUtils.currentLanguage().toString();
            if (languageType != null) {
                if (!(languageType.equals(cachedLanguage))) {
                    return false;
                }
            } else {
                return false;
            }
            try {
                CountryType currentCountry = DradaTecUtils.currentCountry();
                if (currentCountry != null) {
                    if (!(currentCountry.toString().equals(cachedCountry))) {
                        return false;
                    }
                } else {
                    return false;
                }
                String buildRequestJson = PairedDeviceJson.buildRequestJson(list, map);
                // Two null configs match; a null on only one side, or differing JSON, fails. For
                // example, a stored null with a current non-null config reaches equals(null),
                // which is false.
                if (!(buildRequestJson == null && cachedConfig == null)) {
                    if (buildRequestJson == null) {
                        return false;
                    } else if (!(buildRequestJson.equals(cachedConfig))) {
                        return false;
                    }
                }
                return true;
            } catch (DradaTecException ignored) {
                return false;
            }
        }
    }

    public static void saveCache(Context context, List<DialDeviceInfo> list, Map<String, String> map, ResultArray<Service> resultArray, ActionLogUtil.Placement placement) {
        if (context != null && resultArray != null) {
            // The stored value is the moment the cache stops being valid, not the save time: saved
            // at T, it reads as valid until T + 28,800,000.
            long expiresAt = currentTimeMillis() + CACHE_DURATION_MS;
            String languageType = DradaTecUtils.currentLanguage().toString();
            // If currentCountry or the config building throws DradaTecException, nothing is
            // written, because the single commit comes only after every value is computed.
            try {
                CountryType currentCountry = DradaTecUtils.currentCountry();
                String buildRequestJson = PairedDeviceJson.buildRequestJson(list, map);
                String json = JSON.encode(resultArray);
                getPreferences(context).edit().putLong(KEY_TIMESTAMP + KEY_SEPARATOR + placement.toString(), expiresAt).putString(KEY_LANGUAGE_TYPE + KEY_SEPARATOR + placement.toString(), languageType).putString(KEY_COUNTRY_TYPE + KEY_SEPARATOR + placement.toString(), currentCountry == null ? null : currentCountry.toString()).putString(KEY_ADDITIONAL_CONFIG + KEY_SEPARATOR + placement.toString(), buildRequestJson).putString(KEY_RESPONSE_CACHE + KEY_SEPARATOR + placement.toString(), json).commit();
            } catch (DradaTecException ignored) {
            }
        }
    }

}
