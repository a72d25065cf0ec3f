package jp.draratro.scope.eng.def;

/**
 * Sfeature/SfeatureGroup Id Type Enum
 *
 */
public enum EEnumSfeatureIdType {
    /**
     * Sfeature
     */
    SFEATURE_MASTER(0),
    /**
     * Group of Sfeature
     */
    SFEATURE_WORD_GROUP(1);

    /**
     * The code exposed by intValue. SFEATURE_MASTER is 0 and SFEATURE_WORD_GROUP is 1, so keep
     * both fixed.
     */
    private int val;

    private EEnumSfeatureIdType(int val) {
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
