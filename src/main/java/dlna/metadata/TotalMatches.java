/*
 * Holds the TotalMatches count as an int, which the no-argument constructor sets to 0.
 */
package dlna.metadata;

public class TotalMatches {
    public static final String ELEMENT_NAME = "TotalMatches";

    // フィールド
    public int totalMatches;

    // コンストラクタ
    public TotalMatches() {
        this.totalMatches = 0;
    }
    // コンストラクタ
    public TotalMatches(int total) {
        // Stored directly rather than through setTotalMatches; any int is accepted.
        this.totalMatches = total;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public void setTotalMatches(int total) {
        this.totalMatches = total;
    }
}
