/*
 * Scroll view that toggles between two logo views depending on whether its content fills it. On
 * its first layout it inflates one logo into its own child and a full-size logo into its parent,
 * showing only the parent one. Each later layout compares the content height plus the logo height
 * with the view's height and swaps which logo is visible. The swap that shows a logo is posted to
 * the next message, and needsLayout then makes onDraw request layout of both child and parent.
 */
package com.draratro.tvsideview.functions.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.draratro.tvsideview.R;

public class GracenoteScrollView extends NestedScrollView {
    public GracenoteScrollView(Context context) {
        super(context);
    }
    /**
     * STATE_NORMAL: the parent logo is showing; STATE_SCROLLED: the logo inside the content is
     * showing.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SCROLLED = 1;

    public View childView;
    public View parentView;
    /**
     * Per instance, so each view tracks its own logo state.
     */
    public int layoutState;
    public boolean needsLayout;
    /**
     * Set by scrolling and by any layout where content does not overflow; nothing here resets it.
     */
    public boolean scrolled;

    public GracenoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GracenoteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The scroll view's single child must be a ViewGroup, or the cast throws.
     */
    public void addChildView() {
        childView = inflateView(R.layout.gracenote_logo_static_white);
        ViewGroup homerInner = getChildOfGnScrollView();
        homerInner.addView(childView);

        // since we have added some views, we will need to do a layout pass
        needsLayout = true;
    }

    /**
     * The parent must be a ViewGroup; MATCH_PARENT makes the logo fill it.
     */
    public void addParentView() {
        parentView = inflateView(R.layout.gracenote_logo_parallax);
        ViewGroup homer = getParentOfGnScrollView();
        homer.addView(parentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // We will need to do a layout pass since a view has beea added to the layout
        needsLayout = true;
    }


    public View inflateView(int resource) {
        LayoutInflater vi = LayoutInflater.from(getContext());
        return vi.inflate(resource, null, false);
    }

    /**
     * True when the first argument is at least the second, e.g. (556, 500) gives true and (500,
     * 556) gives false.
     */
    public boolean isAtLeast(int minValue, int maxValue) {
        return minValue >= maxValue;
    }

    public boolean isContentOverflowing() {
        // Logo drawable height plus the top and bottom padding of its layout; e.g. a 40px drawable
        // with 8px on each side gives 56.
        int childMaxHeight = getResources().getDrawable(R.drawable.gracenote_logo_static_white).getIntrinsicHeight() + inflateView(R.layout.gracenote_logo_static_white).getPaddingTop() + inflateView(R.layout.gracenote_logo_static_white).getPaddingBottom();
        int myChildHeight = getChildAt(0).getHeight() + childMaxHeight;
        int maxHeight = getHeight();
        // Overflow means content plus logo reaches the view's height, e.g. 500 + 56 against 600
        // gives false.
        return isAtLeast(myChildHeight, maxHeight);
    }

    public boolean hasScrolled(){
        return scrolled;
    }

    public ViewGroup getChildOfGnScrollView() {
        return (ViewGroup) getChildAt(0);
    }

    public ViewGroup getParentOfGnScrollView(){
        return (ViewGroup) getParent();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout is requested from draw rather than from inside onLayout, so a flag set during
        // layout or by a posted swap triggers one more pass.
        if (needsLayout) {
            // One may have been added in the onLayout from the measure pass
            View childLayout = getChildOfGnScrollView();
            childLayout.requestLayout();
            ViewGroup parentLayout = getParentOfGnScrollView();
            parentLayout.requestLayout();
            needsLayout = false;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // childView doubles as the first-layout marker, so the logos are inflated only once.
        if (childView == null) {
            addChildView();
            addParentView();
            childView.setVisibility(GONE);
            parentView.setVisibility(VISIBLE);
            layoutState = STATE_NORMAL;

            // One may have been added in the onLayout pass
            needsLayout = true;
        }

        if (isContentOverflowing()) {
            if (layoutState == STATE_NORMAL) {
                // switch layouts
                layoutState = STATE_SCROLLED;
                parentView.setVisibility(GONE);
                // The parent logo hides at once, but showing the inner logo waits for a posted
                // message, outside the current layout pass.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        childView.setVisibility(VISIBLE);
                        needsLayout = true;
                    }
                });
            }
        }else{
            // scrolled is set whenever the content fits, even without any scrolling.
            scrolled = true;
            if (layoutState == STATE_SCROLLED) {
                layoutState = STATE_NORMAL;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        childView.setVisibility(GONE);
                        parentView.setVisibility(VISIBLE);
                        needsLayout = true;
                    }
                });
            }
        }
    }


    /**
     * Marks the view as scrolled.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrolled = true;
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
