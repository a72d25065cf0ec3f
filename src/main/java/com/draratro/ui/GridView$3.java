/*
 * Animation listener that detaches the captured overlay view from its parent when the animation
 * ends, so the view stays in place for the whole animation.
 */
package com.draratro.ui;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.draratro.ui.utils.UiUtils;

class GridView$3 extends AnimatorListenerAdapter {
    final /* synthetic */ GridView this$0;
    final /* synthetic */ View val$overlay;

    GridView$3(GridView gridView, View view) {
        this.this$0 = gridView;
        this.val$overlay = view;
    }

    public void onAnimationEnd(Animator animator) {
        UiUtils.removeViewFromParent(this.val$overlay);
    }
}
