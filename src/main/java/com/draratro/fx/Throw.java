package com.draratro.fx;

import android.app.Activity;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.ui.ImageView;
import com.draratro.ui.utils.UiUtils;

/**
 * Gesture listener that lifts a snapshot ("shadow") of mView into the activity root on a long
 * press or an upward drag. It moves the shadow with the finger, then either flings it off the top
 * with a spin or animates it back and removes it. GestureDetector has no up callback, so the owner
 * must also call onTouchUp on ACTION_UP.
 */
public final class Throw extends GestureDetector.SimpleOnGestureListener {
    // Amount of time to fade the FX view in
    private static final int ALPHA_DURATION = 160;

    // Amount of time for an item to be removed from the FX view.
    private static final int ANIMATE_OUT_DURATION = 240;

    // Amount of rotation to apply to the FX view
    private static final int ROTATE_AMOUNT = 360;

    // Amount of time to pop the FX view into place
    private static final int SCALE_DURATION = 300;

    // Amount of x to scale the text view too
    private static final float SCALE_OUT_AMOUNT = 1;

    // Don't detect flicks that have a vertical velocity of less than this.
    private static final int THROW_ESCAPE_VELOCITY = 400;

    // Translate the view off screen by this much in the y direction
    private static final int TRANSLATE_Y_AMOUNT = -1000;

    // Scroll distance threshold to trigger message fly (x)
    private static final int SCROLL_X_THRESHOLD = 100;

    // Scroll distance threshold to trigger message fly (y)
    private static final int SCROLL_Y_THRESHOLD = 20;

    // FX shadow radius
    private static final int SHADOW_RADIUS = 8;

    // The default amount of time to animate the action
    public static final int THROW_DURATION = 2000;

    // Is the move cancelled?
    boolean mCancelled;

    // Is the thrown object being animated out
    boolean mAnimateOut;

    // Position of the last finger touch
    Point mLastDown;

    // User event listener
    OnGestureListener mOnGestureListener;

    // Position of where the shadow will be thrown
    private Point mLastThrow;

    // Is the view long pressed
    boolean mLongPressed;

    // The view that is being thrown
    View mView;

    // How quickly should the item be tossed
    float mLastY;

    // Scales
    private float mScaleHeight, mScaleWidth, mScaleX, mScaleY;

    // The amount of time before we show user feedback
    private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

    // Shadow that will become view
    private ShadowBuilder mShadowBuilder;

    // The amount to shadow
    private int mShadowRadius = SHADOW_RADIUS;

    // Draw a shadow for the image
    private boolean mUseShadow = true;

    // Is FX being performed?
    boolean mThrown, mThrowing;

    // A shadow of the view to FX
    View mShadow;

    // Starting point of where the fx animation should begin
    private Point mStartingPoint;

    // Make the item look like it's being picked up after a long press
    final Runnable mLongPressRunner = new Runnable() {
        // Posted by onDown and removed by scroll, fling, touch up and the throw animation, so it
        // runs only for a finger held still past the timeout.
        @Override
        public void run() {
            // This is set first so that onSingleTapUp does not report a tap for this press.
            mLongPressed = true;
            createAndAnimateShadow();
            // Centers the shadow on the raw down point saved in onDown.
            repositionShadow(mLastDown, mShadow);
        }
    };

    /**
     * FX listener.
     */
    public interface OnGestureListener {
        /**
         * Creating the view shadow.
         */
        public void onCreateShadow(View v);
        
        /**
         * About to create the view shadow.
         */
        public void onPreCreateShadow(View v);

        /**
         * The view shadow has been created.
         */
        public void onPostCreateShadow(View v);

        /**
         * User has scrolled the view around the screen. If this method returns
         * true, scrolling will continue with this view, default behavior will
         * not occur.
         */
        public boolean onScroll(View v);

        /**
         * The view has been double tapped
         */
        public void onDoubleTap(View v);

        /**
         * The view has been tapped
         */
        public void onTap(View v);

