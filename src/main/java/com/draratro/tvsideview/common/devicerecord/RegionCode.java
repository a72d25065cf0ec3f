/*
 * Lists region codes, each paired with the remote type string that getDtvRemoteType returns.
 * Several regions share one type; for example, XUC and XLA both give "DTV_UCM".
 */
package com.draratro.tvsideview.common.devicerecord;

import android.text.TextUtils;

public enum RegionCode {
    UNDEFINED(""), // 0
    XUC("DTV_UCM"),
    XLA("DTV_UCM"),
    XLI("DTV_BAARCo"),
    XLD("DTV_BAARCo"),
    XGA("DTV_GAHK"),
    XEU("DTV_AEP"),
    CHN("DTV_CH"), //中国
    HKG("DTV_GAHK"), //香港
    TWN("DTV_TW"), //台湾
    KOR("DTV_KR"), //韓国
    PHL("DTV_GAHK"), //フィリピン
    JPN("DTV_JP"); //日本


    private final String mDtvRemoteType;

    private RegionCode(String dtvRemoteType) {
        mDtvRemoteType = dtvRemoteType;
    }

    public static RegionCode[] getAll() {
        return new RegionCode[] {
                UNDEFINED,

                XUC,
                XLA,
                XLI,
                XLD,
                XGA,
                XEU,

                CHN,
                HKG,
                TWN,
                KOR,
                PHL,
                JPN
        };
    }

    /**
     * Matches on the constant name, not the remote type. "XLA" returns XLA, while "DTV_UCM", null
     * or an empty string return UNDEFINED.
     */
    public static RegionCode getCode(String regionCodeString) {
        if (!TextUtils.isEmpty(regionCodeString)) {
            for (RegionCode regionCode : values()) {
                if (regionCode.name().equals(regionCodeString)) {
                    return regionCode;
                }
            }
        }
        return UNDEFINED;
    }

    public String getDtvRemoteType() {
        return mDtvRemoteType;
    }
}
