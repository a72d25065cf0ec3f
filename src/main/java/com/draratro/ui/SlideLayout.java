/*
 * Shows an adapter's views one at a time as stacked SlideItem children and animates between them.
 * next() wraps the position forward, builds an item that starts off the right edge and adds it on
 * top, and slideIn() moves it into place while the current item shrinks and darkens behind it.
 * previous() wraps the position backward, adds an item pre-shrunk beneath the current one, and
 * scaleIn() grows it while the current item slides off to the right. Each outgoing item removes
 * itself when its animation ends, and mCurrentItem is only reassigned after the new item's
 * animation has started. A self-reposting runnable and fling gestures both drive these
 * transitions, and the runnable runs only while the layout is attached.
 */
package com.draratro.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * A layout that cycles through views supplied by an {@linkplain Adapter}. The next view slides in over the current
 * one while the current one scales down behind it; flinging back scales the previous view in while the current one
 * slides out.
 * 
 * <p/>
 * 
 * An {@linkplain SlideLayout} requires a {@linkplain Adapter}. The adapter provides views that are added and removed
 * during the layout animation.
 */
public class SlideLayout extends TouchInterceptingLayout {

    /**
     * Milliseconds, passed to each AnimatorSet through getAnimationDuration().
     */
    private static final int ANIMATION_DURATION = 1000;

    /**
     * Milliseconds between automatic advances.
     */
    private static final int AUTO_ROTATE_DELAY = 3000;

    /**
     * Each run advances one item and reposts itself, so rotation continues until killAutoRotate()
     * removes the pending callback.
     */
    private final Runnable sRotater = new Runnable() {

        @Override
        public void run() {
            if (mAdapter != null) {
                // next(false) starts the new view beyond the right edge, so slideIn() has a
                // distance to animate across.
                mCurrentItem = next(false).slideIn();
                postDelayed(this, mAutoRotateDelay);
            }
        }
    };

    Adapter mAdapter;

    private boolean mAutoRotate;

    SlideItem mCurrentItem;

    private int mAnimationDuration = ANIMATION_DURATION;

    GestureDetector mGestureDetector;

    private GestureListener mGestureListener;

    int mAutoRotateDelay = AUTO_ROTATE_DELAY;

    /**
     * -1 means nothing is shown yet, so the first next() asks the adapter for position 0.
     */
    private int mPosition = -1;

    /**
     * recycledView() takes views from the front of this list and passes them to the adapter as the
     * convertView.
     */
    private final ArrayList<View> mRecycleBin = new ArrayList<View>();

    private boolean mSlideOnFling = true;

    private boolean mAttachedToWindow;

    public SlideLayout(Context context) {
        super(context);
        init(null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Sets the {@linkplain Adapter} that will supply the views for this layout.
     */
    public SlideLayout setAdapter(Adapter adapter) {
        // Stops the timer and clears every child before the adapter changes, so no item built from
        // the old adapter stays on screen.
        killAutoRotate();
        removeAllViews();
        mAdapter = adapter;
        mPosition = -1;
        if (mAdapter != null) {
            // Passing true leaves the first view at its own translation, so it appears in place
            // without sliding in. Auto-rotation is not restarted here.
            mCurrentItem = next(true);
        } else {
            killAutoRotate();
            removeAllViews();
        }
        return this;
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public SlideLayout setAnimationDuration(int animationDuration) {
        mAnimationDuration = animationDuration;
        return this;
    }

    public boolean getAutoRotate() {
        return mAutoRotate;
    }

    public SlideLayout setAutoRotate(boolean autoRotate) {
        mAutoRotate = autoRotate;
        // Removes any pending run before posting, so repeated calls leave at most one queued. If
        // the layout is not attached yet, onAttachedToWindow() starts the timer.
        killAutoRotate();
        if (mAutoRotate && mAttachedToWindow) {
            postDelayed(sRotater, mAutoRotateDelay);
        }
        return this;
    }

    public int getAutoRotateDelay() {
        return mAutoRotateDelay;
    }

    public SlideLayout setAutoRotateDelay(int autoRotateDelay) {
        mAutoRotateDelay = autoRotateDelay;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Clearing first keeps resumeAutoRotate() from queuing a second copy of the runnable.
        killAutoRotate();
        resumeAutoRotate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Stops the runnable from advancing items while the layout is detached.
        killAutoRotate();
        super.onDetachedFromWindow();
    }

    private void init(AttributeSet attrs) {
        mGestureListener = new GestureListener(this);
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // The field initializer has already set this to true when init runs from a constructor.
        // The listener returns true so the layout keeps receiving the whole touch sequence, which
        // the detector needs before it can report a fling.
        if (mSlideOnFling) {
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }

            });
        }
    }

    final SlideItem currentItem() {
        return mCurrentItem;
    }

    final void killAutoRotate() {
        removeCallbacks(sRotater);
    }

