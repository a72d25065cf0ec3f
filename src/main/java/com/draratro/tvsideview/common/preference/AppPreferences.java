/*
 * Wraps one SharedPreferences store with typed getters and setters: one key constant per value,
 * each with a default returned when the key is absent. Setters that return boolean write with
 * commit, which blocks until the value is stored and reports success. The void setters use apply,
 * which returns at once and writes in the background. Several methods are second names for the
 * same key (setSetupDone and setInitialSetupDone, for instance). A few values are not stored at
 * all and come from Build, Locale or a constant. Promotion records are handed to
 * PreferencesStorage working on this same store.
 */
package com.draratro.tvsideview.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.DeviceIdGenerator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's settings and setup state, kept in the "TVC" shared preferences (the store that
 * {@link PreferencesStorage} works on, under the same keys). The Application holds one instance.
 */
public class AppPreferences {

    public static final String PREFS_NAME = "TVC";

    /**
     * These strings are the stored key names; changing a constant's value loses whatever was saved
     * under the old name on existing installs.
     */
    public static final String EULA_VERSION = "eulaVersion";
    public static final String PRIVACY_POLICY_VERSION = "privacyPolicyVersion";
    public static final String LATEST_TVS_VERSION = "latestTvsVersion";
    public static final String FORCE_UPDATE_FLAG = "forceUpdateFlag";
    public static final String EULA_ACCEPTED = "isEulaAccepted";
    public static final String PRIVACY_POLICY_ACCEPTED = "isPrivacyPolicyAccepted";
    public static final String EULA_UPDATE_DATE = "eulaUpdateDate";
    public static final String PP_UPDATE_DATE = "ppUpdateDate";
    public static final String INITIAL_SETUP_COMPLETED = "isInitialSetupCompleted";
    public static final String SHOW_INITIAL_SETUP = "showInitialSetup";
    public static final String REGION_SETUP_COMPLETED = "isRegionSetupCompleted";
    public static final String TERMS_ACCEPTED = "isTermsAccepted";
    public static final String JAPAN_TERMS_ACCEPTED = "isJapanTermsAccepted";
    public static final String LORRATRO_ENABLED = "isLorraTroEnabled";
    public static final String CHANNEL_SETUP_COMPLETED = "isChannelSetupCompleted";
    public static final String CHANNEL_LIST_LOADED = "isChannelListLoaded";
    public static final String CHANNEL_REFRESH_REQUIRED = "isChannelRefreshRequired";
    public static final String EPG_SETUP_REQUIRED = "isEpgSetupRequired";
    public static final String EPG_SETUP_SKIPPED = "isEpgSetupSkipped";
    public static final String DEFAULT_ZIPCODE_USED = "isDefaultZipcodeUsed";
    public static final String LAST_SETUP_TIME = "lastSetupTime";
    public static final String PROVIDER_LIST_SIZE = "providerListSize";
    public static final String SG25_AVAILABLE = "sg25_available";
    public static final String GN_AVAILABLE_COUNTRIES = "gn_available_countries";
    public static final String SG25_PLAYBACK_MIN_TVS_VERSION = "sg25_playback_min_tvs_version";
    public static final String EULA_PP_NETWORK_TASKS_TIMESTAMP = "eulaPpNetworkTasksTimestamp";
    public static final String EPG_NETWORK_TASKS_TIMESTAMP = "epgNetworkTasksTimestamp";
    public static final String READ_PHONE_STATE_PERMISSION_REQUESTED = "read_phone_state_permission_requested";
    public static final String UNREGISTER_BUFFALO_NASNE = "unregister_buffalo_nasne";
    public static final String UNREGISTER_REQUIRED = "unregisterRequired";
    public static final String TRANSFERRED_CONTENTS_STORAGE_INDEX = "transferredContentsStorageIndex";
    public static final String HD_QUALITY_PRIORITY = "hd_quality_priority";
    public static final String SCALAR_CLIENT_ID = "scalarClientId";
    public static final String NAME = "name";
    public static final String SOUND_ENABLE = "soundEnable";
    public static final String ACTION_LOG_ENABLED = "actionLogEnabled";
    public static final String NPS_SKIP_TIMES = "npsSkipTimes";
    public static final String NPS_FIRST_TIME = "npsFirstTime";
    public static final String NPS_ON_DISPLAY_REVIEW_DIALOG = "npsOnDisplayReviewDialog";
    public static final String ANALYTICS_ENABLED = "analyticsEnabled";
    public static final String TRIAL_USER = "trialUser";
    public static final String AUTO_START_WARNING = "autoStartWarning";
    public static final String COACH_MARKS_SHOWN = "coachMarksShown";
    public static final String UUID = "uuid";
    public static final String ACCESS_KEY = "accessKey";
    public static final String LOG_TAG_SUFFIX = "logTagSuffix";
    public static final String REMINDER_NOTIFICATION = "reminderNotification";
    public static final String CHANNEL_SYNC_STATE = "channelSyncState";
    public static final String INSTALL_REFERRER = "installReferrer";

