package jp.draratro.scope.jpn.def;

/**
 * <p>クラス名：Enumchunk種別定義</p>
 * <p>説明　　：静的なチャンク種別の定義</p>
 */
public enum EnumChunkFlagType {

    /** 0: 自立チャンク */
    INDEPENDENCE(0),
    /** 1: 結合可能チャンク */
    COMPOSABLE(1),
    /** 2: 分割可能チャンク */
    DIVIDABLE(2);

    /**
     * The initializer is always overwritten by the constructor; codes run 0 to 2.
     */
    private int val = 0;

    private EnumChunkFlagType(int val) {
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
        // Returns the constant name, so renaming a constant changes this value.
        return this.name();
    }

}