        /**
         * The view has been tossed / thrown.
         */
        public void onThrow(View v);

        /**
         * The view has finished being tossed / thrown.
         */
        public void onPostThrow(View v);

        /**
         * The view has completed animating out.
         */
        public void onAnimateOut(View v);

        /**
         * The view has been cancelled while animating out.
         */
        public void onAnimateCancel(View v);

    }

    /**
     * No-op defaults. onScroll returns false, so the built-in drag-to-lift handling stays active.
     */
    public static class OnGestureListenerAdapter implements OnGestureListener {
        @Override
        public void onCreateShadow(View v) {
        }

        @Override
        public void onPreCreateShadow(View v) {
        }

        @Override
        public void onPostCreateShadow(View v) {
        }

        @Override
        public boolean onScroll(View v) {
            return false;
        }

        @Override
        public void onDoubleTap(View v) {
        }

        @Override
        public void onTap(View v) {
        }

        @Override
        public void onThrow(View v) {
        }

        @Override
        public void onPostThrow(View v) {
        }

        @Override
        public void onAnimateOut(View v) {
        }

        @Override
        public void onAnimateCancel(View v) {
        }
    }

    /**
     * Listener that creates the drawing shadow.
     * 
     */
    public interface ShadowBuilder {
        /**
         * Create a view, based on the auto-generated shadow clone, that
         * represents your dragging item. Place whatever item you want at the
         * position of the clone.
         * 
         * <code>
         * 
         * public View onDrawShadow(View clone) {
         *      View replace = LayoutInflater.from(mContext).inflate(R.layout.some_shadow, null, false);
         *      clone = replace;
         * 
         *      return clone;
         * }
         * 
         * </code>
         * 
         * @param clone
         * @return The view that will represent what the user is throwing
         */
        public View onDrawShadow(View clone);
    }

    /**
     * Constructor.
     * 
     * @param fxView - The view behind the drag shadow be throw-able
     */
    public Throw(View fxView) {
        // The view's context must be an Activity, because positionShadow casts it to reach the
        // root view.
        mView = fxView;
    }

    /**
     * Override the {@link ViewConfiguration#getLongPressTimeout()} default for
     * when a throwable object will show that it can be moved.
     * 
     * @param timeout - Default is {@link ViewConfiguration#getLongPressTimeout()}
     * @return This instance to chain additional operations
     */
    public Throw longPressTimeout(int timeout) {
        // Read when onDown posts the runner, so a new value applies from the next press.
        mLongPressTimeout = timeout;
        return this;
    }

    /**
     * Set the height of the FX object when toss is finished. Setting the scale
     * to 0 will match it to the height of your view before the tossing occurs.
     * You will want to match this scale with the height of your shadow view.
     * 
     * @param scale
     * @return This instance to chain additional operations
     */
    public Throw scaleHeight(float scale) {
        // A positive value is a target height in pixels, which scale() turns into a scale factor.
        // A value of 0 or less keeps the view's own height.
        mScaleHeight = scale;

        return this;
    }

    /**
     * Set the width of the FX object when toss is finished. Setting the scale
     * to 0 will match it to the width of your view before the tossing occurs.
     * You will want to match this scale with the width of your shadow view.
     * 
     * @param scale
     * @return This instance to chain additional operations
     */
    public Throw scaleWidth(float scale) {
        mScaleWidth = scale;

        return this;
    }

    /**
     * If you wish to scale the FX object in the x direction only, specify it
     * here. Setting the scale to 0 applies no extra x scale.
     * 
     * @param scale
     * @return This instance to chain additional operations
     */
    public Throw scaleX(float scale) {
        mScaleX = scale;

        return this;
    }

    /**
     * If you wish to scale the FX object in the y direction only, specify it
     * here. Setting the scale to 0 applies no extra y scale.
     * 
     * @param scale
     * @return This instance to chain additional operations
     */
    public Throw scaleY(float scale) {
        mScaleY = scale;

        return this;
    }

