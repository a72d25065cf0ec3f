/*
 * Runs a tablet screen of saved keywords and the trends loaded for the selected one. Keyword names
 * and values are read in their stored order from a private preferences file. A side panel shows a
 * keyword list, an edit view, or an add view when no keyword exists. Choosing a keyword asks the
 * UiServiceHelperTablet singleton to load it, and its trends callback fills per-section counts
 * that the tab titles show. A ViewPager and TabsView stay in step through currentTab, and a
 * preferences listener re-reads the keywords on every change. onStart binds the pager and restores
 * loading states, onStop saves them, and onDestroy unregisters listeners and clears or nulls most
 * fields.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.keyword.KeywordAddFragment;
import app.keyword.KeywordFragmentBase;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.watchnow.ui.ServicePagerAdapter;
import com.draratro.tvsideview.ui.TabsView;
import com.draratro.ui.utils.Layout;
import com.draratro.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class TvsTileFragmentImplTablet extends KeywordFragmentBase
{

    /**
     * Which view fills the keyword area; updateMenu reads it to pick the add or done action, and
     * INVALID holds until loadKeywords first runs.
     */
    public enum Status {
        INVALID,
        NO_KEYWORD,
        KEYWORD_LIST,
        KEYWORD_EDIT
    }

    public static final String TAG = TvsTileFragmentImplTablet.class.getSimpleName();
    /**
     * keywordKeys and keywordValues are parallel lists: entry i of one belongs with entry i of the
     * other, and keywordIndex indexes both.
     */
    public List<String> keywordKeys = new ArrayList<>();
    public List<String> keywordValues = new ArrayList<>();
    public int keywordIndex = 0;

    public View rootView;
    public ViewGroup contentContainer;
    public ViewGroup overlayParent;
    public HorizontalScrollView tabScroll;
    public TabsView tabsView;

    /**
     * Maps a section name, taken from the first program of a trend page, to that page's trend
     * count; it is rebuilt on every trends update.
     */
    public final HashMap<String, Integer> tabCounts = new HashMap<>();
    /** When set, the tabs show their titles without the trend counts. */
    public boolean hideCounts = false;
    /**
     * One TextView per tab name, appended by setupTabs; getTabView and selectTab index it by tab
     * position, so it needs at least as many entries as tabNames.
     */
    public List<TextView> tabViews = new ArrayList<>();
    public List<String> tabNames = new ArrayList<>();
    /**
     * Tab position shared by the tab adapter's getPosition, selectTab and the ViewPager listeners.
     */
    public int currentTab;
    public View overlay;

    public Status state = Status.INVALID;
    public KeywordListFragment keywordListFragment;
    public Fragment keywordEditFragment;
    public Fragment noKeywordFragment;
    public SwipeRefreshLayout refreshLayout;

    public KeywordPagerAdapter pagerAdapter;

    public TvsTileFragmentImplTablet(Fragment host)
    {
        super(host);
    }

    /**
     * selectTab runs before the pager moves, so the page listener then sees position equal to
     * currentTab and does not select the tab a second time.
     */
    public TabsView.OnTabClickListener tabSelectListener = new TabsView.OnTabClickListener()
    {
        @Override
        public void onTabClick(int position)
        {
            if(currentTab != position)
            {
                selectTab(position);
                viewPager.setCurrentItem(currentTab, true);
            }
        }
    };

    /**
     * Removes the edit fragment and reloads keywords without registering the preferences listener
     * again, which brings back the list or the empty view; it then drops the touch-blocking
     * overlay.
     */
    public KeywordListTabletFragment.KeywordAddListener editDoneListener = new KeywordListTabletFragment.KeywordAddListener()
    {
        @Override
        public void onKeywordEditDone()
        {
            FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
            ft.remove(keywordEditFragment);
            ft.commitAllowingStateLoss();

            loadKeywords(false);
            removeOverlay();
        }
    };

    public ServicePagerAdapter.PageSelectListener pageChangeListener = new ServicePagerAdapter.PageSelectListener()
    {
        @Override
        public void onPageSelected(int position, Fragment fragment)
        {
            // reload trends when a trend page is selected
            if (fragment instanceof TrendPageFragment)
            {
                ((TrendPageFragment) fragment).requestTrends();
            }

            // Only swipes need a tab update here, because a tab click has already set currentTab.
            if(position != currentTab)
            {
                selectTab(position);
            }
        }
    };

    public final TrendPageFragment.LoadingListener stateListener = new TrendPageFragment.LoadingListener()
    {
        @Override
        public void onLoadingChanged(Boolean state)
        {
            setExpanded(state);
        }
    };

    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // The sizes before and after the reload decide the action. With no adapter and 0
            // keywords growing to 1 or more, the pager is bound. With an adapter, going from 3 to
            // 4 selects the new last keyword, and any other change such as 4 to 3 or an edit at
            // the same size resyncs. With no adapter and old keywords present, nothing happens.
            int oldSize = keywordKeys.size();
            loadKeywordPrefs(false);

            int newSize = keywordKeys.size();
            if (pagerAdapter == null && oldSize == 0 && newSize > 0)
            {
                bindPager(false);
            }
            //when one keyword added
            else if (pagerAdapter != null && newSize - oldSize == 1)
            {
                selectLastKeyword();
            }
            else if (pagerAdapter != null)
            {
                syncSelectedKeyword();
            }
        }
    };

    /**
     * Once the first keyword is added from the empty view, that view is removed and the list
     * shown; binding the pager is left to the preferences listener.
     */
    public KeywordAddFragment.AddListener noKeywordListener = new KeywordAddFragment.AddListener()
    {
        @Override
        public void onKeywordAdded()
        {
            FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
            ft.remove(noKeywordFragment);
            ft.commitAllowingStateLoss();
            showKeywordList();
        }
    };

    public final UiServiceHelperTablet.Callback2 dataListener = new UiServiceHelperTablet.Callback2()
    {
        @Override
        public void onLoadingChanged(Boolean status)
        {
            // do nothing
        }

        // The trend list holds one inner list per page; an empty or null page, or a null first
        // trend, adds no count. The cast assumes each trend carries a Program.
        @Override
        public void onTrendsUpdated(List<List<Trend<?>>> trends){
            // get tab counts from new list
            tabCounts.clear();
            if (trends != null)
            {
                for (List<Trend<?>> page : trends)
                {
                    // get the tab name from first item in page.
                    if(page != null && page.size() > 0)
                    {
                        Trend<?> trend = page.get(0);
                        if(trend != null) {
                            Program program = (Program) trend.data();
                            String section = program.trendsGroup();
                            tabCounts.put(section, page.size());
                        }
                    }
                }
            }
            // The same adapter is set again after the counts change; its getTabView reads
            // tabCounts when it builds the titles.
            tabsView.setAdapter(tabAdapter);
        }

        @Override
        public void onPageSelected(int i)
        {
            // do nothing
        }
    };

    public TabsView.TabAdapter tabAdapter = new TabsView.TabAdapter()
    {
        @Override
        public int getCount()
        {
            return tabNames.size();
        }

        @Override
        public int getPosition()
        {
            return currentTab;
        }

        // Builds a tab title from its section name. "broadcast", "youtube" and "recordings" get
        // their own titles plus a "+" once the count reaches 50. Any other name uses the remote
        // title and never gets "+". For example, broadcast with 50 trends reads "title (50+)" and
        // with 12 reads "title (12)". A null name leaves the text untouched.
        @Override
        public View getTabView(int idx){
            TextView tab = tabViews.get(idx);
            tab.setTextAppearance(getActivity(), R.style.app_activity_title_text_style);
            AndroidCompatUtil.setViewBackground(tab, getActivity().getResources().getDrawable(R.drawable.tab2_selector));

            String name = tabNames.get(idx);
            if(name != null) {

                String tabTitle = "null";
                String plus = "";
                int count = 0;
                // Sections absent from the last trends update have no entry and show a count of 0.
                if(tabCounts.get(name) != null) {
                    count = tabCounts.get(name);
                }

                if(name.equalsIgnoreCase("broadcast")) {
                    tabTitle = getActivity().getResources().getString(R.string.IDMR_TEXT_WATCHNOW_TITLE_BROADCAST);
                    if (count >= 50) {
                        plus = "+";
                    }
                } else if(name.equalsIgnoreCase("youtube")) {
                    tabTitle = getActivity().getResources().getString(R.string.IDMR_TEXT_WATCHNOW_TITLE_REMOTE);
                    if (count >= 50) {
                        plus = "+";
                    }
                } else if(name.equalsIgnoreCase("recordings")) {
                    tabTitle = getActivity().getResources().getString(R.string.IDMR_TEXT_WATCHNOW_TITLE_RECORDING);
                    if (count >= 50) {
                        plus = "+";
                    }
                } else {
                    tabTitle = getActivity().getResources().getString(R.string.IDMR_TEXT_WATCHNOW_TITLE_REMOTE);
                }

                //set title
                if(hideCounts){
                    tab.setText(tabTitle);
                } else {
                    tab.setText(tabTitle + " (" + count + plus + ")");
                }

                // set text color
                if (idx == getPosition())
                {
                    tab.setTextColor(getFragment().getResources().getColor(R.color.color_tab_highlighted, null));
                }
                else
                {
                    tab.setTextColor(getFragment().getResources().getColor(R.color.color_unselected_tab, null));
                }
            }
            return tab;
        }
    };

    /**
     * Selection from the keyword list: the chosen row index must be valid in both keyword lists.
     */
    public OnItemSelectListener tabClickListener = new OnItemSelectListener()
    {
        @Override
        public void onItemSelected(int idx)
        {
            keywordIndex = idx;
            UiServiceHelperTablet.getInstance().changeKeyword(keywordKeys.get(keywordIndex), keywordValues.get(keywordIndex));
        }
    };

    /**
     * The same menu item toggles between add and done; onOptionsItemSelected decides by whether
     * the edit fragment is added, not by the icon.
     */
    public final void showDoneMenuItem()
    {
        MenuItem imenu = menu.findItem(R.id.popup_keyword_pulldown);
        imenu.setIcon(R.drawable.dux_autokill_done_selector);
        imenu.setTitle(getActivity().getString(R.string.IDMR_ACBTN_DUX_DONE));
        imenu.setEnabled(true);
        imenu.setVisible(true);
    }


    /**
     * With restore set, the preferences listener is registered and a "keyword_index" argument is
     * applied only when in range. With 3 keywords, an index of 5 is ignored and the old
     * keywordIndex kept.
     */
    public final void loadKeywords(boolean restore)
    {
        loadKeywordPrefs(restore);
        if(restore)
        {
            Bundle args = getFragment().getArguments();
            if(args != null && args.containsKey("keyword_index"))
            {
                int index = args.getInt("keyword_index");
                if(index >= 0 && index < keywordKeys.size())
                {
                    keywordIndex = index;
                }
            }
        }
        if(keywordKeys.size() > 0)
        {
            showKeywordList();
        }
        else
        {
            showNoKeyword();
        }
    }

    /**
     * Replacing into the same container as the list swaps the list out; the overlay then blocks
     * the rest of the screen until editing ends.
     */
    public final void showKeywordEdit()
    {
        state = Status.KEYWORD_EDIT;

        FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
        keywordEditFragment = new KeywordListTabletFragment(editDoneListener);
        ft.replace(R.id.menu_content_container, keywordEditFragment, KeywordListTabletFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
        updateMenu();
        addOverlay();

        if(noKeywordFragment != null && noKeywordFragment.getView() != null)
        {
            noKeywordFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * A new list fragment is built each time with the current index preselected; its class-name
     * tag lets notifyKeywordListIndex find it later.
     */
    public final void showKeywordList()
    {
        state = Status.KEYWORD_LIST;

        FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
        keywordListFragment = new KeywordListFragment(tabClickListener, keywordIndex);
        ft.replace(R.id.menu_content_container, keywordListFragment, KeywordListFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
        updateMenu();
    }

    /**
     * The empty-state view goes into the pager container, not the side panel, so it covers the
     * trend area.
     */
    public final void showNoKeyword()
    {
        state = Status.NO_KEYWORD;

        FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
        noKeywordFragment = new KeywordAddFragment(noKeywordListener);
        ft.replace(R.id.pagercontent_container, noKeywordFragment, KeywordAddFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
        updateMenu();
    }

    /**
     * Returns true only when an edit was open and has been closed the same way as Done; otherwise
     * the host handles back.
     */
    @Override
    public boolean onBackPressed()
    {
        if(keywordEditFragment != null && keywordEditFragment.isAdded())
        {
            onMenuHidden();
            editDoneListener.onKeywordEditDone();
            return true;
        }
        return false;
    }

    /**
     * Passing false both disables and hides the item, as updateMenu does when no keyword list is
     * shown.
     */
    public final void updateAddMenuItem(boolean active)
    {
        MenuItem imenu = menu.findItem(R.id.popup_keyword_pulldown);
        imenu.setIcon(R.drawable.dux_autokill_add_selector);
        imenu.setTitle(getActivity().getString(R.string.IDMR_ACBTN_DUX_ADD));
        imenu.setEnabled(active);
        imenu.setVisible(active);
    }

    /**
     * The sizing is posted through a Handler and runs after this call returns. Landscape uses a
     * 300dp-wide panel with left, top and right margins of 16, 30 and 38dp; portrait uses 250dp
     * with 16, 30 and 16dp. The cast requires the parent to give the panel margin layout params.
     */
    @Override
    public void onConfigurationChanged(ViewGroup container, final Configuration newConfig)
    {
        super.onConfigurationChanged(container, newConfig);

        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
                    lp.width = dpToPx(300);
                    contentContainer.setLayoutParams(lp);

                    int marginLeft = dpToPx(16);
                    int marginRight = dpToPx(38);
                    int marginTop = dpToPx(30);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
                    mlp.setMargins(marginLeft, marginTop, marginRight, 0);
                }
                else
                {
                    ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
                    lp.width = dpToPx(250);
                    contentContainer.setLayoutParams(lp);

                    int marginLeft = dpToPx(16);
                    int marginRight = dpToPx(16);
                    int marginTop = dpToPx(30);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
                    mlp.setMargins(marginLeft, marginTop, marginRight, 0);
                }
            }
        });
    }

    /**
     * Result is truncated to int; at density 2.0, 300dp gives 600px, and at 1.5, 38dp gives 57px.
     */
    public final int dpToPx(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Requires at least one keyword; points keywordIndex at the last entry and fetches it, then
     * moves the list highlight there.
     */
    public final void selectLastKeyword()
    {
        keywordIndex = keywordKeys.size() -1;
        UiServiceHelperTablet.getInstance().fetch(keywordKeys.get(keywordKeys.size() -1), keywordValues.get(keywordValues.size() -1), true);
        notifyKeywordListIndex();
    }

    /**
     * The action closes the editor when it is open and opens it otherwise, hiding the menu first
     * in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.popup_keyword_pulldown)
        {
            if (keywordEditFragment != null && keywordEditFragment.isAdded())
            {
                onMenuHidden();
                editDoneListener.onKeywordEditDone();
            }
            else
            {
                onMenuHidden();
                showKeywordEdit();
            }
            return true;
        }
        return false;
    }

    /**
     * Reconciles the helper's current keyword with the reloaded lists. If the keyword is still
     * present with a different stored value, it is reloaded with that value. For example, with
     * keys [news, sport], the helper on sport with section X and a stored value of Y gives
     * changeKeyword(sport, Y) and keywordIndex 1. If the keyword is gone, the first keyword is
     * chosen. With no keywords, the pager and tabs are hidden.
     */
    public final void syncSelectedKeyword(){
        String keyword = UiServiceHelperTablet.getInstance().getKeyword();
        String selectedSection = UiServiceHelperTablet.getInstance().getSelectedSection();

        // Both views are made visible first so that only the empty branch ends with them hidden.
        viewPager.setVisibility(View.VISIBLE);
        tabScroll.setVisibility(View.VISIBLE);
        int idx = keywordKeys.indexOf(keyword);
        if (idx >= 0)
        {
            String id = keywordValues.get(idx);
            if(!id.equals(selectedSection))
            {
                UiServiceHelperTablet.getInstance().changeKeyword(keyword, id);
                keywordIndex = idx;
                notifyKeywordListIndex();
            }
            // Covers a matching value whose list position has shifted, for example after an
            // earlier keyword was deleted.
            if (idx != keywordIndex)
            {
                keywordIndex = idx;
                notifyKeywordListIndex();
            }
        }
        else if (keywordKeys.size() > 0)
        {
            keywordIndex = 0;
            UiServiceHelperTablet.getInstance().changeKeyword(keywordKeys.get(0), keywordValues.get(0));
            notifyKeywordListIndex();
        }
        else
        {
            keywordIndex = 0;
            viewPager.setVisibility(View.GONE);
            tabScroll.setVisibility(View.GONE);
        }
    }

    /**
     * The loading listener is set through a static method and is cleared again in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // follow loading state changes of the trend pages
        TrendPageFragment.setLoadingListener(this.stateListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    }


    /**
     * "dux.KeywordOrder" holds comma-separated keys, and each key's value is read from the same
     * file. Keys without a value are skipped, so both lists stay equal in length; with order
     * "a,b,c" and b missing, the keys become [a, c]. A missing order leaves both lists empty, and
     * a key repeated in the order is added each time.
     */
    public final void loadKeywordPrefs(boolean registerListener)
    {
        keywordKeys.clear();
        keywordValues.clear();

        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        if(registerListener)
        {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
        String order = prefs.getString("dux.KeywordOrder", null);
        if(order != null)
        {
            String[] keywords = order.split(",");
            for(String key : keywords)
            {
                String value = prefs.getString(key, null);
                if(value != null)
                {
                    keywordKeys.add(key);
                    keywordValues.add(value);
                }
            }
        }
    }

    @Override
    public void onDestroyView(ViewGroup container)
    {
        rootView = null;
        super.onDestroyView(container);
    }

    /**
     * Inflates the layout, looks up the views, and sets pull-to-refresh to reload the current
     * keyword. loadKeywords(true) then registers the preferences listener and picks the panel. The
     * root is returned inside a FrameLayout that carries the scroll background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.mykeyword_tablet_container2, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.watchnow_viewpager);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.menu_content_container);
        overlayParent = (ViewGroup) rootView.findViewById(R.id.watchinfo_popup_constraintLayout);
        tabsView = (TabsView) rootView.findViewById(R.id.watchnow_tabsview);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.tab_scroll);
        tabScroll.setHorizontalScrollBarEnabled(false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.keyword_swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_swipe_arrow));
        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getActivity(), R.color.menu_fragment_background));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // keywordIndex can fall outside the lists after keywords are removed; the catch
                // then stops the spinner and skips the reload.
                final String keyword;
                final String id;
                try
                {
                    keyword = keywordKeys.get(keywordIndex);
                    id = keywordValues.get(keywordIndex);
                }
                catch(IndexOutOfBoundsException e)
                {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if(keyword != null && id != null)
                {
                    // setExpanded runs before the reload so the tabs refresh and the base class
                    // sees the loading state.
                    setExpanded(true);
                    UiServiceHelperTablet.getInstance().changeKeyword(keyword, id);
                }
            }
        });

        loadKeywords(true);

        int screenWidth = UiUtils.screenWidth();
        int screenHeight = UiUtils.screenHeight();
        int MIN_TABLET_WIDTH = getFragment().getResources().getDimensionPixelOffset(R.dimen.watchnow_min_width);

        ViewGroup.LayoutParams rootParams = Layout.Builder.flps().match().build();
        rootView.setLayoutParams(rootParams);

        FrameLayout container2 = new FrameLayout(getActivity());
        container2.setLayoutParams(Layout.Builder.flps().match().build());
        container2.setBackgroundResource(R.drawable.scroll_bg);
        container2.addView(rootView);

        return container2;
    }

    /**
     * Unregistering must come before prefsListener is nulled below, or the listener could no
     * longer be removed and would keep reloading keywords into cleared lists.
     */
    @Override
    public void onDestroy()
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        // The helper is detached and released here as well as in onStop, because onStop releases
        // it only when it is not ready.
        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().removeListener(dataListener);
            UiServiceHelperTablet.getInstance().release();
        }
        super.onDestroy();
        menu = null;
        overlayParent = null;
        viewPager = null;
        tabsView = null;
        tabViews.clear();
        tabViews = null;
        tabNames = null;
        currentTab = 0;
        pagerAdapter = null;
        overlay = null;
        keywordKeys.clear();
        keywordKeys = null;
        keywordValues.clear();
        keywordValues = null;
        keywordIndex = 0;
        keywordListFragment = null;
        keywordEditFragment = null;
        noKeywordFragment = null;
        noKeywordListener = null;
        editDoneListener = null;
        pageChangeListener = null;
        prefsListener = null;
        tabClickListener = null;
        tabSelectListener = null;
        tabAdapter = null;
        TrendPageFragment.clearLoadingListener(stateListener);
    }

    /**
     * Safe to call when no overlay exists; nulling the field makes a second call do nothing.
     */
    public final void removeOverlay()
    {
        if(overlay != null)
        {
            overlayParent.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Reads the base class's menu field after super runs, not the parameter, then refreshes the
     * item for the current state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem addItem = this.menu.findItem(R.id.popup_keyword_pulldown);
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateMenu();
    }

    /**
     * Enabling always applies, but disabling is skipped while a refresh is running, so the layout
     * stays enabled until that refresh ends.
     */
    public void setRefreshEnabled(boolean enabled)
    {
        if(refreshLayout != null)
        {
            if(enabled || !refreshLayout.isRefreshing())
            {
                refreshLayout.setEnabled(enabled);
            }
        }
    }

    /**
     * Does nothing until the menu exists; onCreateOptionsMenu calls it again then. NO_KEYWORD and
     * INVALID both hide the action.
     */
    public final void updateMenu()
    {
        if(menu == null)
        {
            return;
        }
        switch(state)
        {
            case KEYWORD_LIST:
                updateAddMenuItem(true);
                break;
            case KEYWORD_EDIT:
                showDoneMenuItem();
                break;
            default:
                updateAddMenuItem(false);
                break;
        }
    }


    /**
     * Requires keywordIndex to be valid in both lists. The helper is created or reused for the
     * current keyword and gets the data listener on each call. Tabs and a new pager adapter are
     * built only when the helper is not ready or force is set.
     */
    public final void bindPager(boolean force)
    {
        //check keyword count only not state
        if(keywordKeys.size() > 0)
        {
            UiServiceHelperTablet.getOrCreate(getActivity(), getActivity().getLoaderManager(), keywordKeys.get(keywordIndex), keywordValues.get(keywordIndex));
            UiServiceHelperTablet.getInstance().addListener(dataListener);

            if (!UiServiceHelperTablet.getInstance().isReady() || force)
            {
                setupTabs();

                viewPager.setPageMargin(0);
                viewPager.setOffscreenPageLimit(1);
                pagerAdapter = new KeywordPagerAdapter(getFragment().getChildFragmentManager());
                pagerAdapter.setStatusTracker(pageChangeListener);
                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    /**
     * Section names come from the helper; the "recordings" tab is dropped when recording titles
     * are unavailable. One centered TextView is appended per name before the adapter is set,
     * because getTabView indexes tabViews.
     */
    public final void setupTabs()
    {
        tabNames = UiServiceHelperTablet.getInstance().getSectionNames();
        if (!CommonRecordingUtil.isRecTitleAvailable(getActivity()) && tabNames.contains("recordings")) {
            int idx = tabNames.indexOf("recordings");
            tabNames.remove(idx);
        }

        Objects.toString(tabNames);

        tabsView.setUseDivider(true);
        tabsView.setDividerWidth(2);
        tabsView.setDividerMarginTop( 0 );
        tabsView.setDividerMarginBottom( 0 );
        tabsView.setContentWidth( ViewGroup.LayoutParams.WRAP_CONTENT );
        tabsView.setContentMargin( 16 );

        for (int i=0; i<tabNames.size(); i++)
        {
            TextView tab = new TextView(getActivity());
            tab.setGravity(Gravity.CENTER);
            tabViews.add(tab);
        }
        tabsView.setTabClickListener(tabSelectListener);
        tabsView.setAdapter(tabAdapter);
    }

    @Override
    public int getLayoutId()
    {
        return keywordIndex;
    }

    /**
     * Covers overlayParent with a half-transparent white view (alpha 0x80) on top. Its touch
     * listener returns true, so every touch is consumed and nothing beneath responds until
     * removeOverlay runs.
     */
    public final void addOverlay()
    {
        overlay = new View(getActivity());
        overlay.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        overlay.setBackgroundColor( 0x80FFFFFF );
        overlayParent.addView(overlay);
        overlay.bringToFront();
        overlay.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return true;
            }
        });
    }

    /**
     * The list fragment is absent in the empty and edit states, and then no highlight is moved.
     */
    public final void notifyKeywordListIndex()
    {
        KeywordListFragment listFragment = (KeywordListFragment) getFragment().getChildFragmentManager().findFragmentByTag(KeywordListFragment.class.getSimpleName());
        if(listFragment != null)
        {
            listFragment.selectPosition(keywordIndex);
        }
    }

    /**
     * Rebinds the pager, which recreates the helper if onStop released it. The loading states
     * saved by onStop are then restored from app-wide preferences.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        bindPager(false);
        if (UiServiceHelperTablet.getInstance() != null)
        {
            SharedPreferences prefs = AppConfig.getSharedPreference();
            String flags = prefs.getString("my.keywords.dirty.flags", "");
            UiServiceHelperTablet.getInstance().setLoadingStates(DeviceChangeReceiver.parseLoadingStates(flags));
        }
    }

    /**
     * Loading states are saved under the same key onStart reads. A helper that is not ready is
     * detached and released here.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (UiServiceHelperTablet.getInstance() != null)
        {
            SharedPreferences prefs = AppConfig.getSharedPreference();
            prefs.edit().putString("my.keywords.dirty.flags", DeviceChangeReceiver.serializeLoadingStates(UiServiceHelperTablet.getInstance().getLoadingStates())).apply();
            if (!UiServiceHelperTablet.getInstance().isReady())
            {
                UiServiceHelperTablet.getInstance().removeListener(dataListener);
                UiServiceHelperTablet.getInstance().release();
            }
        }
    }

    /**
     * Tabs are refreshed before the base class handles the new expanded state; tabsView is null
     * after onDestroy.
     */
    @Override
    public void setExpanded(boolean status)
    {
        if(tabsView != null) {
            tabsView.refresh();
        }
        super.setExpanded(status);
    }

    /**
     * The previous tab is reset to black with the normal style and the new one highlighted before
     * currentTab changes. The scroll centers the tab with left - (scrollWidth - tabWidth) / 2. For
     * example, left 600, scroll width 800 and tab width 200 give 600 - 300 = 300.
     */
    public final void selectTab(int idx){
        tabViews.get(currentTab).setTextColor(this.getFragment().getResources().getColor(android.R.color.black, null));
        tabViews.get(currentTab).setTextAppearance(getActivity(), R.style.app_activity_title_text_style);
        tabViews.get(idx).setTextColor(this.getFragment().getResources().getColor(R.color.color_tab_highlighted, null));
        tabViews.get(idx).setTextAppearance(getActivity(), R.style.dux_serieslink_menu_cnt_text_style);
        currentTab = idx;
        int[] location = new int[2];
        tabViews.get(idx).getLocationOnScreen(location);
        int left = tabViews.get(idx).getLeft();
        int width = tabScroll.getWidth();
        int viewWidth = tabViews.get(idx).getWidth();
        int scrollTo = left - ((width - viewWidth) / 2);
        tabScroll.smoothScrollTo(scrollTo, 0);
    }

    /**
     * Hiding the menu stops the refresh spinner; onMenuShown below starts it again.
     */
    @Override
    public void onMenuHidden()
    {
        super.onMenuHidden();
        if(refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMenuShown()
    {
        super.onMenuShown();
        if(refreshLayout != null)
        {
            refreshLayout.setRefreshing(true);
        }
    }
}
