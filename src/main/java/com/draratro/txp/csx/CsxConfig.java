/*
 * Holds app-wide settings in one eagerly created private instance and exposes them only through
 * static setters and getters, so every caller reads the same values. Readers see whatever was last
 * set. Before init or any setter runs, the endpoints, device type and Gracenote fields read as
 * empty strings, the search API key and the context as null, and the mock flag as false. The date
 * pattern constant describes a UTC timestamp with a literal Z suffix.
 */
package com.draratro.txp.csx;

import android.content.Context;

import com.draratro.csx.metafrontclient.DradaTecAccessor;

/**
 * 各種アプリ固有設定を保持するクラス。
 */
public class CsxConfig {

    /** CSX のサーバから変換される日付形式 */
    public static final String CSX_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Created when the class loads; the private constructor keeps it the only instance, and every
     * static method reads or writes its fields.
     */
    private static CsxConfig sInstance = new CsxConfig();

    private Context mContext;

    private String mCsxBaseEndPoint = "";
    private String mCsxKdsBaseEndPoint = "";
    /**
     * Unlike the other strings this starts as null, so getSearchApiKey returns null until
     * setSearchApiKey runs.
     */
    private String mSearchApiKey = null;
    private String mGnClientId = "";
    private String mGnClientTag = "";
    private String mDeviceType = "";
    private boolean mEnableMF2MockResponse;

    private CsxConfig() {
    }

    /**
     * Touches none of the stored settings; it only forwards the flag to
     * DradaTecAccessor.initLoggers.
     */
    public static void enableDradaTecLogOutput(boolean value) {
        DradaTecAccessor.initLoggers(value);
    }

    public static void enableMockResponse(boolean enableMF2MockResponse) {
        sInstance.mEnableMF2MockResponse = enableMF2MockResponse;
    }

    public static Context getAppContext() {
        return sInstance.mContext;
    }

    public static String getBaseEndPoint() {
        return sInstance.mCsxBaseEndPoint;
    }

    public static String getDeviceType() {
        return sInstance.mDeviceType;
    }

    public static String getGracenoteClientId() {
        return sInstance.mGnClientId;
    }

    public static String getGracenoteClientTag() {
        return sInstance.mGnClientTag;
    }

    public static String getKdsBaseEndPoint() {
        return sInstance.mCsxKdsBaseEndPoint;
    }

    public static String getSearchApiKey() {
        return sInstance.mSearchApiKey;
    }

    public static void init(Context context) {
        sInstance.mContext = context;
    }

    public static boolean isEnableMockResponse() {
        return sInstance.mEnableMF2MockResponse;
    }

    public static void setBaseEndPoint(String baseEndPoint) {
        sInstance.mCsxBaseEndPoint = baseEndPoint;
    }

    public static void setDeviceType(String deviceType) {
        sInstance.mDeviceType = deviceType;
    }

    public static void setGracenoteClientId(String gnClientId) {
        sInstance.mGnClientId = gnClientId;
    }

    public static void setGracenoteClientTag(String gnClientTag) {
        sInstance.mGnClientTag = gnClientTag;
    }

    public static void setKdsBaseEndPoint(String csxKdsBaseEndPoint) {
        sInstance.mCsxKdsBaseEndPoint = csxKdsBaseEndPoint;
    }

    public static void setSearchApiKey(String searchApiKey) {
        sInstance.mSearchApiKey = searchApiKey;
    }
}
