package com.draratro.csx.ad.mobile.param;

import com.draratro.csx.ad.mobile.common.AdProperty.AdSize;
import com.draratro.csx.ad.mobile.common.AdProperty.Env;
import com.draratro.csx.ad.mobile.common.AdUtil;
import com.draratro.csx.ad.mobile.view.WebAdView$WebAdViewListener;

/**
 * This class manages the View parameters.
 */
public class WebAdViewParam {
    private AdNetworkParams adNetworkParams;

    private String country;

    private String entityId;

    /**
     * Defaults to PROD; setEnv also accepts null.
     */
    private Env env = Env.PROD;

    /**
     * Width, height and timeout start at 0, and no setter range-checks them.
     */
    private int height = 0;

    private String lang;

    private WebAdView$WebAdViewListener listener;

    private int timeout = 0;

    private String uniqueId;

    /**
     * Starts non-null so that getWindowId and setWindowId work without calling setWidparam.
     */
    private WindowIdParam widParam = new WindowIdParam();

    private int width = 0;

    /**
     * @return adNetworkParams AdNetworkParams
     */
    public AdNetworkParams getAdNetworkParams() {
        return adNetworkParams;
    }

    /**
     * @return country String
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return entityId String
     */
    public String getEntityId() {
        return entityId;
    }

    /**
     * @return env Env
     */
    public Env getEnv() {
        return env;
    }

    /**
     * @return height int
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return lang String
     */
    public String getLang() {
        return lang;
    }

    /**
     * @return WebAdView$WebAdViewListener
     */
    public WebAdView$WebAdViewListener getListener() {
        return listener;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * @return uniqueId String
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Returns WindowIdParam
     *
     * @return WindowIdParam WindowIdParam
     */
    public WindowIdParam getWidparam() {
        return widParam;
    }

    /**
     * @return width int
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return windowId String
     */
    public String getWindowId() {
        return widParam.getCommonWid();
    }

    /**
     * set AdNetworkParams
     *
     * @param adNetworkParams
     */
    public void setAdNetworkParams(AdNetworkParams adNetworkParams) {
        this.adNetworkParams = adNetworkParams;
    }

    /**
     * function to set AdSize.
     *
     * @param adSize
     */
    public void setAdSize(AdSize adSize) {
        // A null size leaves the current width and height unchanged.
        if (adSize != null) {
            width = adSize.getWidth();
            height = adSize.getHeight();
        }
    }

    /**
     * set country.
     *
     * @param country
     */
    public void setCountry(String country) {
        if (country != null) {
            // Uppercased so that, for example, "jp" passes checkCountryCode; null is ignored, so a
            // set country cannot be cleared.
            this.country = country.toUpperCase();
        }
    }

    /**
     * set entityId.
     *
     * @param entityId
     */
    public void setEntityId(String entityId) {
        // Stored as given, unlike country and lang, so lowercase hex stays lowercase and fails
        // checkEntityId.
        this.entityId = entityId;
    }

    /**
     * set env.
     *
     * @param env
     */
    public void setEnv(Env env) {
        this.env = env;
    }

    /**
     * set height.
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * set lang.
     *
     * @param lang
     */
    public void setLang(String lang) {
        if (lang != null) {
            // Lowercased so that "EN" passes checkLangCode; null is ignored and keeps the previous
            // value.
            this.lang = lang.toLowerCase();
        }
    }

    /**
     * set WebAdView$WebAdViewListener.
     *
     * @param listener
     */
    public void setListener(WebAdView$WebAdViewListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * set uniqueId.
     *
     * @param uniqueId
     */
    public void setUniqueId(String uniqueId) {
        // An ID over 64 characters stores null, replacing any earlier value instead of being
        // rejected.
        this.uniqueId = AdUtil.checkUniqueId(uniqueId);
    }

    /**
     * set WindowIdParam.
     *
     * @param widparam
     */
    public void setWidparam(WindowIdParam widparam) {
        // Must not be null, or later getWindowId and setWindowId calls throw NullPointerException.
        this.widParam = widparam;
    }

    /**
     * set width.
     *
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * set windowId.
     *
     * @param windowId
     */
    public void setWindowId(String windowId) {
        widParam.setCommonWid(windowId);
    }
}
