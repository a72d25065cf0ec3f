/*
 * Slides the overlay view (R.id.tile_overlay) of tiles up to a dimension offset and back down by
 * its own height, either for one View or across every cell of a GridView. For a grid, a runner
 * given to forEachCell adds one translationY animator per overlay into its single AnimatorSet. The
 * in-set is started at once, while the out-set is stored and started later by an Out runnable
 * posted on the grid with a delay. mState follows the grid-wide phase through end listeners and
 * onOut, and stop() blocks every animate call until resume().
 */
package com.draratro.sel.espresso.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.draratro.sel.espresso.R;
import com.draratro.ui.GridView;
import com.draratro.ui.GridView$Cell;
import com.draratro.ui.GridView$CellRunner;

import java.lang.ref.WeakReference;

/**
 * This is used to handle the logic of displaying and hiding the tile overlay of a grid.
 * 
 * This can be done to an entire grid or a single cell.
 */
public class TileOverlayAnimator {
	/**
	 * Grid from the last animateOut(GridView, long), held weakly so cancelOut can remove the
	 * pending Out callback without keeping the view alive; before that call get() returns null and
	 * the removal is skipped.
	 */
	private WeakReference<GridView> mGridView = new WeakReference<GridView>(null);
	
	public static final int ANIMATE_IN_DURATION=450;
	public static final int ANIMATE_OUT_DURATION=450;

	public static final Interpolator mInInterpolator = new OvershootInterpolator(1.0f);
	public static final Interpolator mOutInterpolator = new DecelerateInterpolator();
	
	public static enum State {
		ANIMATING_IN,
		ANIMATED_IN,
		ANIMATING_OUT,
		ANIMATED_OUT
	}
	
	public State state() {
		return mState;
	}
	
	/**
	 * Starts as ANIMATED_OUT so the first animateIn(GridView) passes its state check.
	 */
	State mState = State.ANIMATED_OUT;
	/**
	 * Set by stop and cleared by resume; while true every animate method returns at once and onOut
	 * does not start the stored set.
	 */
	private boolean mDestroyed;
	
	public TileOverlayAnimator(){
		// Out keeps only a weak reference back, so a posted callback does not keep this animator
		// reachable.
		mOutDelay = new Out(this);
	}
	
	public void resume() {
		mDestroyed = false;
	}
	
	/**
	 * cancelIn strips the end listener, so an in-slide cut short would never reach ANIMATED_IN; it
	 * is therefore reported as ANIMATED_OUT.
	 */
	public void stop() {
		mDestroyed=true;
		cancelIn();
		if(mState == State.ANIMATING_IN)
			mState = State.ANIMATED_OUT;
		cancelOut();
	}

	public void cancel(){
		cancelOut();
	}
	
	public void cancelOut() {
		if(mOutAnimation != null) {
			// Listeners go before cancel, because cancel fires onAnimationEnd, which would
			// otherwise write mState.
			mOutAnimation.removeAllListeners();
			mOutAnimation.cancel();
			mOutAnimation.setTarget(null);
		}
		GridView 	gridView = mGridView.get();
		if(mOutDelay != null && gridView != null) {
			// Drops an out-slide that is still waiting for its delay.
			gridView.removeCallbacks(mOutDelay);
		}
	}
	
	public void cancelIn() {
		if(mInAnimation != null) {
			mInAnimation.removeAllListeners();
			mInAnimation.cancel();
			mInAnimation.setTarget(null);
		}
	}
	
	
	
