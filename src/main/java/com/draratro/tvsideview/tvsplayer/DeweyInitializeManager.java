/*
 * Initializes Dewey through DeweyDataManager on a background thread and reports the outcome to a
 * callback on the main thread. A call goes from initializeAsync or initializeAsyncForced to a new
 * thread, a USB-debug check and, when online, a root check. A passing root check resumes through
 * RootCheckCallback and initializeWithoutRootCheck; either way the call ends in
 * initializeInternal. That method validates trusted time, resolves a device id and tries the
 * stored initialization. If Dewey reports that it needs activation or a firmware update, a common
 * key is fetched and used instead. Each helper posts its own failure and signals a stop with -1,
 * null or false. postResult then sets the shared initialized flag.
 */
package com.draratro.tvsideview.tvsplayer;

import app.adb.AdbUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.draratro.csx.meta.entity.kds.DTCPCommonKey;
import com.draratro.csx.meta.entity.kds.DeviceInfo;
import com.draratro.csx.meta.entity.kds.ValidationInfo;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.crypto.NativeCipher;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.dtcpplayer.dewey.DeweyDataManager;
import com.draratro.tvsideview.dtcpplayer.dewey.DeweyStatus;
import com.draratro.txp.csx.dradatec.Response;

import app.devices.DeviceRecordUtils;
import dradatec.DradaTecClient;

/**
 * Dewey 初期化マネージャ
 *
 */
public class DeweyInitializeManager {

    public static final String TAG = DeweyInitializeManager.class.getSimpleName();

    /**
     * App-private preference file holding two ids: the Dewey id is written once and then kept, and
     * the KDS id is overwritten on each server fetch.
     */
    public static final String PREF_NAME = "dewey_initialize_manager_pref";
    public static final String DEWEY_DEVICE_ID_KEY = "device_id_for_dewey";
    public static final String KDS_DEVICE_ID_KEY = "device_id_for_kds";

    /**
     * Set through setInitialized from postResult's main-thread runnable: true after the latest
     * posted status was INITIALIZE_SUCCESS, false after any other. initializeInternal reads it on
     * a worker thread to skip the whole sequence.
     */
    public static boolean initialized = false;
    /**
     * Filled by the first getValidationInfo call that returns without throwing and not reset in
     * this class. Later runs therefore reuse its valid flag and trusted time without asking the
     * server again.
     */
    public static ValidationInfo cachedValidationInfo = null;
    /**
     * Bound to the main looper on first use in postResult, so every posted status reaches the
     * callback on the main thread.
     */
    public static Handler mainHandler = null;

    public static final String DEWEY_VERSION_DEBUG = "5.6.5d";
    public static final String DEWEY_VERSION_RELEASE = "5.6.5r";

    /**
     * INITIALIZE_SUCCESS goes to onSuccess and every other value to onFailure. DEVICE_ROOTED and
     * GOOGLE_PLAY_SERVICE_UNAVAILABLE come from RootCheckCallback, INVALID_ARGS from
     * initializeInBackground, and the rest from the helpers below.
     */
    public enum DeweyInitializeStatus {
        INITIALIZE_SUCCESS, INVALID_ARGS, ENABLED_USB_DEBUG, DEVICE_ROOTED, DETECT_TAMPERING, NETWORK_ERROR, SERVER_ERROR, INVALID_DEVICE_ID, INVALID_TRUSTED_TIME, INVALID_COMMON_KEY, GOOGLE_PLAY_SERVICE_UNAVAILABLE, FATAL_ERROR, UNKNOWN_ERROR,
    }

    /**
     * Statuses sent through postResult arrive on the main thread; INVALID_ARGS is delivered
     * directly on the calling thread.
     */
    public interface InitializeCallback {

        void onSuccess();

        void onFailure(final DeweyInitializeStatus status);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Lets RootCheckCallback report root-check outcomes through postResult, which also clears the
     * initialized flag for any failure status.
     */
    public static void reportStatus(final InitializeCallback callback, final DeweyInitializeStatus status) {
        postResult(callback, status);
    }

    public static void initializeAsync(final Context context, final String packageName, final InitializeCallback callback) {
        initializeInBackground(context, packageName, false, callback);
    }

    /**
     * Passes forceRenewal true. doInitialize honours it only when the stored alpha flag is set and
     * a BDR record exists.
     */
    public static void initializeAsyncForced(final Context context, final String packageName, final InitializeCallback callback) {
        initializeInBackground(context, packageName, true, callback);
    }

