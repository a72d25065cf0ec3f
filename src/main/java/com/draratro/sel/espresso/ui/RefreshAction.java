/*
 * An image button that spins its refresh icon. play() starts one accelerating turn, and
 * SpinListener then replaces it with an endless linear spin. stop() lets the current turn end, and
 * with a listener set SlowDownListener adds one decelerating turn whose end StopListener reports.
 * The animator in use is held in mAnimator, and those listeners swap it as the phases change, so
 * code reading it sees whichever phase is current.
 */
package com.draratro.sel.espresso.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.sel.espresso.R;
import com.draratro.ui.ImageView;

public class RefreshAction extends ImageView {
  AnimatorSet mAnimation;
  RefreshAction$AnimationListener mAnimationListener;
  ObjectAnimator mAnimator;

  public RefreshAction(Context context) {
    this(context, null);
  }

  public RefreshAction(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.buttonStyle);
  }

  public RefreshAction(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(attrs, defStyle);
  }

  public RefreshAction setAnimationListener(RefreshAction$AnimationListener listener) {
    mAnimationListener = listener;
    return this;
  }

  private static final int ROTATION_DURATION = 1000;

  /**
   * A previous run is torn down first. Listeners are removed before cancel, because cancel fires
   * onAnimationEnd and would otherwise start SpinListener's phase. Rotation is reset to 0 so the
   * new turn starts from rest.
   */
  public void play() {
    if (mAnimation != null) {
      mAnimation.removeAllListeners();
      mAnimator.removeAllListeners();
      mAnimation.cancel();
      mAnimator.cancel();
      ViewHelper.setRotation(this, 0);
    }

    mAnimation = new AnimatorSet();
    // With one value the animator starts from the view's current rotation, so after the reset this
    // is a full 0 to 360 turn lasting ROTATION_DURATION ms.
    mAnimator = ObjectAnimator.ofFloat(this, "rotation", 360f);
    mAnimator.setInterpolator(new AccelerateInterpolator());
    mAnimator.addListener(new SpinListener(this));
    mAnimator.setDuration(ROTATION_DURATION);

    mAnimation.play(mAnimator);
    mAnimation.start();

    if (mAnimationListener != null) {
      mAnimationListener.onStart(this);
    }
  }

  /**
   * Only with a listener set does stopping get a decelerating last turn, added to run when the
   * current turn ends. With no animator yet, the stop is reported at once. A repeat count of 0
   * makes an endless spin finish its current turn instead of looping.
   */
  public void stop() {
    if (mAnimationListener != null) {
      if (mAnimator != null) {
        mAnimator.addListener(new SlowDownListener(this));
      } else if (mAnimationListener != null) {
        mAnimationListener.onStop(this);
      }
    }
    if (mAnimator != null) {
      mAnimator.setRepeatCount(0);
    }
  }

  private void init(AttributeSet attrs, int defStyle) {
    setImageResource(R.drawable.ic_action_refresh2);
  }
}