    /** The suffix most receivers show after the app name. */
    public static final String DEFAULT_SUFFIX = "TV SideView";
    /** The suffix some receivers show instead: they keep only a short name. */
    public static final String ALTERNATE_SUFFIX = "TVSideView";

    /**
     * Public, so callers can read or edit keys directly. Values written that way are seen by every
     * getter here, since each getter reads the store on every call and nothing is cached.
     */
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Accepts any SharedPreferences instance, not only the TVC file.
     */
    public AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    // --- terms of use and privacy policy

    public int getEulaVersion() {
        // 0 means no EULA version has been stored yet.
        return preferences.getInt(EULA_VERSION, 0);
    }

    public boolean setEulaVersion(int version) {
        // commit returns false if the write does not reach storage, and the caller gets that as
        // this method's result.
        return preferences.edit().putInt(EULA_VERSION, version).commit();
    }

    public int getPrivacyPolicyVersion() {
        return preferences.getInt(PRIVACY_POLICY_VERSION, 0);
    }

    public boolean setPrivacyPolicyVersion(int version) {
        return preferences.edit().putInt(PRIVACY_POLICY_VERSION, version).commit();
    }

    public boolean isEulaAgreed() {
        // False on a fresh install: the EULA counts as not agreed until setEulaAgreed(true) is
        // committed.
        return preferences.getBoolean(EULA_ACCEPTED, false);
    }

    public boolean setEulaAgreed(boolean agreed) {
        return preferences.edit().putBoolean(EULA_ACCEPTED, agreed).commit();
    }

    /**
     * Uses the same key and the same commit as setEulaAgreed; both names change one stored flag.
     */
    public boolean setEulaAccepted(boolean accepted) {
        return setEulaAgreed(accepted);
    }

    public boolean isPpAgreed() {
        return preferences.getBoolean(PRIVACY_POLICY_ACCEPTED, false);
    }