    /**
     * A null callback returns silently and starts no thread. A null context calls onFailure at
     * once, bypassing postResult, so the initialized flag is left unchanged. packageName is not
     * checked.
     */
    public static void initializeInBackground(final Context context, final String packageName, final boolean forceRenewal, final InitializeCallback callback) {
        if (callback == null) {
            return;
        }

        if (context == null) {
            callback.onFailure(DeweyInitializeStatus.INVALID_ARGS);
            return;
        }

        // Each call starts its own thread; runs are serialized only by the class lock on
        // initializeWithRootCheck.
        new Thread(new Runnable() {

            @Override
            public void run() {
                startInitialize(context, packageName, forceRenewal, callback);

            }
        }).start();
    }

    public static void startInitialize(Context context, String packageName, boolean forceRenewal, InitializeCallback callback) {
        initializeWithRootCheck(context, packageName, forceRenewal, callback);
    }
    
    /**
     * The class lock is held only while this method runs on the caller's thread. Work that
     * RootCheckCallback hands to the executor runs on another thread, outside this lock.
     */
    public static synchronized void initializeWithRootCheck(final Context context, final String packageName, final boolean forceRenewal, final InitializeCallback callback) {
        // usb デバッグチェック
        if (isUsbDebugEnabled(context)) {
            postResult(callback, DeweyInitializeStatus.ENABLED_USB_DEBUG);
            return;
        }

        // The root check runs only with a network connection; offline, initialization proceeds
        // without it.
        if (NetworkUtil.isConnected(context)) {
            RootCheck.checkWithXposedGuard(context, new RootCheckCallback(callback, context, packageName, forceRenewal));
        } else {
            initializeInternal(context, packageName, forceRenewal, callback);
        }

    }

    /**
     * Entry point used by RootCheckRunnable once the root check has passed; it skips both the USB
     * and root checks.
     */
    public static void initializeWithoutRootCheck(final Context context, final String packageName, final boolean forceRenewal, final InitializeCallback callback) {
        initializeInternal(context, packageName, forceRenewal, callback);
    }

    /**
     * Trusted time comes first because it is an argument to every DeweyDataManager call, and the
     * device id comes next for the same reason. A -1 time or an empty id means the helper has
     * already posted a failure, so this method just returns.
     */
    public static void initializeInternal(Context context, String packageName, boolean forceRenewal, InitializeCallback callback) {
        // A previous success is re-posted without contacting the server, even when forceRenewal is
        // true.
        if (initialized) {
            postResult(callback, DeweyInitializeStatus.INITIALIZE_SUCCESS);
            return;
        }

        final DradaTecClient client = new DradaTecClient();
        // The package signature hash is passed to getValidationInfo as the device key.
        String deviceKey = getDeviceKey(context, packageName);

        // validation ( trusted time )
        long trustedTime = validateTrustedTime(client, deviceKey, packageName, callback);
        if (trustedTime < 0) {
            return;
        }

        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // device id
        final String deviceId = resolveDeviceId(pref, client, callback);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        doInitialize(context, packageName, forceRenewal, callback, pref, client, deviceId, trustedTime);

    }

    /**
     * On first launch both stored-initialization attempts are skipped and the common-key path runs
     * directly. Otherwise the renewal call is used only when forceRenewal, the alpha flag and a
     * recorded BDR are all true. For example, forceRenewal true with the flag false still takes
     * initializeBasic. Either attempt returns true only when Dewey needs activation or a firmware
     * update, and then continueInitialize fetches a common key.
     */
    private static void doInitialize(Context context, final String packageName, boolean forceRenewal, final InitializeCallback callback,
            final SharedPreferences pref, final DradaTecClient client, final String deviceId, final long trustedTime) {

        final SharedPreferences dpref = PreferenceHolder.getDefaultPreferences();
        final DeweyDataManager manager = DeweyDataManager.getInstance(context);
        long installTime = AppPackageUtil.getFirstInstallTime(context);
        // Set to true after a successful initialization with stored IDu data, and cleared after a
        // successful renewal.
        boolean isAlphaIduUpdated = dpref.getBoolean("dplugin_proxy_aplha_idu", false);
        if (!manager.isFirstLaunch()) {
            if (!forceRenewal || !isAlphaIduUpdated || !DeviceRecordUtils.hasRecordedBdr(context)) { // 通常の初期化
                if (!initializeBasic(manager, deviceId, trustedTime, isAlphaIduUpdated, callback)) { // 以降の処理が不要なら終了
                    return;
                }
            } else {
                if (!initializeWithRenewal(manager, deviceId, dpref, trustedTime, callback)) { // 以降の処理が不要なら終了
                    return;
                }
            }

        }
        continueInitialize(packageName, deviceId, manager, dpref, isAlphaIduUpdated, pref, client, trustedTime, installTime, callback);

    }