    /**
     * Is the object currently animating out to FX.
     * 
     * @return true while the throw animation runs
     */
    public boolean isThrowing() {
        return mThrowing;
    }

    /**
     * Should we automatically apply a shadow.
     * 
     * @param use - Whether to draw a shadow around the generated view
     * @return This instance to chain additional operations
     */
    public Throw useShadow(boolean use) {
        mUseShadow = use;
        // The radius also offsets every shadow position, so turning shadows off removes that
        // offset too.
        mShadowRadius = mUseShadow ? SHADOW_RADIUS : 0;

        return this;
    }

    /**
     * The event listener.
     * 
     * @param l - A listener to receive callbacks.
     * @return This instance to chain additional operations
     */
    public Throw setOnGestureListener(OnGestureListener l) {
        mOnGestureListener = l;
        return this;
    }

    /**
     * The shadow builder. Let's say you want to display a fancy shadow view
     * instead of the auto generated one. You would create a layout xml that
     * would be used as the shadow.
     * 
     * @param builder - {@link ShadowBuilder}
     * @return This instance to chain additional operations
     */
    public Throw setShadowBuilder(ShadowBuilder builder) {
        mShadowBuilder = builder;
        return this;
    }

    /**
     * Stop the flying shadow animation and remove it from the root view.
     */
    public void die() {
        // Remove the long press runner if still active.
        mView.removeCallbacks(mLongPressRunner);

        // Bring back the shadow
        animateOut(mShadow);

        // Re-set any flags
        mCancelled = false;
        mLastY = 0;
        mThrown = false;
        // The animate-out listener holds its own reference to the view, so clearing the field here
        // does not stop that view's removal.
        mShadow = null;

        if (mOnGestureListener != null) {
            mOnGestureListener.onAnimateCancel(mView);
        }

        // While the shadow is still animating back, its end listener releases the cache.
        if (!mAnimateOut) {
            mView.destroyDrawingCache();
        }
    }

    /**
     * Toss the view to the top of the screen.
     */
    public void toss() {
        toss(THROW_DURATION);
    }

    /**
     * Throw the view.
     */
    public void toss(int animationDuration) {
        // Shorter durations use a faster throw
        if (animationDuration < THROW_DURATION) {
            // A value of 20 falls in the 15 to 50 band in animate, giving 1100 ms.
            // animationDuration is only compared; animate picks the actual time from mLastY.
            mLastY = SCROLL_Y_THRESHOLD;
        }

        if (mOnGestureListener != null) {
            mOnGestureListener.onThrow(mView);
        }

        // Create a view that will resemble what appears to FX of the view
        if (mShadow == null) {
            // Creating the shadow also sets mStartingPoint, which the fallback below reads.
            mShadow = createDragShadow(true);
            alpha(mShadow, true);
            scale(mShadow, true);
        }

        // Use the last fling position if there is one
        Point lastThrow = mLastThrow;

        // Otherwise start from the center of the current view
        if (lastThrow == null) {
            lastThrow = new Point();
            // These center offsets cancel those in repositionShadow. For example, a starting x of
            // 100, width 208 and radius 8 gives 200; repositionShadow subtracts 100 again, leaving
            // the shadow at its starting point. The action bar height is added here for the same
            // reason.
            lastThrow.x = mStartingPoint.x + (mView.getWidth() - mShadowRadius)
                    / 2;
            lastThrow.y = mStartingPoint.y
                    + (mView.getHeight() - mShadowRadius)
                    / 2 + UiUtils.actionBarHeight();
        }

        // Move the shadow to this position so it appears in the right place
        repositionShadow(lastThrow, mShadow);

        // FX the view to the top of the screen
        animate(mShadow);
    }

    /**
     * Handle the user interaction on the view.
     */
    public boolean onTouchUp(MotionEvent event) {
        // While the shadow is animating back, releases are ignored so the running reset is not
        // disturbed.
        if (!mAnimateOut) {
            // Remove the long press runner
            mView.removeCallbacks(mLongPressRunner);

            // If the item was thrown, don't bring back the shadow.
            if (!mThrown) {
                // Bring back the text
                animateOut(mShadow);
            }

            // Re-set any flags
            mCancelled = false;
            mLastY = 0;
            mThrown = false;
        }

        // Returns false so the event is not consumed.
        return false;
    }

