/*
 * Turns two-pointer move events into a per-move rotation step, after first deciding whether the
 * touch is a rotation at all. The decision lives in mIsRotateEnabled and mIsTwoFingerTapDisabled.
 * Once the fingers move past the two-finger-tap distance, postMove either starts tracking the
 * angle of the line between the fingers or locks rotation out. Either pointer going up clears both
 * flags. UXGestureDetector reads getAngle only after this detector reports an event as handled.
 */
package com.draratro.stdui.UXGestureDetector;

import android.graphics.Point;
import android.view.MotionEvent;

class TwoFingerRotateDetector extends AbstractGestureDetector {

	/**
	 * Angle of the line from pointer 0 to pointer 1 against the x-axis at the previous tracked
	 * move. It is seeded when rotation is enabled, so the first reported step is measured from
	 * that moment.
	 */
	private float mLastAngle = 0.0f;
	private boolean mIsTwoFingerTapDisabled = false;
	private boolean mIsRotateEnabled = false;
	/**
	 * Holds the change since the previous tracked move, not the total rotation since touch-down.
	 */
	private float mAngle = 0.0f;

	public TwoFingerRotateDetector(UXGestureDetector parentGestureDetector) {
		super(parentGestureDetector);
	}

	public float getAngle() {
		return CalculateUtil.radToDeg( this.mAngle );
	}

	@Override
	public boolean postMove (MotionEvent event) {
		// Rotation needs exactly two pointers; with one pointer, or with three or more, no state
		// is touched.
		if ( event.getPointerCount() != 2 ) {
			return false;
		}

		int x1 = Math.round(event.getX(0));
		int y1 = Math.round(event.getY(0));
		int x2 = Math.round(event.getX(1));
		int y2 = Math.round(event.getY(1));

		// if the motion is not enabled yet, it is necessary to check the conditions.
		if(event.getPointerCount() == 2 ){
			// Once either flag is set, the decision stands for the rest of this touch. Only when
			// both are set does the angle update; a disabled tap without rotate falls through to
			// return false until a pointer up clears the flags.
			if(this.mIsRotateEnabled || this.mIsTwoFingerTapDisabled  ){
				if ( this.mIsRotateEnabled && this.mIsTwoFingerTapDisabled  ) {
					float mCurrentAngle = CalculateUtil.calculateAngle(new Point(x2 - x1, y2 - y1), 
							new Point(1, 0 ) );

					// Example: mLastAngle 0.50 and a current angle of 0.40 give mAngle 0.10, and
					// 0.40 becomes the base for the next move.
					this.mAngle =  this.mLastAngle - mCurrentAngle;
					this.mLastAngle = mCurrentAngle;

					return true;
				}
			} else {
				// Offsets of each pointer from its recorded down position. Only the first
				// pointer's squared offset is kept in a variable, because it later decides which
				// finger's movement is tested.
				int mXMove1 = x1 - this.mDownX1;
				int mYMove1 = y1 - this.mDownY1;
				int mXMove2 = x2 - this.mDownX2;
				int mYMove2 = y2 - this.mDownY2;
				int moveThresholdSq = (mXMove1 * mXMove1) + (mYMove1 * mYMove1);

				// if the motion is lower-threshold, you can neglect here
				if ( moveThresholdSq >= this.mParentGestureDetector.getThreshold().getDTwoFingerTapSquared()
						|| (mXMove2 * mXMove2) + (mYMove2 * mYMove2)  >= this.mParentGestureDetector.getThreshold().getDTwoFingerTapSquared() ) {
					// This is over threshold condition
					this.mIsTwoFingerTapDisabled = true;

					// In simultaneous mode no direction test is made: crossing the tap distance
					// alone starts rotation, seeded with the current finger-line angle, and this
					// event itself still returns false.
					if (this.mParentGestureDetector.isGestureListenedSimultaneously() ) {
						this.mIsRotateEnabled = true;
						this.mLastAngle = CalculateUtil.calculateAngle( new Point(x2 - x1, y2 - y1), 
								new Point(1, 0 ) );
					} else {
						float mTwoFingerTableAngle1 = CalculateUtil.calculateAngle( new Point( mXMove1, mYMove1 ), new Point(1,0));
						float mTwoFingerTableAngle2 = CalculateUtil.calculateAngle( new Point( mXMove2, mYMove2 ), new Point(1,0));

						float rTwoFingerDrag = this.mParentGestureDetector.getThreshold().getRTwoFingerDrag();
						// At first, check whether the motion falls within the TwoFingerDrag threshold
						if ( Math.abs(mTwoFingerTableAngle1 - mTwoFingerTableAngle2) <= rTwoFingerDrag ) {
							this.mIsTwoFingerTapDisabled = true;
							return false;
						}

						// mBase is the line between the two down positions. mMove comes from the
						// finger that crossed the threshold, and from the first finger when both
						// did.
						Point mBase = new Point( this.mDownX1 - this.mDownX2, this.mDownY1 - this.mDownY2 );
						Point mMove = (moveThresholdSq >= this.mParentGestureDetector.getThreshold().getDTwoFingerTapSquared())
								? new Point( x1 - this.mDownX1, y1 - this.mDownY1 )
										: new Point( x2 - this.mDownX2 , y2 - this.mDownY2 );
								float mAngle = CalculateUtil.calculateAngle( mMove, mBase );

								float rTwoFingerRotate = this.mParentGestureDetector.getThreshold().getRTwoFingerRotate();
								// A finger circling the other moves roughly perpendicular to the
								// line joining them, so the absolute angle must lie strictly
								// inside π/2 ± rTwoFingerRotate. With rTwoFingerRotate 0.5 that is
								// about 1.07 to 2.07; with 0 the open interval is empty and
								// rotation never starts here.
								if ( Math.abs(  mAngle ) > ( (float) Math.PI / 2 ) - rTwoFingerRotate
										&& Math.abs( mAngle ) < ( (float) Math.PI / 2 ) + rTwoFingerRotate ) {
									this.mIsRotateEnabled = true;
									this.mLastAngle = CalculateUtil.calculateAngle( new Point( x2  - x1, y2 - y1 ), 
											new Point(1, 0) );
								} else {
									this.mIsRotateEnabled = false;
								}
							}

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
		// Lifting either finger ends the gesture, so both flags reset and the next two-finger
		// touch is judged afresh.
		this.mIsRotateEnabled = false;
		this.mIsTwoFingerTapDisabled = false;
		return false;
	}

	@Override
	public boolean postSecondaryPointerDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean postSecondaryPointerUp(MotionEvent event) {
		this.mIsRotateEnabled = false;
		this.mIsTwoFingerTapDisabled = false;
		return false;
	}
}