    /**
     * Returns true only for NEED_ACTIVATE or NEED_FIRM_UPDATE, meaning the caller must continue
     * with a common key. Every false return has already posted a status, and a null result posts
     * FATAL_ERROR.
     */
    public static boolean initializeWithRenewal(final DeweyDataManager manager, final String deviceId, final SharedPreferences dpref, final long trustedTime,
            final InitializeCallback callback) {
        final DeweyStatus result = manager.mgrInitializeWithRenewalIDu(deviceId, trustedTime);
        if (result == null) {
            postResult(callback, DeweyInitializeStatus.FATAL_ERROR);
            return false;
        }
        switch (result) {
        case DEWEY_SUCCESS:
            // Clearing the flag means the next forced run falls back to initializeBasic until IDu
            // data is applied again.
            dpref.edit().putBoolean("dplugin_proxy_aplha_idu", false).apply();
            ActionLogManager.getInstance().reportDtcpKey(true);
            postResult(callback, DeweyInitializeStatus.INITIALIZE_SUCCESS);
            return false;
        case DEWEY_ERR_DM_NEED_ACTIVATE:
        case DEWEY_ERR_DM_NEED_FIRM_UPDATE:
            return true;
        case DEWEY_ERR_DM_NEED_CLOCK_SETUP:
            postResult(callback, DeweyInitializeStatus.INVALID_TRUSTED_TIME);
            return false;
        default:
            break;
        }

        postResult(callback, DeweyInitializeStatus.UNKNOWN_ERROR);
        return false;
    }

    /**
     * Same contract as initializeWithRenewal. Success reports the DTCP key as true only when the
     * alpha flag was not set.
     */
    public static boolean initializeBasic(final DeweyDataManager manager, final String deviceId, final long trustedTime, final boolean isAlphaIduUpdated, final InitializeCallback callback) {
        final DeweyStatus result = manager.mgrInitialize(deviceId, trustedTime);
        if (result == null) {

            postResult(callback, DeweyInitializeStatus.FATAL_ERROR);
            return false;
        }
        switch (result) {
        case DEWEY_SUCCESS:
            postResult(callback, DeweyInitializeStatus.INITIALIZE_SUCCESS);
            ActionLogManager.getInstance().reportDtcpKey(!isAlphaIduUpdated);
            return false; // success なので以降の処理は不要
        case DEWEY_ERR_DM_NEED_ACTIVATE:
        case DEWEY_ERR_DM_NEED_FIRM_UPDATE:
            return true; // 以降の処理に進む
        case DEWEY_ERR_DM_NEED_CLOCK_SETUP:
            postResult(callback, DeweyInitializeStatus.INVALID_TRUSTED_TIME);
            return false;
        default:
            break;
        }
        postResult(callback, DeweyInitializeStatus.UNKNOWN_ERROR);
        return false;
    }

