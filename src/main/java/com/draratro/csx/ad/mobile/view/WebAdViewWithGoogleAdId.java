/*
 * Extends the web ad view so that, when ad-ID targeting is enabled through init, loading and
 * reloading first fetch the ad ID on a background thread. onAdIdReceived then stores the ID as the
 * unique ID and resumes the load or reload that was waiting. Without targeting, loadAd and
 * reloadAd call the base page load or reload directly. The Context is kept in context2 for the
 * background task.
 */
package com.draratro.csx.ad.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.mobile.param.WebAdViewParamWithGoogleAdId;

public class WebAdViewWithGoogleAdId extends WebAdView
{
    /**
     * Stays false for views built from attributes until init is called with targeting on.
     */
    private boolean targetingGoogleAdId = false;

    Context context2;

    public WebAdViewWithGoogleAdId(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context2 = context;
    }

    public WebAdViewWithGoogleAdId(Context context, WebAdViewParamWithGoogleAdId param)
            throws AdException
    {
        super(context);
        this.context2 = context;
        init(param);
    }

    /**
     * Google広告ID取得完了の通知が届けられる
     *
     * @param correctData  取得した広告IDの文字列
     * @param progressType 取得した目的を示す
     */
    void onAdIdReceived(String correctData, AdProperty.ProgressType progressType)
    {
        StringBuilder sbLog = new StringBuilder();
        sbLog.append("GoogleAdId : ").append(correctData);
        sbLog.append(" / ProgressType : ").append(progressType.name());

        // A null ID keeps the previously set unique ID, yet the load or reload below still runs.
        if (correctData != null)
        {
            jsProperty.uniqueId = correctData;
        }

        // Any other progress type only updates the ID and starts nothing.
        if (progressType == AdProperty.ProgressType.LOAD_AD)
        {
            super.loadPage();
        }
        else if (progressType == AdProperty.ProgressType.RELOAD_AD)
        {
            super.invokeReload();
        }
    }

    private void startAdIdTask(AdProperty.ProgressType progressType)
    {
        WebAdViewWithGoogleAdId$AdIdTask task = new WebAdViewWithGoogleAdId$AdIdTask(this, progressType);
        // A dedicated thread is used because the task blocks while waiting on the manager.
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * WebAdViewWithGoogleAdId取得用のパラメータ設定
     */
    public void init(WebAdViewParamWithGoogleAdId param) throws AdException
    {
        targetingGoogleAdId = param.isGoogleAdIdTargeting();
        super.init(param.getEntityId(),
                param.getWidparam(),
                param.getEnv(),
                param.getListener(),
                param.getWidth(),
                param.getHeight(),
                param.getLang(),
                param.getCountry(),
                param.getUniqueId(),
                param.getAdNetworkParams(),
                param.getTimeout()
        );
    }

    /**
     * 指定された Entity ID に応じた広告をロードし、画面上に表示する
     *
     * @throws AdException loadAdの呼び出しタイミングに問題がある場合に投げられる
     */
    @Override
    public synchronized void loadAd() throws AdException
    {
        // When the base refuses, loadAd throws before any ID fetch starts.
        if (!super.tryBeginLoad())
        {
            throw new AdException("loadAd is failure.");
        }

        if (!targetingGoogleAdId)
        {
            super.loadPage();
        }
        else
        {
            startAdIdTask(AdProperty.ProgressType.LOAD_AD);
        }
    }

    @Override
    public synchronized void reloadAd() throws AdException
    {
        int result = super.prepareReload(AdProperty.ProgressType.RELOAD_AD);
        // Result 0 proceeds, -1 throws, and any other value returns without reloading or throwing.
        if (result == 0)
        {
            if (!targetingGoogleAdId)
            {
                super.invokeReload();
            }
            else
            {
                startAdIdTask(AdProperty.ProgressType.RELOAD_AD);
            }
        }
        else if (result == -1)
        {
            throw new AdException("reloadAd is failure.");
        }
    }

}
