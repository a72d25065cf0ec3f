/*
 * Keeps one stored height per section and looks up tile aspects per section in subclass tables;
 * numberOfObjects sets how many sections are valid.
 */
package com.velnenor.cardview;

public abstract class CardCustomAspectConfig {

    int[] mHeight;

    public CardCustomAspectConfig(int numberOfObjects) {
        mHeight = new int[numberOfObjects];
    }
    public float getTileAspect(int section, boolean hasMore) {
        // A section outside 0..numberOfObjects-1 falls back to getAspect(). setHeight ignores such
        // a section and getHeight returns 0 for it.
        if (section >= 0 && section < mHeight.length)
            return hasMore ? getLargeAspects()[section]
                    : getNormalAspects()[section];
        else
            return getAspect();
    }

    abstract float[] getNormalAspects();

    abstract float[] getLargeAspects();

    public abstract float getAspect();

    public void setHeight(int section, int height) {
        if (section >= 0 && section < mHeight.length)
            mHeight[section] = height;
    }

    public int getHeight(int section) {
        return section >= 0 && section < mHeight.length ? mHeight[section] : 0;
    }

}
