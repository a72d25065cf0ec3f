/*
 * Stores an integer position, 0 by default, with a plain getter and setter and no XML rendering.
 */
package dlna.metadata;

/**
 * ポジションを表すクラスです。
 */
public class Position {

    public static final String ELEMENT_NAME = "position";

    // フィールド
    public int value = 0;

    // コンストラクタ
    public Position() {}
    public Position(int value) {
        setValue(value);
    }

    // ゲッター
    public int getValue() {
        return value;
    }

    // セッター
    public void setValue(int value) {
        this.value = value;
    }
}