    /**
     * Stored IDu data, if present, is Base64-decoded and descrambled before use; otherwise idu
     * stays null. Because this is the final step, the activation and firmware statuses map to
     * INVALID_COMMON_KEY instead of continuing. commonKey is non-null here because
     * continueInitialize returns early on null.
     */
    public static void initializeWithDevKeyAndIdu(final DeweyDataManager manager, final String deviceId, final byte[] commonKey, final long trustedTime, final long installedTime,
            final SharedPreferences dpref, final InitializeCallback callback) {

        String encryptedIdu = dpref.getString("dplugin_proxy_data1", null);
        String idu = null;
        if (!TextUtils.isEmpty(encryptedIdu)) {
            // descramble
            NativeCipher nativeCipher = NativeCipher.getInstance();
            // The scramble key is the first-install time as decimal text, for example
            // 1500000000000 becomes "1500000000000".
            idu = nativeCipher.descrambleData(Base64.decode(encryptedIdu, Base64.DEFAULT), String.valueOf(installedTime));
        }
        DeweyStatus result = manager.mgrInitializeWithDevKeyAndIDu(deviceId, commonKey, commonKey.length, trustedTime, idu);
        if (result == null) {
            postResult(callback, DeweyInitializeStatus.FATAL_ERROR);
            return;
        }
        switch (result) {
        case DEWEY_SUCCESS:
            // Removing the stored data means the next common-key run takes initializeWithDevKey.
            // Setting the flag lets a forced run use the renewal path.
            dpref.edit().remove("dplugin_proxy_data1").apply();
            dpref.edit().putBoolean("dplugin_proxy_aplha_idu", true).apply();
            ActionLogManager.getInstance().reportDtcpKey(false);
            postResult(callback, DeweyInitializeStatus.INITIALIZE_SUCCESS);
            return;
        case DEWEY_ERR_DM_NEED_ACTIVATE:
        case DEWEY_ERR_DM_NEED_FIRM_UPDATE:
            postResult(callback, DeweyInitializeStatus.INVALID_COMMON_KEY);
            return;
        case DEWEY_ERR_DM_NEED_CLOCK_SETUP:
            postResult(callback, DeweyInitializeStatus.INVALID_TRUSTED_TIME);
            return;
        default:
            break;
        }
        postResult(callback, DeweyInitializeStatus.UNKNOWN_ERROR);
    }

    /**
     * Final step when no IDu data is stored. Statuses map as in initializeWithDevKeyAndIdu, but
     * nothing is removed or flagged on success.
     */
    public static void initializeWithDevKey(final DeweyDataManager manager, final String deviceId, final byte[] commonKey, final long trustedTime, final boolean isAlphaIduUpdated,
            final InitializeCallback callback) {
        DeweyStatus result = manager.mgrInitializeWithDevKey(deviceId, commonKey, commonKey.length, trustedTime);
        if (result == null) {
            postResult(callback, DeweyInitializeStatus.FATAL_ERROR);
            return;
        }
        switch (result) {
        case DEWEY_SUCCESS:
            postResult(callback, DeweyInitializeStatus.INITIALIZE_SUCCESS);
            ActionLogManager.getInstance().reportDtcpKey(!isAlphaIduUpdated);
            return;
        case DEWEY_ERR_DM_NEED_ACTIVATE:
        case DEWEY_ERR_DM_NEED_FIRM_UPDATE:
            postResult(callback, DeweyInitializeStatus.INVALID_COMMON_KEY);
            return;
        case DEWEY_ERR_DM_NEED_CLOCK_SETUP:
            postResult(callback, DeweyInitializeStatus.INVALID_TRUSTED_TIME);
            return;
        default:
            break;
        }
        postResult(callback, DeweyInitializeStatus.UNKNOWN_ERROR);
    }

    /**
     * As called from doInitialize, pref is the default preferences, where the IDu data and alpha
     * flag live. pref2 is the PREF_NAME file holding the KDS device id. A null common key means
     * fetchCommonKey has already posted the failure.
     */
    public static void continueInitialize(String packageName, String deviceId, DeweyDataManager manager, SharedPreferences pref, boolean isAlphaIduUpdated, SharedPreferences pref2,
            DradaTecClient client, long trustedTime, long installedTime, InitializeCallback callback) {
        // dev key
        final byte[] commonKey = fetchCommonKey(pref2, client, packageName, callback);
        if (commonKey == null) {
            return;
        }

        // IDU データが保存されているか確認
        String encryptedIdu = pref.getString("dplugin_proxy_data1", null);
        if (TextUtils.isEmpty(encryptedIdu)) {
            initializeWithDevKey(manager, deviceId, commonKey, trustedTime, isAlphaIduUpdated, callback);
        } else {
            initializeWithDevKeyAndIdu(manager, deviceId, commonKey, trustedTime, installedTime, pref, callback);
        }
    }

