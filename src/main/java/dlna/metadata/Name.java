/*
 * Stores a name string, null by default; the one-argument constructor goes through setName, and no
 * XML output is defined here.
 */
package dlna.metadata;

/**
 * 名前を表すクラスです。
 */
public class Name {
    public static final String ELEMENT_NAME = "name";

    // フィールド
    public String name = null;

    // コンストラクタ
    public Name() {}
    public Name(String name) {
        setName(name);
    }

    // ゲッター
    public String getName() {
        return name;
    }
    // セッター
    public void setName(String name) {
        this.name = name;
    }
}
