/*
 * Holds the NumberReturned count as an int, which is 0 after the no-argument constructor.
 */
package dlna.metadata;

public class NumberReturned {
    public static final String ELEMENT_NAME = "NumberReturned";

    // フィールド
    public int numberReturned;

    // コンストラクタ
    public NumberReturned() {
        this.numberReturned = 0;
    }
    // コンストラクタ
    public NumberReturned(int total) {
        // Stored directly rather than through setNumberReturned; any int is accepted, including
        // negatives.
        this.numberReturned = total;
    }

    public int getNumberReturned() {
        return numberReturned;
    }

    public void setNumberReturned(int total) {
        this.numberReturned = total;
    }
}
