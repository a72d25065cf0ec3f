/*
 * Runs a tablet screen for saved keywords: the left pane holds a keyword list, an editor or an
 * add-keyword form, each placed by a child fragment transaction, and the right pane holds a tabbed
 * ViewPager for the selected keyword. Keyword names and their ids are read from a private
 * shared-preferences file into two parallel lists, both indexed by selectedIndex. A Status value
 * records which left-pane mode is showing and drives which action-bar items are enabled.
 * onCreateView loads the keywords and picks the list or the add form, and onResume binds the
 * UiServiceHelperTablet singleton and builds the pager. onPause and onDestroy unbind and release
 * that helper.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.RecordingUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.watchnow.ui.BaseWatchNowFragmentImpl;
import com.draratro.tvsideview.functions.watchnow.ui.PagerAdapterListener;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.AddKeywordFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.AddKeywordListener;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.TabAdapter;
import com.draratro.tvsideview.ui.TabClickListener;
import com.draratro.tvsideview.ui.TabsView;
import com.draratro.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works for the Fragment passed to the constructor, reached through getFragment(), whose child
 * fragment manager hosts every pane fragment shown here.
 */
@SuppressLint("NewApi")
public class TileFragmentImplTablet extends BaseWatchNowFragmentImpl {

    static final String TAG = TileFragmentImplTablet.class.getSimpleName();

    private Menu menu;

    private ViewGroup rightPane;

    protected View rootView;
    ViewGroup leftPane;
    ViewPager pager;
    TabsView tabsView;
    protected List<TextView> tabViews = new ArrayList<TextView>();
    private HorizontalScrollView tabsScroll;
    List<String> groups = new ArrayList<String>();
    int currentTab;
    protected KeywordPagerAdapter pagerAdapter;
    private View overlay;
    final HashMap<String,Integer> keywordIndex = new HashMap<String, Integer>();
    /**
     * Parallel to keywordIds: the name at index i pairs with the id at index i, because
     * loadKeywordGroups adds to both lists together or to neither.
     */
    List<String> keywords = new ArrayList<String>();
    List<String> keywordIds = new ArrayList<String>();
    /**
     * Index into both keywords and keywordIds, read by setupPager and the refresh action, so it
     * must stay below keywords.size() whenever either runs.
     */
    int selectedIndex;
    private KeywordListFragmentTablet keywordListFragment;
    Fragment editFragment;
    Fragment addFragment;
    /**
     * Kept here as well as applied to the animation, so that refreshBusyState can replay it onto a
     * refresh item created later.
     */
    Boolean busy = false;
    /**
     * Stays INVALID until a show method runs, and updateMenuState disables both action items for
     * INVALID and NO_KEYWORD.
     */
    private Status status = Status.INVALID;

    private MenuItem refreshItem;
    private Animation refreshAnimation;

    private AddKeywordListener addKeywordListener = new AddKeywordHandler(this);
    KeywordEditListener editListener = new KeywordEditHandler(this);
    private PagerAdapterListener pagerListener = new PagerAdapterHandler(this);
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsListener(this);
    private KeywordListListener keywordListListener = new KeywordListHandler(this);
    private TabClickListener tabClickListener = new TabClickHandler(this);
    com.draratro.tvsideview.ui.TabAdapter tabAdapter = new TabAdapterImpl(this);
    /**
     * Final so that onDestroy can remove the same instance that onActivityCreated registered; the
     * same holds for uiServiceListener with the helper.
     */
    private final PagerCallback pagerCallback = new PagerCallbackImpl(this);
    private final UiServiceListener uiServiceListener = new UiServiceHandler(this);

