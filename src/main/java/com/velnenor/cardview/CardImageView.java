/*
 * Shows a loaded image as the background of a child view inside a fixed-size wrapper. Setting a
 * source first paints the wrapper a dark placeholder color. The child then releases its old
 * source, cancels any fade and loads the new one. A synchronous result shows at once, while an
 * asynchronous one fades in over 50 ms, and either way the end action clears the placeholder. Both
 * views reject measure() and ignore requestLayout, so a parent must lay them out at a fixed size.
 */
package com.velnenor.cardview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.util.SystemUtil;

/**
 * Wrapper view.
 */
public class CardImageView extends ViewGroup {
    private final DrawableSourceView mChild;

    private static final int BACKGROUND_COLOR = 0xff1a1a1a;

    /**
     * Set as the child's end action, so it runs once the image is showing and removes the
     * placeholder behind it.
     */
    private final Runnable mClearBackgroundAction = new Runnable() {
        @TargetApi(16)
        @Override
        public void run() {
            if(SystemUtil.canUseAndroidAPiVer(16)) {
                setBackground(null);
            } else {
                setBackgroundDrawable(null);
            }
        }
    };

    public CardImageView(Context context) {
        super(context);
        mChild = new DrawableSourceView(context);
        mChild.setEndAction(mClearBackgroundAction);
        addView(mChild);
    }

    /**
     * The child's fade redraws through this invalidator, so it must be set before an asynchronous
     * load finishes.
     */
    public void setInvalidator(ViewRootInvalidator invalidator) {
        this.mChild.mInvalidator = invalidator;
    }

    public void setDrawableSource(DrawableSource drawableSource) {
        setBackgroundColor(BACKGROUND_COLOR);
        mChild.setDrawableSource(drawableSource);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Throwing makes any measure pass fail at once; the size comes only from layout().
        throw new IllegalStateException("this view expects a fixed size and no measure() calls");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child always fills the wrapper, in local coordinates.
        mChild.layout(0, 0, r - l, b - t);
    }

    @Override
    public void requestLayout() {
        // prevent calls to requestlayout
    }

    /**
     * Shows the loaded drawable as its own background and runs an end action once the drawable is
     * visible.
     */
    public static class DrawableSourceView extends View implements DrawableSource.OnDrawableListener {
        private static final long FADE_DURATION_MS = 50L;

        private DrawableSource mSource;
        private boolean mSynchronousLoad;

        /** Runnable to run after any animation. */
        private Runnable mEndAction;

        /** Object animator for invalidations. */
        private ValueAnimator mInvalidateAnimator;

        /** Callback to the view root to request an invalidate */
        ViewRootInvalidator mInvalidator;

        public DrawableSourceView(Context context) {
            super(context);
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            throw new IllegalStateException("this view expects a fixed size and no measure() calls");
        }

        @Override
        public void requestLayout() {
            // prevent calls to requestlayout
        }

        public void setEndAction(Runnable action) {
            mEndAction = action;
        }

        @TargetApi(16)
        public void setDrawableSource(DrawableSource source) {
            // Clears the previous image right away, before the new source loads.
            if(SystemUtil.canUseAndroidAPiVer(16)) {
                setBackground(null);
            } else {
                setBackgroundDrawable(null);
            }

            if (mSource != null) {
                mSource.release();
            }
            cancelAnimation();
            mSource = source;
            if (mSource != null) {
                // Set true before load, so a synchronous callback skips the fade; the return value
                // then governs later callbacks.
                mSynchronousLoad = true;
                mSynchronousLoad = source.load(getContext(), this);
            }
        }

        @TargetApi(16)
        @Override
        public void onDrawableLoaded(Drawable d, String url, boolean synchronous) {
            if(SystemUtil.canUseAndroidAPiVer(16)) {
                setBackground(d);
            } else {
                setBackgroundDrawable(d);
            }
            // A synchronous result runs the end action at once; an asynchronous one runs it when
            // the fade ends.
            if (mSynchronousLoad) {
                if (mEndAction != null) {
                    mEndAction.run();
                }
            } else {
                startAnimation(d, mEndAction);
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        void startAnimation(Drawable d, final Runnable endAction) {
            // Starts fully transparent and animates alpha to 1 through the view's
            // ViewPropertyAnimator; below API 16 a listener takes the place of withEndAction.
            setAlpha(0f);
            if (SystemUtil.canUseAndroidAPiVer(16)) {
                animate()
                    .alpha(1f)
                    .setDuration(FADE_DURATION_MS)
                    .withEndAction(endAction)
                    .start();
            } else {
                animate()
                    .alpha(1f)
                    .setDuration(FADE_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            endAction.run();
                        }
                    })
                    .start();
            }
            // For android level 18 and below we need to invalidate manually during the fade in.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // A separate animator with the same duration drives the redraws, and
                // cancelAnimation stops it.
                mInvalidateAnimator = ValueAnimator.ofFloat(0, 1).setDuration(FADE_DURATION_MS);
                mInvalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mInvalidator.invalidateViewRoot();
                    }
                });
                mInvalidateAnimator.start();
             } else {
                // From API 19 the ViewPropertyAnimator's own update listener redraws the view root
                // on each frame.
                animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mInvalidator.invalidateViewRoot();
                        }
                });
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        void cancelAnimation() {
            // Stops the property fade and, below API 19, the redraw animator, then restores full
            // alpha so an interrupted fade leaves the view visible.
            animate().cancel();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && mInvalidateAnimator != null) {
                mInvalidateAnimator.cancel();
                mInvalidateAnimator = null;
            }
            setAlpha(1f);
        }
    }
}