    /**
     * Scrolling the view.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        boolean returned;

        // Disable long press callbacks
        mView.removeCallbacks(mLongPressRunner);

        // Only scrolling on the in between period
        if (mThrown || mCancelled) {
            // After a throw or a cancelled fling, later scroll events in the same gesture get only
            // the default handling.
            returned = super.onScroll(e1, e2, distanceX, distanceY);
        } else if (mOnGestureListener != null
                && mOnGestureListener.onScroll(mView)) {
            // The listener has taken over, so the shadow is not moved. The speed is still recorded
            // for a later toss.
            mLastY = distanceY;

            returned = super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            // Move the view, but only move it up (don't move it down). This is
            // an Y threshold. Also only move the shadow if there is less than
            // the specified X threshold so it looks like it's being flicked.

            // Take the abs because if the user swipes to the right, things
            // get really crazy.
            float y = e2.getY() - e1.getY();
            // y is negative when the finger moved up. For example, 25 px up and 40 px sideways
            // lifts the shadow, while 15 px up or 120 px sideways does not.
            float x = Math.abs(e2.getX() - e1.getX());

            // Bring the item away from view only if the motion is upward and
            // mostly vertical
            if (y < 0 && Math.abs(y) > SCROLL_Y_THRESHOLD
                    && x < SCROLL_X_THRESHOLD) {
                // Create the shadow if it's not already there
                createAndAnimateShadow();
            }

            // Move the shadow with the thumb
            repositionShadow(e2, mShadow);

            // This value is used for txt trajectory on the Y
            mLastY = distanceY;

            returned = super.onScroll(e1, e2, distanceX, distanceY);
        }

        return returned;
    }

    /**
     * User has finger down on view.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        mLongPressed = false;

        // Save the raw point offset coordinates
        mLastDown = new Point((int) event.getRawX(), (int) event.getRawY());

        // Removing any pending runner first keeps only one runner per press.
        mView.removeCallbacks(mLongPressRunner);
        mView.postDelayed(mLongPressRunner, mLongPressTimeout);

        return super.onDown(event);
    }

    /**
     * The view is double tapped.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Notify the callback listener
        if (mOnGestureListener != null) {
            mOnGestureListener.onDoubleTap(mView);
        }

        return super.onDoubleTap(event);
    }

    /**
     * The view is tapped.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A press that turned into a long press is not also reported as a tap.
        if (mOnGestureListener != null && !mLongPressed) {
            mOnGestureListener.onTap(mView);
        }

        // Reset the long press flag
        mLongPressed = false;

        return super.onSingleTapUp(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Remove long press on fling
        mView.removeCallbacks(mLongPressRunner);

        // Finished, throw the view to the top of the screen
        if (-velocityY > THROW_ESCAPE_VELOCITY
                && Math.abs(velocityY) > Math.abs(velocityX)) {
            // Save the latest throw position so we can toss the view to where
            // the user end finger is on the screen
            mLastThrow = new Point((int) e2.getRawX(), (int) e2.getRawY());

            toss();
        }
        // Not really a flick, cancel the animation
        else {
            // mCancelled makes further scrolls in this gesture skip the shadow logic.
            mLastY = 0;
            mCancelled = true;
            animateOut(mShadow);
        }

        // Returns false so the fling is not consumed.
        return false;
    }

    /**
     * Creates a shadow that serves as the drawing layer so are views don't look
     * like they're being dragged around.
     */
    final View createAndAnimateShadow() {
        // An existing shadow is reused, so onCreateShadow fires only once per shadow.
        if (mShadow == null) {
            if (mOnGestureListener != null) {
                mOnGestureListener.onCreateShadow(mView);
            }

            // Create the shadow and move it to the parent
            mShadow = createDragShadow(true);

            // Cool shadow down animations
            alpha(mShadow, true);
            scale(mShadow, true);
        }

        return mShadow;
    }

