/*
 * Keeps the page indicator visible while the pager scrolls and hides it a second after scrolling
 * stops. Each scroll callback calls show. show fades the indicator in if it is hidden, stores a
 * new HideOverlayTask as pendingHide and posts it on the activity's handler for 1000 ms. Each task
 * compares itself with pendingHide, so steady scrolling keeps pushing the hide back.
 */
package com.draratro.wearableapp;

import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draratro.tvsideview.phone.R;

class OverlayVisibilityController implements GridViewPager.OnPageChangeListener {
    final MainActivity activity;
    /**
     * The most recently posted hide task. The identity check against this field makes earlier
     * tasks harmless without removing them from the handler.
     */
    Runnable pendingHide;

    OverlayVisibilityController(MainActivity activity) {
        this.activity = activity;
    }

    public void show() {
        if (!this.activity.indicatorVisible) {
            Animation animIn = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
            this.activity.pageIndicator.startAnimation(animIn);
            this.activity.pageIndicator.setVisibility(View.VISIBLE);
        }

        HideOverlayTask hideTask = new HideOverlayTask(this);
        this.pendingHide = hideTask;
        // The flag is set even when the indicator was already visible, so it stays true until the
        // latest hide task runs.
        this.activity.indicatorVisible = true;

        this.activity.handler.postDelayed(hideTask, 1000L);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int row, int column) {}

    @Override
    public void onPageScrolled(int scrollX, int scrollY, float offsetX, float offsetY, int oldScrollX, int oldScrollY) {
        show();
    }
}
