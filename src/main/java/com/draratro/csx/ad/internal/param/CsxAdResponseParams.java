/*
 * Wraps a loaded ad. It holds a map of common fields read by typed getters under fixed key names,
 * a map of optional string fields, and a BeaconSender built on first use. Both maps stay null
 * until their setters run. Each typed getter casts the stored value: an absent key returns null,
 * and a value of another type throws ClassCastException.
 */
package com.draratro.csx.ad.internal.param;

import com.draratro.csx.ad.internal.sender.BeaconSender;

import java.util.Map;

/**
 * 広告ロード結果パラメータ
 *
 */
public class CsxAdResponseParams {
    /**
     * Built on the first getBeaconSender call from this object and beaconEnabled.
     */
    public BeaconSender beaconSender;
    /**
     * Set at construction and handed to the BeaconSender when it is built; changing it later does
     * not affect a sender that already exists.
     */
    public boolean beaconEnabled;
    public Map<String, String> optionalParams;
    public Map<String, Object> commonParams;

    /**
     * アクセス解析を有効可否を指定して、インスタンス生成
     *
     * @param beaconEnabled アクセス解析有効化
     */
    public CsxAdResponseParams(boolean beaconEnabled) {
        this.beaconEnabled = beaconEnabled;
    }

    /**
     * 広告ネットワーク名を取得する。<br>
     *
     * @return 広告ネットワーク名
     */
    public String getAdNetworkName() {
        // Every common-field getter like this one throws NullPointerException if setCommonParams
        // has not been called with a non-null map.
        return (String) commonParams.get("adNetworkName");
    }

    /**
     * 広告のタイプを取得する。
     *
     * @return 広告のタイプ
     */
    public String getAdType() {
        return (String) commonParams.get("adType");
    }

    public BeaconSender getBeaconSender() {
        // Built once and then reused, so every caller after the first gets the same sender.
        if (beaconSender == null) {
            beaconSender = new BeaconSender(this, beaconEnabled);
        }
        return beaconSender;
    }

    /**
     * 広告の行動喚起キャッチを取得する。
     *
     * @return 広告の行動喚起キャッチ
     */
    public String getCallToAction() {
        return (String) commonParams.get("callToAction");
    }

    public Map<String, Object> getCommonParams() {
        return commonParams;
    }

    /**
     * 広告に表示する説明文を取得する。
     *
     * @return 説明文
     */
    public String getDescription() {
        return (String) commonParams.get("description");
    }

    /**
     * Returns a boxed Integer that is null when "height" is absent; unboxing it to int would then
     * throw NullPointerException.
     */
    public Integer getHeight() {
        return (Integer) commonParams.get("height");
    }

    /**
     * 広告に表示する画像のURLを取得する。
     *
     * @return 画像のURL
     */
    public String getImageUrl() {
        return (String) commonParams.get("imageUrl");
    }

    public Integer getImpressionThreshold() {
        return (Integer) commonParams.get("impressionThreshold");
    }

    public String getLandingUrl() {
        return (String) commonParams.get("landingUrl");
    }

    public Map<String, String> getOptionalParams() {
        return optionalParams;
    }

    public String getSecondaryLandingUrl() {
        return (String) commonParams.get("secondaryLandingUrl");
    }

    /**
     * 広告の補足情報文を取得する。
     *
     * @return 広告の補足情報文
     */
    public String getSubTitle() {
        return (String) commonParams.get("subTitle");
    }

    public String getTitle() {
        return (String) commonParams.get("title");
    }

    /**
     * 広告のウォーターマークを取得する。
     *
     * @return 広告のウォーターマーク
     */
    public String getWaterMark() {
        return (String) commonParams.get("waterMark");
    }

    public Integer getWidth() {
        return (Integer) commonParams.get("width");
    }

    /**
     * 外部広告であるかを確認する。
     *
     * @return {@code true}の場合は外部広告
     */
    public Boolean isExternal() {
        // Returns null when "external" is absent, so using the result directly in a condition
        // would throw NullPointerException.
        return (Boolean) commonParams.get("external");
    }

    /**
     * The map is stored by reference, so later changes to the caller's map show up in every
     * getter.
     */
    public void setCommonParams(Map<String, Object> commonParams) {
        this.commonParams = commonParams;
    }

    public void setOptionalParams(Map<String, String> optionalParams) {
        this.optionalParams = optionalParams;
    }
}
