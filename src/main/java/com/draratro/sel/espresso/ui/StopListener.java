/*
 * When the decelerating turn ends, this clears that animator's listeners and tells the action's
 * animation listener, if one is set, that spinning has stopped.
 */
package com.draratro.sel.espresso.ui;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class StopListener extends AnimatorListenerAdapter {

  final SlowDownListener owner;

  StopListener(SlowDownListener owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    owner.action.mAnimator.removeAllListeners();

    if (owner.action.mAnimationListener != null) {
      owner.action.mAnimationListener.onStop(owner.action);
    }
  }

}
