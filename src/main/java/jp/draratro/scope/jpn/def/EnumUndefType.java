package jp.draratro.scope.jpn.def;

/**
 * <p>クラス名：未知語種別定義</p>
 * <p>説明　　：未知語の種類を定義する。</p>
 */
public enum EnumUndefType {

    /** 0: 既知語 */
    KNOWN_WORD(0),
    /** 1: 未知漢字平仮名 */
    UNDEF_KANJI_HIRAGANA(1),
    /** 2: 未知カタカナ */
    UNDEF_KATAKANA(2),
    /** 3: 未知漢字平仮名用言 */
    UNDEF_KANJI_HIRAGANA_YOUGEN(3),
    /** 4: 未知カタカナ用言 */
    UNDEF_KATAKANAT_YOUGEN(4),
    /** 5: 未知記号、アルファベット */
    UNDEF_SYMBOL_ALPHA(5),
    /** 6: 既知語を含む未知語 */
    UNDEF_INCLUDE_KNOWN_WORD(6);

    /**
     * The initializer is always overwritten. Codes 0 to 6 are contiguous, and 0 alone means a
     * known word.
     */
    private int val = 0;

    private EnumUndefType(int val) {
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
        // Returns the constant name exactly as spelled, e.g. UNDEF_KATAKANAT_YOUGEN, so string
        // matches must use that spelling.
        return this.name();
    }

}
