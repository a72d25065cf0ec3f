/*
 * Supplies a ViewFlipper built by its builder with no options set.
 */
package com.draratro.ui;

public class SimpleViewFlipperFactory implements ViewFlipperFactory {

    @Override
    public ViewFlipper newViewFlipper() {
        return ViewFlipper.builder().build();
    }
}
