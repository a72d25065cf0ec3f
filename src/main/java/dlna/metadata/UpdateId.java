/*
 * Holds an UpdateID integer, 0 unless given; the constructors assign the field directly and the
 * setter replaces it.
 */
package dlna.metadata;

public class UpdateId {
    public static final String ELEMENT_NAME = "UpdateID";

    // フィールド
    public int updateId;

    // コンストラクタ
    public UpdateId() {
        this.updateId = 0;
    }
    // コンストラクタ
    public UpdateId(int total) {
        this.updateId = total;
    }

    public int getUpdateId() {
        return updateId;
    }

    public void setUpdateId(int total) {
        this.updateId = total;
    }
}
