/*
 * Wraps a native library that keeps device-management state in a dewey folder under the app's
 * files directory. One process-wide instance holds the Context from the first getInstance call and
 * a first-launch flag read from private shared preferences, which defaults to true. Every
 * initialize entry point ends in one private method. Under a lock, that method skips the work if a
 * native context is already set, makes sure the folder exists, calls native code with the time in
 * seconds, and on the first success records in preferences that first launch is over. Finalize
 * runs under the same lock and zeroes the native context only when teardown succeeds.
 */
package com.draratro.tvsideview.dtcpplayer.dewey;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Objects;

public class DeweyDataManager {

    private static final String DEWEY_DIRECTORY_PATH = "/dewey/";

    private static final String PREF_KEY_FIRST_INITIALIZE = "first_launch";

    private static final String PREFERENCES_NAME = "deweydatamanager_pref";

    private static final String TAG = DeweyDataManager.class.getSimpleName();

    private static DeweyDataManager mInstance = null;

    private final Object mLock = new Object();

    private final Context mContext;

    // accessed by native methods
    private long mNativeContext;

    /**
     * Stays true until a native initialization succeeds once, and is stored in preferences so it
     * survives app restarts.
     */
    private boolean mIsFirstLaunch;

    static {
        System.loadLibrary("deweylib");
    }

    private DeweyDataManager(Context context) {
        mContext = context;
        mNativeContext = 0;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mIsFirstLaunch = pref.getBoolean(PREF_KEY_FIRST_INITIALIZE, true);
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized DeweyDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeweyDataManager(context);
        }
        return mInstance;
    }

    /**
     * ネイティブライブラリで端末のroot化を判定する
     */
    public static boolean isDeviceRooted(Context context) {
        return jniCheckDevice(context);
    }
    private static final native boolean jniCheckDevice(Context context);


    public boolean isFirstLaunch() {
        return mIsFirstLaunch;
    }

    public DeweyStatus mgrInitialize(String certificateUrl, long curTime) {
        // まだ mgrInitialize が成功したことがなければ 初回起動とみなし、activate が必要というerrorを返す
        if (mIsFirstLaunch) {
            return DeweyStatus.DEWEY_ERR_DM_NEED_ACTIVATE;
        }

        // This plain form passes no device key, key type 0 and no iDu, so it can succeed only
        // after an earlier keyed call has cleared the first-launch flag.
        return mgrInitialize(certificateUrl, null, 0, curTime, null, false);
    }

    /**
     * WSDKのinitialize処理
     *
     * @param certificateUrl 証明書発行URL
     * @param currentTime 現在時刻 (ミリ秒)
     * @param idu iDu情報
     */
    private DeweyStatus mgrInitialize(String certificateUrl, byte[] devkey_material, int keytype, long currentTime, String idu,
       boolean ensure_idu_renewal) {
        final DeweyStatus ret;
        synchronized (mLock) {
            // A nonzero native context means an earlier initialization is still in force, so the
            // method returns success without calling native code again; mgrFinalize must run
            // before the object can be re-initialized.
            if (mNativeContext != 0) {
                return DeweyStatus.DEWEY_SUCCESS;
            }
            String strDir = mContext.getFilesDir().getAbsolutePath() + DEWEY_DIRECTORY_PATH;
            File dir = new File(strDir);

            // mkdirs runs only when the folder is missing; if it cannot be created, the method
            // returns an internal error before any native call.
            if (!dir.exists() && !dir.mkdirs()) {
                return DeweyStatus.DEWEY_ERR_INTERNAL;
            }
            String[] list = dir.list();

            if (list != null) {
                for (String file : list) {
                }
            }

            // Native code takes seconds, and integer division drops the milliseconds, e.g. 90500
            // becomes 90.
            ret = DeweyStatus.getStatus(nInitialize(mContext, strDir, certificateUrl, devkey_material, keytype, currentTime / 1000, idu, ensure_idu_renewal));
            Objects.toString(ret);
            // Only the first success changes the flag; apply writes the preference in the
            // background, while the field changes at once.
            if (ret == DeweyStatus.DEWEY_SUCCESS && mIsFirstLaunch) {
                mIsFirstLaunch = false;
                mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_FIRST_INITIALIZE, false).apply();
            }
        }
        return ret;
    }

    private final native int nInitialize(Context context, String path, String certificateUrl, byte[] devkey_material, int keytype, long currentTime,
            String idu, boolean ensure_idu_renewal);

    private final native int nFinalize(long context);

    public DeweyStatus mgrFinalize() {
        final DeweyStatus ret;

        synchronized (mLock) {
            if (mNativeContext == 0) {
                return DeweyStatus.DEWEY_SUCCESS;
            }

            ret = DeweyStatus.getStatus(nFinalize(mNativeContext));
            // If native teardown fails, the context stays set, so the object still counts as
            // initialized and finalize can be retried.
            if (ret == DeweyStatus.DEWEY_SUCCESS) {
                mNativeContext = 0;
            }
            Objects.toString(ret);
        }
        return ret;
    }

    /**
     * Unlike the two-argument mgrInitialize, this method and the other public variants skip the
     * first-launch check.
     */
    public DeweyStatus mgrInitializeWithDevKey(String certificateUrl, byte[] devkey_material, int keytype, long curTime) {
        return mgrInitialize(certificateUrl, devkey_material, keytype, curTime, null, false);
    }

    public DeweyStatus mgrInitializeWithDevKeyAndIDu(String certificateUrl, byte[] devkey_material, int keytype, long curTime, String idu) {
        return mgrInitialize(certificateUrl, devkey_material, keytype, curTime, idu, false);
    }

    public DeweyStatus mgrInitializeWithRenewalIDu(String certificateUrl, long curTime) {
        return mgrInitialize(certificateUrl, null, 0, curTime, null, true);
    }

}
