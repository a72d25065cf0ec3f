package jp.draratro.scope.eng.def;

/**
 *
 * Text Conversion Mode
 *
 */
public enum EEnumTextConversionMode {
    /**
     * Not Use Text Conversion
     */
    NOTHING(0),
    /**
     * Conver to Title Case
     */
    TITLE_CASE(1),
    /**
     * Conver to Upper Case
     */
    UPPER_CASE(2),
    /**
     * Conver to Lower Case
     */
    LOWER_CASE(3);

    /**
     * The code exposed by intValue. NOTHING is 0 and leaves the text unconverted, and the three
     * case modes take 1 to 3.
     */
    private int val;

    private EEnumTextConversionMode(int val) {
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
        // Returns the constant name, for example "TITLE_CASE", and not the integer code.
        return this.name();
    }
}
