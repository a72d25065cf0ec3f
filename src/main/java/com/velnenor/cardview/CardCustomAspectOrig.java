/*
 * Gives its superclass fixed aspect tables: getNormalAspects and getLargeAspects return two
 * constant four-entry arrays, and getAspect always reports 1.0.
 */
package com.velnenor.cardview;

/**
 * A {@link CardCustomAspectConfig} with a fixed set of original aspects.
 */
public class CardCustomAspectOrig extends CardCustomAspectConfig {

    /**
     * Both arrays are returned as the same instances on every call, so all callers share these
     * tables.
     */
    private static final float[] ASPECTS_NORMAL =
            new float[] {
            1.0f,
            0.755f,
            0.74f,
            2/1f
    };

    private static final float[] ASPECTS_LARGE =
            new float[] {
            1.0f,
            0.82f,
            0.79f,
            2/1f
    };

    public CardCustomAspectOrig(int aspectSize) {
        super(aspectSize);
    }

    @Override
    public float getAspect() {
        return 1.0f;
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
