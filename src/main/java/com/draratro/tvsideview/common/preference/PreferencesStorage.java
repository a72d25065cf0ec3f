/*
 * Wraps one SharedPreferences instance with typed getters and setters for app-wide flags,
 * counters, identifiers, version numbers and timestamps, each bound to a fixed key constant
 * declared at the top. Every accessor goes through the final get and put helpers at the bottom, so
 * the caller picks the default for a missing key and the value type picks the write mode. Int,
 * long, boolean and string-set writes commit synchronously and report success, while string writes
 * are applied asynchronously with no result. Promotion dialog records are kept as one JSON string
 * that Gson encodes and decodes.
 */
package com.draratro.tvsideview.common.preference;

import android.content.SharedPreferences;
import android.util.Pair;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PreferencesStorage {

    public static final String MF2_UPDATE_EPG_COUNTRIES_FINISHED = "isMf2UpdateEpgCountriesFinished";
    public static final String CLEAR_DB_FOR_MF2_MIGRATION_FINISHED = "isClearDbForMf2MigrationFinished";
    public static final String ARIB_CHANNEL_SETTINGS_FINISHED = "isAribChannelSettingsFinished";
    public static final String NEW_EPG_SUPPORT_COUNTRY = "isNewEpgSupportCountry";
    public static final String PROVIDER_LIST_SIZE = "providerListSize";
    public static final String REGION_LIST_SIZE = "regionListSize";
    public static final String TO_SHOW_CONCEPT = "isToShowConcept";
    public static final String COUNTRY_SET = "isCountrySet";
    public static final boolean DEFAULT_ENABLED = true;
    public static final String NEED_TO_SHOW_CS_READY_DIALOG = "needToShowCSReadyDialog";
    public static final String CHANNEL_SYNC_INFO_VALID = "is_channel_sync_info_valid";
    public static final String TRANSFERRED_CONTENTS_STORAGE_INDEX = "transferredContentsStorageIndex";
    public static final int DEFAULT_ZERO = 0;
    public static final String HD_QUALITY_PRIORITY = "hd_quality_priority";
    public static final boolean DEFAULT_DISABLED = false;
    public static final String PELNERA_PROMOTION_REQUIRED = "is_pelnera_promotion_required";
    public static final String AD_ID = "adId";
    public static final String LOAD_HOME_SCREEN_FROM_SETTINGS = "loadHomeScreenFromSettings";
    public static final String SG25_AVAILABLE = "sg25_available";
    public static final String GN_AVAILABLE_COUNTRIES = "gn_available_countries";
    public static final String SG25_PLAYBACK_MIN_TVS_VERSION = "sg25_playback_min_tvs_version";
    public static final String FORCE_AUTOMATIC_CHANNEL_SETUP = "forceAutomaticChannelSetup";
    public static final String CAL_DEVICE_ID = "cal_deviceid";
    public static final String READ_PHONE_STATE_PERMISSION_REQUESTED = "read_phone_state_permission_requested";
    public static final String UNREGISTER_BUFFALO_NASNE = "unregister_buffalo_nasne";
    public static final String DROP_UNSUPPORTED_CHANNELS = "drop_unsupported_channels";
    public static final String PROMOTION_DIALOG_INFO = "promotion_dialog_info";
    public static final String NAME = "name";
    public static final String EMPTY_VALUE = "";
    public static final String APP_VERSION_CODE = "appVersionCode";
    public static final String DEVICE_ID = "deviceId";
    public static final String SCALAR_CLIENT_ID = "scalarClientId";
    public static final String BLANK_VALUE = "";
    public static final String DUMMY_MAC_ADDR = "dummyMacAddr";
    public static final String SOUND_ENABLE = "soundEnable";
    public static final String SHOW_CHANNELS_SETUP_DIALOG = "showChannelsSetupDialog";
    public static final String SHOW_ENABLE_BG_SERVICES_DIALOG = "showEnableBgServicesDialog";
    public static final String EULA_PP_NETWORK_TASKS_TIMESTAMP = "eulaPpNetworkTasksTimestamp";
    public static final String EPG_NETWORK_TASKS_TIMESTAMP = "epgNetworkTasksTimestamp";
    public static final String EULA_VERSION = "eulaVersion";
    public static final String PRIVACY_POLICY_VERSION = "privacyPolicyVersion";
    public static final String LATEST_TVS_VERSION = "latestTvsVersion";
    public static final String FORCE_UPDATE_FLAG = "forceUpdateFlag";
    public static final String EULA_ACCEPTED = "isEulaAccepted";
    public static final String PRIVACY_POLICY_ACCEPTED = "isPrivacyPolicyAccepted";
    public static final String INITIAL_SETUP_COMPLETED = "isInitialSetupCompleted";
    public static final String ARIB_SHIFT_FINISHED = "isAribShiftFinished";
    public static final String MF2_MIGRATION_FINISHED = "isMf2MigrationFinished";
    public static final String MF2_PROVIDER_MIGRATION_FINISHED = "isMf2ProviderMigrationFinished";
    public static final String MF2_CHANNEL_MIGRATION_FINISHED = "isMf2ChannelMigrationFinished";
    public static final String MF2_TRIPLET_MIGRATION_FINISHED = "isMf2TripletMigrationFinished";
    public static final String MF2_PROGRAM_MIGRATION_FINISHED = "isMf2ProgramMigrationFinished";

    /**
     * Used by every accessor; the constructor stores it without checking, so a null here fails on
     * the first read or write.
     */
    public final SharedPreferences preferences;

    public PreferencesStorage(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call returns a fresh DeviceRecordStore around the same SharedPreferences instance held
     * here.
     */
    public DeviceRecordStore getPreferencesEditor() {
        return new DeviceRecordStore(preferences);
    }

    public boolean setToShowConcept(boolean toShowConcept) {
        return putBoolean2(TO_SHOW_CONCEPT, toShowConcept);
    }

    public boolean isToShowConcept() {
        // Reads true until false has been committed, unlike most flags in this class.
        return getBoolean(TO_SHOW_CONCEPT, true);
    }

    public boolean setCountrySet(boolean isCountrySet) {
        return putBoolean2(COUNTRY_SET, isCountrySet);
    }

    public boolean setAribChannelSettingsFinished(boolean isSettingsFinished) {
        return putBoolean2(ARIB_CHANNEL_SETTINGS_FINISHED, isSettingsFinished);
    }

    public boolean isAribChannelSettingsFinished() {
        return getBoolean(ARIB_CHANNEL_SETTINGS_FINISHED, false);
    }

    public boolean setAribShiftFinished(boolean isToFinished) {
        return putBoolean2(ARIB_SHIFT_FINISHED, isToFinished);
    }

    public boolean isAribShiftFinished() {
        return getBoolean(ARIB_SHIFT_FINISHED, false);
    }

    public boolean setMf2MigrationFinished(boolean isToFinished) {
        return putBoolean2(MF2_MIGRATION_FINISHED, isToFinished);
    }

    /**
     * The migration and setup markers all default to false, so on a fresh store each step reads as
     * not yet done until its setter commits true.
     */
    public boolean isMf2MigrationFinished() {
        return getBoolean(MF2_MIGRATION_FINISHED, false);
    }

    public boolean setClearDbForMf2MigrationFinished(boolean isToFinished) {
        return putBoolean2(CLEAR_DB_FOR_MF2_MIGRATION_FINISHED, isToFinished);
    }

    public boolean isClearDbForMf2MigrationFinishedFlag() {
        return getBoolean(CLEAR_DB_FOR_MF2_MIGRATION_FINISHED, false);
    }

    public boolean setMf2ProviderMigrationFinished(boolean isToFinished) {
        return putBoolean2(MF2_PROVIDER_MIGRATION_FINISHED, isToFinished);
    }

    public boolean isMf2ProviderMigrationFinished() {
        return getBoolean(MF2_PROVIDER_MIGRATION_FINISHED, false);
    }

    public boolean setMf2ChannelMigrationFinished(boolean isToFinished) {
        return putBoolean2(MF2_CHANNEL_MIGRATION_FINISHED, isToFinished);
    }

    public boolean isMf2ChannelMigrationFinished() {
        return getBoolean(MF2_CHANNEL_MIGRATION_FINISHED, false);
    }

    public boolean setMf2TripletMigrationFinished(boolean isToFinished) {
        return putBoolean2(MF2_TRIPLET_MIGRATION_FINISHED, isToFinished);
    }

    public boolean isMf2TripletMigrationFinished() {
        return getBoolean(MF2_TRIPLET_MIGRATION_FINISHED, false);
    }

    public boolean setMf2ProgramMigrationFinished(boolean isToFinished) {
        return putBoolean2(MF2_PROGRAM_MIGRATION_FINISHED, isToFinished);
    }

    public boolean isMf2ProgramMigrationFinished() {
        return getBoolean(MF2_PROGRAM_MIGRATION_FINISHED, false);
    }

    public boolean setMf2UpdateEpgCountriesFinished(boolean isToFinished) {
        return putBoolean2(MF2_UPDATE_EPG_COUNTRIES_FINISHED, isToFinished);
    }

    public boolean isMf2UpdateEpgCountriesFinished() {
        return getBoolean(MF2_UPDATE_EPG_COUNTRIES_FINISHED, false);
    }

    public boolean setNewEpgSupportCountry(boolean isNewEpgSupportCountry) {
        return putBoolean2(NEW_EPG_SUPPORT_COUNTRY, isNewEpgSupportCountry);
    }

    public boolean isNewEpgSupportCountry() {
        return getBoolean(NEW_EPG_SUPPORT_COUNTRY, false);
    }

    public boolean setProviderListSize(int size) {
        return putInt2(PROVIDER_LIST_SIZE, size);
    }

    public int getProviderListSize() {
        // -1 keeps a never-stored size apart from a stored size of 0.
        return getInt(PROVIDER_LIST_SIZE, -1);
    }

    public boolean setRegionListSize(int size) {
        return putInt2(REGION_LIST_SIZE, size);
    }

    public boolean setNeedToShowCsReadyDialog(boolean need) {
        return putBoolean2(NEED_TO_SHOW_CS_READY_DIALOG, need);
    }

    public boolean setChannelSyncInfoValid(boolean valid) {
        return putBoolean2(CHANNEL_SYNC_INFO_VALID, valid);
    }

    public boolean setTransferredContentsStorageIndex(int index) {
        return putInt2(TRANSFERRED_CONTENTS_STORAGE_INDEX, index);
    }

    public int getTransferredContentsStorageIndex() {
        return getInt(TRANSFERRED_CONTENTS_STORAGE_INDEX, DEFAULT_ZERO);
    }

    public boolean setHdQualityPriority(boolean priority) {
        return putBoolean2(HD_QUALITY_PRIORITY, priority);
    }

    public boolean isHdQualityPriority() {
        return getBoolean(HD_QUALITY_PRIORITY, DEFAULT_DISABLED);
    }

    public boolean setPelneraPromotionRequired(boolean isRequired) {
        return putBoolean2(PELNERA_PROMOTION_REQUIRED, isRequired);
    }

    public boolean isPelneraPromotionRequired() {
        // Uses DEFAULT_ENABLED, so this reads true until false is stored.
        return getBoolean(PELNERA_PROMOTION_REQUIRED, DEFAULT_ENABLED);
    }

    public void setAdId(String adId) {
        // The result is dropped because putString2 applies asynchronously and returns nothing.
        putString2(AD_ID, adId);
    }

    public String getAdId() {
        // setAdId(null) goes through putString2, and a null string value removes the key, so this
        // then returns EMPTY_VALUE again.
        return getString(AD_ID, EMPTY_VALUE);
    }

    public boolean setLoadHomeScreenFromSettings(boolean isFromSettings) {
        return putBoolean2(LOAD_HOME_SCREEN_FROM_SETTINGS, isFromSettings);
    }

    public boolean isLoadHomeScreenFromSettings() {
        return getBoolean(LOAD_HOME_SCREEN_FROM_SETTINGS, false);
    }

    public boolean setGnAvailableCountries(final Set<String> countries) {
        return putStringSet2(GN_AVAILABLE_COUNTRIES, countries);
    }

    public Set<String> getGnAvailableCountries() {
        // With nothing stored, a new two-element set of jp and us is returned; it is built on
        // every call, so a caller changing it cannot alter later defaults.
        return getStringSet(GN_AVAILABLE_COUNTRIES, new HashSet<>(Arrays.asList("jp", "us")));
    }

    public boolean setSg25Available(final boolean available) {
        return putBoolean2(SG25_AVAILABLE, available);
    }

    public boolean isSg25Available() {
        // Defaults to true, so the feature counts as available until false is stored.
        return getBoolean(SG25_AVAILABLE, true);
    }

    public int getSg25PlaybackMinTvsVersion() {
        // 0 when no minimum version has been stored.
        return getInt(SG25_PLAYBACK_MIN_TVS_VERSION, 0);
    }

    public boolean setSg25PlaybackMinTvsVersion(final int minVersion) {
        return putInt2(SG25_PLAYBACK_MIN_TVS_VERSION, minVersion);
    }

    public boolean setForceAutomaticChannelSetup(final boolean forceAutomaticChannelSetup) {
        return putBoolean2(FORCE_AUTOMATIC_CHANNEL_SETUP, forceAutomaticChannelSetup);
    }

    public boolean isForceAutomaticChannelSetup() {
        return getBoolean(FORCE_AUTOMATIC_CHANNEL_SETUP, false);
    }

    public void setCalDeviceId(String calDeviceId) {
        putString2(CAL_DEVICE_ID, calDeviceId);
    }

    public String getCalDeviceId() {
        return getString(CAL_DEVICE_ID, EMPTY_VALUE);
    }

    public boolean setReadPhoneStatePermissionRequested(boolean requested) {
        return putBoolean2(READ_PHONE_STATE_PERMISSION_REQUESTED, requested);
    }

    public boolean isReadPhoneStatePermissionRequested() {
        return getBoolean(READ_PHONE_STATE_PERMISSION_REQUESTED, false);
    }

    public boolean setUnregisterBuffaloNasne(boolean isUnregistered) {
        return putBoolean2(UNREGISTER_BUFFALO_NASNE, isUnregistered);
    }

    public boolean isUnregisterBuffaloNasne() {
        return getBoolean(UNREGISTER_BUFFALO_NASNE, false);
    }

    public boolean setDropUnsupportedChannels(boolean dropUnsupportedChannels) {
        return putBoolean2(DROP_UNSUPPORTED_CHANNELS, dropUnsupportedChannels);
    }

    public boolean isDropUnsupportedChannels() {
        return getBoolean(DROP_UNSUPPORTED_CHANNELS, false);
    }

    /**
     * Read-modify-write of the whole promotion map: for example, a stored entry for key "a" with
     * count 2 becomes the current time with count 3, and a key not yet present starts at count 1.
     * Two callers doing this at once can each read the old map, and the later save wins.
     */
    public void recordPromotionShown(String key) {
        HashMap<String, Pair<Date, Integer>> dialogInfo = getPromotionDialogInfo();
        int counter = 0;
        // A null map means the JSON key was never written or was cleared, so an empty map is
        // started and then saved.
        if (dialogInfo != null) {
            if (dialogInfo.containsKey(key)) {
                counter = dialogInfo.get(key).second;
            }
        } else {
            dialogInfo = new HashMap<>();
        }
        // Replaces the earlier Pair, so the stored date is always the most recent showing.
        dialogInfo.put(key, new Pair<>(new Date(), counter + 1));
        savePromotionDialogInfo(dialogInfo);
    }

    /**
     * Returns null both when no map is stored and when the key is absent from it.
     */
    public Pair<Date, Integer> getPromotionEntry(String key) {
        final HashMap<String, Pair<Date, Integer>> dialogInfo = getPromotionDialogInfo();
        if(dialogInfo != null && dialogInfo.containsKey(key)) {
            return dialogInfo.get(key);
        }
        return null;
    }

    public void removePromotionEntry(String key) {
        final HashMap<String, Pair<Date, Integer>> dialogInfo = getPromotionDialogInfo();
        // Skips the write entirely when there is nothing to remove.
        if(dialogInfo != null && dialogInfo.containsKey(key)) {
            dialogInfo.remove(key);
            savePromotionDialogInfo(dialogInfo);
        }
    }

    /**
     * Parses the stored JSON anew on each call, so the map returned is a fresh object; edits to it
     * reach storage only through savePromotionDialogInfo.
     */
    public HashMap<String, Pair<Date, Integer>> getPromotionDialogInfo() {
        final String dialogInfo = getString(PROMOTION_DIALOG_INFO, null);
        if (dialogInfo != null) {
            return new Gson().fromJson(dialogInfo, getPromotionDialogType());
        }
        return null;
    }

    public final void savePromotionDialogInfo(HashMap<String, Pair<Date, Integer>> dialogInfo) {
        // The whole map is rewritten on every save; entries are never merged with what is stored.
        final String jsonArrayList = new Gson().toJson(dialogInfo, getPromotionDialogType());
        putString2(PROMOTION_DIALOG_INFO, jsonArrayList);
    }

    public void clearPromotionDialogInfo() {
        // A null value removes the key, so getPromotionDialogInfo returns null afterwards and
        // recordPromotionShown starts from an empty map.
        putString2(PROMOTION_DIALOG_INFO, null);
    }

    public final Type getPromotionDialogType() {
        // The anonymous subclass keeps the generic arguments at run time, giving Gson the full
        // HashMap of String to Pair of Date and Integer to rebuild, not an untyped map.
        return new TypeToken<HashMap<String, Pair<Date, Integer>>>(){}.getType();
    }

    public int getAppVersionCode(int appVersionId) {
        // The caller supplies the default: getAppVersionCode(42) returns 42 until
        // setAppVersionCode stores a value.
        return getInt(APP_VERSION_CODE, appVersionId);
    }

    public void setAppVersionCode(int appVersionId) {
        // The commit result from putInt2 is ignored here.
        putInt2(APP_VERSION_CODE, appVersionId);
    }

    public String getDeviceId() {
        return getString(DEVICE_ID, EMPTY_VALUE);
    }

    public void setDeviceId(String deviceId) {
        putString2(DEVICE_ID, deviceId);
    }

    public String getScalarClientId() {
        // Defaults to BLANK_VALUE, so an id that was never set reads as that value, not null.
        return getString(SCALAR_CLIENT_ID, BLANK_VALUE);
    }

    public void setScalarClientId(String clientId) {
        putString2(SCALAR_CLIENT_ID, clientId);
    }

    public String getName() {
        return getString(NAME, EMPTY_VALUE);
    }

    public void setName(String name) {
        putString2(NAME, name);
    }

    public String getDummyMacAddr() {
        return getString(DUMMY_MAC_ADDR, EMPTY_VALUE);
    }

    public void setDummyMacAddr(String dummyMacAddr) {
        putString2(DUMMY_MAC_ADDR, dummyMacAddr);
    }

    public boolean setSoundEnable(boolean enable) {
        return putBoolean2(SOUND_ENABLE, enable);
    }

    public boolean isSoundEnable() {
        // Sound and the background-services dialog default to true; the channels setup dialog
        // defaults to false.
        return getBoolean(SOUND_ENABLE, true);
    }

    public boolean setShowEnableBgServicesDialog(boolean show) {
        return putBoolean2(SHOW_ENABLE_BG_SERVICES_DIALOG, show);
    }

    public boolean isShowEnableBgServicesDialog() {
        return getBoolean(SHOW_ENABLE_BG_SERVICES_DIALOG, true);
    }

    public boolean setShowChannelsSetupDialog(boolean show) {
        return putBoolean2(SHOW_CHANNELS_SETUP_DIALOG, show);
    }

    public boolean isShowChannelsSetupDialog() {
        return getBoolean(SHOW_CHANNELS_SETUP_DIALOG, false);
    }

    public boolean setEulaPpNetworkTasksTimestamp(final long timestamp) {
        return putLong2(EULA_PP_NETWORK_TASKS_TIMESTAMP, timestamp);
    }

    public long getEulaPpNetworkTasksTimestamp() {
        // 0 when no timestamp has been stored; the same holds for the EPG timestamp below.
        return getLong(EULA_PP_NETWORK_TASKS_TIMESTAMP, 0);
    }

    public boolean setEpgNetworkTasksTimestamp(final long timestamp) {
        return putLong2(EPG_NETWORK_TASKS_TIMESTAMP, timestamp);
    }

    public long getEpgNetworkTasksTimestamp() {
        return getLong(EPG_NETWORK_TASKS_TIMESTAMP, 0);
    }

    public int getEulaVersion() {
        // 0 until a version is stored, as for the privacy policy and latest version getters.
        return getInt(EULA_VERSION, 0);
    }

    public boolean setEulaVersion(final int version) {
        return putInt2(EULA_VERSION, version);
    }

    public int getPrivacyPolicyVersion() {
        return getInt(PRIVACY_POLICY_VERSION, 0);
    }

    public boolean setPrivacyPolicyVersion(final int version) {
        return putInt2(PRIVACY_POLICY_VERSION, version);
    }

    public int getLatestTvsVersion() {
        return getInt(LATEST_TVS_VERSION, 0);
    }

    public boolean setLatestTvsVersion(final int version) {
        return putInt2(LATEST_TVS_VERSION, version);
    }

    public boolean setForceUpdateFlag(final boolean isForce) {
        return putBoolean2(FORCE_UPDATE_FLAG, isForce);
    }

    public boolean isForceUpdateFlag() {
        return getBoolean(FORCE_UPDATE_FLAG, false);
    }

    public boolean setEulaAccepted(final boolean accepted) {
        return putBoolean2(EULA_ACCEPTED, accepted);
    }

    public boolean isEulaAccepted() {
        return getBoolean(EULA_ACCEPTED, false);
    }

    public boolean setPrivacyPolicyAccepted(final boolean accepted) {
        return putBoolean2(PRIVACY_POLICY_ACCEPTED, accepted);
    }

    public boolean isPrivacyPolicyAccepted() {
        return getBoolean(PRIVACY_POLICY_ACCEPTED, false);
    }

    public boolean setInitialSetupCompleted(boolean isComplete) {
        return putBoolean2(INITIAL_SETUP_COMPLETED, isComplete);
    }

    public boolean isInitialSetupCompleted() {
        return getBoolean(INITIAL_SETUP_COMPLETED, false);
    }

    /**
     * Like every getter here, throws ClassCastException if the key holds a value of another type,
     * so each key must always be written with one type.
     */
    public final String getString(final String key, final String def) {
        return preferences.getString(key, def);
    }

    public final int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public final long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public final boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public final Set<String> getStringSet(String key, Set<String> def) {
        // The default set is returned as passed when the key is absent.
        return preferences.getStringSet(key, def);
    }

    public final boolean putInt2(String key, int value) {
        // commit writes to disk on the calling thread and returns true only if the write
        // succeeded, which is the boolean the int, long, boolean and string-set setters pass back.
        return preferences.edit().putInt(key, value).commit();
    }

    public final boolean putLong2(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public final boolean putBoolean2(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public final boolean putStringSet2(final String key, final Set<String> value) {
        return preferences.edit().putStringSet(key, value).commit();
    }

    public final void putString2(final String key, final String value) {
        // apply updates memory at once and writes to disk later, so no success value exists to
        // return; a null value removes the key.
        preferences.edit().putString(key, value).apply();
    }

    public final boolean removeKey(final String key) {
        // Removal also goes through commit, so the result tells whether the change was saved.
        return preferences.edit().remove(key).commit();
    }

}
