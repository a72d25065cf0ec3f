/*
 * Shows a bitmap above a vertically flipped copy of itself and slides both with translation
 * animations. The constructor builds a RelativeLayout holding the main image in a FrameLayout,
 * with a Reflection placed below it whose inner ReflectContainer holds the flipped image.
 * setBitmap sizes both image views, hands the bitmap to the reflection, which passes it through
 * GradientOverlayFilter, and parks the main image one image-height down. Gap, margin, gradient
 * alpha and interpolator are stored on ReflectLayout and read back by ReflectContainer through its
 * mLayout reference whenever it filters or animates. show and hide each start the outer and inner
 * animations together after a 50 ms delay.
 */
package com.draratro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.fx.GradientOverlayFilter;

import java.lang.ref.WeakReference;

/**
 * The Class ReflectLayout implements a layout to draw and animate a reflected bitmap similar to Cover Flow®
 */
public class ReflectLayout extends AntiScrollView {

    /** The reflect image view. */
    final ImageView mImage;

    /** The reflection. */
    final Reflection mReflection;

    /** The bitmap. */
    private WeakReference<Bitmap> mBitmap = new WeakReference<Bitmap>(null);

    /** The gradient alpha. */
    private int mGradientAlpha = 0xc0;

    /** The show animator. */
    ValueAnimator mAnimator;

    /** The show interpolator. */
    Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /** The minimum height. */
    private int mMinimumHeight;

    /** The margin. */
    private int mMargin;

    /** The gap. */
    int mGap;

    /**
     *  Constructor.
     * 
     * @param context
     *            the context
     */
    public ReflectLayout(Context context){
        super(context);

        setVerticalFadingEdgeEnabled(false);
        setScrollable(false);

        // Everything hangs off one RelativeLayout so the reflection can be positioned relative to
        // the image container.
        final RelativeLayout mContainer = new RelativeLayout(context);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        final FrameLayout container = new FrameLayout(context);
        // The id exists so the BELOW rule on the reflection's params can refer to this container.
        container.setId(0x01A4);
        container.setLayoutParams(params);

        mImage = new ImageView(context);
        mImage.setAdjustViewBounds(true);
        mImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // BELOW stacks the reflection directly under the image container, with both centred
        // horizontally.
        params.addRule(RelativeLayout.BELOW, container.getId());

        // The reflection keeps a reference to this layout and reads its margin during
        // construction, when mMargin is still 0, so margins only take effect through setMargin.
        mReflection = new Reflection(context, this);
        mReflection.setLayoutParams(params);

        container.addView(mImage);
        mContainer.addView(container);
        mContainer.addView(mReflection);

        addView(mContainer);
    }

    /**
     * Destroy all resources.
     */
    public void destroy(){
        // Only clears weak references; nothing is recycled here.
        destroyBitmaps();
    }

