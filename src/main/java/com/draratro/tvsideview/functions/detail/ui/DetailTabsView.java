/*
 * A tab header for the detail pager that keeps an ordered list of tab titles from string resources
 * and binds them to a ViewPager. Callers may fill the list with one of the configure methods
 * before calling setViewPager. If the list is still empty at that point, the three default tabs
 * are used. setViewPager then applies fixed divider and margin styling, attaches the click and
 * change listeners, and selects the second tab.
 */
package com.draratro.tvsideview.functions.detail.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.TabChangeListener;
import com.draratro.tvsideview.ui.TabsView;

import java.util.ArrayList;

public class DetailTabsView extends TabsView {

    ViewPager pager;
    final ArrayList<String> tabTitles = new ArrayList<String>();

    public DetailTabsView(Context context) {
        super(context);
    }

    public DetailTabsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DetailTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Titles set by an earlier configure call are kept. Only an empty list falls back to the
        // defaults.
        if (tabTitles.size() == 0) {
            addDefaultTabs();
        }
        setupTabs();
    }

    public void addDefaultTabs() {
        tabTitles.clear();
        tabTitles.add(getResources().getString(R.string.IDMR_TEXT_RELATED_CONTENTS_STRING));
        tabTitles.add(getResources().getString(R.string.IDMR_TEXT_DETAIL_INFORMATION));
        tabTitles.add(getResources().getString(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING));
    }
    public void configureTabs(boolean detailInfo, boolean relatedContents,
                              boolean twitter, boolean wikia) {
        configureTabsAll(detailInfo, relatedContents, twitter, wikia, false);
    }

    public void configureTabsAll(boolean detailInfo, boolean relatedContents,
                              boolean twitter, boolean wikia, boolean deliveryAgent) {
        // The checks below fix the tab order: related contents, delivery agent, detail
        // information, the wikia flag's tab, then the social tab. For example, detailInfo and
        // twitter alone give two tabs, detail information first and the social tab second.
        tabTitles.clear();

        if (relatedContents) {
            tabTitles.add(getResources().getString(R.string.IDMR_TEXT_RELATED_CONTENTS_STRING));
        }

        if (deliveryAgent) {
            tabTitles.add(getResources()
                    .getString(R.string.IDMR_TEXT_COMMON_SERVICE_DELIVERYAGENT_STRING));
        }

        if (detailInfo) {
            tabTitles.add(getResources().getString(R.string.IDMR_TEXT_DETAIL_INFORMATION));
        }

        if (wikia) {
            tabTitles.add(getResources().getString(R.string.IDMR_TEXT_COMMON_SERVICE_WIKIA_STRING));
        }

        if (twitter) {
            tabTitles.add(getResources().getString(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING));
        }
    }

    public void configureTabsWithIndex(boolean indexJump) {
        tabTitles.clear();

        tabTitles.add(getResources().getString(R.string.IDMR_TEXT_DETAIL_INFORMATION));

        if (indexJump) {
            tabTitles.add(getResources().getString(R.string.IDMR_TEXT_INDEX_JUMP));
        }
    }

    private final TabChangeListener tabAdapter = new TabViewListener(this);

    private void setupTabs() {
        setUseDivider(true);
        setDividerWidth(2);
        setDividerMarginTop(0);
        setDividerMarginBottom(0);
        setContentMargin(26);
        setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setTabClickListener(new TabClickListener(this));
        setAdapter(tabAdapter);

        // Index 1 is the second tab. With a single title, as configureTabsWithIndex(false) leaves,
        // no index 1 exists.
        selectTab(1);
    }
}
