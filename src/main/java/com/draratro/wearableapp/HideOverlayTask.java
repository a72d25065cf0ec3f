/*
 * Delayed step that fades out and hides the page indicator after OverlayVisibilityController.show
 * posts it on the activity's handler. Each show stores a new task in pendingHide, so an older task
 * that runs later is ignored.
 */
package com.draratro.wearableapp;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draratro.tvsideview.phone.R;

class HideOverlayTask implements Runnable {
    final OverlayVisibilityController owner;

    HideOverlayTask(OverlayVisibilityController owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // only the most recently scheduled hide takes effect
        if (this.owner.pendingHide == this) {
            // Fades only when the indicator is still marked visible, and the flag is cleared
            // either way so the next show fades it back in.
            if (this.owner.activity.indicatorVisible) {
                Animation animOut = AnimationUtils.loadAnimation(this.owner.activity, R.anim.fade_out);

                this.owner.activity.pageIndicator.startAnimation(animOut);
                this.owner.activity.pageIndicator.setVisibility(View.INVISIBLE);
            }

            this.owner.activity.indicatorVisible = false;
        }
    }
}
