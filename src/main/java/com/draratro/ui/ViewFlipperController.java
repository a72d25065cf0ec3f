package com.draratro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.draratro.ui.utils.Layout;
import com.draratro.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one flipper per target in mFlippers, with mFlipper as the latest one. Flip callbacks move
 * mState forward, and a flipper that is not the latest is sent back in reverse.
 */
public class ViewFlipperController implements ViewFlipper.OnFlipListener {

	/**
	 * An interface which we can use to add animations to the target view as the
	 * flipper is about to go visible and then invisible.
	 */
	public static interface Animator {

		/**
		 * Called when the target view should be hidden and about to be replaced
		 * by the flipper. This is your chance to start an animation to hide the
		 * view.
		 * 
		 * @param flipper
		 *            the flipper controller which is controlling the flipper.
		 * @param target
		 *            the target view.
		 * 
		 * @return an AnimatorSet which will be played. Return null to just set
		 *         the alpha property to 0.01f.
		 */
		public AnimatorSet onHideTarget(ViewFlipperController flipper, View target);

		/**
		 * Called when the target view should be shown once more because the
		 * flipper is about to be replaced by the target view. This is your
		 * chance to start an animation to show the view.
		 * 
		 * @param flipper
		 *            the flipper controller which is controlling the flipper.
		 * @param target
		 *            the target view.
		 * 
		 * @return an AnimatorSet which will be played. Return null to just set
		 *         the alpha property to 1.0f.
		 */
		public AnimatorSet onShowTarget(ViewFlipperController flipper, View target);

	}

	/**
	 * An adapter for {@link Animator}.
	 * 
	 */
	public static class AnimatorAdapter implements Animator {
		
		/** @see Animator#onShowTarget(ViewFlipperController, View) */
		@Override
		public AnimatorSet onShowTarget(ViewFlipperController flipper, View target) {
			// Returning null makes the controller set the target's alpha to 1 directly.
			return null;
		}

		/** @see Animator#onHideTarget(ViewFlipperController, View) */
		@Override
		public AnimatorSet onHideTarget(ViewFlipperController flipper, View target) {
			// Returning null makes the controller set the target's alpha to 0.01 directly.
			return null;
		}
	}

	public static final class Builder {

		private ViewFlipperFactory mFactory;

		private boolean mFade;

		/**
		 * Has no default. show() calls it without a null check, so it must be set before the first
		 * show().
		 */
		private ViewBuilder mBackViewBuilder;

		private ViewBuilder mFrontViewBuilder;

		private final ViewGroup mRoot;

		public Builder(ViewGroup root) {
			// Defaults are a simple factory, fade enabled, and a screenshot front view.
			this.mFactory = new SimpleViewFlipperFactory();
			this.mFade = true;
			this.mFrontViewBuilder = new FrontViewBuilder();
			this.mRoot = root;
		}

		public Builder backViewBuilder(ViewBuilder builder) {
			this.mBackViewBuilder = builder;
			return this;
		}

		public Builder frontViewBuilder(ViewBuilder builder) {
			this.mFrontViewBuilder = builder;
			return this;
		}

		public Builder factory(ViewFlipperFactory factory) {
			this.mFactory = factory;
			return this;
		}

		public Builder fade(boolean fade) {
			this.mFade = fade;
			return this;
		}

		public ViewFlipperController build() {
			return new ViewFlipperController(this.mRoot, this.mFrontViewBuilder, this.mBackViewBuilder, this.mFactory,
					this.mFade);
		}

	}

	/**
	 * A helper for building a front view for the flipper based on a target
	 * view. This implementation takes a screenshot of the target view,
	 * overlaying it in the same position, completely hides the target view, and
	 * places the screenshot as the front view. When the flipper is done, the
	 * hidden view is visible again, and the flipper and screenshot are removed.
	 * 
	 */
	public static class FrontViewBuilder implements ViewBuilder {