    /**
     * Destroys the bitmaps.
     */
    private void destroyBitmaps(){
        // Runs only while a bitmap is still reachable through mBitmap, and then also clears the
        // reflection's weak reference.
        if(mBitmap!= null && mBitmap.get()!=null){
            mBitmap.clear();
            mReflection.destroyBitmaps();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#getMinimumHeight()
     */
    @Override
    @SuppressLint("Override")
    public int getMinimumHeight(){
        // Returns the value kept by this class rather than the framework's stored minimum.
        return mMinimumHeight;
    }

    /* (non-Javadoc)
     * @see android.view.View#setMinimumHeight(int)
     */
    @Override
    public void setMinimumHeight(int minimumHeight){
        // Does not call super; the value is only stored here and read by getMinimumHeight and
        // setBitmap.
        mMinimumHeight = minimumHeight;
    }

    /**
     * Gets the bitmap.
     * 
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        // May return null, because the bitmap is held only through a weak reference.
        return mBitmap.get();
    }

    /**
     * Sets the bitmap.
     * 
     * @param bitmap
     *            the new bitmap
     */
    public ReflectLayout setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current images stay as they are.
        if (bitmap != null){
            // Match the bitmap density to the display
            bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);

            // Bitmaps shorter than mMinimumHeight get forced sizes. Example: with a 400x200
            // bitmap, a minimum of 300 and a container 720 wide, the layout is landscape with
            // ratio 0.5, so width is MATCH_PARENT and height is 360. A 200x250 bitmap gives ratio
            // 0.8, so its width is 240 and its height is 300.
            if (bitmap.getHeight() < mMinimumHeight){
                // Reads the laid-out width of the image's container, so the landscape height
                // depends on that container having been measured; before layout the width is 0.
                final int width = ((View) mImage.getParent()).getWidth();
                final boolean landscape = bitmap.getWidth() > bitmap.getHeight();
                // The ratio is always the short side over the long side, so it is at most 1. A
                // square bitmap gives 1 and takes the non-landscape branch: it is mMinimumHeight
                // wide and tall.
                final float ratio = bitmap.getWidth() >= bitmap.getHeight() ? ((float) bitmap.getHeight()) / bitmap.getWidth() : ((float) bitmap.getWidth()) / bitmap.getHeight();

                ViewGroup.LayoutParams params = mImage.getLayoutParams();
                params.width = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (mMinimumHeight * ratio);
                params.height = landscape ? (int) (width * ratio) : mMinimumHeight;
                mImage.setLayoutParams(params);

                // The flipped image gets the same size so the reflection matches the main image.
                params = mReflection.mContainer.mImage.getLayoutParams();
                params.width = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (mMinimumHeight * ratio);
                params.height = landscape ? (int) (width * ratio) : mMinimumHeight;
                mReflection.mContainer.mImage.setLayoutParams(params);
            } else {
                // Bitmaps at least mMinimumHeight tall go back to wrap-content in both views,
                // which undoes sizes forced by an earlier call.
                ViewGroup.LayoutParams params = mImage.getLayoutParams();
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.WRAP_CONTENT;
                mImage.setLayoutParams(params);

                params = mReflection.mContainer.mImage.getLayoutParams();
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.WRAP_CONTENT;
                mReflection.mContainer.mImage.setLayoutParams(params);
            }

            mImage.setImageBitmap(bitmap);
            mReflection.setBitmap(bitmap);
            // Clears the currently held weak references before the new one is stored.
            destroyBitmaps();
            mBitmap = new WeakReference<Bitmap>(bitmap);

            // Posted so the height is read later on the UI thread instead of inline during this
            // call.
            post(new Runnable() {
                @Override
                public void run() {
                    // Pushes the image down by its own height, which is the same position hide
                    // animates to, so a new bitmap starts out hidden.
                    ViewHelper.setTranslationY(mImage, mImage.getHeight());
                }
            });
        }

        return this;
    }

    /**
     * Gets the gap.
     * 
     * @return the gap
     */
    public int getGap() {
        return mGap;
    }

    /**
     * Sets the gap.
     * 
     * @param gap
     *            the new gap
     */
    public ReflectLayout setGap(int gap) {
        // An unchanged gap returns early and causes no re-filtering.
        if (mGap != gap){
            mGap = gap;
            // Re-runs setBitmap with the current drawable's bitmap, because the gap is applied as
            // top and bottom margins when the reflection is filtered.
            setBitmap();
            invalidate();
            requestLayout();
        }

        return this;
    }

    /**
     * Gets the gradient alpha.
     * 
     * @return the gradient alpha
     */
    public int getGradientAlpha() {
        return mGradientAlpha;
    }

    /**
     * Sets the gradient alpha.
     * 
     * @param alpha
     *            the new gradient alpha
     */
    public ReflectLayout setGradientAlpha(int alpha) {
        // The new alpha is read only when ReflectContainer filters a bitmap, so it shows up on the
        // next setBitmap call; this method just invalidates and requests layout.
        if (mGradientAlpha != alpha){
            mGradientAlpha = alpha;
            invalidate();
            requestLayout();
        }

        return this;
    }

    /**
     * Gets the show interpolator.
     * 
     * @return the show interpolator
     */
    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /**
     * Sets the show interpolator.
     * 
     * @param interpolator
     *            the new show interpolator
     */
    public ReflectLayout setInterplator(Interpolator interpolator) {
        // Takes effect on animators built afterwards; a running animation keeps its interpolator.
        mInterpolator = interpolator;
        return this;
    }

