/*
 * Settings for the network named "SCEWEB": an environment string and a map of flexible parameters
 * whose keys are checked before every put. Values are Boolean, Date, Integer, String or a list of
 * strings. copy() duplicates lists and dates so the copy can change independently, while other
 * values are shared. validate accepts any state.
 */
package com.draratro.csx.ad.internal.param.adnetwork;

import com.draratro.csx.ad.internal.common.AdProperty;
import com.draratro.csx.ad.internal.common.StringUtil2;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.internal.exception.CsxAdError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CSX設定値保持クラス
 *
 */
public class SAMParams extends AbstractAdNetworkParams {

    public String env = null;

    /**
     * Keys are checked only when set through the typed setters; the public field itself can be
     * written without checks.
     */
    public Map<String, Object> flexibleParam = new HashMap<String, Object>();

    /**
     * Rejects keys that StringUtil2.isEmpty reports and any key in
     * AdProperty.GET_AD_REQUEST_PARAMS. The AdException is wrapped, so callers see an unchecked
     * IllegalArgumentException whose cause carries the CsxAdError.
     */
    public void checkKey(String key) {
        if (StringUtil2.isEmpty(key)) {
            throw new IllegalArgumentException(new AdException(CsxAdError.CSXADERR_KEY_IS_EMPTY));
        }
        if (AdProperty.GET_AD_REQUEST_PARAMS.contains(key)) {
            throw new IllegalArgumentException(new AdException(CsxAdError.CSXADERR_KEY_CONTAIN_GET_AD_REQUEST_PARAM));
        }
    }

    @Override
    public AbstractAdNetworkParams copy() {
        try {
            // super.clone shallow-copies env and flexibleParam; the map is replaced below so the
            // two objects do not share it.
            SAMParams copy = (SAMParams) super.clone();
            copy.env = env;

            Map<String, Object> copyMap = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : flexibleParam.entrySet()) {
                // Any List is copied into a new ArrayList. A null value matches neither instanceof
                // test, so it falls through to the last branch and stays null.
                if (entry.getValue() instanceof List<?>) {
                    copyMap.put(entry.getKey(), new ArrayList<String>((List<String>) entry.getValue()));
                } else if (entry.getValue() instanceof Date) {
                    Date d = (Date) entry.getValue();
                    // Date is mutable, so it is cloned. Boolean, Integer and String values are
                    // immutable and are shared as they are.
                    copyMap.put(entry.getKey(), (Date) d.clone());
                } else {
                    copyMap.put(entry.getKey(), entry.getValue());
                }
            }
            copy.flexibleParam = copyMap;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public String getAdNetworkName() {
        // CsxAdLoadParams stores this object under this constant.
        return "SCEWEB";
    }

    public String getEnv() {
        return env;
    }

    /**
     * フレキシブルパラメータを取得する。
     *
     * @return フレキシブルパラメータ
     */
    public Map<String, Object> getFlexibleParam() {
        return flexibleParam;
    }

    /**
     * 環境を設定する。
     *
     * @param env 環境
     */
    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * 値がboolean型のフレキシブルパラメータを追加する。
     *
     * @param key キー
     * @param value 値
     */
    public void setFlexibleParamBooleanValue(String key, Boolean value) {
        checkKey(key);
        this.flexibleParam.put(key, value);
    }

    /**
     * 値が{@link Date}のフレキシブルパラメータを追加する。
     *
     * @param key キー
     * @param value 値
     */
    public void setFlexibleParamDateValue(String key, Date value) {
        checkKey(key);
        this.flexibleParam.put(key, value);
    }

    /**
     * 値がint型のフレキシブルパラメータを追加する。
     *
     * @param key キー
     * @param value 値
     */
    public void setFlexibleParamIntegerValue(String key, Integer value) {
        checkKey(key);
        this.flexibleParam.put(key, value);
    }

    /**
     * 値が{@link List<String>}のフレキシブルパラメータを追加する。<br>
     * {@link List<String>}はコピーされて保持されるので元のリストに対する以降操作の影響を受けない。
     *
     * @param key キー
     * @param value 値
     */
    public void setFlexibleParamListValue(String key, List<String> value) {
        checkKey(key);
        // The copy keeps later changes to the caller's list out of the stored value; null is
        // stored as null.
        this.flexibleParam.put(key, (value == null) ? null : new ArrayList<String>(value));
    }

    /**
     * 値がStringのフレキシブルパラメータを追加する。
     *
     * @param key キー
     * @param value 値
     */
    public void setFlexibleParamStringValue(String key, String value) {
        checkKey(key);
        this.flexibleParam.put(key, value);
    }

    /**
     * There are no required fields, so this never throws.
     */
    @Override
    public void validate() {
    }
}