		/** @see {@link ViewBuilder#build(ViewFlipperController, View)} */
		@Override
		public View build(ViewFlipperController flipper, View target) {
			final Context context = flipper.getRoot().getContext();

			target.buildDrawingCache();
			final Bitmap bitmap = target.getDrawingCache();

			ImageView image = new ImageView(context);
			final ViewGroup.LayoutParams flp = Layout.Builder.flps().width(bitmap.getWidth())
					.height(bitmap.getHeight()).build();
			image.setLayoutParams(flp);
			image.setImageBitmap(bitmap);

			final int[] xy = new int[2];
			target.getLocationOnScreen(xy);
			// Screen coordinates are made root-relative by subtracting the action bar height. For
			// example, a target at screen y 300 with a 96px action bar gives a translationY of
			// 204. x is used unchanged.
			final int translationY = xy[1] - UiUtils.actionBarHeight();

			com.nineoldandroids.view.ViewHelper.setTranslationX(image, xy[0]);
			com.nineoldandroids.view.ViewHelper.setTranslationY(image, translationY);

			image.bringToFront();
			image.setVisibility(View.VISIBLE);

			// Fully hides the target so that only the screenshot is seen in its place.
			com.nineoldandroids.view.ViewHelper.setAlpha(target, 0f);

			return image;
		}

	}

	public static interface Listener {

		/**
		 * Called when a show action was just initiated.
		 * 
		 * @param controller
		 *            the controller.
		 */
		public void onShowBegan(ViewFlipperController controller);

		/**
		 * Called when the flipper is shown fully and the target is hidden.
		 * 
		 * @param controller
		 *            the controller.
		 */
		public void onShow(ViewFlipperController controller);

		/**
		 * Called when a hide action was just initiated and the target view will
		 * soon be visible again.
		 * 
		 * @param controller
		 *            the controller.
		 */
		public void onHideBegan(ViewFlipperController controller);

		/**
		 * Called when the hide animations completed and the target view is
		 * visible again. The flipper has been removed at this point.
		 * 
		 * @param controller
		 *            the controller.
		 */
		public void onHide(ViewFlipperController controller);

	}

	/**
	 * Show runs HIDDEN, SHOWING_START, SHOWING_END, SHOWN. Hide runs HIDING_START, HIDING_END,
	 * HIDDEN.
	 */
	public static enum State {
		SHOWING_START, SHOWING_END, SHOWN, HIDING_START, HIDING_END, HIDDEN
	}

	public static class ListenerAdapter implements Listener {

		/** @see Listener#onShowBegan(ViewFlipperController) */
		@Override
		public void onShowBegan(ViewFlipperController controller) {
		}

		/** @see Listener#onShow(ViewFlipperController) */
		@Override
		public void onShow(ViewFlipperController controller) {
		}

		/** @see Listener#onHideBegan(ViewFlipperController) */
		@Override
		public void onHideBegan(ViewFlipperController controller) {
		}

		/** @see Listener#onHide(ViewFlipperController) */
		@Override
		public void onHide(ViewFlipperController controller) {
		}

	}

	public static interface ViewBuilder {

		/**
		 * Builds a view.
		 * 
		 * @param flipper
		 *            the flipper that the view will be displayed in.
		 * @param target
		 *            the target that the view is being built for.
		 * 
		 * @return a view that belongs in the flipper.
		 */
		public View build(ViewFlipperController flipper, View target);

	}

	public static final String TAG = ViewFlipperController.class.getSimpleName();

	private Animator mAnimator;

	Fade mFade;

	private ViewFlipper mFlipper;

	/**
	 * Entries are removed in onFlipReverse, so a target is rebuilt on its next show().
	 */
	private final HashMap<View, ViewFlipper> mFlippers = new HashMap<View, ViewFlipper>();

	private ViewFlipperFactory mFlipperFactory;

	private int mFadeVisibility = View.VISIBLE;

	private final List<Listener> mListeners = new ArrayList<ViewFlipperController.Listener>();

	private State mState = State.HIDDEN;

	private final ViewBuilder mBackViewBuilder;

	private final ViewBuilder mFrontViewBuilder;

	private final ViewGroup mRoot;

	private View mTarget;

	ViewFlipperController(ViewGroup root, ViewBuilder frontViewBuilder, ViewBuilder backViewBuilder,
			ViewFlipperFactory flipperFactory, boolean fade) {
		this.mBackViewBuilder = backViewBuilder;
		// With fade disabled the fade view is still created and added, but as GONE.
		this.mFadeVisibility = fade ? View.VISIBLE : View.GONE;
		this.mFlipperFactory = flipperFactory;
		this.mFrontViewBuilder = frontViewBuilder;
		this.mRoot = root;
	}