    /**
     * Gets the margin.
     * 
     * @return the margin
     */
    public int getMargin() {
        return mMargin;
    }

    /**
     * Sets the margin.
     * 
     * @param margin
     *            the new margin
     */
    public ReflectLayout setMargin(int margin) {
        if (mMargin!=margin){
            mMargin = margin;

            // The margin becomes the bottom margin of the reflection container and also shifts the
            // offsets used by the reflection's onLayout, show and hide.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mReflection.mContainer.getLayoutParams();
            params.bottomMargin=mMargin;
            mReflection.mContainer.setLayoutParams(params);

            invalidate();
            requestLayout();
        }

        return this;
    }

    /**
     * Gets the reflection alpha.
     * 
     * @return the reflection alpha
     */
    public float getReflectionAlpha() {
        // Returns the view alpha as a fraction from 0 to 1, not the 0–255 value that the setter
        // takes.
        return ViewHelper.getAlpha(mReflection.mContainer.mImage);
    }

    /**
     * Sets the reflection alpha.
     * 
     * @param alpha
     *            the new reflection alpha
     */
    public ReflectLayout setReflectionAlpha(int alpha) {
        // Scales 0–255 down to 0–1, for example 128 becomes about 0.502.
        ViewHelper.setAlpha(mReflection.mContainer.mImage, alpha/255f);
        return this;
    }

    /**
     * Show.
     * 
     * @param duration
     *            the animation duration in milliseconds
     */
    public void show(final int duration){
        // Sampled before the delay so the runnable knows whether the view was made invisible here.
        final boolean layoutRequested = isLayoutRequested();

        if (layoutRequested){
            // A pending layout hides the whole layout until the delayed runnable restores full
            // alpha.
            ViewHelper.setAlpha(this, 0f);
        }

        // The 50 ms delay lets a pending layout run before the animation targets are computed from
        // view heights.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutRequested){
                    ViewHelper.setAlpha(ReflectLayout.this, 1f);
                }

                mReflection.show(duration);

                // Cancels the previous image animation so two animators do not drive translationY
                // at once.
                if (mAnimator != null){
                    mAnimator.cancel();
                }

