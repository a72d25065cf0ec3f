/*
 * Ties the two encryption modes for remote-access traffic to the numbers 1 and 2, and looks them
 * up again by number.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * RA通信の暗号化方式.
 */
public enum CryptType {
    /**
     * No encryption.
     */
    NO_ENC(1),

    /**
     * Encryption.
     */
    ENC(2);

    /**
     * The number used for lookup in getType; there is no constant for 0 or any value other than 1
     * and 2.
     */
    final long val;

    private CryptType(long val) {
        this.val = val;
    }

    /**
     * 全ての値を配列として返します.
     *
     * @return 全ての値を配列として返します
     */
    public static CryptType[] getAllCryptTypes() {
        return new CryptType[]{NO_ENC, ENC};
    }

    /**
     * CryptTypeのvalの取得.
     *
     * @param val TA値
     * @return CryptType
     * @throws UndefinedEnumException 一致するvalの値なし
     */
    public static CryptType getType(long val) throws UndefinedEnumException {
        // Any value other than 1 or 2 ends in UndefinedEnumException.
        for (CryptType type : CryptType.values()) {
            if (type.val == val) {
                return type;
            }
        }
        throw new UndefinedEnumException(val + " is not defined");
    }
}
