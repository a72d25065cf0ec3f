/*
 * Loads a custom-layout native ad through the FiveAd library and shows it inside the host layout.
 * loadProcess reads the app id from the JSON param and builds a FiveAdConfig. It runs FiveAd.a
 * unless a reflective probe finds FiveAd.d and that call returns true, then creates a
 * FiveAdCustomLayout with a listener and starts its load. The listener's load callback attaches
 * the ad view and reports onReceiveAd, while the click and error callbacks report onClickAd and
 * onFailedToReceiveAd, all through the one inherited listener. finishProcess undoes the
 * attachment; startProcess and stopProcess do nothing.
 */
package com.socdm.d.adgeneration.adapter.five;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * ファイブ株式会社より配信を行う、Native Ad のカスタムレイアウトのMediation実装
 */

public class FiveCustomLayoutMediation extends ADGNativeInterfaceChild {
    /**
     * Wrapper made by attachAdLayout on each load; it is the view added to layout, so
     * finishProcess removes this wrapper from layout rather than the ad view.
     */
    public RelativeLayout relativeLayout;
    /**
     * Set by loadProcess before its load starts; attachAdLayout reads it, so it must be non-null
     * when onFiveAdLoad runs. Cleared to null by finishProcess.
     */
    public FiveAdCustomLayout adCustomLayout;

    @Override
    public boolean loadProcess() {
        // app_idの取得
        String app_id = JsonUtils.fromJson(param).optString("appid");

        // Initializationコード
        FiveAdConfig config = new FiveAdConfig(app_id);
        // 広告フォーマットを指定する
        config.b = EnumSet.of(FiveAdFormat.W320_H180, FiveAdFormat.INTERSTITIAL_LANDSCAPE,
                FiveAdFormat.INTERSTITIAL_PORTRAIT, FiveAdFormat.CUSTOM_LAYOUT,
                FiveAdFormat.VIDEO_REWARD);
        // テストモードにする場合は、以下をtrueにする。
        config.c = enableTestMode;
        // isInitialized()の存在有無をチェック
        Boolean isExistIsInitializedMethod = isInitializedMethodPresent();
        LogUtils.d(String.format("isExistIsInitializedMethod = %b", isExistIsInitializedMethod));
        // isInitialized()が存在する場合は利用し, 存在しない場合は必ずinitialize()を実行する
        Boolean isAlreadyInitialized = isExistIsInitializedMethod ? FiveAd.d(): false;
        // When the probe finds no method d, isAlreadyInitialized is false and FiveAd.a runs on
        // every load; otherwise FiveAd.a runs only when FiveAd.d returns false.
        if (isAlreadyInitialized) {
            LogUtils.d("FiveAdConfig has been initialized.");
        } else {
            FiveAd.a(ct, config);
        }

        // Built from the host context, the slot's adId and the requested width; it is not attached
        // to any view until the load callback fires.
        adCustomLayout = new FiveAdCustomLayout(ct, adId, width);
        adCustomLayout.setListener(new FiveAdListener() {

            @Override
            public void onFiveAdStart(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdResume(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdPause(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdImpressionImage(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdReplay(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // ロード完了
                attachAdLayout(FiveCustomLayoutMediation.this);
                // The ad view is attached before onReceiveAd, so it is already inside layout when
                // the host is notified.
                listenerForLoad(FiveCustomLayoutMediation.this).onReceiveAd();

            }

            @Override
            public void onFiveAdClose(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdViewThrough(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdStall(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdRecover(@NonNull FiveAdInterface fiveAdInterface) {

            }

            @Override
            public void onFiveAdClick(@NonNull FiveAdInterface fiveAdInterface) {
                // クリック発生
                listenerForClick(FiveCustomLayoutMediation.this).onClickAd();
            }

            @Override
            public void onFiveAdError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdListener.ErrorCode errorCode) {
                // エラー発生
                LogUtils.d("onFiveAdError ErrorCode: " + errorCode);
                // errorCode is only logged; the host receives onFailedToReceiveAd without it.
                listenerForError(FiveCustomLayoutMediation.this).onFailedToReceiveAd();
            }
        });
        // Starts the load and returns at once; loadProcess reports true without waiting, and every
        // result arrives through the listener set above.
        adCustomLayout.c();

        // ここまでFiveSDK実装部分
        return true;
    }

    /**
     * onReceiveAd 呼び出し用のリスナーを返す
     */
    public static ADGNativeInterfaceChildListener listenerForLoad(final FiveCustomLayoutMediation instance) {
        // All three listenerFor helpers return the same inherited listener field; they differ only
        // in which callback the caller invokes on it.
        return instance.listener;
    }

    /**
     * onFailedToReceiveAd 呼び出し用のリスナーを返す
     */
    public static ADGNativeInterfaceChildListener listenerForError(final FiveCustomLayoutMediation instance) {
        return instance.listener;
    }

    /**
     * onClickAd 呼び出し用のリスナーを返す
     */
    public static ADGNativeInterfaceChildListener listenerForClick(final FiveCustomLayoutMediation instance) {
        return instance.listener;
    }

    @Override
    public void startProcess() {
        // 基本的に空
    }

    /**
     * 広告のViewを画面にアタッチします。
     */
    public static void attachAdLayout(final FiveCustomLayoutMediation instance) {
        // Each call creates a new wrapper and adds it to layout; only the latest wrapper is kept
        // in relativeLayout.
        instance.relativeLayout = new RelativeLayout(instance.ct);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout takes as true for verb rules, so the ad view is centered
        // within the wrapper.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        instance.relativeLayout.addView(instance.adCustomLayout, layoutParams);
        instance.layout.addView(instance.relativeLayout);
    }

    @Override
    public void finishProcess() {
        // The wrapper is taken off the host first, then the ad view off the wrapper; every step is
        // null-guarded, so finishProcess can run before any load or more than once without error.
        if (layout != null && relativeLayout != null) {
            layout.removeView(relativeLayout);
        }
        if (relativeLayout != null && adCustomLayout != null) {
            relativeLayout.removeView(adCustomLayout);
        }
        // With both references null, a repeated finishProcess does nothing until loadProcess
        // creates a new ad view.
        if (relativeLayout != null){
            relativeLayout = null;
        }
        if (adCustomLayout != null){
            adCustomLayout = null;
        }
    }

    @Override
    public void stopProcess() {
        // 基本的に空
    }

    /**
     * Looks up a public no-argument method named d on FiveAd by reflection; when it is absent the
     * exception is swallowed and false is returned.
     */
    public static boolean isInitializedMethodPresent() {
        try {
            return FiveAd.class.getMethod("d") != null;
        } catch (NoSuchMethodException|IllegalArgumentException e) {
        }
        return false;
    }
}
