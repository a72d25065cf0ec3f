package jp.draratro.scope.eng.def;

/**
 * Relation type enum
 *
 */
public enum EEnumRelationType {
    /**
     * Synonym
     */
    SYNONYM(1),
    /**
     * Antonym
     */
    ANTONYM(2),
    /**
     * Has-A Relation
     */
    HAS_A(3),
    /**
     * Reverse Has-A Relation
     */
    REVERSE_HAS_A(4),
    /**
     * Is-A relation
     */
    IS_A(5),
    /**
     * Reverse Is-A Relation
     */
    REVERSE_IS_A(6),
    /**
     * Part-Of Relation
     */
    PART_OF(7),
    /**
     * Reverse Part-Of Relation
     */
    REVERSE_PART_OF(8),
    /**
     * Entailment Relation
     */
    ENTAILS(9),
    /**
     * Reverse Entailment Relation
     */
    REVERSE_ENTAILS(10),
    /**
     * Causation Relation
     */
    CAUSES(11),
    /**
     * Reverse Causation Relation
     */
    REVERSE_CAUSES(12),
    /**
     * See Also Relation
     */
    SEE_ALSO(13),
    /**
     * Similar To Relation
     */
    SIMILAR_TO(14);

    /**
     * The code exposed by intValue. It runs 1 to 14 and does not match ordinal(): SYNONYM has
     * ordinal 0 but code 1. Each forward relation takes an odd code and its reverse the next even
     * one, for example IS_A 5 and REVERSE_IS_A 6.
     */
    private int val;

    private EEnumRelationType(int val) {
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
        // Returns the constant name, so renaming a constant changes the text callers receive.
        return this.name();
    }
}
