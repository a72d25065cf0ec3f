/*
 * Vertical pager that stacks its children top to bottom and shows one at a time by scrolling to a
 * child's top edge. Screen changes go through snapToScreen, which either jumps at once or starts
 * the Scroller, which computeScroll then plays frame by frame. currentScreen is shared state: it
 * is set before any animation ends, and onLayout uses it to re-pin the scroll position after each
 * layout pass.
 */
package flick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Vertical pager: lays its children out one below another and shows one screen (child) at a time.
 * A child is as tall as its layout height; MATCH_PARENT makes it as tall as this layout.
 * scrollToNextScreen and scrollToPreviousScreen scroll to the neighbouring screen unless scrolling
 * is locked.
 */
public class FlickLayout extends ViewGroup {

    private final Scroller scroller;
    private int currentScreen;
    /**
     * Screen that moveToDefaultScreen returns to.
     */
    private int defaultScreen;
    /**
     * Checked only by the next and previous moves; moveToDefaultScreen ignores it.
     */
    private boolean scrollLocked;

    public FlickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    public void setDefaultScreen(int screen) {
        defaultScreen = screen;
        // No scroll happens here; the next onLayout scrolls to this screen.
        currentScreen = screen;
    }

    /**
     * Goes back to the default screen; with animate false at once.
     */
    public void moveToDefaultScreen(boolean animate) {
        snapToScreen(defaultScreen, animate);
    }

    public void scrollToNextScreen() {
        if (!scrollLocked && currentScreen < getChildCount() - 1) {
            snapToScreen(currentScreen + 1, true);
        }
    }

    public void scrollToPreviousScreen() {
        if (!scrollLocked && currentScreen > 0) {
            snapToScreen(currentScreen - 1, true);
        }
    }

    public void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

    private void snapToScreen(int screen, boolean animate) {
        // Out-of-range indices are ignored, so with no children nothing moves.
        if (screen < 0 || screen >= getChildCount()) {
            return;
        }
        currentScreen = screen;
        int targetY = getChildAt(screen).getTop();
        // The running animation is stopped so the new scroll starts from where the view is now.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animate) {
            // The delta is measured from the current offset: at scrollY 300 with a target of 800,
            // it scrolls by 500.
            scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY());
            invalidate();
        } else {
            scrollTo(0, targetY);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Keeps drawing frames until computeScrollOffset reports the scroll finished.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec;
            // Children with no layout params or MATCH_PARENT get exactly this layout's height.
            // WRAP_CONTENT gets at most that height. For example, in an 800 px layout a
            // WRAP_CONTENT child may be up to 800 px tall.
            if (lp != null && lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            // With two children each 800 px tall, their tops are 0 and 800.
            top += child.getMeasuredHeight();
        }
        // This re-pins the current screen after a relayout. It is skipped during an animation so
        // the animation is not cut short, and it is skipped when children were removed below
        // currentScreen.
        if (currentScreen < getChildCount() && scroller.isFinished()) {
            scrollTo(0, getChildAt(currentScreen).getTop());
        }
    }
}