                // Animates from the current translation to mGap, leaving the image offset downward
                // by the gap when fully shown.
                mAnimator = ObjectAnimator.ofFloat(mImage, "translationY", mGap);
                mAnimator.setInterpolator(mInterpolator);
                mAnimator.setDuration(duration);
                mAnimator.start();
            }
        }, 50);
    }

    /**
     * Hide.
     * 
     * @param duration
     *            the animation duration in milliseconds
     */
    public void hide(final int duration){
        final boolean layoutRequested = isLayoutRequested();

        if (layoutRequested){
            ViewHelper.setAlpha(this, 0f);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutRequested){
                    ViewHelper.setAlpha(ReflectLayout.this, 1f);
                }

                mReflection.hide(duration);

                if (mAnimator != null){
                    mAnimator.cancel();
                }

                // Slides the image back down by its own height, the position setBitmap parks it
                // at.
                mAnimator = ObjectAnimator.ofFloat(mImage, "translationY", mImage.getHeight());
                mAnimator.setInterpolator(mInterpolator);
                mAnimator.setDuration(duration);
                mAnimator.start();
            }
        }, 50);
    }

    /* (non-Javadoc)
     * @see android.widget.FrameLayout#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);

        if (getHeight()>0 && mImage.getHeight()>getHeight()){
        }
    }

    /**
     * Sets the bitmap.
     */
    private void setBitmap(){
        // The cast relies on mImage holding a drawable that was set from a bitmap, as
        // setBitmap(Bitmap) does.
        BitmapDrawable drawable = (BitmapDrawable) mImage.getDrawable();

        if (drawable != null && drawable.getBitmap() != null){
            setBitmap(drawable.getBitmap());
        }
    }

    /**
     * The Class Reflection.
     */
    static final class Reflection extends FrameLayout {

        /** The container. */
        final ReflectContainer mContainer;

        /**
         * Constructor.
         * 
         * @param context
         *            the context
         * @param layout
         *            the reflect layout
         */
        Reflection(Context context, ReflectLayout layout){
            super(context);

            // The gravity passed here is then replaced by TOP, so the container sits at the top of
            // this frame.
            final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = layout.getMargin();
            params.gravity = Gravity.TOP;

            mContainer = new ReflectContainer(context, layout);
            mContainer.setLayoutParams(params);

            addView(mContainer);
        }

        /**
         * Destroys the bitmaps.
         */
        final void destroyBitmaps(){
            // Only clears the weak reference; the flipped image view still shows its bitmap.
            if (mContainer.mBitmap != null && mContainer.mBitmap.get() != null) {
                mContainer.mBitmap.clear();
            }
        }

        /**
         * Sets the bitmap.
         * 
         * @param bitmap
         *            the new bitmap
         */
        final void setBitmap(Bitmap bitmap){
            mContainer.setBitmap(bitmap);
        }

        /**
         * Show.
         * 
         * @param duration
         *            the animation duration in milliseconds
         */
        final void show(int duration){
            mContainer.show(duration);
        }

        /**
         * Hide.
         * 
         * @param duration
         *            the animation duration in milliseconds
         */
        final void hide(int duration){
            mContainer.hide(duration);
        }

        /* (non-Javadoc)
         * @see android.widget.FrameLayout#onLayout(boolean, int, int, int, int)
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b){
            super.onLayout(changed, l, t, r, b);

            // Acts only when bounds change. Example: a height of 400 shifts the container up 200
            // and makes its fading edge 100 long, a quarter of the height.
            if (changed){
                ViewHelper.setTranslationY(mContainer, -getHeight()/2);
                mContainer.setFadingEdgeLength((int) (getHeight() * 0.25f));
            }
        }

        /**
         * The Class ReflectContainer.
         */
        static final class ReflectContainer extends FrameLayout{

            /** The image. */
            ImageView mImage;

            /** The flipped bitmap. */
            WeakReference<Bitmap> mBitmap = new WeakReference<Bitmap>(null);

            /** The translation animator. */
            private ValueAnimator mAnimator;

            /** The fading edge length. */
            private int mFadingEdgeLength;

            /**
             * Owning layout; the gap, margin, gradient alpha, interpolator and the layout's parent
             * are read through it each time the container filters, animates or updates its scroll
             * offset.
             */
            private final ReflectLayout mLayout;

            /** The scroll offset. */
            private int mScrollY;

            /**
             * Constructor.
             * 
             * @param context
             *            the context
             * @param layout
             *            the parent reflect layout
             */
            public ReflectContainer(Context context, ReflectLayout layout){
                super(context);

                mLayout = layout;

                final ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                addView(image);

                // The vertical fading edge is drawn using the scroll metrics that the compute
                // overrides below report.
                setVerticalFadingEdgeEnabled(true);
                setBackgroundColor(0x00000000);
                // A Y scale of -1 mirrors the image vertically, which produces the reflection.
                ViewHelper.setScaleY(image, -1f);
                mImage = image;
            }

            /**
             * Sets the bitmap.
             * 
             * @param bitmap
             *            the new bitmap
             */
            public void setBitmap(Bitmap bitmap) {
                if (mBitmap!= null && mBitmap.get()!=null){
                    mBitmap.clear();
                }

                 // The bitmap is passed to GradientOverlayFilter.apply with colours running from
                 // fully transparent to black whose alpha byte is the layout's gradient alpha,
                 // over a rect as tall as the bitmap, with the gap as top and bottom margins. The
                 // filter's result replaces the parameter from here on.
                 bitmap = GradientOverlayFilter.apply(bitmap, new int[]{0x00000000,
                        mLayout.getGradientAlpha() << 24}, null, new Rect(0, 0, 0,
                        bitmap.getHeight()), null,
                        new Margins(0, mLayout.getGap(), 0, mLayout.getGap()));
                mImage.setImageBitmap(bitmap);
                // Stores the filtered result, not the bitmap passed in.
                mBitmap = new WeakReference<Bitmap>(bitmap);

                invalidate();
                requestLayout();
            }

            /**
             * Show.
             * 
             * @param duration
             *            the animation duration in milliseconds
             */
            public void show(int duration) {
                // Example: height 400, gap 10 and margin 20 give 200 − 10 + 10 = 200. Integer
                // division drops odd halves, so a margin of 15 adds 7.
                animateTo(duration, (getHeight()/2 - mLayout.getGap() + mLayout.getMargin()/2));
            }

            /**
             * Hide.
             * 
             * @param duration
             *            the animation duration in milliseconds
             */
            public void hide(int duration) {
                // Uses the same value as onLayout's starting offset; with height 400 and margin 20
                // that is −190.
                animateTo(duration, -getHeight()/2 + mLayout.getMargin()/2);
            }

            /**
             * Animate to.
             * 
             * @param duration
             *            the animation duration in milliseconds
             * @param translationY
             *            the y translation
             */
            private void animateTo(int duration, int translationY){
                // Stops any running animator before it is replaced, so only one drives
                // translationY.
                if (mAnimator != null){
                    mAnimator.removeAllListeners();
                    mAnimator.cancel();
                }

                // Interpolator and duration are set on the set, which passes them to the single
                // animator it plays.
                AnimatorSet set = new AnimatorSet();
                mAnimator = ObjectAnimator.ofFloat(mImage, "translationY", translationY);
                set.play(mAnimator);
                set.setInterpolator(mLayout.getInterpolator());
                set.setDuration(duration);

                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    /* (non-Javadoc)
                     * @see com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener#onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator)
                     */
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame truncates the animated float to an int, for example 199.7
                        // becomes 199, and feeds it into the scroll offset that drives the fading
                        // edge.
                        setScrollOffset(((Float) animation.getAnimatedValue()).intValue());
                    }
                });

                set.start();
            }

            /* (non-Javadoc)
             * @see android.view.View#getFadingEdgeLength()
             */
            @Override
            public int getFadingEdgeLength() {
                // Returns the locally stored length that onLayout of Reflection sets.
                return mFadingEdgeLength;
            }

            /* (non-Javadoc)
             * @see android.view.View#setFadingEdgeLength(int)
             */
            @Override
            public void setFadingEdgeLength(int fadingEdgeLength) {
                // Kept locally as well as passed to super, because the getter reads only the local
                // copy.
                mFadingEdgeLength = fadingEdgeLength;
                super.setFadingEdgeLength(fadingEdgeLength);
                postInvalidate();
            }

            /**
             * Gets the scroll offset.
             * 
             * @return the scroll offset
             */
            public int getScrollOffset() {
                return mScrollY;
            }

            /**
             * Sets the scroll offset.
             * 
             * @param offset
             *            the new scroll offset
             */
            public void setScrollOffset(int offset) {
                // Adds the fading edge length to the offset; for example, a length of 100 and an
                // offset of 50 store 150. The invalidate needs the layout to have a ViewGroup
                // parent.
                mScrollY = mFadingEdgeLength + offset;
                ((ViewGroup) mLayout.getParent()).invalidate();
            }

            /* (non-Javadoc)
             * @see android.view.View#computeVerticalScrollExtent()
             */
            @Override
            protected int computeVerticalScrollExtent() {
                // Reports the whole view as visible.
                return getHeight();
            }

            /* (non-Javadoc)
             * @see android.view.View#computeVerticalScrollOffset()
             */
            @Override
            protected int computeVerticalScrollOffset() {
                // Negated, so an offset of 150 is reported as −150.
                return -mScrollY;
            }

            /* (non-Javadoc)
             * @see android.view.View#computeVerticalScrollRange()
             */
            @Override
            protected int computeVerticalScrollRange() {
                // The range is the flipped image's height, or 0 when there is no child.
                return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            }

            /* (non-Javadoc)
             * @see android.widget.FrameLayout#onLayout(boolean, int, int, int, int)
             */
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);

                if (changed){
                    // Starts the image at the hide position, half its height up plus half the
                    // margin, so the reflection begins hidden.
                    ViewHelper.setTranslationY(mImage, -getHeight()/2 + mLayout.getMargin()/2);
                }
            }

        }
    }
}
