package com.draratro.sel.espresso.ui;

import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

class SpinListener extends AnimatorListenerAdapter {

  final RefreshAction action;

  SpinListener(RefreshAction action) {
    this.action = action;
  }

  /**
   * After the accelerating first turn, mAnimator is replaced with an endless linear spin of one
   * turn per 500 ms, started on its own so the set does not replay the finished turn. The finished
   * animator's listeners are dropped first so it cannot fire again.
   */
  @Override
  public void onAnimationEnd(Animator animation) {
    action.mAnimator.removeAllListeners();
    action.mAnimator = ObjectAnimator.ofFloat(action, "rotation", 0f, 360f);
    action.mAnimator.setInterpolator(new LinearInterpolator());
    action.mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    action.mAnimator.setDuration(500);
    action.mAnimator.start();
  }

}