    /**
     * Returns a trusted time of zero or more, or -1 after posting a status. When the client
     * throws, the cache stays null, so the next run asks the server again. UnavailableError maps
     * to SERVER_ERROR, and any other error code maps to NETWORK_ERROR.
     */
    public static long validateTrustedTime(DradaTecClient client, String deviceKey, String packageName, InitializeCallback callback) {
        try {
            if (cachedValidationInfo == null) {
                cachedValidationInfo = client.getValidationInfo(deviceKey, packageName);
            }
            // A result marked invalid stays cached, so later runs report DETECT_TAMPERING without
            // another request.
            if (cachedValidationInfo == null || !cachedValidationInfo.valid) {
                postResult(callback, DeweyInitializeStatus.DETECT_TAMPERING);
                return -1;
            }

            long result = cachedValidationInfo.trustedTime;
            // Negative times are reported as NETWORK_ERROR.
            if (result < 0) {
                long cacheValue = cachedValidationInfo.trustedTime;
                postResult(callback, DeweyInitializeStatus.NETWORK_ERROR);
                return -1;
            } else {
                return result;
            }
        } catch (DradaTecException e) {
            if (e.getErrorCode() == Response.ResultCode.UnavailableError) {
                postResult(callback, DeweyInitializeStatus.SERVER_ERROR);
            } else {
                postResult(callback, DeweyInitializeStatus.NETWORK_ERROR);
            }

            return -1;
        }

    }

    /**
     * Returns the stored Dewey id when both ids are present, with no network call. Otherwise it
     * fetches an id, keeps an existing Dewey id and refreshes the KDS id. Example: Dewey id "A" is
     * stored and the KDS id was removed after an AccessError. The fetch returns "B", the KDS id
     * becomes "B", and "A" is returned, so the Dewey id stays stable while the KDS id follows the
     * server.
     */
    public static String resolveDeviceId(final SharedPreferences pref, final DradaTecClient client, final InitializeCallback callback) {
        String deweyDeviceId = pref.getString(DEWEY_DEVICE_ID_KEY, null);
        String kdsDeviceId = pref.getString(KDS_DEVICE_ID_KEY, null);
        if (!TextUtils.isEmpty(deweyDeviceId) && !TextUtils.isEmpty(kdsDeviceId)) {
            return deweyDeviceId;
        }

        String deviceId = fetchDeviceId(client, callback);
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        // deviceId for Dewey が無いときは格納
        if (TextUtils.isEmpty(deweyDeviceId)) {
            pref.edit().putString(DEWEY_DEVICE_ID_KEY, deviceId).apply();
            deweyDeviceId = deviceId;
        }
        // Device ID for KDS は毎回更新
        pref.edit().putString(KDS_DEVICE_ID_KEY, deviceId).apply();

        return deweyDeviceId;
    }

    /**
     * Returns null after posting a status. A missing or empty id gives NETWORK_ERROR; a thrown
     * UnavailableError gives SERVER_ERROR and any other code NETWORK_ERROR.
     */
    public static String fetchDeviceId(final DradaTecClient client, final InitializeCallback callback) {
        String deviceId = null;
        try {
            DeviceInfo deviceInfo = client.getDeviceInfo();
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceId)) {
                deviceId = deviceInfo.deviceId;

            } else {
                postResult(callback, DeweyInitializeStatus.NETWORK_ERROR);
                deviceId = null;
            }
        } catch (DradaTecException e) {
            if (e.getErrorCode() == Response.ResultCode.UnavailableError) {
                postResult(callback, DeweyInitializeStatus.SERVER_ERROR);
            } else {
                postResult(callback, DeweyInitializeStatus.NETWORK_ERROR);
            }
            deviceId = null;
        }

