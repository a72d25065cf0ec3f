/*
 * Collects the request settings for an ad load: language, country, a unique ID and its SHA-256
 * hash, three millisecond timeouts, a targeting flag, provider and position IDs, and per-network
 * settings keyed by network name. Setters normalise their input and return this for chaining.
 * Strings become upper or lower case, null becomes "", and timeouts of zero or less become 10000.
 * clone rebuilds the network map from each entry's copy(), so later changes to the copy's network
 * settings do not reach the original.
 */
package com.draratro.csx.ad.internal.param;

import com.draratro.csx.ad.internal.common.StringUtil2;
import com.draratro.csx.ad.internal.param.adnetwork.AbstractAdNetworkParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 広告ロードのパラメータ
 */
public class CsxAdLoadParams implements Cloneable {
    /**
     * Strings default to "" rather than null. The setters keep that, but the public fields can
     * still be assigned null directly.
     */
    public String lang = "";
    public String country = "";
    public String uniqueId = "";
    public String uniqueIdSha256 = "";
    /**
     * Each timeout defaults to 10000 ms, which is also the value the setters store for any input
     * of zero or less.
     */
    public int timeout = 10000;
    public int networkConnectTimeout = 10000;
    public int networkReadTimeout = 10000;
    /**
     * Keyed by each entry's getAdNetworkName(), so the map holds at most one settings object per
     * network name.
     */
    public Map<String, AbstractAdNetworkParams> adNetworkParams = new HashMap<String, AbstractAdNetworkParams>();
    public boolean adIdTargeting;
    public String providerId;
    public String displayPosition;

