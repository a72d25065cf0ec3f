package jp.draratro.scope.eng.def;

/**
 *
 * Undef Type Enum
 *
 */
public enum EEnumUndefType {
    /**
     * Known Word
     * <p>
     * - Lemma ID is not always positive number<br>
     * - PosID is not always positive number<br>
     * - Word ID is always positive number<br>
     */
    KNOWN_WORD(0),
    /**
     * Undefine Word of Kanji, Hiragana<br>
     * <br>
     * - Lemma ID is always negative number<br>
     * - PosID is always negative number<br>
     * - Word ID is always negative number<br>
     */
    UNDEF_KANJI_HIRAGANA(1),
    /**
     * Undefine Word of Katakana
     * <p>
     * - Lemma ID is always negative number<br>
     * - PosID is always negative number<br>
     * - Word ID is always negative number<br>
     */
    UNDEF_KATAKANA(2),
    /**
     * Undefine Word of Kanji, Hiragana, Conjugative Word<br>
     * <br>
     * - Lemma ID is always negative number<br>
     * - PosID is not always negative number<br>
     * - Word ID is always negative number<br>
     */
    UNDEF_KANJI_HIRAGANA_YOUGEN(3),
    /**
     * Undefine Word of Katakana, Conjugative Word
     * <p>
     * - Lemma ID is always negative number<br>
     * - PosID is not always negative number<br>
     * - Word ID is always negative number<br>
     */
    UNDEF_KATAKANAT_YOUGEN(4),
    /**
     * Undefine Word of Symbol, Alphabet<br>
     * <br>
     * - Lemma ID is not always negative number<br>
     * - PosID is not always negative number<br>
     * - Word ID is always negative number<br>
     */
    UNDEF_SYMBOL_ALPHA(5);

    /**
     * The code exposed by intValue. KNOWN_WORD is 0 and the undefined-word kinds take 1 to 5, so
     * any nonzero code marks an undefined word. The sign notes above describe the IDs in a result,
     * not this code.
     */
    private int val;

    private EEnumUndefType(int val) {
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
        // Returns the constant name exactly as declared, so renaming a constant changes the text
        // callers receive.
        return this.name();
    }
}
