/*
 * Builds one pair of vertical translate animations from the screen density and plays them on frame
 * or linear layouts while setting those layouts to GONE or VISIBLE. Both animations are created
 * once and shared by every layout passed in.
 */
package app.detail;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlideAnimationHelper {

	public static final int SLIDE_DISTANCE_DP = 80;
	public static final int ANIMATION_DURATION_MS = 300;

	public TranslateAnimation slideUpAnimation;
	public TranslateAnimation slideDownAnimation;

	public SlideAnimationHelper(Context context) {
		initAnimations(context);
	}

	public final void initAnimations(Context context) {
		// Converts the dp distance to pixels; at density 2.0, 80 dp gives 160 px of travel.
		float height = SLIDE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

		// Moves the view from its own position to height pixels lower on the y axis; the other
		// animation runs the same path in reverse.
		slideUpAnimation = new TranslateAnimation(0, 0, 0, height);
		slideUpAnimation.setDuration(ANIMATION_DURATION_MS);

		slideDownAnimation = new TranslateAnimation(0, 0, height, 0);
		slideDownAnimation.setDuration(ANIMATION_DURATION_MS);
	}

	public void hideFrameLayout(FrameLayout layout) {
		if (layout != null) {
			layout.startAnimation(slideUpAnimation);
			layout.setVisibility(View.GONE);
		}
	}

	public void hideLinearLayout(LinearLayout layout) {
		if (layout != null) {
			layout.startAnimation(slideUpAnimation);
			layout.setVisibility(View.GONE);
		}
	}

	public void showFrameLayout(FrameLayout layout) {
		if (layout != null) {
			layout.startAnimation(slideDownAnimation);
			layout.setVisibility(View.VISIBLE);
		}
	}

	public void showLinearLayout(LinearLayout layout) {
		if (layout != null) {
			layout.startAnimation(slideDownAnimation);
			layout.setVisibility(View.VISIBLE);
		}
	}
}
