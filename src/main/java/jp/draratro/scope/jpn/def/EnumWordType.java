/*
 * Sorts word IDs by flag bits: each constant except TYPE_S holds one high bit of a 32-bit value,
 * and TYPE_S holds 0. Every static check first rejects negative IDs and IDs at or above
 * UNKNOWN_WORD. getWordType picks a single type from the combined bits, while each isType method
 * tests one bit.
 */
package jp.draratro.scope.jpn.def;

public enum EnumWordType {

    TYPE_U(0x40000000),
    TYPE_SF(0x20000000),
    TYPE_F(0x10000000),
    TYPE_ZU(0x08000000),
    TYPE_S(0);

    private int val = 0;
    private static final int UNKNOWN_WORD = 0x7fffffff;

    private EnumWordType(int val) {
        this.val = val;
    }

    /**
     * 型対応の値を取得する。
     *
     * @return 型対応のenum値
     */
    public int intValue() {
        return this.val;
    }

    /**
     * 文字列対応の値を取得する。
     *
     * @return 文字列対応のenum値
     */
    public String stringValue() {
        return this.name();
    }

    /**
     * Valid IDs run from 0 to 0x7ffffffe, so the (int) casts in the methods below never change the
     * value.
     */
    private static boolean isInvalid(long lngWordID){
        return lngWordID < 0 || lngWordID >= UNKNOWN_WORD;
    }

    /**
     * Keeps only the four flag bits, 0x78000000; for example, 0x10000005 masks to 0x10000000.
     */
    private static int getMaskValue(long lngWordID) {
        return (TYPE_U.intValue() | TYPE_SF.intValue() | TYPE_F.intValue()
                | TYPE_ZU.intValue()) & (int) lngWordID;
    }

    public static EnumWordType getWordType(long lngWordID) {
        EnumWordType enmWordType = null;
        if (!isInvalid(lngWordID)) {
            // Only zero or exactly one flag bit matches a case; an ID with two bits set, such as
            // 0x18000000, matches none, so null is returned, the same as for an invalid ID.
            switch (getMaskValue(lngWordID)) {
                case 0x0:
                    enmWordType = TYPE_S;
                    break;
                case 0x08000000:
                    enmWordType = TYPE_ZU;
                    break;
                case 0x10000000:
                    enmWordType = TYPE_F;
                    break;
                case 0x20000000:
                    enmWordType = TYPE_SF;
                    break;
                case 0x40000000:
                    enmWordType = TYPE_U;
                    break;
            }
        }
        return enmWordType;
    }

    public static boolean isTypeU(long lngWordID) {
        // Tests its own bit only, so for an ID with both the U and F bits set, isTypeU and isTypeF
        // both return true while getWordType returns null.
        return !isInvalid(lngWordID) && ((int) lngWordID & TYPE_U.intValue()) == TYPE_U
                .intValue();
    }

    public static boolean isTypeSF(long lngWordID) {
        return !isInvalid(lngWordID) && ((int) lngWordID & TYPE_SF.intValue()) == TYPE_SF
                .intValue();
    }

    public static boolean isTypeF(long lngWordID) {
        return !isInvalid(lngWordID) && ((int) lngWordID & TYPE_F.intValue()) == TYPE_F
                .intValue();
    }

    public static boolean isTyeZU(long lngWordID) {
        return !isInvalid(lngWordID) && ((int) lngWordID & TYPE_ZU.intValue()) == TYPE_ZU
                .intValue();
    }

    /**
     * True only when no flag bit is set, which is the same case getWordType maps to TYPE_S.
     */
    public static boolean isTypeS(long lngWordID) {
        return !isInvalid(lngWordID) && !isTypeU(lngWordID) && !isTypeSF(lngWordID)
                && !isTypeF(lngWordID) && !isTyeZU(lngWordID);
    }

}
