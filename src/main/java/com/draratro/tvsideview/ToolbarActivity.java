/*
 * Adds a shared toolbar, an optional app bar and an optional tab layout to BaseActivity, found by
 * id after a subclass sets its content view. Subclasses call initToolbarAndTabs() first; the other
 * methods null-check the tabs and app bar, so layouts without them still work. The toolbar height
 * is reset from the theme on each configuration change.
 */
package com.draratro.tvsideview;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.recording.errors.DeviceListBaseFragment;

public class ToolbarActivity extends BaseActivity {
    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public TabLayout tabLayout;

    /**
     * Must run after setContentView, and the layout must contain the toolbar, which is used
     * without a null check.
     */
    public void initToolbarAndTabs() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundResource(R.drawable.bg_common_toolbar);
        appBarLayout = this.findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setBackgroundResource(R.drawable.bg_common_toolbar);
        }

        if (appBarLayout != null) {
            // Converts 4 dp to pixels, for example 8 px at density 2.0; the elevation goes on the
            // app bar when it is present and on the toolbar otherwise.
            ViewCompat.setElevation(appBarLayout, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        } else {
            // handle case when appBarLayout does not exist
            ViewCompat.setElevation(toolbar, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        }
    }

    public final void applyToolbarHeight() {
        if (toolbar != null) {
            if (toolbar.getLayoutParams() != null) {
                // Re-reads actionBarSize from the theme, which can differ by orientation; 0 is
                // used when the attribute is missing, and the array is recycled after the read.
                TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                        new int[]{android.R.attr.actionBarSize});
                toolbar.getLayoutParams().height = (int) styledAttributes.getDimension(0, 0);
                styledAttributes.recycle();
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabVisibility(int visibility) {
        if (tabLayout != null) {
            tabLayout.setVisibility(visibility);
        }
    }

    public void setAppBarExpanded(boolean expanded, boolean animate) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(expanded, animate);
        }
    }

    public void setTabPosition(int position) {
        if (tabLayout != null) {
            tabLayout.setScrollPosition(position, 0f, true);
        }
    }

    public void setupTabsWithPager(ViewPager pager) {
        if (tabLayout != null && pager != null) {
            tabLayout.setupWithViewPager(pager);
            // In edit mode the tabs are linked to the pager but kept hidden.
            if (DeviceListBaseFragment.isEditMode()) {
                setTabVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    public void hideTabLayout() {
        if (tabLayout != null) {
            // Unlinks the pager before hiding the tabs.
            tabLayout.setupWithViewPager(null);
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyToolbarHeight();
    }
}
