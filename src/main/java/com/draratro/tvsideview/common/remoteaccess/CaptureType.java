/*
 * Ties each capture-code type to its string and looks types back up by exact match, throwing
 * UndefinedEnumException for unknown strings.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * キャプチャコードの種類を指定します.
 */
public enum CaptureType {

    CONFIRM("confirm"),

    PASS_PHRASE("passphrase"),

    PERMISSION("permission"),

    HOMENETWORK("homenetwork"),

    HOMENETWORK_MACADDRESS("homenetwork+macaddr");

    final String val;

    private CaptureType(String str) {
        val = str;
    }

    /**
     * 全ての値を配列として返します.
     *
     * @return 全ての値を配列として返します
     */
    public static CaptureType[] getAllTypes() {
        // Builds a new array on each call, in declaration order; a new constant must be added here
        // too.
        return new CaptureType[]{CONFIRM, PASS_PHRASE, PERMISSION, HOMENETWORK, HOMENETWORK_MACADDRESS};
    }

    /**
     * CaptureTypeのvalの取得.
     *
     * @param val TA値
     * @return CaptureType
     * @throws UndefinedEnumException 一致するvalの値なし
     */
    public static CaptureType getType(String val) throws UndefinedEnumException {
        // Matching is on the whole string and is case-sensitive: "homenetwork+macaddr" gives
        // HOMENETWORK_MACADDRESS, while "HOMENETWORK" throws.
        for (CaptureType type : CaptureType.values()) {
            if (type.val.equals(val)) {
                return type;
            }
        }
        throw new UndefinedEnumException(val + " is not defined");
    }
}