    /**
     * Creates a bitmap of what the view looks like.
     * 
     * @param position - Place it in the root view somewhere
     */
    private View createDragShadow(boolean position) {
        View shadow;

        // Create the shadow elsewhere as specified by the implementor
        if (mShadowBuilder != null) {
            // The builder receives mView itself. Returning null or mView falls back to the
            // snapshot below. The builder path skips onPreCreateShadow and onPostCreateShadow.
            shadow = mShadowBuilder.onDrawShadow(mView);

            // Use the builder's view unless it is missing or the view itself
            if (shadow != null && shadow != mView) {
                if (position) {
                    positionShadow(shadow);
                }

                return shadow;
            }
        }

        if (mOnGestureListener != null) {
            mOnGestureListener.onPreCreateShadow(mView);
        }

        // Create the bitmap that will represent dragging bubble
        mView.buildDrawingCache();
        shadow = new ImageView(mView.getContext());
        shadow.setLayoutParams(new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // Create a shadow of the view for the TextView
        if (mUseShadow) {
            ((ImageView) shadow).setImageBitmap(NinePatchShadowFilter.apply(
                    mView.getDrawingCache(), mView.getContext(), mShadowRadius,
                    mShadowRadius));
        }

        // No shadow, use the drawing cache as is
        else {
            ((ImageView) shadow).setImageBitmap(mView.getDrawingCache());
        }

        if (position) {
            positionShadow(shadow);
        }

        if (mOnGestureListener != null) {
            mOnGestureListener.onPostCreateShadow(mView);
        }

        return shadow;
    }

    /**
     * Position the shadow where the main view is located.
     */
    private void positionShadow(View shadow) {
        // Find where the view is on screen
        int[] location = new int[2];
        mView.getLocationOnScreen(location);

        // Half the shadow radius is taken off each axis so the padded shadow image lines up with
        // the view.
        int x = location[0] - (mShadowRadius / 2);
        // Screen y is shifted by the action bar height, the same offset that repositionShadow
        // subtracts.
        int y = location[1] - UiUtils.actionBarHeight()
                - (mShadowRadius / 2);

        // Shadow view is not visible until animation begins
        ViewHelper.setAlpha(shadow, 0);
        ViewHelper.setTranslationX(shadow, x);
        ViewHelper.setTranslationY(shadow, y);

        // A builder view that already has a parent keeps it; only unparented views are added to
        // the activity root.
        if (shadow.getParent() == null) {
            UiUtils.getRoot((Activity) mView.getContext()).addView(shadow);
        }

        // From point
        mStartingPoint = new Point(x, y);
    }

    /**
     * Move the major shadow view.
     */
    private void repositionShadow(MotionEvent event, View shadow) {
        // Translation is the raw x minus (width - radius) / 2. For example, 300 - (208 - 8) / 2 =
        // 200.
        if (shadow != null) {
            // Center the shadow on the current finger position
            ViewHelper
                    .setTranslationX(
                            shadow,
                            event.getRawX() - (mView.getWidth() - mShadowRadius)
                                    / 2);

            ViewHelper
                    .setTranslationY(
                            shadow,
                            event.getRawY()
                                    - (mView.getHeight() - mShadowRadius)
                                    / 2 - UiUtils.actionBarHeight());
        }
    }

    /**
     * Move the major shadow view.
     */
    private void repositionShadow(Point point, View shadow) {
        if (shadow != null) {
            // Center the shadow on the given point
            ViewHelper.setTranslationX(shadow, point.x
                    - (mView.getWidth() - mShadowRadius) / 2);

            ViewHelper.setTranslationY(shadow, point.y
                    - (mView.getHeight() - mShadowRadius) / 2
                    - UiUtils.actionBarHeight());
        }
    }

    /**
     * Animate the x and y scales.
     */
    private void scale(View view, boolean popIn) {
        // Set an initial scale. This will look like it's popping in
        ViewHelper.setScaleX(view, .8f);
        // The shadow starts at 0.8 so the overshoot animation pops it up to the target scale.
        ViewHelper.setScaleY(view, .8f);

        // Scale the shadow. Height / width will be different than the main view
        float height = mScaleHeight > 0 ? mScaleHeight : mView.getHeight();
        float width = mScaleWidth > 0 ? mScaleWidth : mView.getWidth();

        // In the case of a portrait orientation.
        if (mView.getWidth() < mView.getHeight()) {
            // When the view is taller than wide, width follows height by the view's aspect ratio.
            // For example, a 100 x 200 view with a height of 300 gets a width of 150, so both
            // scales are 1.5.
            width = ((float) mView.getWidth() / (float) (mView.getHeight()))
                    * height;
        }

        // Height of picture scale / height of view scale. Want to normalize the
        // scales based on current size of the view.
        float scaleWidth = width / mView.getWidth();
        float scaleHeight = height / mView.getHeight();

        // Amount to scale the x
        float x = mScaleX != 0 ? scaleWidth * mScaleX : scaleWidth;

        // Amount to scale the y
        float y = mScaleY != 0 ? scaleHeight * mScaleY : scaleHeight;

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleX",
                new float[] { x });
        anim.setDuration(SCALE_DURATION);
        // A tension of 2 overshoots the target before settling.
        anim.setInterpolator(new OvershootInterpolator(2));
        AnimatorSet.Builder builder = set.play(anim);

        anim = ObjectAnimator.ofFloat(view, "scaleY", new float[] { y });
        anim.setDuration(SCALE_DURATION);
        anim.setInterpolator(new OvershootInterpolator(2));
        builder.with(anim);

        set.start();
    }

