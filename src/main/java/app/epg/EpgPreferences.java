/*
 * Reads and writes EPG setup values (country, postal code, provider and region) in the
 * application's default SharedPreferences, obtained from PreferenceHolder. Static getters return
 * single values, and the country checks compare the stored code with fixed codes.
 * createCountryInfo and the getCountryInfo methods assemble a GnCountryInfo from several keys.
 * saveCountryInfo writes one back, committing the country through saveCountry before the other
 * fields.
 */
package app.epg;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.txp.data.epg.GnCountryInfo;
import com.draratro.util.Strings;

public class EpgPreferences {
    public static final String KEY_COUNTRY = "epg_country";
    public static final String KEY_POSTAL_CODE = "epg_postal_code";
    /**
     * Holds a long, read by getProviderRegion. The region id stored by saveCountryInfo goes under
     * KEY_PROVIDER_REGION_STR as a string instead.
     */
    public static final String KEY_PROVIDER_REGION = "epg_provider_region";
    public static final String KEY_PROVIDER_REGION_STR = "epg_provider_region_str";
    public static final String KEY_PROVIDER_REGION_NAME = "epg_provider_region_name";


    public static final String KEY_PROVIDER = "epg_provider";
    public static final String KEY_PROVIDER_NAME = "epg_provider_name";

    /* Get api methods */

    /**
     * Get api-define Country from Preference
     *
     * @return country, or an empty string if the preferences are unavailable
     */
    public static String getCountry() {
        // Only this reader checks for missing preferences. The other readers here call
        // getDefaultPreferences() and use the result directly.
        if (null != PreferenceHolder.getDefaultPreferences()) {
            return PreferenceHolder.getDefaultPreferences().getString(KEY_COUNTRY, "");
        }
        return "";
    }

    /**
     * Get api-define Country Informations from Preference
     *
     * @return CountryInfo
     */
    public static GnCountryInfo createCountryInfo(String country) {
        // The provider fields are filled only when CountryConfiguration says setup needs a
        // provider for this country, and the zip code only when it needs one. Region fields are
        // never set here, and fields that are not needed keep GnCountryInfo's defaults.
        GnCountryInfo info = new GnCountryInfo();
        info.country = country;
        if (CountryConfiguration.isSetupRequireProvider(country)) {
            info.serviceProvider = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER, "");
            info.providerName = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER_NAME, "");
        }
        if (CountryConfiguration.isSetupRequireZipCode(country)) {
            info.zipcode = PreferenceHolder.getDefaultPreferences().getString(KEY_POSTAL_CODE, "");
        }
        return info;
    }

    /**
     * Get api-define Provider from Preference
     *
     * @return String
     */
    public static String getProvider() {
        return PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER, "");
    }

    /**
     * Get api-define Region from Preference
     *
     * @return long
     */
    public static long getProviderRegion() {
        // Returns -1 when no region has been stored under this key.
        return PreferenceHolder.getDefaultPreferences().getLong(KEY_PROVIDER_REGION, -1);
    }

    /**
     * Check whether country is OtherCountry or not
     *
     * @return boolean
     */
    public static boolean isOtherCountry() {
        // The stored code passes through Strings.toLowerCaseEngCheck before it is compared with a
        // lower-case constant. An empty result returns false before the comparison.
        String country = Strings.toLowerCaseEngCheck(getCountry());
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        return "other_country_code".equals(country);
    }

    public GnCountryInfo getCountryInfo(){
        GnCountryInfo info = new GnCountryInfo();
        // Reads every field unconditionally, whatever the country's setup needs. Missing string
        // keys come back as empty strings.
        info.country = getCountry();
        info.zipcode = PreferenceHolder.getDefaultPreferences().getString(KEY_POSTAL_CODE, "");
        // The region id comes from the string key, unlike getCountryInfoWithRegionId, which uses
        // the long key.
        info.regionId = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER_REGION_STR, "");
        info.regionName = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER_REGION_NAME, "");

        info.serviceProvider = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER, "");
        info.providerName = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER_NAME, "");
        return info;
    }

    public GnCountryInfo getCountryInfoWithRegionId(){
        GnCountryInfo info = new GnCountryInfo();
        info.country = getCountry();
        info.zipcode = PreferenceHolder.getDefaultPreferences().getString(KEY_POSTAL_CODE, "");
        // Converts the long region to text. When nothing is stored under KEY_PROVIDER_REGION,
        // regionId becomes "-1".
        info.regionId = String.valueOf(getProviderRegion());
        info.regionName = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER_REGION_NAME, "");

        info.serviceProvider = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER, "");
        info.providerName = PreferenceHolder.getDefaultPreferences().getString(KEY_PROVIDER_NAME, "");
        return info;
    }

    /**
     * Check whether country is Germany or not
     *
     * @return boolean
     */
    public boolean isGermany() {
        // Same pattern as isOtherCountry: the converted code must equal "de", and an empty value
        // returns false.
        String country = Strings.toLowerCaseEngCheck(getCountry());
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        return "de".equals(country);
    }

    /**
     * Check whether country is UnitedKingdom or not
     *
     * @return boolean
     */
    public boolean isUnitedKingdom() {
        String country = Strings.toLowerCaseEngCheck(getCountry());
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        return "gb".equals(country);
    }

    /**
     * Check whether country is Japan or not
     *
     * @return boolean
     */
    public boolean isJapan() {
        String country = Strings.toLowerCaseEngCheck(getCountry());
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        return "jp".equals(country);
    }

    /**
     * Check whether country is UnitedStates or not
     *
     * @return boolean
     */
    public boolean isUnitedStates() {
        String country = Strings.toLowerCaseEngCheck(getCountry());
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        return "us".equals(country);
    }

    /**
     * Save api-define CountryInfo to Preference
     *
     * @return boolean
     */
    public boolean saveCountryInfo(GnCountryInfo info) {
        // A null info writes nothing and returns false.
        if (null == info) {
            return false;
        }
        // The country is committed in its own edit before the other fields. Two separate commits
        // happen, so the country is already stored when the second edit starts.
        saveCountry(info.country);

        // The remaining five values are written in one editor and committed together. commit's
        // result is not checked, so any non-null info returns true.
        SharedPreferences.Editor editor = PreferenceHolder.getDefaultPreferences().edit();
        editor.putString(KEY_POSTAL_CODE, info.zipcode);
        // The region id is stored only under the string key. The long KEY_PROVIDER_REGION read by
        // getProviderRegion is not written here.
        editor.putString(KEY_PROVIDER_REGION_STR, info.regionId);
        editor.putString(KEY_PROVIDER_REGION_NAME, info.regionName);
        editor.putString(KEY_PROVIDER, info.serviceProvider);
        editor.putString(KEY_PROVIDER_NAME, info.providerName);
        editor.commit();
        return true;
    }

    /**
     * Save api-define country to Preference
     */
    public void saveCountry(String country) {
        // commit writes synchronously on the calling thread.
        SharedPreferences.Editor editor = PreferenceHolder.getDefaultPreferences().edit();
        editor.putString(KEY_COUNTRY, country);
        editor.commit();
    }

}