    @Override
    public CsxAdLoadParams clone() {
        try {
            // super.clone already copies every field shallowly; the assignments below restate
            // that, and only the map needs real rebuilding.
            CsxAdLoadParams copy = (CsxAdLoadParams) super.clone();

            copy.lang = lang;
            copy.country = country;
            copy.uniqueId = uniqueId;
            copy.uniqueIdSha256 = uniqueIdSha256;
            copy.providerId = providerId;
            copy.displayPosition = displayPosition;
            copy.adIdTargeting = adIdTargeting;
            copy.timeout = timeout;
            copy.networkReadTimeout = networkReadTimeout;
            copy.networkConnectTimeout = networkConnectTimeout;

            // A fresh map is required because super.clone leaves the copy sharing the original's
            // map; without it, the puts below would write into the original. Entries are re-keyed
            // by each copied object's getAdNetworkName(), not by the old key.
            copy.adNetworkParams = new HashMap<String, AbstractAdNetworkParams>();
            for (Map.Entry<String, AbstractAdNetworkParams> entry : adNetworkParams.entrySet()) {
                // Every map value must be non-null, because copy() is called on it.
                copy.putAdNetworkParams(entry.getValue().copy());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, since this class implements Cloneable.
            throw new AssertionError();
        }

    }

    public Map<String, AbstractAdNetworkParams> getAdNetworkParams() {
        return adNetworkParams;
    }

    public String getCountry() {
        return country;
    }

    /**
     * 広告位置IDを取得する。
     *
     * @return 広告位置ID
     */
    public String getDisplayPosition() {
        return displayPosition;
    }

    public String getLang() {
        return lang;
    }

    /**
     * 広告ネットワークとの接続タイムアウト値を取得する。
     *
     * @see #setNetworkConnectTimeout(int)
     * @return 接続タイムアウト値
     */
    public int getNetworkConnectTimeout() {
        return networkConnectTimeout;
    }

    /**
     * 広告ネットワークとの読み取りタイムアウト値を取得する。
     *
     * @see #setNetworkReadTimeout(int)
     * @return 読み取りタイムアウト値
     */
    public int getNetworkReadTimeout() {
        return networkReadTimeout;
    }

    /**
     * プロバイダを識別するためのID。
     *
     * @return プロバイダID
     */
    public String getProviderId() {
        return providerId;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * ユニークIDをSHA256でhash化した時の値を取得する。
     *
     * @return ユニークID(SHA256)
     */
    public String getUniqueIdSha256() {
        return uniqueIdSha256;
    }

    /**
     * 広告IDをターゲティング対象とするかを取得する。
     *
     * @see #setAdIdTargeting(boolean)
     * @return 広告IDをターゲティング対象とする場合はtrue
     */
    public boolean isAdIdTargeting() {
        return adIdTargeting;
    }

    /**
     * Replaces any earlier entry with the same network name. params must be non-null because its
     * name is read first.
     */
    public CsxAdLoadParams putAdNetworkParams(AbstractAdNetworkParams params) {
        adNetworkParams.put(params.getAdNetworkName(), params);
        return this;
    }

    /**
     * 広告IDをターゲティング対象とするかを設定する。
     *
     * @param adIdTargeting 広告IDをターゲティング対象とする場合はtrue
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setAdIdTargeting(boolean adIdTargeting) {
        this.adIdTargeting = adIdTargeting;
        return this;
    }

    /**
     * リクエスト先の国を設定する。大文字に変換して保持する。
     *
     * @param country 国
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setCountry(String country) {
        // For example, "jp" is stored as "JP" and null as "". The case conversion uses the default
        // locale.
        this.country = country == null ? "" : country.toUpperCase();
        return this;
    }

    /**
     * 広告位置IDを設定する。
     *
     * @param id 広告位置ID
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setDisplayPosition(String id) {
        this.displayPosition = id;
        return this;
    }

    /**
     * リクエスト先の言語を設定する。小文字に変換して保持する。
     *
     * @param lang 言語
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setLang(String lang) {
        // For example, "EN" is stored as "en" and null as "".
        this.lang = lang == null ? "" : lang.toLowerCase();
        return this;
    }

    /**
     * 広告ネットワークとの接続タイムアウト値を設定する。<br>
     * 設定されていない場合、10秒となる。<br>
     * 0以下の値を設定すると10秒が設定される。
     *
     * @param networkConnectTimeout 接続タイムアウト値
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setNetworkConnectTimeout(final int networkConnectTimeout) {
        // For example, 0 or -5 stores 10000, while 3000 is kept as 3000.
        this.networkConnectTimeout = networkConnectTimeout <= 0 ? 10000 : networkConnectTimeout;
        return this;
    }

    /**
     * 広告ネットワークとの読み取りタイムアウト値を設定する。<br>
     * 設定されていない場合、10秒となる。<br>
     * 0以下の値を設定すると10秒が設定される。
     *
     * @param networkReadTimeout 読み取りタイムアウト値
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setNetworkReadTimeout(final int networkReadTimeout) {
        this.networkReadTimeout = networkReadTimeout <= 0 ? 10000 : networkReadTimeout;
        return this;
    }

    /**
     * プロバイダを識別するためのID。
     *
     * @param providerId プロバイダID
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setProviderId(String providerId) {
        this.providerId = providerId;
        return this;
    }

    /**
     * 広告取得のタイムアウト値を設定する。<br>
     * 0以下の値を設定すると10秒が設定される。
     *
     * @param timeout 広告取得のタイムアウト値
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setTimeout(int timeout) {
        this.timeout = timeout <= 0 ? 10000 : timeout;
        return this;
    }

    /**
     * ユニークIDを設定する。<br>
     * SHA-256でhash化した値も併せて設定される。
     *
     * @param uniqueId ユニークID
     * @return this {@link CsxAdLoadParams}
     */
    public CsxAdLoadParams setUniqueId(String uniqueId) {
        this.uniqueId = (uniqueId != null) ? uniqueId : "";
        // The hash is always computed from the non-null value just stored. It only follows
        // uniqueId when uniqueId is changed through this setter, not when the field is written
        // directly.
        setUniqueIdSha256(StringUtil2.hash("SHA-256", this.uniqueId));
        return this;
    }

    /**
     * Public, so a caller can store a hash that does not match uniqueId; null is stored as "".
     */
    public void setUniqueIdSha256(String uniqueIdSha256) {
        this.uniqueIdSha256 = ((uniqueIdSha256 != null) ? uniqueIdSha256 : "");
    }
}