    public boolean setPpAgreed(boolean agreed) {
        return preferences.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, agreed).commit();
    }

    /**
     * setPpAccepted and setPrivacyPolicyAccepted both end in setPpAgreed, so all three write
     * PRIVACY_POLICY_ACCEPTED.
     */
    public boolean setPpAccepted(boolean accepted) {
        return setPpAgreed(accepted);
    }

    public boolean setPrivacyPolicyAccepted(boolean accepted) {
        return setPpAgreed(accepted);
    }

    /**
     * 0 until a date is stored. The unit is whatever the caller passed to setEulaUpdateDate, since
     * nothing here converts it.
     */
    public long getEulaUpdateDate() {
        return preferences.getLong(EULA_UPDATE_DATE, 0L);
    }

    public void setEulaUpdateDate(long date) {
        // apply returns before the write reaches disk, but a read through this same store sees the
        // new value at once.
        preferences.edit().putLong(EULA_UPDATE_DATE, date).apply();
    }

    public long getPpUpdateDate() {
        return preferences.getLong(PP_UPDATE_DATE, 0L);
    }

    public void setPpUpdateDate(long date) {
        preferences.edit().putLong(PP_UPDATE_DATE, date).apply();
    }

    public boolean isTermsAccepted() {
        return preferences.getBoolean(TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean accepted) {
        preferences.edit().putBoolean(TERMS_ACCEPTED, accepted).apply();
    }

    public void setJapanTermsAccepted(boolean accepted) {
        preferences.edit().putBoolean(JAPAN_TERMS_ACCEPTED, accepted).apply();
    }

    public boolean isLorraTroEnabled() {
        // Defaults to true, so the feature counts as enabled until it is switched off.
        return preferences.getBoolean(LORRATRO_ENABLED, true);
    }

    public void setLorraTroEnabled(boolean enabled) {
        preferences.edit().putBoolean(LORRATRO_ENABLED, enabled).apply();
    }

    /** The referrer of the store install, as the install referrer broadcast gave it. */
    public void setInstallReferrer(String referrer) {
        preferences.edit().putString(INSTALL_REFERRER, referrer).apply();
    }

    // --- app version policy

    public int getLatestTvsVersion() {
        // 0 until the version policy has been stored.
        return preferences.getInt(LATEST_TVS_VERSION, 0);
    }

    public boolean setLatestTvsVersion(int version) {
        return preferences.edit().putInt(LATEST_TVS_VERSION, version).commit();
    }

    public boolean isForceUpdate() {
        return preferences.getBoolean(FORCE_UPDATE_FLAG, false);
    }

    public boolean setForceUpdate(boolean force) {
        return preferences.edit().putBoolean(FORCE_UPDATE_FLAG, force).commit();
    }

    /**
     * The lowest version that may still run: the latest version when an update is forced, else 0.
     */
    public int getMinVersion() {
        // For example, with the force flag true and a latest version of 512 this returns 512; with
        // the force flag false it returns 0, whatever the latest version is.
        return isForceUpdate() ? getLatestTvsVersion() : 0;
    }

    public boolean isSg25Available() {
        // False until set, so on a fresh install SG25 counts as unavailable.
        return preferences.getBoolean(SG25_AVAILABLE, false);
    }

    public boolean setSg25Available(boolean available) {
        return preferences.edit().putBoolean(SG25_AVAILABLE, available).commit();
    }

    /**
     * When the key is absent, a new set of "jp" and "us" is built on each call. When the key is
     * present, the set comes from SharedPreferences and must not be modified in place; copy it
     * before changing it.
     */
    public Set<String> getGnAvailableCountries() {
        // Until the policy server has named them, the countries PreferencesStorage gives for the key
        return preferences.getStringSet(GN_AVAILABLE_COUNTRIES, new HashSet<>(Arrays.asList("jp", "us")));
    }

    public boolean setGnAvailableCountries(Set<String> countries) {
        // Stores a copy, so later changes to the caller's set do not alter what was saved. A null
        // set is passed to putStringSet unchanged.
        return preferences.edit().putStringSet(GN_AVAILABLE_COUNTRIES, countries == null ? null : new HashSet<>(countries)).commit();
    }

    public int getSg25MinTvsVersion() {
        // Unset (AppPackageUtil.NO_VERSION) until the policy server has named it.
        return preferences.getInt(SG25_PLAYBACK_MIN_TVS_VERSION, AppPackageUtil.NO_VERSION);
    }

    public boolean setSg25MinTvsVersion(int version) {
        return preferences.edit().putInt(SG25_PLAYBACK_MIN_TVS_VERSION, version).commit();
    }

    /**
     * This and getEpgCheckTime read 0 until a time is set. The unit is the caller's, since nothing
     * here converts it.
     */
    public long getEulaCheckTime() {
        return preferences.getLong(EULA_PP_NETWORK_TASKS_TIMESTAMP, 0L);
    }

    public boolean setEulaCheckTime(long timestamp) {
        return preferences.edit().putLong(EULA_PP_NETWORK_TASKS_TIMESTAMP, timestamp).commit();
    }

    public long getEpgCheckTime() {
        return preferences.getLong(EPG_NETWORK_TASKS_TIMESTAMP, 0L);
    }

    public boolean setEpgCheckTime(long timestamp) {
        return preferences.edit().putLong(EPG_NETWORK_TASKS_TIMESTAMP, timestamp).commit();
    }

    // --- initial setup

    public boolean isInitialSetupCompleted() {
        // Every setup-done check in this class reads this one key.
        return preferences.getBoolean(INITIAL_SETUP_COMPLETED, false);
    }

    public boolean setInitialSetupDone(boolean done) {
        return preferences.edit().putBoolean(INITIAL_SETUP_COMPLETED, done).commit();
    }

    /**
     * isSetupComplete, isSetupDone and isSetupPending all derive from INITIAL_SETUP_COMPLETED.
     * isSetupPending is its negation, so on a fresh install it returns true.
     */
    public boolean isSetupComplete() {
        return isInitialSetupCompleted();
    }

    public boolean isSetupDone() {
        return isInitialSetupCompleted();
    }

    public boolean setSetupDone(boolean done) {
        return setInitialSetupDone(done);
    }

    public boolean isSetupPending() {
        return !isInitialSetupCompleted();
    }

    public void setShowInitialSetup(boolean show) {
        preferences.edit().putBoolean(SHOW_INITIAL_SETUP, show).apply();
    }

    public boolean isRegionSetupCompleted() {
        return preferences.getBoolean(REGION_SETUP_COMPLETED, false);
    }

    public void setRegionSetupDone(boolean done) {
        preferences.edit().putBoolean(REGION_SETUP_COMPLETED, done).apply();
    }

    /**
     * Inverted: the stored key records completion. A fresh install (key absent, so false) reports
     * true here, and setChannelSetupCompleted(true) makes this return false.
     */
    public boolean isChannelSetupRequired() {
        return !preferences.getBoolean(CHANNEL_SETUP_COMPLETED, false);
    }

    public void setChannelSetupCompleted(boolean completed) {
        preferences.edit().putBoolean(CHANNEL_SETUP_COMPLETED, completed).apply();
    }

    public void setChannelListLoaded(boolean loaded) {
        preferences.edit().putBoolean(CHANNEL_LIST_LOADED, loaded).apply();
    }

    public boolean isChannelRefreshRequired() {
        return preferences.getBoolean(CHANNEL_REFRESH_REQUIRED, false);
    }

    public void setChannelRefreshRequired(boolean required) {
        preferences.edit().putBoolean(CHANNEL_REFRESH_REQUIRED, required).apply();
    }

    /**
     * -1 until a state is set; a country change resets it to -1.
     */
    public int getChannelSyncState() {
        return preferences.getInt(CHANNEL_SYNC_STATE, -1);
    }

    public void setChannelSyncState(int state) {
        preferences.edit().putInt(CHANNEL_SYNC_STATE, state).apply();
    }

    /**
     * False until something asks for the EPG setup; nothing in the program does (the channel step
     * clears it), so the channel step of the first run loads the lineup itself.
     */
    public boolean isEpgSetupRequired() {
        return preferences.getBoolean(EPG_SETUP_REQUIRED, false);
    }

    public void setEpgSetupRequired(boolean required) {
        preferences.edit().putBoolean(EPG_SETUP_REQUIRED, required).apply();
    }

    public boolean isEpgSetupSkipped() {
        return preferences.getBoolean(EPG_SETUP_SKIPPED, false);
    }

    public void setDefaultZipcodeUsed(boolean used) {
        preferences.edit().putBoolean(DEFAULT_ZIPCODE_USED, used).apply();
    }

    public void setLastSetupTime(long time) {
        preferences.edit().putLong(LAST_SETUP_TIME, time).apply();
    }

    public boolean setProviderCount(int count) {
        return preferences.edit().putInt(PROVIDER_LIST_SIZE, count).commit();
    }

    public void setAnalyticsEnabled(boolean enabled) {
        preferences.edit().putBoolean(ANALYTICS_ENABLED, enabled).apply();
    }

    public boolean isActionLogEnabled() {
        return preferences.getBoolean(ANALYTICS_ENABLED, false);
    }

    /**
     * The profile (demographics) prompt is due once the initial setup is done; the prompt itself
     * is skipped when the profile is already complete.
     */
    public boolean isDemographicUpdateDue() {
        // Gives the same answer as isInitialSetupCompleted; nothing here records whether the
        // prompt already ran.
        return isInitialSetupCompleted();
    }

    /**
     * The profile may be asked for only after the EULA and the privacy policy are agreed.
     */
    public boolean isDemographicUpdateAllowed() {
        // Both flags default to false, so a fresh install returns false until both have been set
        // true.
        return isEulaAgreed() && isPpAgreed();
    }

    // --- the survey (NPS): the counters sent with its answer

    /** How often the survey was put off; none until it has been. */
    public int getSkipTimes() {
        return preferences.getInt(NPS_SKIP_TIMES, 0);
    }

    /** Whether the survey has not been asked before. */
    public boolean isFirstTime() {
        return preferences.getBoolean(NPS_FIRST_TIME, true);
    }

    /** Whether the survey is asked from the store review dialog. */
    public boolean isOnDisplayReviewDialog() {
        return preferences.getBoolean(NPS_ON_DISPLAY_REVIEW_DIALOG, false);
    }

    public void setTrialUser(boolean trial) {
        preferences.edit().putBoolean(TRIAL_USER, trial).apply();
    }

    // --- devices and identity

    /**
     * The id this app gives itself towards Scalar devices ("TVSideView:" and a UUID), made once
     * and kept.
     */
    public synchronized String getScalarClientId() {
        // With the empty default, an absent key and a stored empty string both lead to a new id
        // being made.
        String id = preferences.getString(SCALAR_CLIENT_ID, "");
        if (TextUtils.isEmpty(id)) {
            // The method locks on this instance, so callers sharing the Application's one instance
            // cannot each generate and store a different id.
            id = DeviceIdGenerator.newAppId();
            // commit writes the id to storage before it is returned, so the same id is read on the
            // next start even if the process ends right away.
            preferences.edit().putString(SCALAR_CLIENT_ID, id).commit();
        }
        return id;
    }

    /**
     * getClientId, getScalarClientInfo, getScalarServerUrl and getScalarWebApiClientId all return
     * this same id.
     */
    public String getClientId() {
        return getScalarClientId();
    }

    public String getScalarClientInfo() {
        return getScalarClientId();
    }

    public String getScalarServerUrl() {
        return getScalarClientId();
    }

    public String getScalarWebApiClientId() {
        return getScalarClientId();
    }

    public String getUuid() {
        // Returns an empty string, not null, when no uuid has been stored.
        return preferences.getString(UUID, "");
    }

    public void setUuid(String uuid) {
        preferences.edit().putString(UUID, uuid).apply();
    }

    public String getAccessKey() {
        // Returns an empty string when no access key is stored.
        return preferences.getString(ACCESS_KEY, "");
    }

    /** The name of this phone or tablet as devices show it. */
    public String getDeviceName() {
        // Build.MODEL is the device's model name; it is read on each call and is not kept in the
        // preferences.
        return Build.MODEL;
    }

    public String getClientName() {
        // For example, with NAME stored as "Living room" this returns that name; with NAME absent
        // or empty it falls back to Build.MODEL.
        String name = getUserName();
        return TextUtils.isEmpty(name) ? getDeviceName() : name;
    }

    public String getUserFriendlyName() {
        return getClientName();
    }

    public String getUserName() {
        // Empty when unset; getClientName treats an empty name and an absent one alike.
        return preferences.getString(NAME, "");
    }

    public void setUserName(String name) {
        preferences.edit().putString(NAME, name).apply();
    }

    public String getDefaultUserName(Context context) {
        return getDeviceName();
    }

    public String getDefaultSuffix() {
        return DEFAULT_SUFFIX;
    }

    public String getAlternateSuffix() {
        return ALTERNATE_SUFFIX;
    }

    public String getLanguage() {
        // Taken from the default locale at each call, so a locale change shows on the next call;
        // for example "en" or "ja".
        return Locale.getDefault().getLanguage();
    }

    public String getLogTagSuffix() {
        return preferences.getString(LOG_TAG_SUFFIX, "");
    }

    public boolean isPhonePermissionRequested() {
        // False until setPhonePermissionRequested(true) is committed, so a fresh install reports
        // that the permission was never asked for.
        return preferences.getBoolean(READ_PHONE_STATE_PERMISSION_REQUESTED, false);
    }

    public boolean setPhonePermissionRequested(boolean requested) {
        return preferences.edit().putBoolean(READ_PHONE_STATE_PERMISSION_REQUESTED, requested).commit();
    }

    public boolean isUnregisterRequired() {
        return preferences.getBoolean(UNREGISTER_REQUIRED, false);
    }

    /**
     * Removes the key rather than writing false, so isUnregisterRequired falls back to its false
     * default.
     */
    public void clearUnregisterRequest() {
        preferences.edit().remove(UNREGISTER_REQUIRED).apply();
    }

    public boolean isNasneResetRequired() {
        // Inverted: the stored flag records that the unregister was done, so an absent or false
        // flag means a reset is required. For example, setNasneResetRequired(false) stores true,
        // and this then returns false.
        return !preferences.getBoolean(UNREGISTER_BUFFALO_NASNE, false);
    }

    public boolean setNasneResetRequired(boolean required) {
        // Stores the negation, keeping the inverted meaning that isNasneResetRequired reads.
        return preferences.edit().putBoolean(UNREGISTER_BUFFALO_NASNE, !required).commit();
    }

    // --- user options

    public boolean isSoundEffectEnabled() {
        // Defaults to true, so sound effects are on until switched off; isSoundEnabled reads the
        // same key.
        return preferences.getBoolean(SOUND_ENABLE, true);
    }

    public boolean isSoundEnabled() {
        return isSoundEffectEnabled();
    }

    public boolean setSoundEffectEnabled(boolean enabled) {
        return preferences.edit().putBoolean(SOUND_ENABLE, enabled).commit();
    }

    /** True until the auto-start prompt's "don't show again" is ticked. */
    public boolean isAutoStartWarningEnabled() {
        return preferences.getBoolean(AUTO_START_WARNING, true);
    }

    public void setAutoStartWarningEnabled(boolean enabled) {
        preferences.edit().putBoolean(AUTO_START_WARNING, enabled).apply();
    }

    public boolean shouldShowCoachMarks() {
        // Inverted: returns true until markCoachMarksShown stores true, and nothing here sets the
        // key back to false.
        return !preferences.getBoolean(COACH_MARKS_SHOWN, false);
    }

    public void markCoachMarksShown() {
        // Written with apply, so shouldShowCoachMarks sees the flag at once through this store,
        // even before it is on disk.
        preferences.edit().putBoolean(COACH_MARKS_SHOWN, true).apply();
    }

    public boolean isReminderNotificationAllowed() {
        // Defaults to true; isReminderJobEnabled gives the same answer.
        return preferences.getBoolean(REMINDER_NOTIFICATION, true);
    }

    public boolean isReminderJobEnabled() {
        return isReminderNotificationAllowed();
    }

    public boolean isTransferResolutionEnabled() {
        // The HD_QUALITY_PRIORITY flag reads false until it is set.
        return preferences.getBoolean(HD_QUALITY_PRIORITY, false);
    }

    public boolean setTransferResolutionEnabled(boolean enabled) {
        return preferences.edit().putBoolean(HD_QUALITY_PRIORITY, enabled).commit();
    }

    public int getSelectedStorageIndex() {
        // 0 until an index is stored. No range check is made here, so whatever index was last
        // stored is returned as is.
        return preferences.getInt(TRANSFERRED_CONTENTS_STORAGE_INDEX, 0);
    }

    public boolean setTransferStorageDirIndex(int index) {
        return preferences.edit().putInt(TRANSFERRED_CONTENTS_STORAGE_INDEX, index).commit();
    }

    /**
     * Restricted mode (a kiosk or demo build): off for this app.
     */
    public boolean isRestrictedMode() {
        return false;
    }

    /**
     * Records one more showing of the promotion dialog, now: the record (count and date) that the
     * dialog selection checks against the dialog's max and duration.
     */
    public void markPromotionClosed(String promotionId) {
        // Builds a PreferencesStorage over this same SharedPreferences on each call, so the record
        // lands in the TVC file without needing a shared storage instance.
        new PreferencesStorage(preferences).recordPromotionShown(promotionId);
    }
}