    /**
     * Fade in the shadow text.
     */
    private void alpha(View view, boolean fadeIn) {
        // This always animates alpha to 1 from its current value, which positionShadow set to 0.
        AnimatorSet set = new AnimatorSet();

        // Fade in
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha",
                new float[] { 1 });

        set.play(anim);
        set.setDuration(ALPHA_DURATION);

        set.start();
    }

    /**
     * Tilt at an angle and move to the top of the screen.
     */
    private void animate(final View view) {
        // Remove any left over long press callbacks
        mView.removeCallbacks(mLongPressRunner);

        // The duration comes from mLastY: below 10 (including negative) gives 2000 ms, 10 to 15
        // gives 1600 ms, 15 to 50 gives 1100 ms, and 50 or more gives 900 ms.
        long duration = THROW_DURATION;

        AnimatorSet set = new AnimatorSet();

        // Make the message animate out quicker depending on fling velocity
        // This is to give users the perception that they're actually throwing
        // the item

        // Default duration is 2seconds
        if (mLastY >= 10 && mLastY < 15) {
            duration = 1600;
        }

        // Shorter duration
        else if (mLastY >= 15 && mLastY < 50) {
            duration = 1100;
        }

        // Shortest duration
        else if (mLastY >= 50) {
            duration = 900;
        }

        // Animate the y
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY",
                new float[] { TRANSLATE_Y_AMOUNT });
        // The -1000 target is an absolute translationY, so the shadow ends 1000 px above the
        // root's top wherever it started.
        anim.setDuration(duration);
        AnimatorSet.Builder builder = set.play(anim);

        // Animate the rotation
        anim = ObjectAnimator.ofFloat(view, "rotation",
                new float[] { ROTATE_AMOUNT });
        anim.setDuration(duration);
        builder.with(anim);

        // Keep the view fully visible
        anim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1 });
        // Alpha is already 1 in the normal flow, and this animation runs for half the duration.
        anim.setDuration(duration / 2);
        builder.with(anim);

        // Clean up once the shadow has flown off
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Remove any left over long press callbacks
                mView.removeCallbacks(mLongPressRunner);

                // Throw animation has finished
                mThrowing = false;

                // No longer completely thrown. Revert flags so this item can be
                // thrown again, or move to the bottom
                mThrown = mCancelled = false;

                // Reset the scroll speed
                mLastY = 0;

                // View has been thrown and is not longer visible, we can remove
                // the view safely now
                if (view != null) {
                    // The shadow is removed here, and mShadow is cleared next, so a new press
                    // builds a fresh shadow.
                    UiUtils.removeViewFromParent(view);
                }

                // Remove all references to the shadow
                mShadow = null;

                // Let listener know the animation has finished
                if (mOnGestureListener != null) {
                    mOnGestureListener.onPostThrow(mView);
                }

                // Releases the snapshot that was taken for the shadow.
                mView.destroyDrawingCache();
            }
        });

        set.start();

        // Animation is in progress
        mThrowing = true;
        // These flags are set after start. mThrown stops onTouchUp from animating the shadow back
        // while it flies.
        mThrown = true;
    }

    /**
     * Animate the shadow back to where it started and remove it.
     */
    private void animateOut(final View view) {
        // Animating out already
        if (mAnimateOut) {
            // Re-entry guard: a second call during the return animation is ignored, even with a
            // different view.
            return;
        }

        // With no shadow, the flags are reset at once and a cancel is reported instead of
        // animating.
        if (view == null) {
            // Remove any left over long press callbacks
            mView.removeCallbacks(mLongPressRunner);

            // Nothing is animating any more
            mAnimateOut = mThrowing = false;

            // No longer completely thrown. Revert flags so this item can be
            // thrown again, or move to the bottom
            mThrown = mCancelled = false;

            // Reset the scroll speed
            mLastY = 0;

            // Let listener know the animation has been cancelled
            if (mOnGestureListener != null) {
                mOnGestureListener.onAnimateCancel(mView);
            }

            mView.destroyDrawingCache();
        } else {

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator anim;

            // Animate the y
            anim = ObjectAnimator.ofFloat(view, "translationY", new float[] { mStartingPoint.y });
            // Translation takes 264 ms while fade and scale take 240 ms, so the shadow is fully
            // transparent just before it reaches its start.
            anim.setDuration(264);
            AnimatorSet.Builder builder = set.play(anim);

            // Animate the x
            anim = ObjectAnimator.ofFloat(view, "translationX", new float[] { mStartingPoint.x });
            anim.setDuration(264);
            builder.with(anim);

            // Fade the view out
            anim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0 });
            anim.setDuration(ANIMATE_OUT_DURATION);
            builder.with(anim);

            // Scale the x
            anim = ObjectAnimator.ofFloat(view, "scaleX", new float[] { SCALE_OUT_AMOUNT });
            // Returns the scale to 1, undoing any target set by scale().
            anim.setDuration(ANIMATE_OUT_DURATION);
            builder.with(anim);

            // Scale the y
            anim = ObjectAnimator.ofFloat(view, "scaleY", new float[] { SCALE_OUT_AMOUNT });
            anim.setDuration(ANIMATE_OUT_DURATION);
            builder.with(anim);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Remove any left over long press callbacks
                    mView.removeCallbacks(mLongPressRunner);

                    // Reset all animation flags
                    mAnimateOut = mThrown = mCancelled = mThrowing = false;

                    // Reset the scroll speed
                    mLastY = 0;

                    // The shadow is back in place and no longer needed, we can
                    // remove the view safely now
                    if (view != null) {
                        // This runs only when the animation ends; until then mShadow still points
                        // at this view.
                        UiUtils.removeViewFromParent(view);
                    }

                    // Remove all references to the shadow
                    mShadow = null;

                    // Let listener know the animation has finished
                    if (mOnGestureListener != null) {
                        mOnGestureListener.onAnimateOut(mView);
                    }

                    mView.destroyDrawingCache();
                }
            });

            set.start();

            // Set after start; onTouchUp is ignored until the end listener clears it.
            mAnimateOut = true;
        }

    }
}
