/*
 * Abstract base fragment that shows several tab fragments in a swipeable pager. onCreate rebuilds
 * the tab list through the subclass's createTabs, which calls addTab. onCreateView wraps the pager
 * layout in a FrameLayout. onActivityCreated then attaches an adapter, the page listener and the
 * host activity's tab strip. selectedIndex is shared state: the page listener sets it, and menu
 * creation, menu item handling and visibility forwarding use it to reach the current tab. A
 * configuration change inflates a new pager layout into the wrapper and rebuilds the pager.
 */
package detail.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;

public abstract class DetailPagerFragment extends FunctionFragment {

    /**
     * Index into tabs of the current page; initTabs resets it to 0 when it is past the end of the
     * list.
     */
    public int selectedIndex;
    public DetailViewPager viewPager;
    public ArrayList<TabEntry> tabs;
    public FrameLayout container;

    @Override
    public int getLayoutResource() {
        return R.layout.functionview_pager;
    }

    /**
     * Must fill tabs through addTab; it runs just after tabs is replaced by a fresh empty list.
     */
    public abstract void createTabs();

    /**
     * When this returns false, setupPager hides the host activity's tab layout instead of linking
     * it to the pager.
     */
    public boolean usesHostToolbar() {
        return true;
    }

    /**
     * For example, if createTabs adds 2 tabs while selectedIndex is 3, the index falls back to 0.
     */
    private void initTabs() {
        this.tabs = new ArrayList<>();
        createTabs();

        if (tabs.size() <= selectedIndex) {
            selectedIndex = 0;
        }
    }

    /**
     * Decided by display rotation, not by the configuration orientation: only 90 and 270 degrees
     * count as landscape.
     */
    public final boolean isLandscape() {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRotation() == Surface.ROTATION_90 ||
                display.getRotation() == Surface.ROTATION_270;
    }

    public boolean isTabletLandscape() {
        return !ScreenUtil.isPhoneScreen(getActivity()) && isLandscape();
    }

    /**
     * True on phones in any rotation and on non-phones in landscape, so it is false only for
     * non-phone screens that are not in landscape.
     */
    public boolean isCompactLayout() {
        return ScreenUtil.isPhoneScreen(getActivity()) || isTabletLandscape();
    }

    /**
     * Rebuilds the tab list, then attaches a new adapter and moves to selectedIndex, which is kept
     * when still in range.
     */
    public void reloadTabs() {
        initTabs();
        setupPager(false);
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public boolean shouldSkipNavigation() {
        return true;
    }

    public void addTab(Fragment fragment, String title) {
        this.tabs.add(new TabEntry(fragment, title));
    }

    /**
     * Relies on viewPager, which setupPager sets; calling this earlier fails.
     */
    public final void selectCurrentTab() {
        this.viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager(false);
    }

    /**
     * The flag is inverted: passing true turns swiping off, and the same value goes to
     * setPendingFlag.
     */
    public void updatePaging(boolean enabled) {
        if (viewPager != null) {
            viewPager.setPagingEnabled(!enabled);
        }

        setPendingFlag(enabled);
    }

    /**
     * Inflates the layout again so that resources for the new configuration apply. The old pager's
     * adapter is cleared before its view is removed from the wrapper.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewPager viewPager = getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(null);

        container.removeAllViews();
        View view = getActivity().getLayoutInflater().inflate(getLayoutResource(), null);
        container.addView(view);

        setupPager(true);
        this.viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Each call makes a new adapter over the current tabs list. An offscreen limit of 2 keeps up
     * to two pages on each side of the current one alive.
     */
    public void setupPager(boolean keepSelection) {
        ViewPager vP = getView().findViewById(R.id.viewpager);
        vP.setAdapter(new DetailPagerAdapter(getChildFragmentManager(), tabs));
        vP.setOffscreenPageLimit(2);
        vP.setOnPageChangeListener(pageChangeListener);
        this.viewPager = (DetailViewPager)vP;

        if (!keepSelection) {
            selectCurrentTab();
        }

        // The host activity must be a ToolbarActivity; otherwise the cast fails.
        if (usesHostToolbar()) {
            ((ToolbarActivity)getActivity()).setupTabsWithPager(viewPager);
        } else {
            ((ToolbarActivity)getActivity()).hideTabLayout();
        }
    }

    /**
     * Tells every tab that implements TabSelectionListener whether it is now the selected one,
     * stores the index, then invalidates the options menu so onCreateOptionsMenu rebuilds it from
     * the new tab.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Skips all work once the fragment is detached from its activity.
            if (getActivity() == null) {
                return;
            }

            for (int i = 0; i < tabs.size(); i++) {
                Fragment fragment = tabs.get(i).getFragment();

                if (fragment instanceof TabSelectionListener) {
                    ((TabSelectionListener) fragment).setSelected(i == position);
                }
            }

            selectedIndex = position;
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    /**
     * Forwards visibility only to the current tab, and only when that tab is a FunctionFragment.
     */
    @Override
    public void onBecomeVisible() {
        if (!tabs.isEmpty()) {
            Fragment currentFragment = tabs.get(selectedIndex).getFragment();

            if (currentFragment instanceof FunctionFragment) {
                ((FunctionFragment)currentFragment).onBecomeVisible();
            }
        }
    }

    @Override
    public abstract String getFunctionId();

    /**
     * Tabs are built here, before any view exists, so onActivityCreated finds them ready.
     * setHasOptionsMenu enables the menu forwarding below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
        setHasOptionsMenu(true);
    }

    /**
     * Lets only the current tab add its menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (!tabs.isEmpty()) {
            Fragment fragment = tabs.get(selectedIndex).getFragment();

            if (fragment != null) {
                fragment.onCreateOptionsMenu(menu, inflater);
            }
        }
    }

    /**
     * The FrameLayout wrapper lets onConfigurationChanged swap the pager layout without replacing
     * the fragment's root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View childView = inflater.inflate(getLayoutResource(), container, false);
        this.container = new FrameLayout(getActivity());
        this.container.addView(childView);
        return this.container;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // onCreateView creates the wrapper again for the next view.
        container = null;
    }

    /**
     * Passes the item to the current tab but ignores that tab's result; the returned value comes
     * from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!tabs.isEmpty()) {
            Fragment fragment = tabs.get(selectedIndex).getFragment();

            if (fragment != null) {
                fragment.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by tab fragments that need to learn when they gain or lose selection.
     */
    public interface TabSelectionListener {
        void setSelected(boolean selected);
    }

}
