/*
 * Gives CardCustomAspectConfig a default aspect of 1.78 and two tables indexed by section.
 * getTileAspect uses ASPECTS_NORMAL when hasMore is false and ASPECTS_LARGE when it is true.
 */
package com.velnenor.cardview;

public class CardCustomAspect16x9 extends CardCustomAspectConfig {
    private static final float[] ASPECTS_NORMAL = {
        1.78f, 1f / 1f, 1f / 1f, 3f / 1f
    };

    private static final float[] ASPECTS_LARGE = {
        1.78f, 1.15f, 1.15f, 5f / 2f
    };

    public CardCustomAspect16x9(int numberOfObjects) {
        super(numberOfObjects);
    }

    @Override
    public float getAspect() {
        return 1.78f;
    }

    @Override
    float[] getNormalAspects() {
        return ASPECTS_NORMAL;
    }

    @Override
    float[] getLargeAspects() {
        return ASPECTS_LARGE;
    }

}