    final SlideItem next(boolean preserveAnimationState) {
        // An empty adapter yields null.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return null;
        }
        // Wraps forward: with 3 items and mPosition 2, mPosition is reset to -1, the adapter is
        // asked for position 0, and mPosition becomes 0. mPosition is only advanced after a
        // non-null view is returned.
        if (mPosition + 1 >= mAdapter.getCount()) {
            mPosition = -1;
        }
        View view = getAdapter().getView(this.getPosition() + 1, recycledView(), this);
        if (view == null) {
            return null;
        }
        ++mPosition;
        SlideItem item = new SlideItem(getContext(), this, view);
        // Size is OR-ed with EXACTLY to form an exact measure spec, and the item is laid out right
        // away so it already has full size when its animation starts.
        item.measure(getWidth() | MeasureSpec.EXACTLY, getHeight() | MeasureSpec.EXACTLY);
        item.layout(0, 0, getWidth(), getHeight());
        if (!preserveAnimationState) {
            // This runs after the SlideItem constructor has stored the view's earlier translation,
            // and slideIn() animates back to that value. With a width of 720, the view starts at
            // 828 and its shadow at 820, so the shadow stays 8 px to the left of the view.
            ViewHelper.setTranslationX(view, getWidth() + 108);
            ViewHelper.setTranslationX(item.mDropShadow, getWidth() + 100);
        }
        // Added last, so it draws above the current item.
        this.addView(item);
        return item;
    }

    final SlideItem previous() {
        if (mAdapter == null) {
            return null;
        }
        // Wraps backward: with 3 items and mPosition 0, mPosition is set to 3, position 2 is
        // requested, and mPosition becomes 2.
        if (mPosition - 1 < 0) {
            mPosition = mAdapter.getCount();
        }
        View view = getAdapter().getView(this.getPosition() - 1, recycledView(), this);
        if (view == null) {
            return null;
        }
        --mPosition;
        // Starts at the 0.9 scale that scaleOut() ends on, so scaleIn() grows the view back from
        // the same size.
        ViewHelper.setScaleX(view, 0.9f);
        ViewHelper.setScaleY(view, 0.9f);
        SlideItem item = new SlideItem(getContext(), this, view);
        item.measure(getWidth() | MeasureSpec.EXACTLY, getHeight() | MeasureSpec.EXACTLY);
        item.layout(0, 0, getWidth(), getHeight());
        // Puts the fade and inner shadow above the view inside the item, so scaleIn() can darken
        // it and then fade the darkening out.
        item.mFade.bringToFront();
        item.mInnerShadow.bringToFront();
        // Index 0 places the item beneath the current one, which then slides off and uncovers it.
        this.addView(item, 0);
        return item;
    }

    private View recycledView() {
        return mRecycleBin.size() > 0 ? mRecycleBin.remove(0) : null;
    }

    final void resumeAutoRotate() {
        if (mAutoRotate) {
            postDelayed(sRotater, mAutoRotateDelay);
        }
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final SlideLayout mLayout;

        /**
         * Device-scaled minimum fling speed in pixels per second. A slower fling does nothing.
         */
        private final int mMinimumVelocity;

        public GestureListener(SlideLayout layout) {
            mLayout = layout;
            mMinimumVelocity = ViewConfiguration.get(mLayout.getContext()).getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mLayout.getAdapter() != null) {
                // A negative velocity is a leftward fling, which advances to the next item. A
                // positive one goes back to the previous item.
                if (velocityX < 0 && velocityX <= -mMinimumVelocity) {
                    // The timer is cleared and reposted, so the next automatic advance comes a
                    // full delay after a manual one.
                    mLayout.killAutoRotate();
                    mLayout.mCurrentItem = mLayout.next(false).slideIn();
                    mLayout.resumeAutoRotate();
                } else if (velocityX > 0 && velocityX >= mMinimumVelocity) {
                    mLayout.killAutoRotate();
                    mLayout.mCurrentItem = mLayout.previous().scaleIn();
                    mLayout.resumeAutoRotate();
                }
            }
            return false;
        }

    }

    /**
     * Holds one adapter view between layers. From bottom to top these are a black fade box, an
     * inner-shadow image, the view, and a drop shadow that follows the view's left edge while it
     * slides.
     */
    final class SlideItem extends FrameLayout {

        SlideLayout mLayout;

        View mView;

        ImageView mDropShadow;

        BoxView mFade;

        ImageView mInnerShadow;

        /**
         * The view's translationX when the item was built, which is the resting spot slideIn()
         * returns the view to.
         */
        private float mViewTranslationX;

        public SlideItem(Context context, SlideLayout layout, final View view) {
            super(context);
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mLayout = layout;
            mView = view;
            mDropShadow = new ImageView(layout.getContext());
            mDropShadow.setImageResource(R.drawable.ux_view_drop_shadow);
            ViewHelper.setAlpha(mDropShadow, 0f);
            mDropShadow.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            // The drop shadow is stretched vertically to twice its laid-out height.
            ViewHelper.setScaleY(mDropShadow, 2);
            // Posted so the shadow is placed after the view has real measured bounds. The view's
            // layout params are assumed to be FrameLayout params.
            mLayout.post(new Runnable() {

                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                    int w = view.getWidth();
                    int h = view.getHeight();
                    int l = SlideItem.this.getWidth() - w;
                    int t = SlideItem.this.getHeight() - h;
                    // With CENTER gravity the leftover space is split in half. Otherwise the
                    // shadow keeps the full leftover offset. For example, an item of 720x1280 and
                    // a view of 600x1000 give l=60 and t=140 when centered.
                    switch (layoutParams.gravity) {
                        case Gravity.CENTER:
                            l /= 2;
                            t /= 2;
                            break;
                    }
                    mDropShadow.setLayoutParams(layoutParams);
                    mDropShadow.measure(w | MeasureSpec.EXACTLY, h | MeasureSpec.EXACTLY);
                    mDropShadow.layout(l, t, l + mDropShadow.getMeasuredWidth(), t + mDropShadow.getMeasuredHeight());
                }

            });
            mFade = new BoxView(layout.getContext());
            mFade.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mFade.setStrokeWidth(0f);
            mFade.setFillColor(Color.BLACK);
            ViewHelper.setAlpha(mFade, 0f);
            mInnerShadow = new ImageView(layout.getContext());
            mInnerShadow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mInnerShadow.setImageResource(R.drawable.ux_view_inner_fade);
            ViewHelper.setAlpha(mInnerShadow, 0f);
            mInnerShadow.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            addView(mFade);
            addView(mInnerShadow);
            addView(mView);
            addView(mDropShadow);
            mViewTranslationX = ViewHelper.getTranslationX(view);
        }

        public SlideItem scaleIn() {
            // currentItem() still returns the outgoing item here, because the layout reassigns
            // mCurrentItem only after this method returns.
            mLayout.currentItem().slideOut();
            // The view starts darkened and animates to full scale while both overlays fade to 0.
            ViewHelper.setAlpha(mFade, 0.5f);
            ViewHelper.setAlpha(mInnerShadow, 1);
            mFade.bringToFront();
            mInnerShadow.bringToFront();
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mView, "scaleX", 1)).with(ObjectAnimator.ofFloat(mView, "scaleY", 1))
                    .with(ObjectAnimator.ofFloat(mFade, "alpha", 0)).with(ObjectAnimator.ofFloat(mInnerShadow, "alpha", 0));

            set.setDuration(mLayout.getAnimationDuration());
            set.start();
            return this;
        }

        public SlideItem slideOut() {
            AnimatorSet set = new AnimatorSet();
            // Moves the view and its shadow to the same off-screen offsets next(false) uses. When
            // the animation ends, ItemRemover detaches the item.
            set.play(ObjectAnimator.ofFloat(mView, "translationX", mLayout.getWidth() + 108))
                    .with(ObjectAnimator.ofFloat(mDropShadow, "translationX", mLayout.getWidth() + 100))
                    .with(ObjectAnimator.ofFloat(mDropShadow, "alpha", 1));
            set.addListener(new ItemRemover(this));
            set.setDuration(mLayout.getAnimationDuration());
            set.start();
            return this;
        }

        public SlideItem scaleOut() {
            mFade.bringToFront();
            mInnerShadow.bringToFront();
            // The drop shadow is hidden at once, since this item stays in place under the incoming
            // one.
            ViewHelper.setAlpha(mDropShadow, 0);
            AnimatorSet set = new AnimatorSet();
            // Ends at scale 0.9 with the fade at 0.4 and the inner shadow fully shown, and then
            // the item is removed.
            set.play(ObjectAnimator.ofFloat(mView, "scaleX", 0.9f)).with(ObjectAnimator.ofFloat(mView, "scaleY", 0.9f))
                    .with(ObjectAnimator.ofFloat(mFade, "alpha", 0.4f)).with(ObjectAnimator.ofFloat(mInnerShadow, "alpha", 1));
            set.addListener(new ItemRemover(this));
            set.setDuration(mLayout.getAnimationDuration());
            set.start();
            return this;
        }

        public SlideItem slideIn() {
            mLayout.currentItem().scaleOut();
            // Puts the view above the fade and inner shadow inside this item.
            mView.bringToFront();
            ViewHelper.setAlpha(mDropShadow, 1);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mView, "translationX", mViewTranslationX)).with(
                    ObjectAnimator.ofFloat(mDropShadow, "translationX", mViewTranslationX - 8));
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The drop shadow is only visible while the view is moving.
                    ViewHelper.setAlpha(mDropShadow, 0);
                }
            });
            set.setDuration(mLayout.getAnimationDuration());
            set.start();
            return this;
        }

        final class ItemRemover extends AnimatorListenerAdapter {

            private SlideItem mItem;

            public ItemRemover(SlideItem view) {
                mItem = view;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaches the finished item, so outgoing items do not pile up in the layout.
                mItem.mLayout.removeView(mItem);
            }

        }

    }

}
