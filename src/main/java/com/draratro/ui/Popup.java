/*
 * Shows a floating content panel next to an anchor view, inside a full-screen overlay that is
 * added to the activity's content view or, failing that, to a given root. The overlay holds a
 * touch-catching layer behind the panel and the panel container that the content view is added to.
 * show places the panel at the anchor, attaches the overlay and starts FinishShow, which fits the
 * panel to the screen and animates it in; dismiss animates it out and hides the overlay with GONE.
 * The state moves through SHOWING and SHOWN, then DISMISSING and DISMISSED, reported by
 * notifyStateChange, while mShowing and mDismissing keep a second show or dismiss from starting
 * during the animations.
 */
package com.draratro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.ui.utils.UiUtils;

public class Popup extends TouchInterceptingLayout implements Anchorable {
    
    /**
     * States reported to OnPopupListener and returned by getState; a new popup starts at
     * POPUP_STATE_DISMISSED.
     */
    public static final int POPUP_STATE_SHOWING = 0;
    public static final int POPUP_STATE_SHOWN = 1;
    public static final int POPUP_STATE_DISMISSING = 2;
    public static final int POPUP_STATE_DISMISSED = 3;

    private static final String TAG = Popup.class.getSimpleName();
    private FinishShow mFinishShow = new FinishShow();
    private ViewGroup mRoot;
    View mAnchor;
    /**
     * Panel that holds the content view; it is the view that is moved, resized and animated.
     */
    RelativeLayout mContainer;
    private int mMinimumWidth;
    /**
     * Set by reposition when it had to cap the panel's height to fit the screen.
     */
    private boolean mOverflow;
    private OnPopupListener mOnPopupListener;
    private TouchInterceptingLayout mTouchInterceptor;
    private View mContentView;
    private int mState = POPUP_STATE_DISMISSED;
    /**
     * True from show until the in-animation ends, which blocks repeated show calls in that window.
     */
    boolean mShowing;
    /**
     * True from dismiss until the out-animation ends; show also clears it.
     */
    boolean mDismissing;
    private AnimatorSet mOutAnimation;
    private AnimatorSet mInAnimation;
    
    public static interface OnPopupListener {
        void onStateChanged(Popup popup, int state);
    }
    
    public Popup(Context context, View anchor) {
        this(context, anchor, R.style.Widget_Ux_Popup);
    }

    public Popup(Context context, View anchor, int defStyle) {
        super(context);
        mAnchor = anchor;
        init(null, defStyle);
    }

    public View getAnchor() {
        return mAnchor;
    }

    public Popup setAnchor(View anchor) {
        mAnchor = anchor;
        return this;
    }
    
    public Popup setRoot(ViewGroup root) {
        mRoot = root;
        return this;
    }

    public OnPopupListener getOnPopupListener() {
        return mOnPopupListener;
    }

    public Popup setOnPopupListener(OnPopupListener onPopupListener) {
        this.mOnPopupListener = onPopupListener;
        return this;
    }

    /**
     * A null view only clears the stored reference and adds nothing.
     */
    public Popup setContentView(View contentView) {
        mContentView = contentView;
        if (mContentView != null) {
            mContainer.addView(mContentView);
        }
        return this;
    }

    @Override
    @SuppressLint("Override")
    public int getMinimumWidth() {
        return mMinimumWidth;
    }
    
    @Override
    public void setMinimumWidth(int minimumWidth) {
        super.setMinimumWidth(minimumWidth);
        mMinimumWidth = minimumWidth;
    }

    public int getState() {
        return mState;
    }

    public void dismiss() {
        dismiss(200);
    }

