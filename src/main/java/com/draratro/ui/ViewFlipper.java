package com.draratro.ui;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ViewFlipper {

	private static final String TAG = ViewFlipper.class.getSimpleName();

	public static final int FLIP_DURATION = 1000;

	public static final int FLIP_AXIS_X = 0x0001;
	public static final int FLIP_AXIS_Y = 0x0002;

	// animations
	ArrayList<AnimatorSet> mActiveAnimations = new ArrayList<AnimatorSet>();
	SwapViews mSwapViews;

	// the duration of the forward flip animation, as (x,y) vector respectively the duration of the first and the second half
	private Point mDurationForward = new Point(ViewFlipper.FLIP_DURATION, ViewFlipper.FLIP_DURATION);
	// the duration of the reverse flip animation, as (x,y) vector respectively the duration of the first and the second half
	private Point mDurationReverse = new Point(ViewFlipper.FLIP_DURATION, ViewFlipper.FLIP_DURATION);

	// the view that shows up on the back side, during a flip.
	View mBackView;
	private View mFrontView;

	// the current flip state
	private FlipState mFlipState = FlipState.FORWARD;

	// determine which axis should trigger the flip.
	int mFlipAxis = FLIP_AXIS_X;

	// the interpolator during flip forward
	private Interpolator mForwardInterpolator = new OvershootInterpolator(1.0f);
	// the gravity of the views. used to center the views
	int mGravity = Gravity.LEFT;
	// the interpolator during flip reverse
	private Interpolator mReverseInterpolator = new OvershootInterpolator(1.0f);
	// the amount of rotation during the flip: x is the rotation when the views swap, y the rotation at the end
	Point mRotation = new Point(90, 180);
	// the amount of scaling, from 0.0 to n
	private float mScaleX = 1.0f;
	private float mScaleY = 1.0f;
	// whether the front view is translated during the forward flip
	private boolean mTranslateAndRotate = true;

	// the x position the views move to during the forward flip, negative to keep the position
	float mTranslationX = -1.0f;
	// the y position the views move to during the forward flip, negative to keep the position
	float mTranslationY = -1.0f;

	private OnFlipListener mOnFlipListener;

	// the start position of the front view. used to restore it when flipping back
	float mStartX;
	float mStartY;

	// the end values for scale and translation. used as target values during reverse flip animation. measured during flip forward.
	float mReverseScaleX;
	float mReverseScaleY;
	float mReverseX;
	float mReverseY;

	public ViewFlipper() {

	}

	public ViewFlipper(View frontView, View backView) {
		mBackView = backView;
		mFrontView = frontView;
		// The front view is drawn above the back view, and its translation is kept so a reverse
		// flip can restore it.
		if (mFrontView != null) {
			// bring front view on top
			mFrontView.bringToFront();
			// set start x and y
			mStartX = ViewHelper.getTranslationX(mFrontView);
			mStartY = ViewHelper.getTranslationY(mFrontView);
		}
	}

	public View getBackView() {
		return mBackView;
	}

	public void setBackView(View backView) {
		mBackView = backView;
		if (mFrontView != null) {
			// bring front view on top
			mFrontView.bringToFront();
			// set start x and y
			mStartX = ViewHelper.getTranslationX(mFrontView);
			mStartY = ViewHelper.getTranslationY(mFrontView);
		}
		if (mBackView != null) {
			// Posted so it runs later on the back view's message queue. It hides the view and
			// applies the mirror scale for the current axis.
			mBackView.post(new Runnable() {

				@Override
				public void run() {
					// hide view right away
					mBackView.setVisibility(View.INVISIBLE);
					// set axis
					setFlipAxis(mFlipAxis);
				}
			});
		}
	}

	public Point getDurationForward() {
		// Returns the stored Point itself, so changing it changes later flip durations.
		return mDurationForward;
	}

	public void setDurationForward(int x) {
		mDurationForward.x = x;
		mDurationForward.y = x;
	}

	public void setDurationForward(int x, int y) {
		mDurationForward.x = x;
		mDurationForward.y = y;
	}

	public Point getDurationReverse() {
		return mDurationReverse;
	}

	public void setDurationReverse(int x) {
		mDurationReverse.x = x;
		mDurationReverse.y = x;
	}

	public void setDurationReverse(int x, int y) {
		mDurationReverse.x = x;
		mDurationReverse.y = y;
	}

	public void setDuration(int duration) {
		setDurationForward(duration);
		setDurationReverse(duration);
	}

	int getFlipAxis() {
		return mFlipAxis;
	}

	public void setFlipAxis(int axis) {
		mFlipAxis = axis;
		if (mBackView != null) {
			// flip scale axis for the back view
			if ((mFlipAxis & FLIP_AXIS_X) > 0) {
				ViewHelper.setScaleX(mBackView, 1.0f);
				ViewHelper.setScaleY(mBackView, -1.0f);
			} else {
				ViewHelper.setScaleX(mBackView, -1.0f);
				ViewHelper.setScaleY(mBackView, 1.0f);
			}
		}
	}

	public View getFrontView() {
		return mFrontView;
	}

	public void setFrontView(View frontView) {
		mFrontView = frontView;
		if (mFrontView != null) {
			// capture initial x and y of the front view
			mStartX = ViewHelper.getTranslationX(mFrontView);
			mStartY = ViewHelper.getTranslationY(mFrontView);
		}
	}

	public Interpolator getForwardInterpolator() {
		return mForwardInterpolator;
	}

	public ViewFlipper setForwardInterpolator(Interpolator forwardInterpolator) {
		mForwardInterpolator = forwardInterpolator;
		return this;
	}

	public Interpolator getReverseInterpolator() {
		return mReverseInterpolator;
	}

	public ViewFlipper setReverseInterpolator(Interpolator reverseInterpolator) {
		mReverseInterpolator = reverseInterpolator;
		return this;
	}

	public OnFlipListener getOnFlipListener() {
		return mOnFlipListener;
	}

	public void setOnFlipListener(OnFlipListener onFlipListener) {
		this.mOnFlipListener = onFlipListener;
	}

	public int getGravity() {
		return mGravity;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setRotationDirection(FlipRotationDirection direction) {
		switch (direction) {
		case REVERSE:
			// Negative angles turn the views the other way. x is the angle at the swap and y the
			// final angle.
			mRotation.x = -90;
			mRotation.y = -180;
			break;
		case FORWARD:
		default:
			mRotation.x = 90;
			mRotation.y = 180;
			break;
		}
	}

	public void setScaleX(float scaleX) {
		mScaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		mScaleY = scaleY;
	}

	public void setStartX(float startX) {
		mStartX = startX;
	}

	public void setStartY(float startY) {
		mStartY = startY;
	}

	public boolean getTranslateAndRotate() {
		return mTranslateAndRotate;
	}

	public void setTranslateAndRotate(boolean translate) {
		mTranslateAndRotate = translate;
	}

	public void setTranslationX(float translationX) {
		mTranslationX = translationX;
	}

	public void setTranslationY(float translationY) {
		mTranslationY = translationY;
	}

	public FlipState getFlipState() {
		return mFlipState;
	}

	protected void setFlipState(FlipState flipState) {
		mFlipState = flipState;
	}

	public void flip() {
		doFlipForward();
	}

	public void flip(FlipDirection direction) {
		switch (direction) {
		case REVERSE:
			doFlipReverse();
			break;
		case FORWARD:
		default:
			doFlipForward();
			break;
		}
	}

	public void killAllAnimations() {
		// remove any animations that have been queued to run
		if (mSwapViews != null) {
			// A pending swap is posted on the front view, so it is removed from that same view.
			// Once a swap has been scheduled, the front view must be set here.
			getFrontView().removeCallbacks(mSwapViews);
		}
		// remove any running animations
		for (int i = mActiveAnimations.size() - 1; i >= 0; --i) {
			// Listeners are removed before cancel because cancelling ends the set, which would
			// otherwise run FlipListener and post a new swap for an animation that was just
			// stopped.
			mActiveAnimations.get(i).removeAllListeners();
			mActiveAnimations.get(i).cancel();
		}
		mActiveAnimations.clear();
	}

	protected void doFlipForward() {
		if (getFlipState() == FlipState.ANIMATING_FORWARD) {
		}

		killAllAnimations();

		// hide the back view during animation
		if (mBackView != mFrontView) {
			// Front and back may be the same view, and hiding it then would hide the only view.
			// The back view must be set before flipping.
			mBackView.setVisibility(View.INVISIBLE);
		}

		AnimatorSet animation = new AnimatorSet();
		AnimatorSet.Builder animationBuilder = animation.play(ObjectAnimator.ofFloat(getFrontView(), "scaleX", new float[] { mScaleX })).with(ObjectAnimator.ofFloat(getFrontView(), "scaleY", new float[] { mScaleY }));

		if (mTranslateAndRotate) {

			if (mTranslationX >= 0.0f) {
				// The first half moves only halfway to the target, and SwapViews moves the back
				// view the rest of the way. For example, from 0 toward 100 this half ends at 50. A
				// negative target skips translation.
				float targetX = ViewHelper.getTranslationX(getFrontView()) + (mTranslationX - ViewHelper.getTranslationX(getFrontView())) / 2.0f;
				animationBuilder.with(ObjectAnimator.ofFloat(getFrontView(), "translationX", new float[] { targetX }));
			}

			if (mTranslationY >= 0.0f) {
				float targetY = ViewHelper.getTranslationY(getFrontView()) + (mTranslationY - ViewHelper.getTranslationY(getFrontView())) / 2.0f;
				animationBuilder.with(ObjectAnimator.ofFloat(getFrontView(), "translationY", new float[] { targetY }));
			}
		}

		// The first half turns only to mRotation.x, the angle at which the views swap. When both
		// axes are set, both turn by the same angle.
		if ((mFlipAxis & FLIP_AXIS_X) > 0) {
			animationBuilder.with(ObjectAnimator.ofFloat(getFrontView(), "rotationX", new float[] { mRotation.x }));
		}
		if ((mFlipAxis & FLIP_AXIS_Y) > 0) {
			animationBuilder.with(ObjectAnimator.ofFloat(getFrontView(), "rotationY", new float[] { mRotation.x }));
		}

		// set duration and add listener, then play the manual animation
		animation.setDuration(getDurationForward().x);
		// The duration just set is x, the first half; SwapViews uses y for the second. This half
		// keeps the set's default interpolator, because the configured interpolators apply only to
		// the second half.
		animation.addListener(new FlipListener(this, FlipDirection.FORWARD));
		mActiveAnimations.add(animation);

		animation.start();

		setFlipState(FlipState.ANIMATING_FORWARD);
	}

	protected void flipReverseForward() {
		killAllAnimations();

		AnimatorSet animation = new AnimatorSet();
		AnimatorSet.Builder animationBuilder = animation.play(ObjectAnimator.ofFloat(getFrontView(), "scaleX", new float[] { 1.0f }))
				.with(ObjectAnimator.ofFloat(getFrontView(), "scaleY", new float[] { 1.0f }))
				.with(ObjectAnimator.ofFloat(getFrontView(), "translationX", new float[] { mStartX }))
				.with(ObjectAnimator.ofFloat(getFrontView(), "translationY", new float[] { mStartY }));

		if ((mFlipAxis & FLIP_AXIS_X) > 0) {
			animationBuilder.with(ObjectAnimator.ofFloat(getFrontView(), "rotationX", new float[] { 0.0f }));
		}
		if ((mFlipAxis & FLIP_AXIS_Y) > 0) {
			animationBuilder.with(ObjectAnimator.ofFloat(getFrontView(), "rotationY", new float[] { 0.0f }));
		}

		// set duration and add listener, then play the manual animation
		animation.setDuration(getDurationReverse().y);
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setFlipState(FlipState.FORWARD);
				dispatchFlipReverseEvent();
			}
		});

		mActiveAnimations.add(animation);

		animation.start();

		setFlipState(FlipState.ANIMATING_FORWARD_REVERSE);
	}

	protected void doFlipReverse() {
		if (getFlipState() == FlipState.ANIMATING_REVERSE) {
		}
		switch (getFlipState()) {
		// During the first forward half no swap has happened yet, so the front view simply returns
		// to its start values.
		case ANIMATING_FORWARD:
			flipReverseForward();
			break;
		case ANIMATING_FORWARD_REVERSE:
		case ANIMATING_FORWARD_FLIPPED:
		case REVERSED:
		case ANIMATING_REVERSE:
		case FORWARD:
		default:
			killAllAnimations();

			AnimatorSet animation = new AnimatorSet();
			// Takes the back view back to the values saved at the forward swap. FlipListener then
			// posts a REVERSE swap that brings the front view back.
			AnimatorSet.Builder animationBuilder = animation.play(ObjectAnimator.ofFloat(getBackView(), "scaleX", new float[] { mReverseScaleX }))
					.with(ObjectAnimator.ofFloat(getBackView(), "scaleY", new float[] { mReverseScaleY }))
					.with(ObjectAnimator.ofFloat(getBackView(), "translationX", new float[] { mReverseX }))
					.with(ObjectAnimator.ofFloat(getBackView(), "translationY", new float[] { mReverseY }));

			if ((mFlipAxis & FLIP_AXIS_X) > 0) {
				animationBuilder.with(ObjectAnimator.ofFloat(getBackView(), "rotationX", new float[] { mRotation.x }));
			}
			if ((mFlipAxis & FLIP_AXIS_Y) > 0) {
				animationBuilder.with(ObjectAnimator.ofFloat(getBackView(), "rotationY", new float[] { mRotation.x }));
			}

			// set duration and add listener, then play the manual animation
			animation.setDuration(getDurationReverse().x);
			// Reverse durations: x covers this first half, and y covers the front view's return in
			// SwapViews and in flipReverseForward.
			animation.addListener(new FlipListener(this, FlipDirection.REVERSE));
			mActiveAnimations.add(animation);

			animation.start();

			setFlipState(FlipState.ANIMATING_REVERSE);

			break;
		}
	}

	// when the views are swapped during a forward flip
	final void dispatchFlipSwitchForwardEvent() {
		if (mOnFlipListener != null) {
			mOnFlipListener.onFlipSwitchForward(this);
		}
	}

	// when the views are swapped during a reverse flip
	final void dispatchFlipSwitchReverseEvent() {
		if (mOnFlipListener != null) {
			mOnFlipListener.onFlipSwitchReverse(this);
		}
	}

	// after forward flip animation ends
	final void dispatchFlipForwardEvent() {
		if (mOnFlipListener != null) {
			mOnFlipListener.onFlipForward(this);
		}
	}

	// after reverse flip animation ends
	final void dispatchFlipReverseEvent() {
		if (mOnFlipListener != null) {
			mOnFlipListener.onFlipReverse(this);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public static Builder builder(View frontView, View backView) {
		return new Builder(frontView, backView);
	}

	public static class Builder {

		private final ViewFlipper mFlipper;

		Builder() {
			this.mFlipper = new ViewFlipper();
		}

		Builder(View frontView, View backView) {
			this.mFlipper = new ViewFlipper(frontView, backView);
		}

		public Builder forwardInterpolator(Interpolator interpolator) {
			mFlipper.setForwardInterpolator(interpolator);
			return this;
		}

		public Builder reverseInterpolator(Interpolator interpolator) {
			mFlipper.setReverseInterpolator(interpolator);
			return this;
		}

		public Builder backView(View backView) {
			mFlipper.setBackView(backView);
			return this;
		}

		public Builder frontView(View frontView) {
			mFlipper.setFrontView(frontView);
			return this;
		}

		public Builder axis(int flipAxis) {
			mFlipper.setFlipAxis(flipAxis);
			return this;
		}

		public Builder duration(int duration) {
			mFlipper.setDuration(duration);
			return this;
		}

		/**
		 * Each value sets both halves of its direction.
		 */
		public Builder duration(int durationForward, int durationReverse) {
			mFlipper.setDurationForward(durationForward);
			mFlipper.setDurationReverse(durationReverse);
			return this;
		}

		public Builder duration(int durationForwardX, int durationForwardY, int durationReverseX, int durationReverseY) {
			mFlipper.setDurationForward(durationForwardX, durationForwardY);
			mFlipper.setDurationReverse(durationReverseX, durationReverseY);
			return this;
		}

		public Builder duration(Point durationForward, Point durationReverse) {
			mFlipper.setDurationForward(durationForward.x, durationForward.y);
			mFlipper.setDurationReverse(durationReverse.x, durationReverse.y);
			return this;
		}

		public Builder gravity(int gravity) {
			mFlipper.setGravity(gravity);
			return this;
		}

		public Builder onFlipListener(OnFlipListener onFlipListener) {
			mFlipper.setOnFlipListener(onFlipListener);
			return this;
		}

		public Builder rotationDirection(FlipRotationDirection direction) {
			mFlipper.setRotationDirection(direction);
			return this;
		}

		public Builder translateAndRotate(boolean rotateAndTranslate) {
			mFlipper.setTranslateAndRotate(rotateAndTranslate);
			return this;
		}

		/**
		 * Returns the same flipper the builder has been configuring, so later builder calls keep
		 * changing it.
		 */
		public ViewFlipper build() {
			return this.mFlipper;
		}

	}

	public enum FlipDirection {
		FORWARD, REVERSE
	}

	public enum FlipRotationDirection {
		FORWARD, REVERSE
	}

	/**
	 * Forward flip: ANIMATING_FORWARD, then ANIMATING_FORWARD_FLIPPED at the swap, then REVERSED.
	 * Reverse flip: ANIMATING_REVERSE, then FORWARD. Reversing during the first forward half goes
	 * through ANIMATING_FORWARD_REVERSE to FORWARD.
	 */
	public enum FlipState {
		ANIMATING_FORWARD, ANIMATING_FORWARD_REVERSE, ANIMATING_FORWARD_FLIPPED, ANIMATING_REVERSE, FORWARD, REVERSED
	}

	public interface OnFlipListener {

		/**
		 * <p>
		 * Called when the views are swapped during a forward flip, before the second half of the animation starts
		 * </p>
		 * 
		 * @param flipper the flipper that is animating
		 */
		public void onFlipSwitchForward(ViewFlipper flipper);

		/**
		 * <p>
		 * Called when the views are swapped during a reverse flip, before the second half of the animation starts
		 * </p>
		 * 
		 * @param flipper the flipper that is animating
		 */
		public void onFlipSwitchReverse(ViewFlipper flipper);

		/**
		 * <p>
		 * Called when a forward flip has completed
		 * </p>
		 * 
		 * @param flipper the flipper that was animating
		 */
		public void onFlipForward(ViewFlipper flipper);

		/**
		 * <p>
		 * Called when a reverse flip has completed
		 * </p>
		 * 
		 * @param flipper the flipper that was animating
		 */
		public void onFlipReverse(ViewFlipper flipper);

	}

	/**
	 * Runs when a first-half animation ends and schedules the swap in the same direction.
	 */
	static final class FlipListener extends AnimatorListenerAdapter {

		final ViewFlipper flipper;
		private FlipDirection mDirection = FlipDirection.FORWARD;

		public FlipListener(ViewFlipper flipper, FlipDirection direction) {
			this.flipper = flipper;
			this.mDirection = direction;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (flipper.mSwapViews != null) {
				flipper.getFrontView().removeCallbacks(flipper.mSwapViews);
			}
			// trigger the swap views
			flipper.mSwapViews = new SwapViews(flipper, mDirection);
			// The swap is posted rather than run here, so the second half starts after this set
			// has finished dispatching its end. Any swap still waiting is dropped first, so only
			// one ever runs.
			flipper.getFrontView().post(flipper.mSwapViews);
			super.onAnimationEnd(animation);
		}

	}

	/**
	 * Second half of a flip: makes the other view the visible one and animates it to its end
	 * state.
	 */
	static final class SwapViews implements Runnable {

		final ViewFlipper flipper;
		private FlipDirection mDirection = FlipDirection.FORWARD;

		public SwapViews(ViewFlipper flipper, FlipDirection direction) {
			this.flipper = flipper;
			this.mDirection = FlipDirection.FORWARD;
			this.mDirection = direction;
		}

		@Override
		public void run() {
			// kill running animations
			flipper.killAllAnimations();

			AnimatorSet animation = new AnimatorSet();
			float backViewWidth = flipper.getBackView().getWidth();
			float backViewHeight = flipper.getBackView().getHeight();
			float frontViewWidth = flipper.getFrontView().getWidth();
			float frontViewHeight = flipper.getFrontView().getHeight();
			// A view turned 180 degrees about one axis shows mirrored along the other, so the
			// scale on that other axis is negated. With both axes set, both are negated.
			int scaleX = 1;
			int scaleY = 1;

			flipper.getBackView().setVisibility(View.VISIBLE);
			flipper.getFrontView().setVisibility(View.VISIBLE);

			// determine the scale sign for each axis
			if ((flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_X) > 0 && (flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_Y) > 0) {
				scaleX = -1;
				scaleY = -1;
			} else if ((flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_X) > 0) {
				scaleX = 1;
				scaleY = -1;
			} else {
				scaleX = -1;
				scaleY = 1;
			}

			// Mirrors the forward swap. The front view first takes on the back view's current
			// on-screen size and position, then animates back to scale 1 and its start
			// translation. Its rotation still holds mRotation.x from the first forward half, so it
			// turns back to 0.
			if (mDirection == FlipDirection.REVERSE) {

				// reversing from forward flip state
				flipper.getFrontView().bringToFront();

				// calculate scale difference
				float xDiff = ViewHelper.getScaleX(flipper.getBackView()) * (backViewWidth / frontViewWidth);
				float yDiff = ViewHelper.getScaleY(flipper.getBackView()) * (backViewHeight / frontViewHeight);

				float newX = ViewHelper.getTranslationX(flipper.getBackView());
				float newY = ViewHelper.getTranslationY(flipper.getBackView());

				// center the front view on the back view, only for left gravity
				switch (flipper.mGravity) {
				case Gravity.LEFT:
					// Adds the same half size difference the forward swap subtracted, so the front
					// view is centered on the back view.
					newX += (backViewWidth - frontViewWidth) / 2.0f;
					newY += (backViewHeight - frontViewHeight) / 2.0f;
					ViewHelper.setTranslationX(flipper.getFrontView(), newX);
					ViewHelper.setTranslationY(flipper.getFrontView(), newY);
					break;
				default:
					break;
				}

				// make sure back view is hidden, if view isn't also the front view
				if (flipper.getFrontView() != flipper.getBackView()) {
					flipper.getBackView().setVisibility(View.INVISIBLE);
				}

				// give the front view the size and orientation of the back view
				ViewHelper.setScaleX(flipper.getFrontView(), xDiff * scaleX);
				ViewHelper.setScaleY(flipper.getFrontView(), yDiff * scaleY);

				// return front view animation to original state
				AnimatorSet.Builder animationBuilder = animation.play(ObjectAnimator.ofFloat(flipper.getFrontView(), "scaleX", new float[] { 1.0f }))
						.with(ObjectAnimator.ofFloat(flipper.getFrontView(), "scaleY", new float[] { 1.0f }))
						.with(ObjectAnimator.ofFloat(flipper.getFrontView(), "translationX", new float[] { flipper.mStartX }))
						.with(ObjectAnimator.ofFloat(flipper.getFrontView(), "translationY", new float[] { flipper.mStartY }));
				if ((flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_X) > 0) {
					animationBuilder.with(ObjectAnimator.ofFloat(flipper.getFrontView(), "rotationX", new float[] { 0.0f }));
				}
				if ((flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_Y) > 0) {
					animationBuilder.with(ObjectAnimator.ofFloat(flipper.getFrontView(), "rotationY", new float[] { 0.0f }));
				}

				animation.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator a) {
						// notify once the reverse flip has finished
						flipper.dispatchFlipReverseEvent();
						flipper.setFlipState(FlipState.FORWARD);
					}
				});
				animation.setInterpolator(flipper.getReverseInterpolator());
				flipper.dispatchFlipSwitchReverseEvent();
				animation.setDuration(flipper.getDurationReverse().y);
			} else {
				// Set at the swap, before the second-half animation starts.
				flipper.setFlipState(FlipState.ANIMATING_FORWARD_FLIPPED);
				// forward flipped side.
				flipper.getBackView().bringToFront();
				// calculate scale difference
				float xDiff = ViewHelper.getScaleX(flipper.getFrontView()) * (frontViewWidth / backViewWidth);
				// Together with xDiff, these scales make the back view appear the size the front
				// view has now. For example, a front view 200 px wide at scale 0.5 shows 100 px,
				// and a back view 400 px wide gets 0.5 * 200 / 400 = 0.25, which also shows 100
				// px. A zero width or height gives an infinite or NaN scale, so both views must be
				// laid out before the swap.
				float yDiff = ViewHelper.getScaleY(flipper.getFrontView()) * (frontViewHeight / backViewHeight);
				float newX = ViewHelper.getTranslationX(flipper.getFrontView());
				float newY = ViewHelper.getTranslationY(flipper.getFrontView());

				// center the back view on the front view, only for left gravity
				switch (flipper.mGravity) {
				case Gravity.LEFT:
					// Shifts the left-aligned back view by half the size difference so both
					// centers line up. A 400 px back view over a 200 px front view moves 100 px
					// left. With any other gravity the back view keeps its translation.
					newX -= (backViewWidth - frontViewWidth) / 2.0f;
					newY -= (backViewHeight - frontViewHeight) / 2.0f;
					ViewHelper.setTranslationX(flipper.getBackView(), newX);
					ViewHelper.setTranslationY(flipper.getBackView(), newY);
					break;
				default:
					break;
				}

				// make sure front view is hidden, if view isn't also the back view
				if (flipper.getFrontView() != flipper.getBackView()) {
					flipper.getFrontView().setVisibility(View.INVISIBLE);
				}

				// give the back view the size and orientation of the front view
				ViewHelper.setScaleX(flipper.getBackView(), xDiff * scaleX);
				ViewHelper.setScaleY(flipper.getBackView(), yDiff * scaleY);

				// save xy values for reverse animation
				flipper.mReverseScaleX = xDiff * scaleX;
				flipper.mReverseScaleY = yDiff * scaleY;
				// With the scales saved above, these are the back view's values at the swap.
				// doFlipReverse animates the back view back to them before swapping again.
				flipper.mReverseX = newX;
				flipper.mReverseY = newY;

				// animate the rotation and scale to make the swap
				AnimatorSet.Builder animationBuilder = animation.play(ObjectAnimator.ofFloat(flipper.getBackView(), "scaleX", new float[] { scaleX }))
						.with(ObjectAnimator.ofFloat(flipper.getBackView(), "scaleY", new float[] { scaleY }));
				if (flipper.mTranslationX >= 0.0f) {
					animationBuilder.with(ObjectAnimator.ofFloat(flipper.getBackView(), "translationX", new float[] { flipper.mTranslationX }));
				}
				if (flipper.mTranslationY >= 0.0f) {
					animationBuilder.with(ObjectAnimator.ofFloat(flipper.getBackView(), "translationY", new float[] { flipper.mTranslationY }));
				}
				if ((flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_X) > 0) {
					// Starting from an explicit mRotation.x puts the back view at the angle where
					// the front view stopped, before it turns on to mRotation.y.
					animationBuilder.with(ObjectAnimator.ofFloat(flipper.getBackView(), "rotationX", new float[] { flipper.mRotation.x, flipper.mRotation.y }));
				}
				if ((flipper.mFlipAxis & ViewFlipper.FLIP_AXIS_Y) > 0) {
					animationBuilder.with(ObjectAnimator.ofFloat(flipper.getBackView(), "rotationY", new float[] { flipper.mRotation.x, flipper.mRotation.y }));
				}
				animation.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator a) {
						// notify once the forward flip has finished
						flipper.dispatchFlipForwardEvent();
						flipper.setFlipState(FlipState.REVERSED);
					}
				});
				animation.setInterpolator(flipper.getForwardInterpolator());
				flipper.dispatchFlipSwitchForwardEvent();
				animation.setDuration(flipper.getDurationForward().y);
			}

			flipper.mActiveAnimations.add(animation);
			animation.start();
		}
	}

}