    public TileFragmentImplTablet(Fragment f) {
        super(f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "TileFragmentImpl created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Logger.info(TAG, "TileFragmentImpl onCreateView");
        // Inflated with attachToRoot false, because the caller attaches the returned view.
        rootView = inflater.inflate(R.layout.tablet_keyword_fragment, container, false);
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        leftPane = (ViewGroup) rootView.findViewById(R.id.left);
        rightPane = (ViewGroup) rootView.findViewById(R.id.right);
        tabsView = (TabsView) rootView.findViewById(R.id.header);
        tabsScroll = (HorizontalScrollView)rootView.findViewById(R.id.tablet_keywords_header);
        tabsScroll.setHorizontalScrollBarEnabled(false);
        // Passes true, so this first load also registers the preference listener.
        showKeywordContent(true);
        return rootView;
    }

   /**
    * checkResume only controls whether loadKeywordGroups registers the preference listener; an
    * empty keyword list leads to the add form instead of the list.
    */
   private void showKeywordContent(boolean checkResume) {
        loadKeywordGroups(checkResume);
        if (keywords.size() > 0) {
            showKeywordList();
        }
        else {
            showAddKeyword();
        }
    }

    private void showAddKeyword() {
        status = Status.NO_KEYWORD;
        FragmentTransaction transaction = getFragment().getChildFragmentManager().beginTransaction();
        addFragment = new AddKeywordFragment(addKeywordListener);
        transaction.replace(R.id.main, addFragment, AddKeywordFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the transaction run even after instance state has been
        // saved, at the cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
        updateMenuState();
    }

    final void showKeywordList() {
        status = Status.KEYWORD_LIST;
        FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
        // The current selectedIndex is handed over so that the new list starts with that keyword
        // highlighted; the replace removes whatever the left pane held, such as the editor.
        keywordListFragment = new KeywordListFragmentTablet(keywordListListener,selectedIndex);
        ft.replace(R.id.left, keywordListFragment, KeywordListFragmentTablet.class.getSimpleName());
        ft.commitAllowingStateLoss();
        updateMenuState();
    }

    private void showKeywordEdit() {
        status = Status.KEYWORD_EDIT;
        FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
        editFragment = new KeywordEditFragmentTablet(editListener);
        ft.replace(R.id.left, editFragment, KeywordEditFragmentTablet.class.getSimpleName());
        ft.commitAllowingStateLoss();
        updateMenuState();
        addOverlay();
        // The add form's view is hidden only if it was created and still has a view; otherwise
        // this step is skipped.
        if (addFragment != null && addFragment.getView() != null) {
            addFragment.getView().setVisibility(View.GONE);
        }
    }

    // Semi-transparent cover over the right pane while keywords are being edited
    private void addOverlay() {
        // Each call adds a new view, while removeOverlay removes only the one currently stored in
        // overlay.
        overlay = new View(getActivity());
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(0x80FFFFFF);
        rightPane.addView(overlay);
        overlay.bringToFront();
        overlay.setOnTouchListener(new OverlayTouchListener(this));
    }

    final void removeOverlay() {
        if (overlay != null) {
            rightPane.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Does nothing with no keywords. Otherwise the helper is bound to the selected keyword and
     * listener, and the tabs and adapter are rebuilt only when the helper is idle or force is
     * true; onResume passes false, so a load in progress leaves the pager as it is.
     */
    protected void setupPager(boolean force) {
        if (keywords.size() > 0) {
            UiServiceHelperTablet.init(getActivity(), getActivity().getLoaderManager(), keywords.get(selectedIndex), keywordIds.get(selectedIndex));
            UiServiceHelperTablet.getInstance().addListener(uiServiceListener);
            if (!UiServiceHelperTablet.getInstance().isLoading() || force) {
                setupTabs();
                pager.setPageMargin(0);
                // A limit of 1 keeps one page on each side of the visible page alive.
                pager.setOffscreenPageLimit(1);
                pagerAdapter = new KeywordPagerAdapter(getFragment().getChildFragmentManager());
                pagerAdapter.setPagerAdapterListener(pagerListener);
                pager.setAdapter(pagerAdapter);
            }
        }
    }

    final void loadKeywordGroups(boolean checkResume) {
        // Cleared first so that repeated calls, such as from the preference listener, do not
        // append duplicates.
        keywords.clear();
        keywordIds.clear();

        String key = "dux.KeywordGroup";
        SharedPreferences prefs = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        if (checkResume) {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
        // The order entry holds a comma-separated list of keys, each mapping to its stored value
        String keywordOrder = "dux.KeywordOrder";
        String order = prefs.getString(keywordOrder, null);
        if (order != null) {
            // Example: an order of "a,b" where only "a" has a stored value gives keywords [a] and
            // keywordIds [a's value], so both lists keep equal length.
            String[] keyNames = order.split(",");
            for (String name: keyNames) {
                String id = prefs.getString(name, null);
                if (id != null) {
                    keywords.add(name);
                    keywordIds.add(id);
                }
            }
        }
    }

    /**
     * Picks the final entry of the loaded order; with empty lists the index becomes -1 and get
     * throws, so callers need at least one keyword.
     */
    final void selectLastKeyword() {
        selectedIndex = keywords.size() - 1;
        UiServiceHelperTablet.getInstance().selectAddedKeyword(keywords.get(keywords.size()-1), keywordIds.get(keywordIds.size()-1), true);
        updateKeywordList();
    }

    /**
     * Reconciles the helper's current selection with the freshly loaded lists. If the group is
     * found with a different id, it is selected again with the stored id. If it is not found, the
     * first keyword is selected, and with no keywords the pager and tabs are hidden. Example: the
     * helper reports "b" and keywords are [a, b], so index is 1 and selectedIndex becomes 1.
     */
    final void restoreSelection() {
        String keywordGroupSelection = UiServiceHelperTablet.getInstance().getKeywordGroup();
        String keywordSelectionId = UiServiceHelperTablet.getInstance().getKeywordId();
        pager.setVisibility(View.VISIBLE);
        tabsScroll.setVisibility(View.VISIBLE);
        int index = keywords.indexOf(keywordGroupSelection);
        if (index >= 0 ) {
            String id = keywordIds.get(index);
            if (!id.equals(keywordSelectionId)) {
                UiServiceHelperTablet.getInstance().selectKeyword(keywordGroupSelection, id);
                selectedIndex = index;
                updateKeywordList();
            }
            if (index != selectedIndex) {
                selectedIndex = index;
                updateKeywordList();
            }
        }
        else if (keywords.size() > 0) {
            selectedIndex = 0;
            UiServiceHelperTablet.getInstance().selectKeyword(keywords.get(0), keywordIds.get(0));
            updateKeywordList();
        }
        else {
            selectedIndex = 0;
            pager.setVisibility(View.GONE);
            tabsScroll.setVisibility(View.GONE);
        }
    }

    private void updateKeywordList() {
        // Found by the tag that showKeywordList uses; while the editor occupies the left pane the
        // lookup returns null and nothing is updated.
        KeywordListFragmentTablet klf = (KeywordListFragmentTablet) getFragment().getChildFragmentManager()
                .findFragmentByTag(KeywordListFragmentTablet.class.getSimpleName());
        if (klf != null) {
            klf.setSelectedIndex(selectedIndex);
        }
    }

    private void setupTabs()  {

        // The tab set is the helper's group list minus entries removed below, and tab i maps to
        // groups.get(i) since one TextView is created per remaining group in the same order.
        groups = UiServiceHelperTablet.getInstance().getGroups();
        // The "recordings" group is dropped when recording titles are unavailable.
        if (!RecordingUtil.isRecTitleAvailable(getActivity())){
            if (groups.contains("recordings")){
                int index = groups.indexOf("recordings");
                groups.remove(index);
            }
        }

        // The "videounlimited" group is dropped only when both application checks fail.
        if (!MiscUtils.isDialApplicationSupported(getActivity(), "com.draratro.videounlimited", false)
                && !MiscUtils.isDialApplicationSupported(getActivity(),
                        "com.draratro.dtv.com.sony.snei.video.hhvu", true)) {
            if (groups.contains("videounlimited")) {
                int index = groups.indexOf("videounlimited");
                groups.remove(index);
            }
        }

        Logger.debug(TAG, "setupTabs grp:" + groups);

        tabsView.setUseDivider(true);
        tabsView.setDividerWidth(2);
        tabsView.setDividerMarginTop(0);
        tabsView.setDividerMarginBottom(0);

        tabsView.setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tabsView.setContentMargin(16);

        tabViews.clear();
        // Views are created empty here; tabsView gets their content through tabAdapter.
        for (int i = 0; i < groups.size(); ++i) {
            TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
            tabViews.add(tv);

        }

        tabsView.setTabClickListener(tabClickListener);
        tabsView.setAdapter(tabAdapter);

    }

    private void selectTab(int index) {

        // The previously selected tab is restyled first, which relies on currentTab still being a
        // valid index into the rebuilt tabViews.
        tabViews.get(currentTab).setTextColor(getFragment().getResources().getColor(android.R.color.black));
        tabViews.get(currentTab).setTextAppearance(getActivity(), R.style.TM_L_C4_Re);

        tabViews.get(index).setTextColor(getFragment().getResources().getColor(R.color.ui_common_color_c11));
        tabViews.get(index).setTextAppearance(getActivity(), R.style.TM_L_C12_Re);

        currentTab = index;

        int[] location = new int[2];
        tabViews.get(index).getLocationOnScreen(location);

        // Scroll so that the selected tab is centered in the header
        int x = (int) (tabViews.get(index).getLeft() - (tabsScroll.getWidth() - tabViews.get(index).getWidth()) / 2  );
        tabsScroll.smoothScrollTo(x, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.info(TAG, "onCreateOptionsMenu");

        if (menu == null) {
            Logger.debug(TAG, "onCreateOptionsMenu : menu is null. but why?");
            return;
        }
        inflater.inflate(R.menu.keywords_fragment, menu);
        this.menu = menu;
        this.menu.findItem(R.id.watchnow_keyword_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        this.refreshItem = menu.findItem(R.id.watchnow_keyword_refresh);
        this.refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Until this point refreshItem and menu were null, so the stored busy state and the
        // current status are applied here to the freshly inflated items.
        refreshBusyState();
        updateMenuState();

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String keyword;
        String id;

        switch (item.getItemId()) {
        // With empty lists or a stale index the exception is logged and nothing happens; otherwise
        // the spinner starts and the helper is told to select the same keyword again.
        case R.id.watchnow_keyword_refresh:
                    keyword = null;
                    id = null;
                    try {
                        keyword = keywords.get(selectedIndex);
                        id = keywordIds.get(selectedIndex);
                    }
                    catch (IndexOutOfBoundsException e) {
                        Logger.logException(e);
                    }
                    if (keyword != null && id != null)
                    {
                        setBusy(true);
                        UiServiceHelperTablet.getInstance().selectKeyword(keyword, id);
                    }
            return true;
        case R.id.watchnow_keyword_settings:
            // The settings item toggles: it finishes editing while the editor is attached and
            // opens the editor otherwise.
            if (editFragment != null && editFragment.isAdded()) {
                stopRefreshAnimation();
                editListener.finishEdit();
            }
            else {
                stopRefreshAnimation();
                showKeywordEdit();
            }
            return true;
        default:
            break;
        }
        return false;
    }

    private void updateMenuState() {
        if (menu == null) return;
        // KEYWORD_LIST enables both items, KEYWORD_EDIT shows only the settings item, and every
        // other status hides both.
        switch (status) {
        case KEYWORD_LIST:
            setMenuEnabled(true);
            break;
        case KEYWORD_EDIT:
            showEditMenuState();
            break;
        default:
            setMenuEnabled(false);
            break;
        }
    }

    @Override
    public boolean onBackPressed() {
         // Back is consumed only while the editor is attached, ending the edit; otherwise false
         // lets the caller handle it.
         if (editFragment != null && editFragment.isAdded()) {
                stopRefreshAnimation();
                editListener.finishEdit();
                return true;
            }
            return false;
    }

    private void showEditMenuState() {
        // Called only from updateMenuState after its null check on menu.
        MenuItem settings = menu.findItem(R.id.watchnow_keyword_settings);
        settings.setIcon(R.drawable.ic_actionbar_edit_enable);
        settings.setEnabled(true);
        settings.setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.watchnow_keyword_refresh);
        refreshItem.setVisible(false);
    }

    /**
     * Requires onCreateOptionsMenu to have run, since menu is dereferenced without a check.
     */
    public void setMenuEnabled(boolean enabled) {
        MenuItem refreshItem = menu.findItem(R.id.watchnow_keyword_refresh);
        MenuItem settings = menu.findItem(R.id.watchnow_keyword_settings);
        settings.setIcon(R.drawable.ic_actionbar_edit);
        settings.setEnabled(enabled);
        refreshItem.setVisible(enabled);
        settings.setVisible(enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        UiUtils.init(getActivity());
        // Registers on the static KeywordPagerFragmentTablet callback list; onDestroy removes it,
        // so the two calls must stay paired.
        KeywordPagerFragmentTablet.addCallback(pagerCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupPager(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper is released only when it is not loading; during a load the listener stays
        // registered until onDestroy releases it.
        if (UiServiceHelperTablet.getInstance() != null && !UiServiceHelperTablet.getInstance().isLoading()) {
            if (UiServiceHelperTablet.getInstance() != null) {
                UiServiceHelperTablet.getInstance().removeListener(uiServiceListener);
                UiServiceHelperTablet.getInstance().release();
            }
        }
    }

    @Override
    public void onDestroyView() {
        stopRefreshAnimation();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }

    @Override
    public void onDestroy() {
        // Must name the same file as loadKeywordGroups so the listener registered there is the one
        // removed.
        String key = "dux.KeywordGroup";
        SharedPreferences prefs = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        // Undoes the always-hidden soft-input mode set in onStart.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        releaseViews();
        // Released again here because onPause skips the release while a load is running.
        if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().removeListener(uiServiceListener);
            UiServiceHelperTablet.getInstance().release();
        }
        super.onDestroy();
        // After these assignments, methods that touch the lists, views or listeners would fail, so
        // none may run once onDestroy has finished.
        menu = null;
        pager = null;
        tabsView = null;
        tabViews.clear();
        tabViews = null;
        groups = null;
        currentTab = 0;
        pagerAdapter = null;
        rightPane = null;
        overlay = null;
        keywords.clear();
        keywords = null;
        keywordIds.clear();
        keywordIds = null;
        selectedIndex = 0;
        keywordListFragment = null;
        editFragment = null;
        addFragment = null;
        addKeywordListener = null;
        editListener = null;
        pagerListener = null;
        prefsListener = null;
        keywordListListener = null;
        tabClickListener = null;
        tabAdapter = null;
        KeywordPagerFragmentTablet.removeCallback(pagerCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void refreshBusyState() {
        setBusy(busy);
    }

    private void startRefreshAnimation() {
        if (refreshItem != null) {
            // The action view is inflated on demand; stopRefreshAnimation clears it, so each start
            // after a stop inflates it again.
            if (refreshItem.getActionView() == null)
                refreshItem.setActionView(R.layout.action_bar_refresh);
            refreshItem.getActionView().startAnimation(refreshAnimation);
        }
    }

    final void stopRefreshAnimation() {
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    public void releaseViews() {
        // Everything here, including cancelling refreshAnimation, happens only when a refresh item
        // exists.
        if (refreshItem != null) {
            refreshItem.setIcon(null);
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
                refreshItem.setActionView(null);
            }
            if (refreshAnimation != null) {
                refreshAnimation.cancel();
                refreshAnimation = null;
            }
            refreshItem = null;
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        Logger.debug(TAG,"busyKeywordsy "+ busy + " MRefresh " + refreshItem);
        // Tabs are refreshed even when the menu has not been created yet; the animation waits for
        // refreshItem.
        if (tabsView != null )
            tabsView.refreshTabs();
        if (refreshItem != null) {
            if (busy)
                startRefreshAnimation();
            else
                stopRefreshAnimation();
        }
    }

    @Override
    public void onConfigurationChanged(ViewGroup rootView, Configuration newConfig) {
        super.onConfigurationChanged(rootView, newConfig);
        // A Handler created here posts to the current thread's looper, so the task runs after the
        // current configuration callback returns.
        new Handler().post(new ConfigurationChangeTask(this,newConfig));
    }

    /**
     * Example: at a density factor of 2.0, 16 dp becomes 32 px; the int cast drops any fractional
     * part.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    enum Status {
        INVALID, NO_KEYWORD, KEYWORD_LIST, KEYWORD_EDIT
    }
}