        return deviceId;
    }

    /**
     * Requires resolveDeviceId to have stored a KDS id first; an empty id posts FATAL_ERROR.
     * Returns the Base64-decoded key, or null after posting a failure.
     */
    public static byte[] fetchCommonKey(SharedPreferences pref, DradaTecClient client, String packageName, InitializeCallback callback) {
        byte[] commonKey = null;
        String deviceId = pref.getString(KDS_DEVICE_ID_KEY, null);
        if (TextUtils.isEmpty(deviceId)) {
            postResult(callback, DeweyInitializeStatus.FATAL_ERROR);
            return null;
        }
        try {
            DTCPCommonKey dtcpInfo = client.getCommonKey(deviceId, packageName);
            if (dtcpInfo != null && !TextUtils.isEmpty(dtcpInfo.keyData)) {
                commonKey = Base64.decode(dtcpInfo.keyData, Base64.DEFAULT);

            } else {
                postResult(callback, DeweyInitializeStatus.NETWORK_ERROR);
            }
        } catch (DradaTecException e) {
            if (e.getErrorCode() == Response.ResultCode.AccessError) {
                // Dropping the KDS id forces resolveDeviceId to fetch a fresh one on the next run,
                // while the Dewey id is kept.
                pref.edit().remove(KDS_DEVICE_ID_KEY).apply();
                postResult(callback, DeweyInitializeStatus.INVALID_DEVICE_ID);
            } else if (e.getErrorCode() == Response.ResultCode.UnavailableError) {
                postResult(callback, DeweyInitializeStatus.SERVER_ERROR);
            } else {
                postResult(callback, DeweyInitializeStatus.NETWORK_ERROR);
            }
        }

        return commonKey;
    }

    public static boolean isUsbDebugEnabled(Context context) {
        return AdbUtil.isAdbEnabled(context);
    }

    public static String getDeviceKey(Context context, String packageName) {
        return AppPackageUtil.computeSignatureHash(context, packageName);
    }

    /**
     * Returns the Dewey id saved by resolveDeviceId, or null if none has been resolved yet.
     */
    public static String getStoredDeviceId(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(DEWEY_DEVICE_ID_KEY, null);
    }

    /**
     * All outcomes except INVALID_ARGS pass through here. The flag is updated inside the
     * main-thread runnable before the callback runs, so code in onSuccess or onFailure already
     * sees the new value.
     */
    public static void postResult(final InitializeCallback callback, final DeweyInitializeStatus status) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (status == DeweyInitializeStatus.INITIALIZE_SUCCESS) {
                    setInitialized(true); // 初期化成功の場合のみ true
                    callback.onSuccess();
                } else {
                    setInitialized(false);
                    callback.onFailure(status);
                }
            }
        });
    }

    public static boolean setInitialized(boolean b) {
        initialized = b;
        return initialized;
    }

    /**
     * dewey 初期化結果のステータスを変換する
     * @param status 初期化ステータス
     * @return ステータスに対応する短いメッセージのID
     */
    public static int toShortMessageId(final DeweyInitializeStatus status) {
        final int id;
        // Statuses not listed here, including NETWORK_ERROR, SERVER_ERROR and INVALID_COMMON_KEY,
        // share the generic short error id. A null status throws NullPointerException from the
        // switch.
        switch (status) {
            case INITIALIZE_SUCCESS:
                id = CommonStringIds.GenreStringIds.DEWEY_INITIALIZE_SUCCESS;
                break;
            case DETECT_TAMPERING:
                id = CommonStringIds.GenreStringIds.DEWEY_TAMPERING_SHORT;
                break;
            case DEVICE_ROOTED:
                id = CommonStringIds.GenreStringIds.DEWEY_ROOTED_SHORT;
                break;
            case ENABLED_USB_DEBUG:
                id = CommonStringIds.GenreStringIds.DEWEY_USB_DEBUG_SHORT;
                break;
            case GOOGLE_PLAY_SERVICE_UNAVAILABLE:
                id = CommonStringIds.GenreStringIds.GOOGLE_PLAY_SERVICE_UNAVAILABLE;
                break;
            default :
                id = CommonStringIds.GenreStringIds.DEWEY_INITIALIZE_ERROR_SHORT;
        }
        return id;
    }

    /**
     * dewey 初期化結果のステータスを変換する
     * @param status 初期化ステータス
     * @return ステータスに対応する詳細メッセージのID
     */
    public static int toDetailMessageId(final DeweyInitializeStatus status) {
        final int id;
        // Unlike the short form, NETWORK_ERROR has its own detail id. SERVER_ERROR and the other
        // unlisted statuses use the generic detail id.
        switch (status) {
            case INITIALIZE_SUCCESS:
                id = CommonStringIds.GenreStringIds.DEWEY_INITIALIZE_SUCCESS;
                break;
            case NETWORK_ERROR:
                id = CommonStringIds.GenreStringIds.DEWEY_NETWORK_ERROR_DETAIL;
                break;
            case DETECT_TAMPERING:
                id = CommonStringIds.GenreStringIds.DEWEY_TAMPERING_DETAIL;
                break;
            case DEVICE_ROOTED:
                id = CommonStringIds.GenreStringIds.DEWEY_ROOTED_DETAIL;
                break;
            case ENABLED_USB_DEBUG:
                id = CommonStringIds.GenreStringIds.DEWEY_USB_DEBUG_DETAIL;
                break;
            case GOOGLE_PLAY_SERVICE_UNAVAILABLE:
                id = CommonStringIds.GenreStringIds.GOOGLE_PLAY_SERVICE_UNAVAILABLE;
                break;
            default:
                id = CommonStringIds.GenreStringIds.DEWEY_INITIALIZE_ERROR_DETAIL;
        }
        return id;
    }
}
