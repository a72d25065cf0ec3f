/*
 * An image view that plays one of two preloaded scale-and-alpha animations. setAnimationSpeed
 * picks which one, and playAnimation starts it.
 */
package com.draratro.tvsideview.ui.viewparts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draratro.tvsideview.phone.R;

import androidx.appcompat.widget.AppCompatImageView;

public class ButtonRim extends AppCompatImageView {

	public Animation normalAnimation;
	public Animation fastAnimation;
	/**
	 * This is set only through setAnimationSpeed, and playAnimation switches on it.
	 */
	public RippleAnimationSpeed animationSpeed;

	public enum RippleAnimationSpeed {
		NONE,
		FAST,
		NORMAL,
	}
	
	public ButtonRim(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}

	public ButtonRim(Context context) {
		super(context);
		initAnimations();
	}

	/**
	 * Both animations are loaded from resources once per view in either constructor, so
	 * playAnimation reuses the same instances.
	 */
	private void initAnimations() {
		// Init RippleAnimation related fields
		normalAnimation = null;
		fastAnimation = null;

		normalAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.favorite_scalling_alpha_normal);
		fastAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.favorite_scalling_alpha_fast);
	}
	
	/**
	 * NORMAL and FAST start their preloaded animations, while NONE starts nothing. Nothing plays
	 * unless both animations were loaded.
	 */
	public void playAnimation() {
		if ((normalAnimation != null) && (fastAnimation != null)) {
			switch (animationSpeed) {
				case NORMAL:
					this.startAnimation(normalAnimation);
					break;
				case FAST:
					this.startAnimation(fastAnimation);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Any speed other than FAST, including NONE, is stored as NORMAL.
	 */
	public void setAnimationSpeed(RippleAnimationSpeed speed) {
		switch (speed) {
		case NORMAL:
			this.animationSpeed = RippleAnimationSpeed.NORMAL;
			break;
		case FAST:
			this.animationSpeed = RippleAnimationSpeed.FAST;
			break;
		default:
			this.animationSpeed = RippleAnimationSpeed.NORMAL;
			break;
		}
	}
}
