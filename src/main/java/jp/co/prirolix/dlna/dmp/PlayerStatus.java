package jp.co.prirolix.dlna.dmp;

/**
 * Status reported by the player thread: an event category and its detail. A category of 0 means
 * no event.
 */
public class PlayerStatus {
    private final int mCategory;
    private final int mDetail;

    public PlayerStatus(int category, int detail) {
        mCategory = category;
        mDetail = detail;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getDetail() {
        return mDetail;
    }
}
