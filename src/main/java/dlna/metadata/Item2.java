/*
 * Holds a single string value for an item element; the constructor and the setter both store it
 * unchanged, and null is allowed.
 */
package dlna.metadata;

// item
public class Item2 {
    public static final String ELEMENT_NAME = "item";

    // フィールド
    public String value;

    // コンストラクタ
    public Item2() {
    }

    public Item2(String value) {
        setValue(value);
    }

    // ゲッター
    public String getValue() {
        return value;
    }

    // セッター
    public void setValue(String value) {
        this.value = value;
    }

}
