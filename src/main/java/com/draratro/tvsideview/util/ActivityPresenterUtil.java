/*
 * Static helpers for activities. getPresenter keeps a single ImageLoader in static fields and ties
 * it to the last FragmentActivity that asked for one. isTvLandscape reports orientation, but
 * returns false for phones and for any context whose application is not TvSideView.
 * resetTopPicksTabs writes fifteen preference flags, and attachActivity passes an activity to the
 * application's data manager.
 */
package com.draratro.tvsideview.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.TvSideView;
import com.draratro.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class ActivityPresenterUtil {

    /**
     * Held weakly, so this cache does not keep a finished activity alive. Once the reference is
     * cleared, getPresenter treats it as missing.
     */
    public static WeakReference<FragmentActivity> activityRef;
    public static ImageLoader presenter;

    public static ImageLoader getPresenter(FragmentActivity activity) {

        // The cached loader is dropped when no live activity is recorded or when a different
        // activity asks. A loader is only reused for the same activity instance.
        if (activityRef == null
                || activityRef.get() == null ) {
            presenter = null;

        } else if (activityRef.get() != activity) {
            presenter = null;

        }

        if (presenter == null) {
            activityRef = new WeakReference<FragmentActivity>(activity);
            presenter = PicassoCacheHolder.getInstance(activity);
        }
        return presenter;
    }

    /**
     * 現在の方向が横かどうか
     * 電話ならfalse
     *
     * @return true：横 false：縦
     */
    public static boolean isTvLandscape(Context context) {

        if (context == null) {
            return false;
        }

        if (context.getApplicationContext() == null) {
            return false;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return false;
        }

        if(ScreenUtil.isPhoneScreen(context)){
            return false;
        }

        // Any orientation other than portrait counts as landscape, including undefined.
        return context.getApplicationContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * TopPicksタブ各コンテンツのフラグ(SharedPreference)をtrueにします。
     *
     * @param context nullの場合は何もしません
     */
    public static void resetTopPicksTabs(Context context) {
        if (context != null) {
            // Writes keys dux.TopPicksTab0Content through dux.TopPicksTab14Content, committing
            // each one separately. The context only decides whether the loop runs; the preferences
            // come from AppConfig.
            for(int i = 0; i < 15; i++){
                AppConfig.getSharedPreference().edit().putBoolean("dux.TopPicksTab" + i + "Content", true).commit();
            }
        }
    }

    /**
     * アプリケーションに現在のアクティビティを渡します。
     */
    public static void attachActivity(TvSideView application, Activity activity){
        application.getDataManager2().setActivity(activity);
    }
}