	/**
	 * Adds a listener to the flipper updates.
	 * 
	 * @param listener
	 *            the listener to add for flipper updates.
	 */
	public void addListener(Listener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !this.mListeners.contains(listener))
			this.mListeners.add(listener);
	}

	/**
	 * Returns a builder for the flipper controller.
	 * 
	 * @param root
	 *            the root that flippers will be added to.
	 * @return the builder for controller.
	 */
	public static Builder builder(ViewGroup root) {
		return new Builder(root);
	}

	/**
	 * Set the animator that can be used to add custom animations to the target
	 * view.
	 * 
	 * @param animator
	 *            the animator.
	 */
	public void setAnimator(Animator animator) {
		this.mAnimator = animator;
	}

	/** Returns the most recently created flipper. */
	public ViewFlipper flipper() {
		return this.mFlipper;
	}

	/** Returns the root that flippers are added to. */
	public ViewGroup getRoot() {
		return this.mRoot;
	}

	/**
	 * Returns the state of the flipper.
	 * 
	 * @return the state.
	 */
	public State getState() {
		return this.mState;
	}

	/**
	 * Returns the target view which was passed in the method
	 * {@link #show(View)}.
	 * 
	 * @return the target view.
	 */
	public View getTarget() {
		return this.mTarget;
	}

	/**
	 * Removes a listener from the flipper updates.
	 * 
	 * @param listener
	 *            the listener to remove for flipper updates.
	 */
	public void removeListener(Listener listener) {
		this.mListeners.remove(listener);
	}

	/**
	 * True if the show action was invoked but the transitions have not yet
	 * ended and the flipper is still not fully moved over to the front.
	 * 
	 * @return true if showing.
	 */
	public boolean isShowing() {
		return this.mState == State.SHOWING_START || this.mState == State.SHOWING_END;
	}

	/**
	 * True if the flipper is fully shown.
	 * 
	 * @return true if visible.
	 */
	public boolean isVisible() {
		return this.mState == State.SHOWN;
	}

	/**
	 * True if the flipper has not yet returned to a hidden state.
	 * 
	 * @return true if animating.
	 */
	public boolean isAnimating() {
		return this.mState != State.HIDDEN;
	}

	/**
	 * Displays the view flipper, if one exists for the specified target view,
	 * otherwise the view flipper is created.
	 * 
	 * @param target
	 *            the target view that the flipper is being built for.
	 */
	public void show(final View target) {
		// A repeated show() during SHOWING_START is ignored. Later calls for a target that already
		// has a flipper just flip it again without rebuilding.
		if (this.mState == State.SHOWING_START)
			return;

		if (this.mFlippers.containsKey(target)) {
			this.mFlippers.get(target).flip();

			for (int i = 0, size = this.mListeners.size(); i < size; i++)
				this.mListeners.get(i).onShowBegan(this);

			addFade();

			// addFade() above guarantees mFade is not null here.
			this.mFade.show(300);

			return;
		}

		for (int i = 0, size = this.mListeners.size(); i < size; i++)
			this.mListeners.get(i).onShowBegan(this);

		this.mTarget = target;

		// build the flipper for the target view
		final ViewFlipper flipper = this.mFlipperFactory.newViewFlipper();
		flipper.setOnFlipListener(this);

		// add the back and front views to the flipper
		flipper.setBackView(this.mBackViewBuilder.build(this, target));
		flipper.setFrontView(this.mFrontViewBuilder.build(this, target));

		// add empty views if the back and front views are null
		if (flipper.getBackView() == null)
			flipper.setBackView(new View(this.mRoot.getContext()));
		// Builders may return null. Empty placeholder views keep every later
		// getBackView()/getFrontView() call non-null.
		if (flipper.getFrontView() == null)
			flipper.setFrontView(new View(this.mRoot.getContext()));

		// bring the back view to the front because that is the view which we
		// will see
		flipper.getBackView().setVisibility(View.INVISIBLE);
		flipper.getBackView().bringToFront();

		// set the tag to the target
		flipper.getBackView().setTag(target);

		// remove the back and front views from their parents if they happen to
		// already exist in a parent
		UiUtils.removeViewFromParent(flipper.getBackView());
		// A view can only have one parent, so it is detached before addView() below.
		UiUtils.removeViewFromParent(flipper.getFrontView());

		// add the views to the root of the flipper controller
		this.mRoot.addView(flipper.getBackView());
		// Back is added before front, and the fade is added after both, so the fade sits on top.
		this.mRoot.addView(flipper.getFrontView());

		// add the fade if needed
		addFade();

		// set the state
		this.mState = State.SHOWING_START;

		// set the translations and flip
		this.mRoot.post(new Runnable() {
			@Override
			public void run() {
				// get the back view which contains the bitmap used in the image
				// view
				final View screenshot = flipper.getBackView();

				// Posted so this runs after the root has laid out the newly added views. Only then
				// does the location reflect their placement.
				final int[] xy = new int[2];
				screenshot.getLocationOnScreen(xy);

				removeGravity(screenshot);

				// set the translations of the views on the screen
				flipper.setTranslationX(xy[0]);
				flipper.setTranslationY(xy[1]);

				// and flip
				flipper.flip();

				// The fade may already have been removed by a flip callback before this runnable
				// runs.
				if (mFade != null)
					mFade.show(300);
			}
		});

		// Assigned before the posted runnable runs, so flip callbacks compare against this
		// flipper.
		this.mFlipper = flipper;
		this.mFlippers.put(target, this.mFlipper);

		// hide the target view, perhaps with an animation
		if (this.mAnimator != null) {
			// When the animator gives no set, alpha falls back to 0.01. This replaces the 0 set by
			// FrontViewBuilder.
			AnimatorSet set = this.mAnimator.onHideTarget(this, target);
			if (set != null)
				set.start();
			else
				com.nineoldandroids.view.ViewHelper.setAlpha(target, 0.01f);
		} else
			com.nineoldandroids.view.ViewHelper.setAlpha(target, 0.01f);
	}

	/**
	 * Flips the flipper to the back and makes it disappear. When the hide
	 * animation has finished, and the target view is visible once more, the
	 * flipper views are removed.
	 */
	public void hide() {
		// Does nothing before the first show(). Each call restarts the reverse flip and fires
		// onHideBegan again.
		if (this.mFlipper != null) {
			// flip in reverse to the back
			this.mState = State.HIDING_START;
			this.mFlipper.flip(ViewFlipper.FlipDirection.REVERSE);

			for (int i = 0, size = this.mListeners.size(); i < size; i++)
				this.mListeners.get(i).onHideBegan(this);

			addFade();

			// addFade() ran first, so mFade is set even if onFlipSwitchReverse already removed it.
			this.mFade.hide(300);
		}
	}

	/** @see ViewFlipper.OnFlipListener#onFlipForward(ViewFlipper) */
	@Override
	public void onFlipForward(ViewFlipper flipper) {
		this.mState = State.SHOWN;

		for (int i = 0, size = this.mListeners.size(); i < size; i++)
			this.mListeners.get(i).onShow(this);

		// State becomes SHOWN either way, but a superseded flipper is immediately reversed so only
		// the latest stays shown.
		if (flipper != null && flipper != this.mFlipper)
			flipper.flip(ViewFlipper.FlipDirection.REVERSE);
	}

	/** @see ViewFlipper.OnFlipListener#onFlipSwitchForward(ViewFlipper) */
	@Override
	public void onFlipSwitchForward(ViewFlipper flipper) {
		if (flipper != null) {
			this.mState = State.SHOWING_END;

			if (flipper != this.mFlipper)
				flipper.flip(ViewFlipper.FlipDirection.REVERSE);
		}
	}

	/**
	 * Let the latest target view's flipper's front view go to the top of the
	 * list because the active flipper is going to be hidden next.
	 * 
	 * @see ViewFlipper.OnFlipListener#onFlipSwitchReverse(ViewFlipper)
	 */
	@Override
	public void onFlipSwitchReverse(ViewFlipper flipper) {
		if (flipper != null) {
			// The parent is read before the view is removed from it.
			final ViewGroup root = (ViewGroup) flipper.getFrontView().getParent();
			final View front = flipper.getFrontView();

			if (root != null) {
				root.removeView(front);

				// The latest flipper's front goes to the top. Any other is inserted beneath the
				// four top-most children. For example, with 10 children after removal it goes to
				// index 6.
				if (this.mFlipper == flipper)
					root.addView(front);
				else
					root.addView(front, root.getChildCount() - 4);
			}

			if (this.mFlipper != flipper)
				return;

			if (this.mFade != null) {
				// Clearing the listener first stops the detached fade from calling hide().
				this.mFade.setOnClickListener(null);
				UiUtils.removeViewFromParent(this.mFade);
				this.mFade = null;
			}

			this.mState = State.HIDING_END;
		}
	}

	/** @see ViewFlipper.OnFlipListener#onFlipReverse(ViewFlipper) */
	@Override
	public void onFlipReverse(ViewFlipper flipper) {
		if (flipper != null) {
			final View front = flipper.getFrontView();
			final View back = flipper.getBackView();

			// The tag is the target set in show(). The target is revealed only if this is the
			// latest flipper, or the latest one serves another target. A target reshown by a newer
			// flipper therefore stays hidden.
			if (back != null) {
				// get the target view from the flipper's back view
				final View target = (View) back.getTag();

				// remove it as we don't want it anymore and now the view is
				// not visible
				this.mFlippers.remove(target);

				// show the target
				if (target != null && (this.mFlipper == flipper || this.mFlipper.getBackView().getTag() != target)) {
					// invalidate and flush the cache on the target view
					target.destroyDrawingCache();

					// show the view, perhaps there is an animated reveal
					if (this.mAnimator != null) {
						AnimatorSet set = this.mAnimator.onShowTarget(this, target);
						if (set != null)
							set.start();
						else
							com.nineoldandroids.view.ViewHelper.setAlpha(target, 1f);
					} else
						com.nineoldandroids.view.ViewHelper.setAlpha(target, 1f);
				}

				// remove the tag and take the view from the view hierarchy
				back.setTag(null);
				// Tag is cleared so the detached view no longer references the target.
				UiUtils.removeViewFromParent(back);
			}

			// take the view from the view hierarchy
			UiUtils.removeViewFromParent(front);

			// The fade may already be gone via onFlipSwitchReverse, so removal is skipped when
			// null. Only the latest flipper removes it.
			if (this.mFade != null && this.mFlipper == flipper) {
				this.mFade.setOnClickListener(null);
				UiUtils.removeViewFromParent(this.mFade);
				this.mFade = null;
			}

			// onHide fires only after a hide() began. Reversals of superseded flippers leave the
			// state unchanged.
			if (this.mState == State.HIDING_END || this.mState == State.HIDING_START) {
				this.mState = State.HIDDEN;
				// notify the listeners
				for (int i = 0, size = this.mListeners.size(); i < size; i++)
					this.mListeners.get(i).onHide(this);
			}

		}
	}

	/**
	 * Creates the view that is used to hide the flipper when the background
	 * is clicked.
	 */
	private void addFade() {
		// if we need a fade, add it now
		if (this.mFade == null) {
			// Created lazily, at most once until a flip callback removes it. Clicking it hides the
			// flipper.
			this.mFade = new Fade(this.mRoot.getContext());
			this.mFade.setVisibility(this.mFadeVisibility);
			this.mFade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
			// add the fade to the end of front-most view
			this.mRoot.addView(this.mFade);
		}
	}

	/**
	 * Sets the view gravity to NO_GRAVITY before the view's translation is
	 * defined manually.
	 * 
	 * @param view
	 *            the view whose gravity needs to be updated.
	 */
	final void removeGravity(View view) {
		// Only FrameLayout and LinearLayout params are changed. Any other params type is left
		// untouched.
		try {
			FrameLayout.LayoutParams _flp = (FrameLayout.LayoutParams) view.getLayoutParams();
			_flp.gravity = Gravity.NO_GRAVITY;
			view.setLayoutParams(_flp);
		} catch (ClassCastException ignore) {
			try {
				LinearLayout.LayoutParams _llp = (LinearLayout.LayoutParams) view.getLayoutParams();
				_llp.gravity = Gravity.NO_GRAVITY;
				view.setLayoutParams(_llp);
			} catch (ClassCastException __ignore) {
			}

		}

	}

}
