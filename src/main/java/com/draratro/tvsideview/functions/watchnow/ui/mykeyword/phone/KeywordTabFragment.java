/*
 * Hosts the keyword ViewPager and its add menu item, and links them to the UiServiceHelper
 * singleton. onStart gets or creates the helper and sets serviceListener. When the service is
 * ready, serviceListener builds a fresh KeywordPagerAdapter, removes the old adapter's preference
 * listener, installs the new adapter and jumps to the "keyword_index" argument if it is in range.
 * The adapter reports keyword count changes through keywordPageListener, which sets overlayShown,
 * the overlay view and the add item's visibility. Page selections store the shown fragment and
 * call its unregisterTrends. onStop releases the helper only when it is not loading, while
 * onDestroy always releases it.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.keyword.KeywordFragmentBase;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.ServicePagerAdapter;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.KeywordListTabletFragment;
import com.draratro.ui.utils.Layout;
import com.draratro.ui.utils.UiUtils;

public class KeywordTabFragment extends KeywordFragmentBase {
    public static final String TAG;
    public View overlayView;
    /**
     * The page last reported by the pager's page listener. It is cleared in onDestroy.
     */
    public Fragment currentFragment;
    public boolean refreshPending;
    public boolean overlayShown = false;

    public final ServicePagerAdapter.PageSelectListener pageListener = new ServicePagerAdapter.PageSelectListener() {
        @Override
        public void onPageSelected(int i, Fragment fragment) {
            // refreshKeywordFragment reads currentFragment, so it must be stored first.
            KeywordTabFragment.this.currentFragment = fragment;
            KeywordTabFragment.this.refreshKeywordFragment();
            // expanded follows the helper's loading state through onLoadingChanged.
            if (!KeywordTabFragment.this.expanded) {
                KeywordTabFragment.this.onMenuHidden();
            }
        }
    };
    public final UiServiceHelper.StateListener serviceListener = new UiServiceHelper.StateListener() {
        @Override
        public void onServiceReady() {
            KeywordPagerAdapter keywordPagerAdapter = new KeywordPagerAdapter(KeywordTabFragment.this.getActivity(), KeywordTabFragment.this.getFragment().getChildFragmentManager(), KeywordTabFragment.this.viewPager, KeywordTabFragment.this.keywordPageListener);
            keywordPagerAdapter.setStatusTracker(KeywordTabFragment.this.pageListener);
            // The old adapter is still registered for preference changes. Dropping its listener
            // keeps it from reloading and moving the pager after it is replaced.
            if (KeywordTabFragment.this.viewPager.getAdapter() != null) {
                ((KeywordPagerAdapter) KeywordTabFragment.this.viewPager.getAdapter()).unregisterPrefs(KeywordTabFragment.this.getActivity());
            }
            KeywordTabFragment.this.viewPager.setAdapter(keywordPagerAdapter);
            BaseBundle arguments = KeywordTabFragment.this.getFragment().getArguments();
            if (arguments != null && arguments.containsKey("keyword_index")) {
                int i = arguments.getInt("keyword_index");
                // Checked against getCount, so an index past the 11-page cap, or past the pages
                // that exist, is ignored.
                if (i >= 0 && i < keywordPagerAdapter.getCount()) {
                    KeywordTabFragment.this.viewPager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            KeywordTabFragment.this.setExpanded(loading);
        }
    };
    public final KeywordPagerAdapter.PageCountListener keywordPageListener = new KeywordPagerAdapter.PageCountListener() {
        @Override
        public void onCountChanged(int i) {
            Menu menu = KeywordTabFragment.this.menu;
            // Before the menu exists, only overlayShown is recorded. onCreateOptionsMenu reads it
            // later to set the item's visibility.
            if (menu == null) {
                KeywordTabFragment.this.setOverlayVisible(i > 0);
                return;
            }
            MenuItem item = KeywordTabFragment.this.menu.findItem(R.id.keyword_tab_fragment_id2);
            if (item == null) {
                return;
            }
            if (i > 0) {
                KeywordTabFragment.this.setOverlayVisible(true);
                item.setVisible(false);
                item.setVisible(true);
                return;
            }
            KeywordTabFragment.this.setOverlayVisible(false);
            item.setVisible(true);
            item.setVisible(false);
        }
    };

    static {
        TAG = "d";
    }

    public KeywordTabFragment(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        ViewPager viewPager = this.viewPager;
        // Returns the current page index, or 0 before onCreateView has set the pager.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.keyword_tab_fragment_layout1, viewGroup, false);
        this.viewPager = (ViewPager) inflate.findViewById(R.id.view_pager_374);
        this.overlayView = inflate.findViewById(R.id.overlay_view);
        this.viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.viewPager.setPageMargin(0);
        // With a limit of 1, the pages next to the shown page are also created, so their fragments
        // start and register with the helper.
        this.viewPager.setOffscreenPageLimit(1);
        UiUtils.screenWidth();
        UiUtils.screenHeight();
        getFragment().getResources().getDimensionPixelOffset(R.dimen.keyword_tab_fragment_dimen1);
        inflate.setLayoutParams(Layout.Builder.flps().match().build());
        return inflate;
    }

    @Override
    public void onDestroy() {
        // The helper is a shared singleton, so its state listener is cleared before release.
        if (UiServiceHelper.getInstance() != null) {
            UiServiceHelper.getInstance().clearStateListener();
            UiServiceHelper.getInstance().release();
        }
        getActivity().getWindow().setSoftInputMode(0);
        ViewPager viewPager = this.viewPager;
        if (!(viewPager == null || viewPager.getAdapter() == null)) {
            ((KeywordPagerAdapter) this.viewPager.getAdapter()).unregisterPrefs(getActivity());
        }
        super.onDestroy();
        this.currentFragment = null;
        this.menu = null;
        this.refreshPending = false;
    }

    @Override
    public void onStart() {
        // The helper must exist before any KeywordTrendsFragment starts, because those fragments
        // call getInstance without a null check.
        UiServiceHelper.getOrCreateInstance(getActivity(), getActivity().getLoaderManager());
        UiServiceHelper.getInstance().setStateListener(this.serviceListener);
    }

    @Override
    public void onStop() {
        // While the helper is loading, it and its listener are kept, so a load in progress can
        // still reach this fragment after it stops.
        if (UiServiceHelper.getInstance() != null && !UiServiceHelper.getInstance().isLoading()) {
            if (UiServiceHelper.getInstance() != null) {
                UiServiceHelper.getInstance().clearStateListener();
                UiServiceHelper.getInstance().release();
            }
        }
    }

    public final void refreshKeywordFragment() {
        // unregisterTrends selects this page's keyword in the helper and retries a fetch that
        // failed earlier.
        if (this.currentFragment instanceof KeywordTrendsFragment) {
            ((KeywordTrendsFragment) this.currentFragment).unregisterTrends();
        }
        this.refreshPending = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem findItem = this.menu.findItem(R.id.keyword_tab_fragment_id2);
        findItem.setTitle(getActivity().getString(R.string.keyword_menu_add));
        findItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Visibility follows the keyword count last reported through keywordPageListener: the item
        // is shown when there are keywords and hidden when there are none.
        if (this.overlayShown) {
            findItem.setVisible(true);
            return;
        }
        findItem.setVisible(true);
        findItem.setVisible(false);
    }

    public final void setOverlayVisible(boolean visible) {
        this.overlayShown = visible;
        View view = this.overlayView;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.keyword_tab_fragment_id2) {
            return false;
        }
        FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Swaps the keyword_tab_fragment_id1 container for the keyword list screen, without adding
        // the transaction to the back stack.
        beginTransaction.replace(R.id.keyword_tab_fragment_id1, new KeywordListTabletFragment());
        beginTransaction.commit();
        return true;
    }
}
