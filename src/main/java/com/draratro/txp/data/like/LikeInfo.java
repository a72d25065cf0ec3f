package com.draratro.txp.data.like;

/**
 * Fields are public, so they can be changed without going through the setters.
 */
public class LikeInfo implements Cloneable {

    public long count;

    public boolean isFavorited;

    public String programId;

    public LikeInfo(String programId, long count, boolean isFavorited) {
        this.setProgramId(programId);
        this.setCount(count);
        this.setFavorited(isFavorited);
    }

    /**
     * gets the number of likes of a program
     *
     * @return
     */
    public long getCount() {
        return count;
    }

    /**
     * gets EPG program ID of the Program
     *
     * @return
     */
    public String getProgramId() {
        return programId;
    }

    /**
     * if user has a favorite flag on the Program
     *
     * @return
     */
    public boolean isFavorited() {
        return isFavorited;
    }

    /**
     * sets number of LIKE of a program
     *
     * @param count
     */
    public void setCount(long count) {
        this.count = count;
    }

    /**
     * sets whether the user has favorite flag on current program
     *
     * @param isFavorited
     */
    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    /**
     * sets current EPG program ID
     *
     * @param programId
     */
    public void setProgramId(String programId) {
        this.programId = programId;
    }

    @Override
    public LikeInfo clone() {
        LikeInfo cloned = null;
        try {
            // This is a shallow copy. Count and the flag are primitives and programId is an
            // immutable String, so the clone shares no mutable state.
            cloned = (LikeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable. It is rethrown as an Error so
            // callers need no checked handling.
            throw new InternalError(e.getMessage());
        }
        return cloned;
    }
}
