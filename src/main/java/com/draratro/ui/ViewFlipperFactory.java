/*
 * Creates flippers; the controller calls newViewFlipper when showing a target without one.
 */
package com.draratro.ui;

public interface ViewFlipperFactory {

	public ViewFlipper newViewFlipper();

}
