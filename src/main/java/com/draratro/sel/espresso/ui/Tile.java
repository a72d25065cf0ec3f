/*
 * A grid cell for one trend that can be tapped, double-tapped or thrown. Its span comes from the
 * trend's size extra, and its overlay slides by translationY. On each touch down the tile picks a
 * gesture path. If the details view is visible or showing, only taps are detected, through
 * BaseThrowListener. Otherwise a new Throw driven by ThrowListener is built and registered with
 * ThrowManager, so another tile's throw in progress stops new ones from being set up. Taps toggle
 * the details view, and two taps within the double-tap timeout count as a double tap.
 */
package com.draratro.sel.espresso.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.draratro.fx.Throw;
import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.ui.GridView;
import com.draratro.ui.GridView$Cell;

public final class Tile extends GridView$Cell {

  private static final String TAG = Tile.class.getSimpleName();
  private int mLongPressTimeout;
  private long mLastTap;

  private GestureDetector mGestureDetector;

  private IDetails mDetails;
  private Throw mThrow;
  Tile$Listener mListener;
  Tuner mTuner;
  private TileOverlayAnimator mOverlayAnimator;
  private Trend<?> mTrend;

  public Tile(GridView view, int column, int row, Trend<?> trend) {
    super(view, column, row);

    // Throws use a long-press delay 80 ms shorter than the system's; a 500 ms system timeout gives
    // 420 ms.
    mLongPressTimeout = ViewConfiguration.getLongPressTimeout() - 80;

    setTrend(trend);
  }

  public void setOverlayAnimator(TileOverlayAnimator animator) {
    mOverlayAnimator = animator;
  }

  public void setDetails(IDetails dialog) {
    mDetails = dialog;
  }

  public void setTuner(Tuner tuner) {
    mTuner = tuner;
  }

  /**
   * A null trend leaves the spans as they were. The size extra is compared with string resource
   * ids. Tall sets only a row span of 2 and keeps the current column span. Any other value falls
   * to the 2 x 2 default.
   */
  public void setTrend(Trend<?> trend) {
    mTrend = trend;

    if (mTrend != null) {
      int size = mTrend.extras().getInt("size");
      if (size == R.string.espresso_tile_size_tall) {
        setRowSpan(2);
      } else if (size == R.string.espresso_tile_size_small) {
        setColumnSpan(1);
        setRowSpan(1);
      } else {
        setColumnSpan(2);
        setRowSpan(2);
      }
    }
  }

  public Tile setListener(Tile$Listener listener) {
    mListener = listener;
    return this;
  }

  /**
   * The overlay slides to the tile_overlay_ty offset with a slight overshoot over 450 ms. If the
   * overlay view is absent, an empty set is still started.
   */
  public void showOverlay() {
    AnimatorSet animation = new AnimatorSet();

    View root = findViewById(R.id.tile_overlay);
    if (root != null) {
      root.setVisibility(View.VISIBLE);

      animation.play(ObjectAnimator.ofFloat(root, "translationY",
          getResources().getDimensionPixelSize(R.dimen.tile_overlay_ty)));
    }

    animation.setDuration(450);
    animation.setInterpolator(new OvershootInterpolator(1f));
    animation.start();
  }

  /**
   * The overlay slides down by its own height, and it is kept visible so the slide can be seen.
   */
  public void hideOverlay() {
    AnimatorSet animation = new AnimatorSet();

    View root = findViewById(R.id.tile_overlay);
    if (root != null) {
      root.setVisibility(View.VISIBLE);

      animation.play(ObjectAnimator.ofFloat(root, "translationY", root.getHeight()));
    }

    animation.setDuration(450);
    animation.start();
  }

  /**
   * Returns false, doing nothing, while a throw is in flight or when no details view is set.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = false;
    if (mThrow == null || !mThrow.isThrowing()) {
      if (mDetails != null) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Another throw is still registered, so this touch gets only the base cell handling and
          // no new gesture setup.
          if (ThrowManager.isActive()) {
            return super.onTouchEvent(event);
          }

          ThrowManager.clear();

          // While details are up, throwing is off: the throw is dropped and only single taps are
          // detected.
          if (mDetails.isVisible() || mDetails.isShowing()) {
            mThrow = null;
            mGestureDetector = new GestureDetector(getContext(), new BaseThrowListener(this));
            mGestureDetector.setIsLongpressEnabled(false);
          } else {
            // A new Throw is made for each touch, scaled to one grid cell and without a shadow. It
            // also serves as the detector's gesture listener.
            mGestureDetector = new GestureDetector(getContext(),
                mThrow = new Throw(this).setOnGestureListener(new ThrowListener(this))
                    .useShadow(false).scaleHeight(getGridView().getCellHeight())
                    .scaleWidth(getGridView().getCellWidth()));
            mGestureDetector.setIsLongpressEnabled(false);
            mThrow.longPressTimeout(mLongPressTimeout);

            // Registering the throw makes it visible to other tiles until an up or a cancel
            // removes it.
            ThrowManager.add(mThrow);
          }
          break;
        // A cancelled touch ends the throw and unregisters it.
        case MotionEvent.ACTION_CANCEL:
          if (mThrow != null) {
            mThrow.onTouchUp(event);
            ThrowManager.remove(mThrow);
          }
          break;
        default:
          break;
        }

        if (mGestureDetector != null) {
          mGestureDetector.onTouchEvent(event);
        }

        // An up goes to the throw after the detector, so a fling has tossed it before onTouchUp
        // decides whether to bring the shadow back.
        if (event.getAction() == MotionEvent.ACTION_UP && mThrow != null) {
          mThrow.onTouchUp(event);
          ThrowManager.remove(mThrow);
        }

        // Base cell handling runs after the gesture handling, and its result is what this method
        // returns.
        consumed = super.onTouchEvent(event);
      }
    }

    return consumed;
  }

  @Override
  public boolean doTouchDown(MotionEvent u) {
    return super.doTouchDown(u);
  }

  @Override
  public boolean doTouchUp(MotionEvent u) {
    return super.doTouchUp(u);
  }

  @Override
  public boolean doTouchUpOutside(MotionEvent u) {
    // A touch released outside the tile is handled the same as one released inside it.
    return doTouchUp(u);
  }

  @Override
  public void clearFocus() {
    // Losing focus ends a throw in progress as if the finger had lifted, with the same null event
    // that ThrowManager.clear passes.
    if (mThrow != null) {
      mThrow.onTouchUp(null);
    }
    super.clearFocus();
  }

  public Trend<?> trend() {
    return mTrend;
  }

  /**
   * Toggles the details view; mDetails must be set.
   */
  final void doDoubleTap() {
    if (mDetails.isVisible()) {
      mDetails.hide();
    } else {
      mDetails.show(this);
    }
  }

  /**
   * With a 300 ms double-tap timeout, taps at 1000 and 1200 ms make the second one a double tap.
   * mLastTap is updated on every tap, so a third tap at 1400 ms is a double tap too. A single tap
   * toggles details only when the overlay animator is ANIMATED_IN, and mOverlayAnimator must be
   * set.
   */
  final void doTap() {
    long now = AnimationUtils.currentAnimationTimeMillis();
    if (now - mLastTap < ViewConfiguration.getDoubleTapTimeout()) {
      doDoubleTap();
    } else {
      switch (mOverlayAnimator.state()) {
      case ANIMATED_IN:
        if (mDetails.isVisible()) {
          mDetails.hide();
        } else {
          mDetails.show(this);
        }
        break;
      default:
        break;
      }
    }
    mLastTap = now;
  }

}