	/**
	 * Single-tile version: it neither reads nor writes mState and keeps no reference, so cancelIn
	 * and stop cannot halt it.
	 */
	public void animateIn(View view) {
		if(mDestroyed)
			return;
		if(view!=null) {
			View overlay = view.findViewById(R.id.tile_overlay);
			if(overlay!=null) {
				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(overlay,"translationY",to(view.getResources())));
				set.setInterpolator(mInInterpolator);
				set.setDuration(ANIMATE_IN_DURATION);
				set.start();
			}
		}
	}
	
	public void animateOut(View view) {
		if(mDestroyed)
			return;
		if(view!=null) {
			View overlay = view.findViewById(R.id.tile_overlay);
			if(overlay!=null) {
				AnimatorSet set = new AnimatorSet();
				// Moving by the overlay's own height pushes it below its bounds; an overlay not
				// yet laid out has height 0 and does not move.
				set.play(ObjectAnimator.ofFloat(overlay,"translationY",overlay.getHeight()));
				set.setInterpolator(mOutInterpolator);
				set.setDuration(ANIMATE_OUT_DURATION);
				set.start();
			}
		}
	}
	
	/**
	 * One set shared across cells, so each execute adds a sibling animator and all overlays slide
	 * together; each overlay is made visible before it moves.
	 */
	static final class InRunner implements GridView$CellRunner<AnimatorSet>{

		private AnimatorSet mAnimation = new AnimatorSet();
		
		@Override
		public AnimatorSet execute(GridView grid,GridView$Cell cell) {
			View overlay = cell.findViewById(R.id.tile_overlay);
			if(overlay!=null) {
				overlay.setVisibility(View.VISIBLE);
				mAnimation.play(ObjectAnimator.ofFloat(overlay,"translationY",to(grid.getResources())));
			}
			
			return mAnimation;
		}
		
		private int to(Resources res) {
			return res.getDimensionPixelSize(R.dimen.tile_overlay_ty);
		}
		
	}
	
	public void animateIn(GridView grid) {
		if(mDestroyed)
			return;
		
		// A pending or running out-slide is cancelled first so it cannot hide the overlays after
		// they come in.
		this.cancelOut();
		
		// Only the two OUT states go on to build a new in-set.
		switch(mState) {
			case ANIMATING_IN:
			case ANIMATED_IN:
				return;
		}
		
		cancelIn();
		
		AnimatorSet animation = grid.forEachCell(new InRunner());
		
		mInAnimation = animation;
		
		
		if(animation!=null) {
			mState = State.ANIMATING_IN;
			animation.setDuration(ANIMATE_IN_DURATION);
			animation.removeAllListeners();
			animation.setInterpolator(mInInterpolator);
			animation.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					mState=State.ANIMATED_IN;
				}
			});
			animation.start();
		} 
	}
	
	static final class OutRunner implements GridView$CellRunner<AnimatorSet>{

		private AnimatorSet mAnimation = new AnimatorSet();
		
		@Override
		public AnimatorSet execute(GridView grid,GridView$Cell cell) {
			View overlay = cell.findViewById(R.id.tile_overlay);
			if(overlay!=null) {
				mAnimation.play(ObjectAnimator.ofFloat(overlay,"translationY",overlay.getHeight()));
			}
			
			return mAnimation;
		}
		
	}

	private AnimatorSet mOutAnimation;
	private AnimatorSet mInAnimation;
	private Out mOutDelay;
	
	/**
	 * Builds the set now but starts it only after delay milliseconds, through Out on the grid's
	 * queue; mState stays unchanged until onOut runs. ANIMATED_OUT still passes the check, so a
	 * fresh out-set is built even when the overlays are already down.
	 */
	public void animateOut(GridView grid,long delay) {
		
		if(mDestroyed)
			return;
		
		switch(mState) {
		case ANIMATING_OUT:
			return;
		}
		
		this.cancelOut();
		
		AnimatorSet animation = grid.forEachCell(new OutRunner());

		mOutAnimation = animation;
		
		if(animation!=null) {
			
			animation.setDuration(ANIMATE_OUT_DURATION);
			animation.setInterpolator(mOutInterpolator);
			animation.removeAllListeners();
			
			animation.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					mState=State.ANIMATED_OUT;
				}
			});
			
			// Removing before posting leaves at most one Out from this animator queued on the
			// grid.
			grid.removeCallbacks(mOutDelay);
			grid.postDelayed(mOutDelay, delay);

			mGridView = new WeakReference<GridView>(grid);

		} 
	}
	
	private int to(Resources res) {
		return res.getDimensionPixelSize(R.dimen.tile_overlay_ty);
	}
	
	/**
	 * Runs from Out and sets ANIMATING_OUT even when destroyed or when no set was built.
	 */
	final void onOut() {
		mState=State.ANIMATING_OUT;
		if(mOutAnimation != null && !mDestroyed)
			mOutAnimation.start();
	}
	
	static class Out implements Runnable {

		private WeakReference<TileOverlayAnimator> mReference = new WeakReference<TileOverlayAnimator>(null);
		public Out(TileOverlayAnimator gridMetadata) {
			mReference = new WeakReference<TileOverlayAnimator>(gridMetadata);
		}
		
		@Override
		public void run() {
			// If the animator has been collected, the callback does nothing.
			TileOverlayAnimator metadata = mReference.get();
			
			if(metadata != null) {
				metadata.onOut();
			}
		}
	}

}
