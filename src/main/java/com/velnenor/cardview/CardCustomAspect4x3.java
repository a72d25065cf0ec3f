/*
 * Gives CardCustomAspectConfig a default aspect of 1.33 and two tables indexed by section.
 * getTileAspect reads ASPECTS_NORMAL when hasMore is false and ASPECTS_LARGE when it is true.
 */
package com.velnenor.cardview;

public class CardCustomAspect4x3 extends CardCustomAspectConfig {

    private static final float[] ASPECTS_NORMAL = {
        0.8f, 4f / 5f, 17f / 20f, 23f / 10f
    };

    private static final float[] ASPECTS_LARGE = {
        1.33f, 0.95f, 19f / 20f, 2f
    };

    public CardCustomAspect4x3(int numberOfObjects) {
        super(numberOfObjects);
    }

    @Override
    public float getAspect() {
        return 1.33f;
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
