/*
 * An ImageView that spins itself by animating its own "rotation" property with ObjectAnimator, one
 * 1000 ms linear turn at a time. play() runs a first turn to 360 and then swaps in an endlessly
 * repeating 0-to-360 animator. stop() lets the current turn end, runs one more full turn, resets
 * the angle and reports the stop. stopImmediately() cancels on the spot. mPlaying gates all three
 * methods, and mAnimator is reassigned from inside end callbacks, so code always goes through the
 * field rather than a captured local. Detaching from the window cancels everything silently.
 */
package com.draratro.sel.espresso.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class RotatingImageView extends ImageView {
    private static final int ROTATION_DURATION = 1000;
    /**
     * Optional listener; every call to it is null-checked, so it may stay unset.
     */
    AnimationListener mAnimationListener;
    /**
     * The animator for the current turn. End callbacks replace it with a new instance, so the one
     * running now is whatever this field holds at that moment.
     */
    ObjectAnimator mAnimator;
    /**
     * Set at the end of play() and cleared when a stop completes. play() ignores calls while it is
     * true, and both stop methods ignore calls while it is false.
     */
    boolean mPlaying;
    /**
     * One set is kept for the life of the view; it is final and assigned in the constructor, so it
     * is never null after construction.
     */
    final AnimatorSet mAnimation;

    /**
     * onStart runs synchronously inside play(). onStop runs synchronously from stopImmediately(),
     * but from stop() it runs only after the extra turn finishes.
     */
    public interface AnimationListener {
        void onStart(RotatingImageView rotatingImageView);

        void onStop(RotatingImageView rotatingImageView);
    }

    /**
     * Returns this so the call can be chained.
     */
    public RotatingImageView setAnimationListener(AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
        return this;
    }

    /**
     * Empty implementations, so a caller can override only the callback it needs.
     */
    public static class AnimationListenerAdapter implements AnimationListener {
        @Override // com.draratro.sel.espresso.ui.RotatingImageView.AnimationListener
        public void onStop(RotatingImageView rotatingImageView) {
        }

        @Override // com.draratro.sel.espresso.ui.RotatingImageView.AnimationListener
        public void onStart(RotatingImageView rotatingImageView) {
        }
    }

    public RotatingImageView(Context context) {
        this(context, null);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mAnimation = new AnimatorSet();
        init(attrs, defStyle);
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mAnimation != null) {
            this.mAnimation.removeAllListeners();
            this.mAnimation.cancel();
        }
        if (this.mAnimator != null) {
            this.mAnimator.removeAllListeners();
            this.mAnimator.cancel();
        }
        // Cleared so that play() works again if the view is reattached.
        this.mPlaying = false;
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    public boolean isPlaying() {
        return this.mPlaying;
    }

    public void play() {
        if (!this.mPlaying) {
            // mAnimation is final and assigned in the constructor, so this branch always runs and
            // the angle is reset to 0 before the first turn.
            if (this.mAnimation != null) {
                this.mAnimation.removeAllListeners();
                this.mAnimation.cancel();
                setRotation(0.0f);
            }
            // An old animator could still carry a looping or stopping listener. Removing it before
            // cancel() keeps that end callback from starting another turn.
            if (this.mAnimator != null) {
                this.mAnimator.removeAllListeners();
                this.mAnimator.cancel();
            }
            // Only an end value is given, so the animation starts from the current rotation, which
            // is 0 after the reset above.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "rotation", 360.0f);
            this.mAnimator = objectAnimator;
            objectAnimator.setInterpolator(new LinearInterpolator());
            // After the first turn, keep rotating indefinitely
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    RotatingImageView.this.mAnimator.removeAllListeners();
                    RotatingImageView.this.mAnimator = ObjectAnimator.ofFloat(RotatingImageView.this, "rotation", 0.0f, 360.0f);
                    RotatingImageView.this.mAnimator.setInterpolator(new LinearInterpolator());
                    RotatingImageView.this.mAnimator.setRepeatCount(-1);
                    RotatingImageView.this.mAnimator.setDuration(1000L);
                    RotatingImageView.this.mAnimator.start();
                }
            });
            objectAnimator.setDuration(1000L);
            // This condition is always true for the same reason as above, so the first turn always
            // starts.
            if (this.mAnimation != null) {
                objectAnimator.start();
            }
            // onStart runs before mPlaying is set, so a listener calling isPlaying() from inside
            // onStart sees false.
            if (this.mAnimationListener != null) {
                this.mAnimationListener.onStart(this);
            }
            this.mPlaying = true;
        }
    }

    /**
     * Cancels mid-turn and does not reset the rotation, so the view stays at whatever angle it had
     * reached.
     */
    public void stopImmediately() {
        if (this.mPlaying) {
            if (this.mAnimator == null) {
                this.mPlaying = false;
                if (this.mAnimationListener != null) {
                    this.mAnimationListener.onStop(this);
                    return;
                }
                return;
            }
            // Listeners are dropped before cancel() so that the first-turn listener from play()
            // cannot start the endless loop.
            this.mAnimator.removeAllListeners();
            this.mAnimator.cancel();
            this.mPlaying = false;
            if (this.mAnimationListener != null) {
                this.mAnimationListener.onStop(this);
            }
            this.mAnimator.removeAllListeners();
        }
    }

    /**
     * Example: a call made 300 ms into a looping turn waits about 700 ms for that turn to end,
     * then one more 1000 ms turn, then onStop, about 1.7 s in total.
     */
    public void stop() {
        if (this.mPlaying) {
            if (this.mAnimator == null) {
                this.mPlaying = false;
                if (this.mAnimationListener != null) {
                    this.mAnimationListener.onStop(this);
                    return;
                }
                return;
            }
            // During the first turn this removes play()'s listener, which would otherwise start
            // the endless loop.
            this.mAnimator.removeAllListeners();
            // Let the current turn finish, run one last turn, then reset and report the stop
            this.mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    RotatingImageView.this.mAnimator.removeAllListeners();
                    RotatingImageView.this.mAnimator = ObjectAnimator.ofFloat(RotatingImageView.this, "rotation", 0.0f, 360.0f);
                    RotatingImageView.this.mAnimator.setInterpolator(new LinearInterpolator());
                    RotatingImageView.this.mAnimator.setRepeatCount(0);
                    RotatingImageView.this.mAnimator.setDuration(1000L);
                    RotatingImageView.this.mAnimator.start();
                    // The listener is added after start(), which still works because the end
                    // callback only comes when this 1000 ms turn finishes.
                    RotatingImageView.this.mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                        public void onAnimationEnd(Animator animation2) {
                            RotatingImageView.this.mAnimator.removeAllListeners();
                            // mPlaying is cleared only here, so play() calls made during the
                            // wind-down turns are ignored.
                            RotatingImageView.this.mPlaying = false;
                            RotatingImageView.this.setRotation(0.0f);
                            if (RotatingImageView.this.mAnimationListener != null) {
                                RotatingImageView.this.mAnimationListener.onStop(RotatingImageView.this);
                            }
                        }
                    });
                }
            });
            // An animator set to repeat endlessly never ends on its own. Lowering the repeat count
            // to 0 makes the current iteration the last, so the listener above gets its
            // onAnimationEnd.
            this.mAnimator.setRepeatCount(0);
        }
    }
}