    /**
     * delay is the out-animation length in milliseconds. Pending FinishShow posts are removed, and
     * the in-animation is cancelled after its listeners are dropped, so its end callback cannot
     * report SHOWN once dismissal has begun.
     */
    public void dismiss(long delay) {
        if (!mDismissing) {
            mDismissing = true;
            mShowing = false;
            mContainer.removeCallbacks(mFinishShow);
            if (mInAnimation != null) {
                mInAnimation.removeAllListeners();
                mInAnimation.cancel();
            }
            // Only an attached popup animates out; when detached, nothing further happens and
            // mDismissing stays set until the next show clears it.
            if (getParent() != null) {
                mOutAnimation = new AnimatorSet();
                mOutAnimation.play(ObjectAnimator.ofFloat(mContainer, "scaleX", 
                        new float[] { 0.9f }))
                    .with(ObjectAnimator.ofFloat(mContainer, "scaleY", 
                            new float[] { 0.9f }))
                    .with(ObjectAnimator.ofFloat(mContainer, "alpha", 
                            new float[] { 0.0f }));
                mOutAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mDismissing = false;
                        mAnchor.setSelected(false);
                        if ((ViewGroup) getParent() != null) {
                            setVisibility(View.GONE);
                        }
                        notifyStateChange(POPUP_STATE_DISMISSED);
                    }
                });
                mOutAnimation.setDuration(delay);
                mOutAnimation.start();
                notifyStateChange(POPUP_STATE_DISMISSING);
            }
        }
    }

    public void show() {
        show(200);
    }

    public void show(long delay) {
        // Requires an anchor. Dropping the out-animation's listeners keeps a running dismissal
        // from hiding the overlay or reporting DISMISSED after this show.
        if (!mShowing && mAnchor != null) {
            if (mOutAnimation != null) {
                mOutAnimation.removeAllListeners();
            }
            Point point = getAnchorPoint();
            
            int x = point.x;
            int y = point.y;
            // The panel starts hidden, transparent and at 90% scale at the anchor point;
            // FinishShow brings it to full size and opacity.
            mContainer.setVisibility(View.INVISIBLE);
            ViewHelper.setTranslationX(mContainer, x);
            ViewHelper.setTranslationY(mContainer, y);
            ViewHelper.setAlpha(mContainer, 0.0f);
            ViewHelper.setScaleX(mContainer, 0.9f);
            ViewHelper.setScaleY(mContainer, 0.9f);
            // Attaches once, to the activity's content view, or to mRoot when the context is not
            // an Activity; with neither, the popup stays detached.
            if (getParent() == null) {
                try {
                    ((ViewGroup) ((Activity) getContext())
                            .findViewById(android.R.id.content)).addView(this);
                } catch (ClassCastException e) {
                    if (mRoot != null) {
                        mRoot.addView(this);
                    }
                }
            }
            setVisibility(View.VISIBLE);
            mShowing = true;
            mDismissing = false;
            mFinishShow.setDuration(delay);
            // A zero delay finishes at once. Otherwise FinishShow is posted on the panel's message
            // queue, and any earlier post is removed first so it runs only once.
            if (delay == 0) {
                mFinishShow.run();
            } else {
                mContainer.removeCallbacks(mFinishShow);
                mContainer.post(mFinishShow);
            }
        }
    }

    /**
     * Computes the point just below the anchor in screen coordinates, shifted up by the action bar
     * height. Example: an anchor at (10, 300) that is 48 high, with top and bottom padding of 4
     * and an action bar of 56, gives (10, 300 + 48 + 4 + 4 - 56) = (10, 300).
     */
    protected Point getAnchorPoint() {
        Padding padding = Padding.fromView(mAnchor);
        int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        y += mAnchor.getHeight();
        y += padding.top;
        y += padding.bottom;
        y -= UiUtils.actionBarHeight();
        return new Point(x, y);
    }

    protected boolean isOverflowing() {
        return mOverflow;
    }
    
    /**
     * Stores the state before calling the listener, so getState inside the callback already
     * returns the new value.
     */
    protected void notifyStateChange(int newState) {
        mState = newState;
        if (mOnPopupListener != null) {
            mOnPopupListener.onStateChanged(this, newState);
        }
    }

    /**
     * Places the panel below the point, or above the anchor when the point lies in the lower half
     * of the usable height (screen minus status bar), and caps its height when it still would not
     * fit. Example with a usable height of 1000: for y = 700, 300 < 500, so with a 48-high anchor
     * and a 400-high panel the panel goes to 700 - 48 - 400 = 252.
     */
    protected void reposition(Point point) {
        int x = point.x;
        int y = point.y;
        int width = UiUtils.screenWidth();
        int height = UiUtils.screenHeight() - UiUtils.statusBarHeight();
        
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        
        mOverflow = false;
        if ((height - y) < height / 2) {
            ViewHelper.setTranslationY(mContainer, y - mAnchor.getHeight() - mContainer.getHeight());
            // Above the anchor but still past the top: the panel shifts down by the action bar
            // height and its height is capped at y minus that height.
            if ((y - mAnchor.getHeight() - mContainer.getHeight()) < 0) {
                ViewHelper.setTranslationY(mContainer,
                        ViewHelper.getTranslationY(mContainer) + UiUtils.actionBarHeight());
                params.height = y - UiUtils.actionBarHeight();
                mContainer.setLayoutParams(params);
                mOverflow = true;
            } else {
                ViewHelper.setTranslationY(mContainer, y - mAnchor.getHeight() - mContainer.getHeight());
                mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        } else if (mContainer.getHeight() + y > height){
            params.height = height - y - UiUtils.actionBarHeight();
            mContainer.setLayoutParams(params);
            mOverflow = true;
        } else {
            ViewHelper.setTranslationY(mContainer, y);
            mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Keeps the right edge on screen by aligning it with the screen width; otherwise the panel
        // starts at the anchor's x.
        if (mContainer.getWidth() + x > width) {
            ViewHelper.setTranslationX(mContainer, width - mContainer.getWidth());
        } else {
            ViewHelper.setTranslationX(mContainer, x);
        }
        mContainer.invalidate();
        mContainer.requestLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getParent() != null) {
                    handled = true;
                } else {
                    handled = false;
                }
                if (handled) {
                    dismiss();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @SuppressLint("NewApi")
    protected void init(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // Full-size layer under the panel that consumes every touch reaching it and dismisses on
        // release.
        mTouchInterceptor = new TouchInterceptingLayout(context);
        mTouchInterceptor.setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchInterceptor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        dismiss();
                        break;
                }
                return true;
            }
        });
        
        addView(mTouchInterceptor);
        
        // The panel wraps its content and has a black background until stylize applies a themed
        // drawable.
        mContainer = new RelativeLayout(context);
        mContainer.setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mContainer.setBackgroundColor(Color.BLACK);
        mContainer.setMinimumWidth(getMinimumWidth());
        addView(mContainer);
        
        stylize(attrs, defStyle);
    }

    /**
     * Reads the Popup styleable from the theme with defStyle as the default style; only attributes
     * present in the result are visited, and the array is recycled afterwards.
     */
    protected void stylize(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.Popup, 0, defStyle);
        if (typedArray != null) {
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int index = typedArray.getIndex(i);
                switch (index) {
                    case 0:
                        // container background drawable
                        mContainer.setBackgroundDrawable(typedArray.getDrawable(index));
                        break;
                }
            }
            typedArray.recycle();
        }
    }
    
    /**
     * Second half of show, run directly or posted. It fits the panel to the screen, raises the
     * overlay above its siblings, makes the panel visible and animates scale and alpha to 1 over
     * mDuration. The start is reported as SHOWING, and the end, which also clears mShowing, as
     * SHOWN.
     */
    final class FinishShow implements Runnable {

        private long mDuration;
        
        FinishShow() {}
        
        public void setDuration(long duration) {
            mDuration = duration;
        }
        
        @Override
        public void run() {
            reposition(getAnchorPoint());
            bringToFront();
            mContainer.setVisibility(View.VISIBLE);
            // Kept in mInAnimation so dismiss can cancel it.
            AnimatorSet set = mInAnimation = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mContainer, "scaleX", new float[] { 1.0f }))
                .with(ObjectAnimator.ofFloat(mContainer, "scaleY", new float[] { 1.0f }))
                .with(ObjectAnimator.ofFloat(mContainer, "alpha", new float[] { 1.0f }));
            set.setDuration(mDuration);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mShowing = false;
                    notifyStateChange(POPUP_STATE_SHOWN);
                }
            });
            set.start();
            requestFocus();
            notifyStateChange(POPUP_STATE_SHOWING);
        }
    }
}
