/*
 * Holds an integer total, 0 by default, with a plain getter and setter and no XML rendering.
 */
package dlna.metadata;

/**
 * 合計を表すクラスです。
 */
public class Total {
    public static final String ELEMENT_NAME = "total";

    // フィールド
    public int total = 0;

    // コンストラクタ
    public Total() {}
    public Total(int total) {
        setTotal(total);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
