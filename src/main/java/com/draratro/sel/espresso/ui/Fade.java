/*
 * A full-screen dimming overlay: a match-parent view with a half-transparent black background that
 * starts fully transparent. show and hide animate the view's alpha to 1 or 0 over the given number
 * of milliseconds.
 */
package com.draratro.sel.espresso.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.ui.ImageView;

public class Fade extends ImageView {
	public Fade(Context context) {
		super(context);

		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// An alpha of 128 out of 255 gives about 50% black, even when the view's own alpha is 1.
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		ViewHelper.setAlpha(this, 0f);
	}

	public void hide(long duration) {
		AnimatorSet animatorSet = new AnimatorSet();
		// ObjectAnimator with one target value starts from the current alpha, so a call made
		// mid-fade continues from there.
		animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 0.0f));
		animatorSet.setDuration(duration);
		animatorSet.start();
	}

	public void show(long duration) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1.0f));
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
}
