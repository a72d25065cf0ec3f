/*
 * Thin Java front for native sink code: each public method forwards its arguments unchanged to a
 * private native method. The static block loads the dependency libraries and then the wrapper
 * library once, when the class is first initialized, so the natives are bound before any call. A
 * missing library makes class initialization fail with UnsatisfiedLinkError.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * Ake-Sinkライブラリのネイティブラッパークラス
 */
public class AkeSinkWrapper {

    // 初期化処理
    public void initializeWrapper() {
        initializeNative();
    }

    // 後始末処理
    public void finalizeWrapper() {
        finalizeNative();
    }

    // 認証処理
    public void syncRaRegister(AkeSinkAuthInfo info, int srcId) {
        // info and srcId go to native code as they are; nothing is returned to the caller here.
        syncRaRegisterNative(info, srcId);
    }

    // デバイスIDの取得
    public String syncGetDeviceID() {
        return syncGetDeviceIDNative();
    }

    /**
     * ラッパを初期化する
     */
    private native void initializeNative();

    /**
     * ラッパの後始末を行う
     */
    private native void finalizeNative();

    private native void syncRaRegisterNative(AkeSinkAuthInfo auth_info,
            int srcId);

    private native String syncGetDeviceIDNative();

    static {
        System.loadLibrary("adlnaasl");
        System.loadLibrary("adlnassl");
        System.loadLibrary("adlnasssl");
        System.loadLibrary("adlnacrypto");
        System.loadLibrary("adlnascrypto");

        System.loadLibrary("adlnacharsetconv");
        System.loadLibrary("adlnasocket");
        System.loadLibrary("adlnauuidgen");
        System.loadLibrary("sec__alpha");
        System.loadLibrary("fs__alpha_2");
        System.loadLibrary("ccm__alpha_2");
        System.loadLibrary("adlnacommon");
        System.loadLibrary("dcommon__alpha");
        System.loadLibrary("dsink__alpha_4");

        // ラッパーライブラリ
        System.loadLibrary("ake_sink_wrapper");
    }
}
