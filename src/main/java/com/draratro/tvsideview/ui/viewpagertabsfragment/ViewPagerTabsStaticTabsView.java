/*
 * Configures a tab strip, built on TabsView, that shows a divided row of tabs linked to a
 * ViewPager. Each constructor reads divider and margin sizes from resources into fields.
 * setTabsAndPager then stores the tab list and pager and pushes those sizes, a click listener and
 * an adapter into the base view before selecting a tab.
 */
package com.draratro.tvsideview.ui.viewpagertabsfragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.TabsView;

import java.util.List;

public class ViewPagerTabsStaticTabsView extends TabsView {

    private int dividerWidth, dividerMarginTop, dividerMarginBottom;
    private int contentMargin, contentWidth;

    /**
     * Package-private and assigned only in setTabsAndPager, so it is null until that call.
     */
    ViewPager viewPager;
    List<TabInfo> tabs;

    public ViewPagerTabsStaticTabsView(Context context) {
        super(context);
        loadDimensions(context);
    }

    public ViewPagerTabsStaticTabsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        loadDimensions(context);
    }

    public ViewPagerTabsStaticTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDimensions(context);
    }

    /**
     * getDimension returns pixels as a float and the cast truncates, so 2.75 becomes 2.
     */
    private void loadDimensions(Context context) {
        dividerWidth = (int) context.getResources().getDimension(R.dimen.rsv_list_tabview_divider_width);
        dividerMarginTop = (int) context.getResources().getDimension(R.dimen.rsv_list_tabview_divider_margin_top);
        dividerMarginBottom = (int) context.getResources().getDimension(R.dimen.rsv_list_tabview_divider_margin_bottom);
        contentMargin = (int) context.getResources().getDimension(R.dimen.rsv_list_tabview_content_margin);
        contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setTabsAndPager(List<TabInfo> tabs, ViewPager viewPager) {
        this.viewPager = viewPager;
        // Both fields are assigned before applyTabSettings, which hands this view to the new
        // listener and adapter.
        this.tabs = tabs;
        applyTabSettings();
    }

    private void applyTabSettings() {
        setUseDivider(true);
        setDividerWidth(dividerWidth);
        setDividerMarginTop(dividerMarginTop);
        setDividerMarginBottom(dividerMarginBottom);
        setContentMargin(contentMargin);
        setContentWidth(contentWidth);
        setTabClickListener(new TabClickListener(this));
        setAdapter(new TabAdapter(this));
        // Runs last, after the adapter is installed.
        selectTab(1);
    }

}
