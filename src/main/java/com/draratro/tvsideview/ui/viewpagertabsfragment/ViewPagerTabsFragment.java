/*
 * Base fragment that shows subclass-supplied child fragments as pages in a ViewPager. initPages
 * rebuilds the page list through createPages and addPage, and resets currentPage when it is out of
 * range. setupPager attaches an adapter over that list and registers the pager with the hosting
 * TvSideViewActivity or clears it. The inflated layout sits inside a FrameLayout, so a
 * configuration change can swap in a freshly inflated layout and re-run setup while keeping
 * currentPage. Options menu creation and item selection are forwarded to the fragment of the
 * current page.
 */
package com.draratro.tvsideview.ui.viewpagertabsfragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.util.ScreenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class ViewPagerTabsFragment extends FunctionFragment {

    public interface PagingListener {
        void onPagingChanged(boolean isEnabled);
    }

    public ArrayList<PageInfo> pages;
    /**
     * Index into pages; initPages resets it to 0 when it is not below pages.size().
     */
    public int currentPage = 0;
    /**
     * Stable outer view whose child layout is replaced on configuration change; cleared in
     * onDestroyView.
     */
    private FrameLayout pagerContainer;
    
    private DetailViewPager detailPager;
    
    @Override
    protected int getHeaderResId() {
        return 0;
    }
    
    /**
     * Subclasses return false to make setupPager clear the activity's pager instead of registering
     * this one.
     */
    protected boolean hasActivityPager() {
        return true;
    }

    /**
     * タイトル文字列を返す
     */
    @Override
    protected abstract String getTitle();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPages();
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because setupPager looks up the pager through
        // getView().
        setupPager(false);
    }

    protected void setupPager(boolean isBackedUp) {

        ViewPager pager = (ViewPager) getView().findViewById(R.id.detail_pager);
        pager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), pages));
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(pageChangeListener);
        
        detailPager = (DetailViewPager)pager;

        // After a configuration change the caller restores the position itself, so it is skipped
        // here.
        if (!isBackedUp) {
            setCurrentPage();
        }
        if (hasActivityPager()) {
            ((TvSideViewActivity) getActivity()).setViewPager(detailPager);

        } else {
            ((TvSideViewActivity) getActivity()).clearViewPager();
        }

    }
    
    @Override
    protected boolean keepsViewOnConfigChange() {
        return true;
    }

    private void setCurrentPage() {
        detailPager.setCurrentItem(currentPage);
    }
    
    private void initPages() {
        pages = new ArrayList<PageInfo>();
        createPages();
        // For example, currentPage 3 with only 2 pages becomes 0.
        if (pages.size() <= currentPage) {
            currentPage = 0;
        }

    }
    
    protected abstract void createPages();

    protected void addPage(Fragment fragment, String tag) {
        PageInfo pageInfo = new PageInfo(fragment, tag);
        pages.add(pageInfo);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new TabsPageChangeListener(this);
    
    protected boolean isSinglePaneLayout() {
        // True on phones and on tablets in landscape.
        return ScreenUtil.isPhoneScreen(getActivity()) || isLandscapeTablet();
    }

    protected boolean isLandscapeTablet() {
        return !ScreenUtil.isPhoneScreen(getActivity()) && isLandscapeRotation();
    }

    private boolean isLandscapeRotation() {
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        // Rotations of 90 or 270 degrees count as landscape.
        if (d.getRotation() == Surface.ROTATION_90 || d.getRotation() == Surface.ROTATION_270) {
            return true;
        }
        return false;
    }
    
    public void setPagingEnabled(boolean isEnabled) {
        // No-op until setupPager has assigned detailPager.
        if (detailPager != null) {
            detailPager.setPagingEnabled(!isEnabled);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.viewpager_tabs_fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(getLayoutResId(), container, false);
        
        // ページャを Configuration 変更時等に破棄して再生成できるように専用のコンテナを設置
        pagerContainer = new FrameLayout(getActivity());
        // Wrapping the layout lets onConfigurationChanged replace it without replacing the
        // fragment's root view.
        pagerContainer.addView(mainView);

        return pagerContainer;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // An empty page list has no fragment to forward to; otherwise currentPage must be a valid
        // index.
        if (!pages.isEmpty()) {
            Fragment f = pages.get(currentPage).getFragment();
            if (f != null) {
                f.onCreateOptionsMenu(menu, inflater);
            }
        }
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!pages.isEmpty()) {
            Fragment f = pages.get(currentPage).getFragment();
            if (f != null) {
                f.onOptionsItemSelected(item);
            }
        }

        // The child's return value is ignored; the result always comes from super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerContainer = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 子 FragmentManager を破棄し、再アタッチ時に作り直させる
        try {
            // Clears the support library's private child manager by reflection; a failure is only
            // logged, and the old manager stays.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            Logger.exception(e);
        } catch (IllegalArgumentException e) {
            Logger.exception(e);
        } catch (IllegalAccessException e) {
            Logger.exception(e);
        }
    }

    protected void reloadPages() {

        // Re-runs createPages; currentPage survives if it is still in range, and setupPager then
        // reapplies it.
        initPages();
        setupPager(false);

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewPager pagerView = (ViewPager) getView().findViewById(R.id.detail_pager);
        // The old adapter is detached before its views are thrown away.
        pagerView.setAdapter(null);

        pagerContainer.removeAllViews();
        
        // Inflated without a parent; the container added next holds it.
        View mainView = getActivity().getLayoutInflater().inflate(getLayoutResId(), null);
        pagerContainer.addView(mainView);
        
        setupPager(true);
        // Restores the position that setupPager(true) skipped.
        detailPager.setCurrentItem(currentPage);
        
    }
    
}
