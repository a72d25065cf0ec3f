/*
 * Holds policy settings: re-acceptance versions for the EULA and privacy policy, a tvs version
 * with a force-update flag, feature availability and an allowed country set. Fields start from
 * stored preferences, and parseJson overwrites them from server JSON. applyServerConfig then
 * writes the parsed values back under version rules that can clear an earlier acceptance.
 * getInstance returns null until init has run.
 */
package app.policy;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.CountryChecks;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyConfig {

    public interface UpdateCallback {
        void onUpdated();
        void onNotUpdated();
    }

    public static final String TAG = "a";
    public static PolicyConfig instance;
    public AppPreferences preferences;

    public int eulaVersion;
    public int ppVersion;
    public int tvsVersion;
    public boolean forceUpdate;
    public boolean sg25Available;
    public HashSet<String> gnCountries;
    public int minTvsVersion;

    public PolicyConfig(Context context) {
        preferences = ((TvSideViewApplication) context.getApplicationContext()).getPreferences();
        loadPreferences();
    }

    public static PolicyConfig getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new PolicyConfig(context);
    }

    public final void loadPreferences() {
        eulaVersion = preferences.getEulaVersion();
        ppVersion = preferences.getPrivacyPolicyVersion();
        tvsVersion = preferences.getLatestTvsVersion();
        forceUpdate = preferences.isForceUpdate();
        sg25Available = preferences.isSg25Available();
        gnCountries = new HashSet<>(preferences.getGnAvailableCountries());
        minTvsVersion = preferences.getSg25MinTvsVersion();
        // Pushes the stored minimum version into AppPackageUtil, so merely constructing this
        // object changes that shared setting.
        AppPackageUtil.setRequiredVersion(minTvsVersion);
    }

    public boolean isCountryAvailable(String country) {
        // The United States check runs first, so a US code is never available even if listed. The
        // list is read from preferences rather than the gnCountries field, so parsed values count
        // only after applyServerConfig stores them.
        if (CountryChecks.isUnitedStatesCode(country)) {
            return false;
        }
        return preferences.getGnAvailableCountries().contains(country);
    }

    public boolean isSg25Available() {
        return preferences.isSg25Available();
    }

    public final void parseJson(String json) {
        if (json != null) {
            try {
                JSONObject root = new JSONObject(json);
                // Fields are overwritten in key order, and a missing or mistyped key throws
                // JSONException at that point, leaving earlier fields with new values and later
                // ones as they were.
                JSONObject urgentDates = root.getJSONObject("urgent_reacceptance_date");
                eulaVersion = urgentDates.getInt("eula");
                ppVersion = urgentDates.getInt("pp");
                JSONObject update = root.getJSONObject("update_info");
                tvsVersion = update.getInt("tvs_version");
                forceUpdate = update.getBoolean("force_update");
                sg25Available = root.getBoolean("sg25_available");
                JSONArray gnArray = root.getJSONArray("gn_available_countries");
                gnCountries = new HashSet<>();
                for (int i = 0; i < gnArray.length(); i++) {
                    gnCountries.add((String) gnArray.get(i));
                }
                JSONObject sg25Req = root.getJSONObject("sg25_playback_requirement");
                minTvsVersion = sg25Req.getInt("min_tvs_ver");
                gnCountries.toString();
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    public void applyServerConfig(String json, UpdateCallback callback) {
        parseJson(json);
        // The check reads the fields after parsing, so if parseJson changed nothing, values from
        // preferences or an earlier parse decide the outcome. For example, a null json with
        // nonzero stored versions still continues and reports onUpdated.
        if (eulaVersion == 0 || ppVersion == 0) {
            if (callback != null) callback.onNotUpdated();
            return;
        }

        // On first run, a stored version of 0 takes the server value without touching acceptance,
        // so the checks below see equal versions. Example: stored 0 and server 3 stores 3; a later
        // server 4 then clears acceptance and stores 4.
        if (preferences.getEulaVersion() == 0) {
            preferences.setEulaVersion(eulaVersion);
        }
        if (preferences.getPrivacyPolicyVersion() == 0) {
            preferences.setPrivacyPolicyVersion(ppVersion);
        }

        if (eulaVersion > preferences.getEulaVersion()) {
            preferences.setEulaAccepted(false);
            preferences.setEulaVersion(eulaVersion);
        }
        if (ppVersion > preferences.getPrivacyPolicyVersion()) {
            preferences.setPrivacyPolicyAccepted(false);
            preferences.setPrivacyPolicyVersion(ppVersion);
        }

        // Version and force-update flag are stored only together and only for a newer version, so
        // a changed force_update with the same tvs_version is not kept.
        if (tvsVersion > preferences.getLatestTvsVersion()) {
            preferences.setLatestTvsVersion(tvsVersion);
            preferences.setForceUpdate(forceUpdate);
        }

        // These three are written on each call that passes the zero check, even when unchanged.
        preferences.setSg25Available(sg25Available);
        preferences.setGnAvailableCountries(gnCountries);
        preferences.setSg25MinTvsVersion(minTvsVersion);
        AppPackageUtil.setRequiredVersion(minTvsVersion);
        if (callback != null) callback.onUpdated();
    }
}
