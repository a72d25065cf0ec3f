/*
 * Normal config with category spacing raised from 60 to 100 dp.
 */
package com.velnenor.cardview;

// Landscape (normal)
class DefaultCardViewConfig$NormalLandscape extends DefaultCardViewConfig$Normal {
    @Override
    public float categorySpacingDp() {
        return 100;
    }
}
