/*
 * Holds a failure report as an ID and additional text, both null until set. The length ranges are
 * declared on the getters through @Restriction, and the setters store values unchecked.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 障害情報メタ情報。
 */
public class TvsErrorInfoContentInfo {

    /**
     * 障害情報IDの最小文字列長。
     */
    public static final int ID_MIN_LENGTH = 1;

    /**
     * 障害情報IDの最大文字列長。
     */
    public static final int ID_MAX_LENGTH = 128;

    /**
     * 追加情報の最小文字列長。
     */
    public static final int ADDITIONAL_INFO_MIN_LENGTH = 1;

    /**
     * 追加情報の最大文字列長。
     */
    public static final int ADDITIONAL_INFO_MAX_LENGTH = 256;

    /**
     * 障害情報ID。
     */
    private String id = null;

    /**
     * 追加情報。
     */
    private String additionalInfo = null;

    /**
     * コンストラクタ。
     */
    public TvsErrorInfoContentInfo() {
    }

    /**
     * 障害情報IDを取得する。
     * @return 障害情報ID
     */
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
    public String getId() {
        // The ID allows 1 to 128 characters, so an empty string is below the range.
        return id;
    }

    /**
     * 障害情報IDを設定する。
     * @param id 障害情報ID
     */
    public void setId(String id) {
        // Stored as given, including null.
        this.id = id;
    }

    /**
     * 追加情報を取得する。
     * @return 追加情報
     */
    @Restriction(min = ADDITIONAL_INFO_MIN_LENGTH, max = ADDITIONAL_INFO_MAX_LENGTH)
    public String getAdditionalInfo() {
        // Additional text allows up to 256 characters, twice the ID limit.
        return additionalInfo;
    }

    /**
     * 追加情報を設定する。
     * @param additionalInfo 追加情報
     */
    public void setAdditionalInfo(String additionalInfo) {
        // Stored without a length check.
        this.additionalInfo = additionalInfo;
    }

}
