package jp.draratro.scope.eng.def;

/**
 * SFeature Search Range Enum
 *
 */
public enum EEnumSfeatureRangeType {
    /**
     * Not Subordinate
     */
    NOT_SUBORDINATE(0),
    /**
     * Completely Subordinate
     */
    COMPLETELY(1),
    /**
     * Partially Subordinate
     */
    PARTIALLY(2);

    /**
     * The code exposed by intValue. NOT_SUBORDINATE is 0, COMPLETELY is 1 and PARTIALLY is 2, and
     * reordering the constants does not change these codes.
     */
    private int val;

    private EEnumSfeatureRangeType(int val) {
        this.val = val;
    }

    /**
     * To Integer Value
     *
     * @return Integer Value
     */
    public int intValue() {
        return this.val;
    }

    /**
     * To String Value
     *
     * @return String Value
     */
    public String stringValue() {
        return this.name();
    }
}
