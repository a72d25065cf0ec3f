/*
 * Loads and shows a rewarded video interstitial through the FiveAd library, using a pending-show
 * flag for a show request made before the ad object exists. loadProcess initializes the library as
 * needed, then requires ct to be an Activity, creates a FiveAdInterstitial and starts its load.
 * startProcess calls the ad's show method by reflection and reports onShowInterstitial, or sets
 * pendingShow when there is no ad object yet. onFiveAdLoad reports onReceiveAd and then calls
 * startProcess if that flag is set. finishProcess drops the ad object and clears the flag.
 */
package com.socdm.d.adgeneration.adapter.five;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdInterstitial;
import com.elvovia.ad.FiveAdListener;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

/**
 * ファイブ株式会社より配信を行う、動画リワードインタースティシャル広告　のMediation実装
 */

public class FiveVideoRewardMediation extends ADGNativeInterfaceChild {
    /**
     * Null until loadProcess passes the Activity check, and null again after finishProcess;
     * startProcess branches on it.
     */
    public FiveAdInterstitial interstitialAd;
    /**
     * Set only by startProcess while interstitialAd is null. Cleared after a successful show and
     * by finishProcess, and read from the load callback through isPendingShow.
     */
    public boolean pendingShow = false;

    public FiveVideoRewardMediation() {
        super();
        // Set in the constructor, so the inherited flag already holds before any load or show
        // call.
        isOriginInterstitial = true;
    }
    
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
        if (isAlreadyInitialized) {
            LogUtils.d("FiveAdConfig has been initialized.");
        } else {
            FiveAd.a(ct, config);
        }

        // The initialization above runs even when ct is not an Activity. In that case loadProcess
        // returns false, and no ad object or listener is created, so no callback follows.
        Activity activity = ct instanceof Activity ? (Activity) ct : null;
        if (null == activity) {
            LogUtils.d("Activity is null.");
            return false;
        }
        interstitialAd = new FiveAdInterstitial(activity, adId);
        interstitialAd.setListener(new FiveAdListener() {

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
                listenerForLoad(FiveVideoRewardMediation.this).onReceiveAd();
                // 表示要求が保留されていれば表示する
                if (isPendingShow(FiveVideoRewardMediation.this)) {
                    // interstitialAd is non-null by now, so this startProcess call shows the ad
                    // rather than setting the flag again; onReceiveAd has already been sent before
                    // it.
                    startProcess();
                }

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
                listenerForClick(FiveVideoRewardMediation.this).onClickAd();
            }

            @Override
            public void onFiveAdError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdListener.ErrorCode errorCode) {
                // エラー発生
                LogUtils.d("onFiveAdError ErrorCode: " + errorCode);
                // Errors are reported as onFailedToReceiveAd even after a load succeeded;
                // errorCode is only logged.
                listenerForError(FiveVideoRewardMediation.this).onFailedToReceiveAd();
            }
        });
        // Starts the load and returns at once; loadProcess reports true without waiting, and
        // results come only through the listener.
        interstitialAd.c();

        // ここまでFiveSDK実装部分
        return true;
    }

    /**
     * onReceiveAd 呼び出し用のリスナーを返す
     */
    public static ADGNativeInterfaceChildListener listenerForLoad(final FiveVideoRewardMediation instance) {
        // All three listenerFor helpers return the same inherited listener field.
        return instance.listener;
    }

    /**
     * onFailedToReceiveAd 呼び出し用のリスナーを返す
     */
    public static ADGNativeInterfaceChildListener listenerForError(final FiveVideoRewardMediation instance) {
        return instance.listener;
    }

    /**
     * onClickAd 呼び出し用のリスナーを返す
     */
    public static ADGNativeInterfaceChildListener listenerForClick(final FiveVideoRewardMediation instance) {
        return instance.listener;
    }

    @Override
    public void startProcess() {
        if (interstitialAd != null) {
            try {
                // show is looked up by class name on every call. If the class or method is missing
                // or not accessible, or show throws, which arrives wrapped in
                // InvocationTargetException, the stack trace is printed and the host gets
                // onFailedToReceiveAd instead of onShowInterstitial.
                @SuppressLint("PrivateApi") final Method showMethod = Class.forName("com.elvovia.ad.FiveAdInterstitial").getMethod("show");
                showMethod.invoke(interstitialAd);
                // onShowInterstitial fires right after show returns, and pendingShow is cleared
                // only on this success path, so a failed show leaves the flag unchanged.
                listener.onShowInterstitial();
                pendingShow = false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            }
        } else {
            // There is no ad object yet, so the request is remembered and replayed from
            // onFiveAdLoad once a load completes.
            pendingShow = true;
        }
    }

    @Override
    public void finishProcess() {
        // Only the reference is dropped and no method is called on the ad object. Clearing
        // pendingShow keeps a later load from showing on its own.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        pendingShow = false;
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

    /**
     * Static accessor through which the anonymous listener reads the outer instance's pendingShow
     * flag.
     */
    public static boolean isPendingShow(final FiveVideoRewardMediation instance) {
        return instance.pendingShow;
    }
}
