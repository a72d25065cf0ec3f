/*
 * Lays out one horizontal row of tab views taken from a TabAdapter inside an inner container, with
 * an optional divider view between neighbouring tabs. rebuildTabs clears the row and rebuilds it
 * from the adapter. Each tab's click handler reports the index to the listener and then re-reads
 * the adapter's position to mark the selected tab. updateSelection walks the container's children,
 * using the divider setting to skip separators. The divider and size setters change fields only,
 * so their effect shows on the next rebuildTabs or refresh. A disabled flag makes the view swallow
 * touches before they reach the tabs.
 */
package com.draratro.tvsideview.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;

import java.util.ArrayList;

/**
 * Horizontal row of tabs provided by a {@link TabAdapter},
 * optionally separated by dividers.
 */
public class TabsView extends LinearLayout {

    public final Context context;

    public final LinearLayout tabContainer;
    public int dividerColor = -8355712;

    /**
     * Sizes are given in dp and converted to pixels once in the constructor and again in each
     * setter.
     */
    public int dividerMarginTop = 19;
    public int dividerMarginBottom = 19;

    public int dividerWidth = 1;

    /**
     * Negative values are Android layout constants and are not scaled when set through
     * setContentWidth.
     */
    public int contentWidth = 140; // -1 is MATCH_PARENT

    public int contentMargin = 5;

    public boolean useDivider = true;

    /**
     * Holds tab views only, in adapter order, never the separators.
     */
    public final ArrayList<View> tabViews = new ArrayList<View>();

    // Provide tab for views convert
    public TabAdapter adapter;

    public OnTabClickListener tabClickListener;

    public Drawable dividerDrawable;

    public boolean tabSwitchEnabled = true;

    public static interface OnTabClickListener {
        public void onTabClick(int index);
    }

    public static interface TabAdapter {
        public int getCount();

        public View getTabView(int position);

        public int getPosition();
    }

    public TabsView(final Context context) {
        this(context, null);
    }

    public TabsView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        this.context = context;

        // Compound assignment truncates to int, e.g. density 1.5 turns 19 into 28, not 28.5.
        dividerMarginTop *= getResources().getDisplayMetrics().density;
        dividerMarginBottom *= getResources().getDisplayMetrics().density;
        dividerWidth *= getResources().getDisplayMetrics().density;
        contentWidth *= getResources().getDisplayMetrics().density;
        contentMargin *= getResources().getDisplayMetrics().density;

        tabContainer = new LinearLayout(context);
        tabContainer.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);
    }

    /**
     * Set Adapter for provide tabs
     * @param ada adapter providing the tab views
     */
    public void setAdapter(TabAdapter ada) {
        adapter = ada;
        rebuildTabs();
    }

    private View getSeparator() {
        final View separator = new View(context);
        // A fresh separator is built on each call, because a view can only have one parent.
        ViewGroup.MarginLayoutParams lp = new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
        lp.setMargins(0, dividerMarginTop, 0, dividerMarginBottom);
        separator.setLayoutParams(lp);

        if (dividerDrawable != null) {
            AndroidCompatUtil.setViewBackground(separator, dividerDrawable);
        } else {
            separator.setBackgroundColor(dividerColor);
        }

        return separator;
    }

    /**
     * Clearing both lists first makes repeated calls idempotent. A null adapter leaves an empty
     * row.
     */
    public final void rebuildTabs() {
        // Remove old ones
        tabViews.clear();
        tabContainer.removeAllViews();

        if (adapter == null)
            return;

        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index, so each click handler keeps its own tab index.
            final int tabIndex = i;
            final View tabView = adapter.getTabView(i);
            LayoutParams lp = new LayoutParams(contentWidth, LayoutParams.MATCH_PARENT);
            lp.setMargins(contentMargin, 0, contentMargin, 0);
            tabContainer.addView(tabView, lp);
            tabView.setFocusable(true);
            tabViews.add(tabView);

            // Draw divider
            if (useDivider && i != adapter.getCount() - 1) {
                tabContainer.addView(getSeparator());
            }

            // The listener runs first, and the highlight moves only if the adapter's position now
            // equals this tab. If the listener leaves the position unchanged, the old tab stays
            // selected.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(tabIndex);
                    }
                    if (adapter.getPosition() == tabIndex) {
                        updateSelection(tabIndex);
                    }
                }
            });
        }

        updateSelection(adapter.getPosition());
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Reapplies the selection after a size or position change, using the adapter's current
        // position.
        if (changed && adapter != null) {
            updateSelection(adapter.getPosition());
        }
    }

    public void refresh() {
        rebuildTabs();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        dividerDrawable = divider;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setDividerMarginTop(int v) {
        dividerMarginTop = (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setDividerMarginBottom(int v) {
        dividerMarginBottom = (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setDividerWidth(int v) {
        dividerWidth = (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setContentWidth(int v) {
        // Negative values pass through unscaled, so MATCH_PARENT (-1) still works as a layout
        // width.
        if (v < 0) {
            contentWidth = v;
        } else {
            contentWidth = (int) (v * getResources().getDisplayMetrics().density);
        }
    }

    public void setContentMargin(int v) {
        contentMargin = (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setTabClickListener(OnTabClickListener l ) {
        tabClickListener = l;
    }

    /**
     * Assumes useDivider has not changed since the last rebuild. With dividers, step 2 visits
     * children 0, 2, 4 as tabs 0, 1, 2. A pos outside the range leaves every tab unselected.
     */
    public void updateSelection(int pos) {
        int step = useDivider ? 2 : 1;
        int pos2 = 0;
        for (int j = 0; j < tabContainer.getChildCount(); j += step) {
            tabContainer.getChildAt(j).setSelected(pos2 == pos);
            pos2 ++;
        }
    }

    public void setUseDivider(boolean bool) {
        // Takes effect only on the next rebuildTabs or refresh.
        useDivider = bool;
    }

    /**
     * When switching is disabled, every touch is intercepted and routed to onTouchEvent, which
     * returns false, so no tab receives a tap.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!tabSwitchEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tabSwitchEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setTabSwitchEnabled(boolean isEnabled) {
        tabSwitchEnabled = isEnabled;
    }
}
