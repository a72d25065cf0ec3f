/*
 * Reports a two-finger tap when a second finger touches down and neither finger moves past the
 * two-finger-tap distance before the primary pointer goes up. The secondary pointer down sets
 * mIsTwoFingerTapEnabled, postMove can only set mIsTwoFingerTapDisabled, and postPrimaryPointerUp
 * returns the verdict and clears both flags.
 */
package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;

class TwoFingerTapDetector extends AbstractGestureDetector {
	
	private boolean mIsTwoFingerTapDisabled = false;
	private boolean mIsTwoFingerTapEnabled = false;

	public TwoFingerTapDetector(UXGestureDetector parentGestureDetector) {
		super(parentGestureDetector);
	}

	@Override
	public boolean postMove(MotionEvent event) {
		// Once disqualified, no further checks run; the flags stay set until the primary pointer
		// goes up.
		if(this.mIsTwoFingerTapEnabled && !this.mIsTwoFingerTapDisabled) {
			int x = Math.round(event.getX());
			int y = Math.round(event.getY());
			int dTwoFingerTapSq = this.mParentGestureDetector.getThreshold().getDTwoFingerTapSquared();
			// After one finger lifts, getX() and getY() read pointer index 0, so the remaining
			// finger is still tested against the first down position.
			if(event.getPointerCount() == 1) {
				if(this.isMovedOverThreshold(x, y, dTwoFingerTapSq, 0)) {
					this.mIsTwoFingerTapDisabled = true;
				}
			} else if(event.getPointerCount() == 2) {
				int x2 = Math.round(event.getX(1));
				int y2 = Math.round(event.getY(1));
				if(this.isMovedOverThreshold(x, y, dTwoFingerTapSq, 0) || this.isMovedOverThreshold(x2, y2, dTwoFingerTapSq, 1)) {
					this.mIsTwoFingerTapDisabled = true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean postPrimaryPointerDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean postPrimaryPointerUp(MotionEvent event) {
		// The verdict is captured before the reset, so each touch reports at most one tap.
		boolean isTapped = this.mIsTwoFingerTapEnabled && !this.mIsTwoFingerTapDisabled;
		this.mIsTwoFingerTapEnabled = false;
		this.mIsTwoFingerTapDisabled = false;
		return isTapped;
	}

	@Override
	public boolean postSecondaryPointerDown(MotionEvent event) {
		this.mIsTwoFingerTapEnabled = true;
		return false;
	}

	@Override
	public boolean postSecondaryPointerUp(MotionEvent event) {

		// Extracts from the action bits the index of the pointer that went up.
		final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
							>>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		switch (index) {
		case 0:
			// the first pointer went up, so the remaining pointer becomes the primary one
			this.mDownX1 = this.mDownX2;
			this.mDownY1 = this.mDownY2;
			break;
		}

		return false;
	}
}
