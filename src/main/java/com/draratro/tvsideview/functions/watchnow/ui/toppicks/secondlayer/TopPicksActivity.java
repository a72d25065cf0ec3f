/*
 * Runs the second-layer top-picks screen: a pager with one page per service, a tab label for each
 * service, a refresh action-bar control, and usage logging of which tabs were viewed. onStart
 * registers a local broadcast receiver, creates a TopPicksManager bound to this activity's loader
 * manager, subscribes contentListener to it and starts a TopPicksPoller; onStop undoes these.
 * Refresh requests go to TopPicksManager.requestContent, while setBusy spins a RotatingImageView
 * placed in the refresh menu item. Indices of viewed pages collect in viewedIndices, are turned
 * into log categories on onPause, and are then cleared. The service named by the "primaryItem"
 * extra is opened once by gotoBookmarkTab.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.secondlayer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.csx.TopPicksConfiguration;
import com.draratro.sel.espresso.io.service.csx.TopPicksVodServiceList;
import com.draratro.sel.espresso.ui.RotatingImageView;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.log.ActionSource;
import com.draratro.tvsideview.common.log.CategoryUtils;
import com.draratro.tvsideview.common.log.LogFeature;
import com.draratro.tvsideview.common.log.OperationLogSender;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.watchnow.ui.KeywordListener;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.TopPicksPoller;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.ContentListener;
import com.draratro.tvsideview.functions.watchnow.view.TopPicksSLViewPager;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.TabChangeListener;
import com.draratro.tvsideview.ui.TabClickListener;
import com.draratro.tvsideview.ui.TabsView;
import com.draratro.tvsideview.util.DeviceCapabilityUtils;
import com.draratro.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class TopPicksActivity extends BaseActivity {
    
    static final String TAG = TopPicksActivity.class.getSimpleName();

    /**
     * Action for the local broadcast filter; such intents reach headerUpdateReceiver only between
     * onStart and onStop.
     */
    static final String ACTION_REQUEST_HEADER_UPDATE = "com.draratro.tvsideview.functions.watchnow.ui.TopPicksSLActivity.ACTION_REQUEST_HEADER_UPDATE";

    TopPicksSLViewPager pager;
    List<TextView> tabViews = new ArrayList<TextView>();
    List<String> groups = new ArrayList<String>();
    TopPicksPagerAdapter pagerAdapter;
    private ViewGroup rightContainer;

    private Menu optionsMenu;

    private List<String> serviceList = new ArrayList<String>();
    TabsView tabsView;
    int currentTab;
    /**
     * Kept even when the menu does not exist yet, so setupRefreshAction can reapply the current
     * refresh state to a newly built menu item.
     */
    private Boolean busy = false;
    
    private String bookmarkItem = null;
    /**
     * Page indices shown since the last onPause; being a set, a page viewed several times is
     * reported once.
     */
    Set<Integer> viewedIndices = new HashSet<Integer>();
    
    TopPicksPoller presenter;
    
    MenuItem refreshMenuItem;
    private RotatingImageView refreshImage;
    private boolean pendingMenuUpdate;
    private final MenuState menuState = MenuState.INVALID;
    BroadcastReceiver headerUpdateReceiver = new HeaderUpdateReceiver(this);
    private final KeywordListener keywordListener = new KeywordHandler(this);
    private final TabClickListener tabClickListener = new TabClickHandler(this);
    private final TabChangeListener tabAdapter = new TabChangeHandler(this);
    /**
     * Built once per activity, so the same object passed to addListener in onStart can later be
     * passed to removeListener in onStop or onDestroy.
     */
    private final ContentListener contentListener = new ContentUpdateListener(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        ActionBar mp = getActionBar();
        if (mp != null) {
            int displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM;
            int options = ActionBar.DISPLAY_SHOW_CUSTOM;
            // The mask limits the change to DISPLAY_SHOW_CUSTOM, so this turns the custom view on
            // and leaves the other display flags untouched.
            mp.setDisplayOptions(displayOptions, options);
            mp.setHomeButtonEnabled(true);
            mp.setDisplayHomeAsUpEnabled(true);
        }

        UiUtils.init(this);

        // Name of the service whose tab should open first; null means no tab is forced.
        bookmarkItem = getIntent().getStringExtra("primaryItem");
        
        // Tablets are locked to portrait and phones to landscape.
        if(((TvSideView)getApplication()).isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        setContentView(R.layout.top_picks_sl_fragment);
        
        pager = (TopPicksSLViewPager)findViewById(R.id.pager);
        rightContainer = (ViewGroup)findViewById(R.id.right);

        OperationLogSender.getInstance().setFeature(LogFeature.FEATURE_TOPPICKS_SECONDLAYER, ActionSource.unknown);
        
        TopPicksConfiguration.getInstance().applyUpdate(this);
        
        TopPicksVodServiceList.getInstance().updateDeviceList(this);
    }

    /**
     * On the first call it builds the adapter and page listener, with one offscreen page kept
     * alive on each side; later calls only notifyDataSetChanged, so the pager keeps its adapter
     * and current page.
     */
    final void setupPager() {
        if(pagerAdapter == null) {
            pager.setPageMargin(0);
            pager.setOffscreenPageLimit(1);
            pagerAdapter = new TopPicksPagerAdapter(getSupportFragmentManager(), this);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new PageChangeListener(this));
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Takes the manager's service list as the tab groups and appends one centred TextView per
     * group to tabViews; tab index N therefore matches service N and pager page N.
     */
    final void setupTabs() {
        groups = TopPicksManager.getInstance().getServiceList();
        DevLog.i(TAG, "setupTabs grp:" + groups);

        tabsView.setUseDivider(true);
        tabsView.setDividerWidth(2);
        tabsView.setDividerMarginTop(0);
        tabsView.setDividerMarginBottom(0);
        tabsView.setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tabsView.setContentMargin(16);

        for (int index = 0; index < groups.size(); index++) {
            TextView tabView = new TextView(this);
            tabView.setGravity(Gravity.CENTER);
            tabViews.add(tabView);
        }

        tabsView.setTabClickListener(tabClickListener);
        tabsView.setAdapter(tabAdapter);
    }

    /**
     * Restyles the old tab to TM_L_C4_Re and the new one to TM_L_C12_Re, then records the new
     * position. For example, with currentTab 0 and position 2, tab 0 loses the highlight, tab 2
     * gains it, and currentTab becomes 2. It does nothing when tabViews is null or empty, as it is
     * before setupTabs or after onDestroy. Position must be below tabViews.size().
     */
    private void selectTab(int position) {
        if(tabViews == null || tabViews.size() <= 0) {
            return;
        }
        TextView tv = tabViews.get(currentTab);
        tv.setTextAppearance(this, R.style.TM_L_C4_Re);
        tv = tabViews.get(position);
        tv.setTextAppearance(this, R.style.TM_L_C12_Re);
        currentTab = position;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The remote item is added only on devices that support a remote, and it is always shown
        // in the action bar.
        if (DeviceCapabilityUtils.hasRemoteSupport(this)) {
            MenuItem item = menu.add(Menu.NONE, R.id.menu_id_remote, getResources().getInteger(R.integer.menu_order_remote), R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
            item.setIcon(R.drawable.ic_actionbar_remote);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.keywords_fragment, menu);

        // Caching the menu lets updateMenuState and setRefreshVisible work later; until then they
        // only set pendingMenuUpdate.
        optionsMenu = menu;

        refreshMenuItem = menu.findItem(R.id.watchnow_keyword_refresh);
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Builds a fresh spinner view for this menu and reapplies the stored busy flag, so a
        // refresh that started before the menu existed shows as spinning.
        setupRefreshAction();

        if (pendingMenuUpdate) {
            pendingMenuUpdate = false;
            updateMenuState();
        }
        
        // The settings entry from the inflated menu is hidden on this screen.
        MenuItem settings = menu.findItem(R.id.watchnow_keyword_settings);
        settings.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                result = true;
                break;
            }

            case R.id.watchnow_keyword_refresh:
                if (TopPicksManager.getInstance() != null) {
                    setBusy(true);
                    TopPicksManager.getInstance().requestContent("dux.TopPicksContent", null, true);
                }
                result = true;
                break;

            case R.id.watchnow_keyword_settings:
                result = true;
                break;

            case R.id.menu_id_remote: {
                ((TvSideView) getApplication()).getRemoteLauncher().launch(ActionSource.icon, this);
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Defers the work through pendingMenuUpdate when no menu exists yet. Otherwise it shows
     * refresh and settings only in the KEYWORD_LIST state and hides them in every other state.
     */
    private void updateMenuState() {
        if (optionsMenu == null) {
            pendingMenuUpdate = true;
        } else {

            switch (menuState) {
            case KEYWORD_LIST:
                setRefreshVisible(true);
                break;

            default:
                setRefreshVisible(false);
                break;
            }
        }
    }

    /**
     * Shows or hides refresh and settings together; optionsMenu must be non-null, which
     * updateMenuState checks before calling.
     */
    public void setRefreshVisible(boolean visible) {
        MenuItem refresh = optionsMenu.findItem(R.id.watchnow_keyword_refresh);
        MenuItem settings = optionsMenu.findItem(R.id.watchnow_keyword_settings);

        refresh.setVisible(visible);
        settings.setVisible(visible);
    }
    
    void registerHeaderReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter mReloadFilter = new IntentFilter(ACTION_REQUEST_HEADER_UPDATE);
        lbm.registerReceiver(headerUpdateReceiver, mReloadFilter);
    }

    void unregisterHeaderReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(headerUpdateReceiver);
    }
    
    @Override
    protected void onStart() {
        DevLog.w(TAG, "onStart");
        registerHeaderReceiver();
        TopPicksManager manager = TopPicksManager.create(this, getSupportLoaderManager());
        manager.addListener(contentListener);
        presenter = new TopPicksPoller(new Handler(), manager, TopPicksConfiguration.getInstance(), AppConfig.getSharedPreference());
        presenter.start();
        super.onStart();
    };
    
    @Override
    protected void onStop() {
        DevLog.w(TAG, "onStop");
        super.onStop();

        unregisterHeaderReceiver();
        
        // The manager listener is detached and the manager cancelled only when it is not loading.
        // While it is loading the listener stays attached until onDestroy removes it.
        presenter.stop();
        
        if (TopPicksManager.getInstance() != null && !TopPicksManager.getInstance().isLoading()) {
            if (TopPicksManager.getInstance() != null) {
                TopPicksManager.getInstance().removeListener(contentListener);
                TopPicksManager.getInstance().cancel();
            }
        }
    }

    @Override
    public void onPause() {
        // Reports before super.onPause so the views seen during this visible period are logged
        // each time the screen is left.
        reportViewedCategories();
        super.onPause();
    }

    /**
     * Maps each viewed index to its service name and then to a LogFeature category; unknown names
     * add nothing and indices past the list end are skipped with a warning. For example, with
     * viewedIndices {0, 3} and services [youtube, crackle, special], index 0 adds CATEGORY_YOUTUBE
     * and index 3 is skipped because 3 >= 3.
     */
    private void reportViewedCategories() {
        
        Set<LogFeature> features = new HashSet<LogFeature>();
        if (TopPicksManager.getInstance() != null) {
            serviceList = TopPicksManager.getInstance().getServiceList();
            if (serviceList != null && serviceList.size() > 0) {
                for (Integer idx : viewedIndices) {
                    if(serviceList.size() <= idx) {
                        DevLog.w(TAG, "ArrayIndexOutOfBoundsException could happen : mServiceList.size(), idx = " + serviceList.size() + ", " +idx);
                        continue;
                    }
                    DevLog.i(TAG, "Viewed category " + serviceList.get(idx));
                    if (serviceList.get(idx).equals("youtube")) {
                        features.add(LogFeature.CATEGORY_YOUTUBE);
                    } else if (serviceList.get(idx).equals("crackle")) {
                        features.add(LogFeature.CATEGORY_CRACKLE);
                    } else if (serviceList.get(idx).equals("axelspringer")) {
                        features.add(LogFeature.CATEGORY_AXELSPRINGER);
                    } else if (serviceList.get(idx).equals("most.viewed")) {
                        features.add(LogFeature.CATEGORY_MOSTVIEWED);
                    } else if (serviceList.get(idx).equals("most.popular")) {
                        features.add(LogFeature.CATEGORY_MOSTPOPULAR);
                    } else if (serviceList.get(idx).equals("you.might.like")) {
                        features.add(LogFeature.CATEGORY_YOUMIGHTLIKE);
                    } else if (serviceList.get(idx).equals("special")) {
                        features.add(LogFeature.CATEGORY_SPECIALCONTENT);
                    } else if (serviceList.get(idx).equals("prime.time")) {
                        features.add(LogFeature.CATEGORY_PRIMETIME);
                    }
                }
            }
        }

        // The set is sent even when it is empty, and the indices are then cleared so the next
        // report counts only new views.
        OperationLogSender.getInstance().setFeatures(features, LogFeature.FEATURE_TOPPICKS_SECONDLAYER);
        viewedIndices.clear();
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        DevLog.w(TAG, "onDestroy");
        if (TopPicksManager.getInstance() != null) {
            TopPicksManager.getInstance().removeListener(contentListener);
            TopPicksManager.getInstance().cancel();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        super.onDestroy();
        optionsMenu = null;

        rightContainer = null;
        pager = null;
        tabsView = null;
        tabViews.clear();
        tabViews = null;
        groups.clear();
        groups = null;
        currentTab = 0;
        pagerAdapter = null;
        if (serviceList != null) {
            serviceList.clear();
        }
        serviceList = null;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {     
        // Results are ignored.
    }
    
    /**
     * Creates the rotating refresh image with horizontal padding from resources, then calls
     * setBusy with the stored flag so the new menu item matches the current busy state.
     */
    private void setupRefreshAction() {
        final int refreshPadding = getResources().getDimensionPixelSize(R.dimen.espresso_refresh_action_padding);
        refreshImage = new RotatingImageView(getApplicationContext());
        refreshImage.setImageResource(R.drawable.ic_actionbar_refresh_black);
        refreshImage.setPadding(refreshPadding, 0, refreshPadding, 0);
        refreshImage.setAnimationListener(new RefreshAnimationListener(this));
        setBusy(busy);     
    }
    
    /**
     * Always stores the flag. When the refresh menu item exists, true installs the image as its
     * action view (only once) and starts the rotation, and false stops the rotation. Before the
     * menu exists only the flag is kept, and setupRefreshAction applies it later.
     */
    public void setBusy(boolean busyKeywords) {
        this.busy = busyKeywords;
        DevLog.i(TAG, "busyKeywordsy " + busyKeywords + " MRefresh " + refreshMenuItem);

        if (refreshMenuItem != null) {
            if (busyKeywords) {
                if (refreshMenuItem.getActionView() == null) {
                    refreshMenuItem.setActionView(refreshImage);
                }
                refreshImage.play();
            } else {
                refreshImage.stop();
            }
        }
    }
    
    /**
     * Same forced request as the refresh menu action, but without checking that a manager instance
     * exists.
     */
    public void refreshContent() {
        DevLog.i(TAG, "youtubeRefresh");
        setBusy(true);
        TopPicksManager.getInstance().requestContent("dux.TopPicksContent", null, true);
    }
    
    /**
     * When the bookmarked service is in the list, this moves the pager, highlights the tab and
     * records the view. For example, bookmark "crackle" in [youtube, crackle] gives position 1.
     * The bookmark is cleared whether or not it was found, so it is applied at most once.
     */
    protected void gotoBookmarkTab() {
        if ( bookmarkItem != null ) { 
            List<String> services = TopPicksManager.getInstance().getServiceList();
            if (services != null) {
                if (services.contains(bookmarkItem)) {
                    int pos = services.indexOf(bookmarkItem);
                    pager.setCurrentItem(pos);
                    selectTab(pos);
                    trackTabView(pos);
                    DevLog.i(TAG, "GotoBookmarkTab : mPager.setCurrentItem(" + pos +")");
                }
            }
            bookmarkItem = null;
        }
    }

    /**
     * Records the index for the next onPause report and sets the current log category to the
     * service name's preference key from CategoryUtils. idx must be a valid index into the
     * manager's service list.
     */
    private void trackTabView(int idx) {
        viewedIndices.add(idx);
        serviceList = TopPicksManager.getInstance().getServiceList();
        String ds = CategoryUtils.toPreferenceKey(serviceList.get(idx));
        OperationLogSender.getInstance().setFeatureCategory(LogFeature.FEATURE_TOPPICKS_SECONDLAYER, ds);
    }
}
