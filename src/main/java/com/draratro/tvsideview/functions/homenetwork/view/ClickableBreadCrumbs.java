/*
 * Shows a horizontally scrolling trail of tappable text crumbs, all held in one LinearLayout whose
 * children alternate crumb, separator, crumb, so crumb k sits at child 2k. pushCrumb adds a crumb
 * to the end of the trail. A click on an earlier crumb removes everything after it and then
 * reports that crumb's index to the listener. Each change posts a delayed width pass that caps
 * crumb widths once this view has a measured width.
 */
package com.draratro.tvsideview.functions.homenetwork.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

import app.shared.core.feature.homenetwork.view.BreadCrumbsWidthUpdater;

public class ClickableBreadCrumbs extends HorizontalScrollView implements View.OnClickListener {

    public static final String SEPARATOR = " > ";

    public static final long POST_DELAY_MS = 100L;

    /**
     * Sole child of the scroll view; every crumb and separator is added here.
     */
    public final LinearLayout container = new LinearLayout(getContext());

    public OnItemSelectedListener itemSelectedListener;

    public ClickableBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
        setHorizontalScrollBarEnabled(false);
        setVisibility(View.VISIBLE);
    }

    /**
     * Static entry that lets code outside the class run the private width pass.
     */
    public static void applyChildWidths(ClickableBreadCrumbs crumbs) {
        crumbs.adjustChildWidths();
    }

    private void addCrumb(String title) {
        TextView tv = new TextView(getContext());
        tv.setTextAppearance(getContext(), R.style.BreadCrumb_TextView);
        tv.setText(title);
        tv.setBackgroundResource(R.drawable.list_selector);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(tv, layoutParams);
        tv.setOnClickListener(this);
    }

    /**
     * Does nothing until this view has been measured. The last crumb may take the full width.
     * Earlier crumbs get the full width when the trail fits, or the bread_crumbs_max_width
     * dimension when it overflows, and their end ellipsis cuts text past the cap.
     */
    private void adjustChildWidths() {
        final int maxMeasuredWidth = getMeasuredWidth();
        if (maxMeasuredWidth == 0) {
            return;
        }
        final int childCount = container.getChildCount();
        final TextView last = (TextView) container.getChildAt(childCount - 1);
        last.setMaxWidth(maxMeasuredWidth);
        if (container.getMeasuredWidth() < maxMeasuredWidth) {
            setChildrenViewWidth(maxMeasuredWidth);
        }
        if (container.getMeasuredWidth() > maxMeasuredWidth) {
            int maxWidth = getResources().getDimensionPixelOffset(R.dimen.bread_crumbs_max_width);
            setChildrenViewWidth(maxWidth);
        }
    }

    /**
     * Posts the work rather than running it, so the width pass happens later on the UI thread.
     */
    private void scheduleWidthAdjustment() {
        postDelayed(new BreadCrumbsWidthUpdater(this), POST_DELAY_MS);
    }

    // Children alternate crumb, separator, crumb...; the last crumb is left out here.
    private void setChildrenViewWidth(int maxWidth) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount - 1; i += 2) {
            TextView tv = (TextView) container.getChildAt(i);
            tv.setMaxWidth(maxWidth);
        }
    }
    /**
     * With n crumbs there are 2n-1 children, so the result is n-1, the last crumb; for 3 crumbs,
     * 5/2 = 2.
     */
    public int getCurrentChildIndex() {
        final int childCount = container.getChildCount();
        return childCount / 2;
    }

    @Override
    public void onClick(View view) {
        final int childCount = container.getChildCount();
        int index = -1;
        // Only even children are crumbs; separators are skipped.
        for (int i = 0; i < childCount; i += 2) {
            if (container.getChildAt(i) == view) {
                index = i / 2;
                break;
            }
        }
        if (index == -1) {
            throw new IllegalStateException("Clicked view is not existing.");
        }
        // Tapping the crumb that is already last changes nothing and fires no callback.
        if (index == getCurrentChildIndex()) {
            return;
        }
        setCurrentChildIndex(index);
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(index);
        }
    }

    public void setCurrentChildIndex(int index) {
        removeCrumbsFrom(index);
        scheduleWidthAdjustment();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * A separator is added only before crumbs after the first.
     */
    public void pushCrumb(String title) {
        final int childCount = container.getChildCount();
        if (childCount > 0) {
            addSeparator();
        }
        addCrumb(title);
        scheduleWidthAdjustment();
    }

    private void addSeparator() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(getContext());
        tv.setTextAppearance(getContext(), R.style.BreadCrumb_Separator);
        tv.setText(SEPARATOR);
        container.addView(tv, layoutParams);
    }

    private void removeCrumbsFrom(int index) {
        // Keeps children 0 to 2*index, that is crumbs 0 to index. For 3 crumbs (5 children), index
        // 0 gives end 1 and size 4, leaving one crumb. The last crumb's index gives size 0, and an
        // index past the last crumb makes size negative and throws.
        int end = index * 2 + 1;
        int size = container.getChildCount() - end;
        if (size < 0) {
            throw new IndexOutOfBoundsException("remove child from index");
        }
        container.removeViews(end, size);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
