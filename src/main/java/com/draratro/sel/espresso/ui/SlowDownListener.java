/*
 * Last phase of a RefreshAction stop: when the current turn ends, the action's animator is
 * replaced with one decelerating 0 to 360 turn of 1000 ms, and a StopListener on it reports the
 * stop.
 */
package com.draratro.sel.espresso.ui;

import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

class SlowDownListener extends AnimatorListenerAdapter {

  final RefreshAction action;

  SlowDownListener(RefreshAction action) {
    this.action = action;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // The ended animator loses its listeners so it cannot start this phase again.
    action.mAnimator.removeAllListeners();
    action.mAnimator = ObjectAnimator.ofFloat(action, "rotation", 0, 360);
    action.mAnimator.setInterpolator(new DecelerateInterpolator());
    action.mAnimator.setRepeatCount(0);
    action.mAnimator.setDuration(1000);
    action.mAnimator.start();

    action.mAnimator.addListener(new StopListener(this));
  }

}
