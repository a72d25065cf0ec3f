/*
 * Fetches a remote JSON configuration on a background thread, narrows it to the entry for the
 * device's country and Android SDK level, and keeps version bookkeeping in default shared
 * preferences. startDownload creates one downloader task, and its result comes back through
 * onDownloadFinished, which stores the raw object in config and notifies the listener. Callers
 * then pass the object to selectCountryConfig, which replaces config with the matching OS entry,
 * before reading getVersion or isForce. cancelDownload marks the instance destroyed for good,
 * after which startDownload throws.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.epg.EpgPreferences;

import channelsettings.ChannelRegionUtils;

import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.util.ConditionalImageCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationConfig {


    /**
     * Endpoint fetched by startDownload. The response must parse as a JSON object, or the listener
     * receives null. A setting may point it at another host (a stand-in on this machine).
     */
    public static String CONFIG_URL = "https://config.example/information/config/android/information_conf_v2.json";
    /**
     * Copied from the static value when the instance is built, so later changes to CONFIG_URL only
     * affect new instances.
     */
    public final String configUrl = CONFIG_URL;

    /**
     * Non-null from startDownload until onDownloadFinished or cancelDownload clears it; it blocks
     * a second startDownload and drives isDownloading.
     */
    public InformationJsonDownloader downloadTask;
    /**
     * Set only by cancelDownload and never cleared in this class.
     */
    public boolean destroyed;


    public long currentVersion = 0;

    public String countryCode = null;
    /**
     * Holds the raw downloaded object after onDownloadFinished, then the selected OS entry, or
     * null, after selectCountryConfig.
     */
    public JSONObject config = null;

    public static String TAG = "InformationConfigProvider";

    public class InformationJsonDownloader extends AsyncTask<String, Void, JSONObject> {

        public final String TAG = InformationJsonDownloader.class.getSimpleName();

        /**
         * Kept per task so onDownloadFinished can notify the listener that started this particular
         * download.
         */
        private final ConfigListener listener;

        public InformationJsonDownloader(ConfigListener listener) {
            this.listener = listener;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            try {
                // An empty fetch becomes "", which the JSONObject constructor rejects, so failed
                // fetches and malformed bodies both reach the listener as null.
                return new JSONObject(downloadText(params[0]));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // Runs on the main thread as an AsyncTask callback, which is where downloadTask is
            // cleared and config is set.
            onDownloadFinished(this, result);
        }

        public String downloadText(String url) {
            ConditionalImageCache load = new ConditionalImageCache(context, url);
            String text = load.fetchText();
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            // Called on the background thread; the timestamp is only refreshed on a non-empty
            // response, so a failed fetch does not restart the one-hour window.
            saveLastAccessTime(System.currentTimeMillis());
            return text;
        }

    }

    public static final String KEY_CURRENT_VERSION = "information_current_version_long";
    public static final String KEY_LAST_ACCESS_TIME = "information_last_access_time_in_millis";
    /**
     * 3,600,000 ms, compared against the stored last access time in isCacheExpired.
     */
    public static final int CACHE_DURATION_MS = 1000 * 60 * 60;//一時間のキャッシュ

    public static final String KEY_COUNTRIES = "countries";
    public static final String KEY_COUNTRY_CODE = "country_code";
    public static final String KEY_VERSION = "version";
    public static final String KEY_FORCE = "force";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_OS_VERSIONS = "osVersions";
    public static final String KEY_MIN_OS_VERSION = "minOsVersion";

    public static final String OTHER_COUNTRY = "other";

    //コンストラクタ
    private final Context context;

    public InformationConfig(Context context) {
        this.context = context;
    }

    public interface ConfigListener {

        /**
         * config取得完了
         *
         * @param config nullなら失敗 取得結果の正常性は別途チェックすること
         */
        void onConfigLoaded(JSONObject config);
    }

    /**
     * 現在保存されているバージョン情報を取得
     *
     * 利用前にloadCurrentversionを呼ぶこと。
     */
    public long getCurrentVersion() {
        return currentVersion;
    }

    /**
     * バージョンを取得
     *
     * @throws IllegalStateException onConfigLoaded未実行
     */
    public long getVersion() throws IllegalStateException {
        if (config == null) {
            // Thrown both before any download and when selectCountryConfig found a country but no
            // fitting OS entry; a missing or non-numeric version yields 0 instead.
            throw new IllegalStateException();
        }
        try {
            return config.getLong(KEY_VERSION);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * 強制アップデートの設定
     *
     * @throws IllegalStateException onConfigLoaded未実行
     */
    public boolean isForce() throws IllegalStateException {
        if (config == null) {
            throw new IllegalStateException();
        }
        try {
            return config.getBoolean(KEY_FORCE);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * リモートConfigの取得
     *
     * @param listener config読み込み完了を通知
     * @throws IllegalStateException destroy済、ロード処理が開始済
     */
    public void startDownload(ConfigListener listener) throws IllegalStateException {
        if (destroyed) {
            throw new IllegalStateException("destroyed");
        }
        // InformationController checks isDownloading first to avoid this throw.
        if (downloadTask != null) {
            throw new IllegalStateException("request in progress");
        }

        downloadTask = createDownloader(listener);

        // Runs on a shared pool executor rather than AsyncTask's default serial one.
        downloadTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, configUrl);
    }

    public InformationJsonDownloader createDownloader(ConfigListener listener) {
        return new InformationJsonDownloader(listener);
    }

    /**
     * 非同期処理のキャンセル
     */
    public void cancelDownload() {
        destroyed = true;
        if (downloadTask != null) {
            // cancel(false) does not interrupt a fetch already running; AsyncTask then calls
            // onCancelled instead of onPostExecute, so the listener is not notified.
            downloadTask.cancel(false);
        }
        downloadTask = null;
    }

    /**
     * ダウンロード完了
     */
    public void onDownloadFinished(InformationJsonDownloader task, JSONObject result) {
        // Cleared before the early return so isDownloading turns false even when the result is
        // dropped.
        downloadTask = null;
        if (destroyed || task.isCancelled()) {
            return;
        }

        // The raw object is stored first so getVersion can read it; selectCountryConfig later
        // narrows it.
        config = result;
        task.listener.onConfigLoaded(result);
    }

    /**
     * 保存されているバージョン情報の取得
     */
    public long loadCurrentVersion() {
        // Returns 0 when no version was ever saved.
        currentVersion = PreferenceHolder.getDefaultPreferences().getLong(KEY_CURRENT_VERSION, 0l);
        return currentVersion;
    }

    /**
     * ダウンロードしたConfigから自分のバージョンに対応するconfigを選択する。
     */
    public void selectCountryConfig(JSONObject config) {

        String countryCode = detectCountryCode();

        int os = getSdkVersion();

        try {
            // A missing countries array throws and leaves config as the whole downloaded object;
            // the same holds when no country code matches.
            JSONArray countries = config.getJSONArray(KEY_COUNTRIES);
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);

                if (country.getString(KEY_COUNTRY_CODE).equals(countryCode)) {
                    // Every matching entry overwrites the previous one, so the last match wins; a
                    // match with no OS entry at or below the SDK level sets config to null.
                    this.config = findMatchingOsVersion(country, os);
                }
            }



        } catch (JSONException e) {

        }
    }

    public int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Example: with no stored region and a default locale whose country is not in the loaded list,
     * the result is "other"; the value found is also kept in the countryCode field.
     */
    public String detectCountryCode() {
        // Stored region first, then the default locale if it is one of the listed countries
        EpgPreferences epgPreferences = new EpgPreferences();
        String amazonCountryCode = epgPreferences.getCountry();
        if (!TextUtils.isEmpty(amazonCountryCode)) {
            // Both branches map the same marker string to OTHER_COUNTRY, so callers never receive
            // it.
            if (amazonCountryCode.equals("other_country_code")) {
                amazonCountryCode = OTHER_COUNTRY;
            }
            this.countryCode = amazonCountryCode;
            return amazonCountryCode;
        }

        String localeCountryCode = ChannelRegionUtils.getCountryCodeLower(Locale.getDefault());
        ArrayList<Locale> countryLocales = ChannelRegionUtils.loadCountryLocales(context);
        for (Locale locale : countryLocales) {
            if (ChannelRegionUtils.getCountryCodeLower(locale).equals(localeCountryCode)) {
                if (localeCountryCode.equals("other_country_code")) {
                    localeCountryCode = OTHER_COUNTRY;
                }
                this.countryCode = localeCountryCode;
                return localeCountryCode;
            }
        }

        this.countryCode = OTHER_COUNTRY;
        return OTHER_COUNTRY;
    }

    public String getBaseUrl(JSONObject config) {
        try {
            return config.getString(KEY_BASE_URL);
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * Picks the entry with the highest minOsVersion not above os; an entry without minOsVersion
     * counts as 0, and on a tie the first one wins. Example: entries 21, 26 and 30 with os 28
     * select 26; with os 19 nothing qualifies and null is returned.
     */
    public JSONObject findMatchingOsVersion(JSONObject country, int os) {
        JSONObject selectedOsVersion = null;
        long selectedMinOsVersion = -1l;
        try {
            JSONArray osVersions = country.getJSONArray(KEY_OS_VERSIONS);
            for (int i = 0, len = osVersions.length(); i < len; i++) {
                JSONObject osVersion = osVersions.getJSONObject(i);

                long minOsVersion = 0;
                try {
                    minOsVersion = osVersion.getLong(KEY_MIN_OS_VERSION);
                } catch (JSONException e) {

                }
                if (minOsVersion <= os && minOsVersion > selectedMinOsVersion) {
                    selectedOsVersion = osVersion;
                    selectedMinOsVersion = minOsVersion;
                }
            }
        } catch (JSONException e) {

        }
        return selectedOsVersion;
    }

        /**
         * ダウンロード中かどうか
         *
         * @return true ダウンロード中
         */
        public boolean isDownloading() {
            return downloadTask != null;
        }

        /**
         * キャッシュの期限切れかどうか
         *
         * @return true 期限切れ
         */
        public static boolean isCacheExpired() {
            // Example: with no saved time the stored value is 0, so the cache counts as expired on
            // any current clock.
            return getLastAccessTime() + CACHE_DURATION_MS < System.currentTimeMillis();
        }

        /**
         * バージョン情報の保存
         *
         * @param currentVersion
         */
        public static void saveCurrentVersion(long currentVersion) {
            final SharedPreferences.Editor edit = PreferenceHolder.getDefaultPreferences().edit();
            edit.putLong(KEY_CURRENT_VERSION, currentVersion);
            // commit writes synchronously, so the saved version is visible to the next
            // loadCurrentVersion.
            edit.commit();
        }

        public static void saveLastAccessTime(long time) {
            final SharedPreferences.Editor edit = PreferenceHolder.getDefaultPreferences().edit();
            edit.putLong(KEY_LAST_ACCESS_TIME, time);
            // Also called from the downloader's background thread.
            edit.commit();
        }

        public static long getLastAccessTime() {
            return PreferenceHolder.getDefaultPreferences().getLong(KEY_LAST_ACCESS_TIME, 0);
        }

}
