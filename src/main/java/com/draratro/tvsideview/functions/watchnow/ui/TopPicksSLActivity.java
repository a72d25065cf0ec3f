/*
 * Shows top-picks keyword groups as a row of tabs over a TopPicksSLViewPager, locked to portrait
 * on tablets and landscape on phones. onStart registers a local broadcast receiver for header
 * updates, creates a KeywordDataManager on this activity's loader manager with loadListener
 * attached, and starts a TopPicksUpdater. onStop stops the updater and receiver and releases the
 * manager only when it is not loading; onDestroy releases it regardless. The action-bar refresh
 * item becomes a spinning RotatingImageView while busy, and a busy state set before the menu
 * exists is kept and applied once the menu is created. setupPager and setupTabs build the adapter
 * and tab views from the manager's group list, and goToBookmarkTab jumps once to the group named
 * by the primaryItem extra.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.csx.TopPicksConfiguration;
import com.draratro.sel.espresso.model.Images;
import com.draratro.sel.espresso.ui.RotatingImageView;
import com.draratro.sel.espresso.util.NetworkMonitor;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.launch.ShortcutTarget;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.watchnow.view.TopPicksSLViewPager;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.TabReselectedListener;
import com.draratro.tvsideview.ui.TabSelectedListener;
import com.draratro.tvsideview.ui.TabsView;
import com.draratro.tvsideview.util.DeviceUtils;
import com.draratro.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TopPicksSLActivity extends SherlockFragmentActivity {
	static final String TAG = TopPicksSLActivity.class.getSimpleName();

	TabsView tabsView;
	/**
	 * Index into tabViews of the highlighted tab. setupTabs resets it to 0 when the group list
	 * gets shorter.
	 */
	int selectedTab;
	List<TextView> tabViews = new ArrayList<TextView>();
	List<String> tabTitles = new ArrayList<String>();
	private List<String> pendingTabs = new ArrayList<String>();
	private ViewGroup rightPanel;
	private Menu mMenu;
	TopPicksSLViewPager mPager;
	TopPicksPagerAdapter mPagerAdapter;
	MenuItem mRefresh;
	private RotatingImageView mRefreshView;
	/**
	 * Set when updateRefreshVisibility runs before the menu exists. onCreateOptionsMenu clears it
	 * and applies the visibility.
	 */
	private boolean mPendingRefresh;
	/**
	 * Last busy state, kept so that initRefreshAction can replay it onto a newly created spinner.
	 */
	private Boolean busyKeywordsy = false;
	/**
	 * Group title taken from the primaryItem intent extra. It is cleared by the first
	 * goToBookmarkTab call.
	 */
	private String mPrimaryItem = null;
	private final TabMode mTableMode = TabMode.INVALID;
	// Refresh intent processing
	static final String ACTION_REQUEST_HEADER_UPDATE = "com.draratro.tvsideview.functions.watchnow.ui.TopPicksSLActivity.ACTION_REQUEST_HEADER_UPDATE";
	/**
	 * Registered only between onStart and onStop.
	 */
	BroadcastReceiver headerUpdateReceiver = new HeaderUpdateReceiver(this);


	private final ContentListener contentListener = new ContentListenerImpl(this);
	private final TabSelectedListener tabSelectedListener = new TabSelectedHandler(this);
	private final TabReselectedListener tabReselectedListener = new TabReselectedHandler(this);

	private final LoadListener loadListener = new LoadListenerImpl(this);
	/**
	 * A new updater is built and started on each onStart and stopped in onStop.
	 */
	TopPicksUpdater topPicksUpdater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		Images.init(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The mask limits the change to DISPLAY_SHOW_CUSTOM, leaving the other display flags
			// as they were.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}



		UiUtils.init(this);
		mPrimaryItem = getIntent().getStringExtra("primaryItem");
		if (((TvSideView) getApplication()).isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.top_picks_sl_fragment);
		// The layout must contain a TopPicksSLViewPager with id pager, or this cast fails.
		mPager = (TopPicksSLViewPager) findViewById(R.id.pager);

		rightPanel = (ViewGroup) findViewById(R.id.right);


	}

	final void setupPager() {
		// The first call builds the adapter and the page-change listener. Later calls only notify
		// the adapter, so the pager re-reads its pages.
		if (mPagerAdapter == null) {
			mPager.setPageMargin(0);
			// Keeps one page on each side of the current page alive.
			mPager.setOffscreenPageLimit(1);
			mPagerAdapter = new TopPicksPagerAdapter(getSupportFragmentManager(), this);
			mPager.setAdapter(mPagerAdapter);

			mPager.setOnPageChangeListener(new PagerPageChangeListener(this));
		} else {
			mPagerAdapter.notifyDataSetChanged();
		}
	}
	final void setupTabs() {

		// Replaces tabTitles with the current group list; tabViews is cleared first and gets one new
		// TextView per title, so its indexes match tabTitles.
		tabTitles = KeywordDataManager.getInstance().getGroupList();
		Logger.debug(TAG, "setupTabs grp:" + tabTitles);
		tabsView.setScrollEnabled(true);
		tabsView.setIndicatorHeight(2);
		tabsView.setTabPadding(0);
		tabsView.setTabMargin(0);
		tabsView.setTabWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		tabsView.setTabGravity(Gravity.CENTER_VERTICAL);

		tabViews.clear();
		// Clamp for a shrunken group list: with selectedTab 3 and two groups, it becomes 0, so
		// selectTab never reads a missing index.
		if (selectedTab >= tabTitles.size()) {
			selectedTab = 0;
		}
		for (int i = 0; i < tabTitles.size(); i++) {
			TextView tab = new TextView(this);
			tab.setGravity(Gravity.CENTER);
			tabViews.add(tab);
		}

		tabsView.setOnTabSelectedListener(tabSelectedListener);
		tabsView.setOnTabReselectedListener(tabReselectedListener);

	}

	/**
	 * Restyles the old selected tab and the new one. The index must be a valid tabViews position.
	 */
	private void selectTab(int index) {
		if (tabViews != null && tabViews.size() > 0) {
			// Toggle selected tabsView
			tabViews.get(selectedTab).setTextAppearance(this, R.style.TM_L_C4_Re);
			tabViews.get(index).setTextAppearance(this, R.style.TM_L_C12_Re);
			selectedTab = index;

			int[] location = new int[2];
			tabViews.get(index).getLocationOnScreen(location);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		super.onCreateOptionsMenu(menu);

		// The remote item is added only when DeviceUtils reports that a remote is available.
		if (DeviceUtils.isRemoteAvailable(this)) {
			MenuItem itemRemote = menu.add(Menu.NONE, R.id.menu_id_remote, getResources().getInteger(R.integer.menu_order_remote),
					R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
			itemRemote.setIcon(R.drawable.ic_actionbar_remote);
			itemRemote.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		getSupportMenuInflater().inflate(R.menu.keywords_fragment, menu);
		mMenu = menu;
		// mRefresh must be set before initRefreshAction, because its setBusy call needs it to
		// attach the spinner.
		mRefresh = menu.findItem(R.id.watchnow_keyword_refresh);
		initRefreshAction();
		if (mPendingRefresh) {
			mPendingRefresh = false;
			updateRefreshVisibility();
		}
		// Settings and the dummy item start hidden each time the menu is built.
		menu.findItem(R.id.watchnow_keyword_settings).setVisible(false);
		menu.findItem(R.id.watchnow_keyword_menu_dummy).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled ids fall through and return false, leaving them to other handlers.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.watchnow_keyword_refresh:
			if (KeywordDataManager.getInstance() != null) {
				// Starts the spinner before requesting fresh content, as refreshContent does.
				setBusy(true);
				KeywordDataManager.getInstance().requestContent("dux.TopPicksContent", null, true);
			}
			result = true;
			break;
		case R.id.watchnow_keyword_settings:

			result = true;
			break;
		case R.id.menu_id_remote:
			((TvSideView) getApplication()).getRemoteLauncher().launch(ShortcutTarget.shortcut, this);
			return true;
		}
		return result;

	}

	private void updateRefreshVisibility() {
		// Menu not created yet: apply once it is
		if (mMenu == null) {
			mPendingRefresh = true;
		} else {
			// Only the KEYWORD_LIST mode shows refresh and settings; every other mode hides both.
			switch (mTableMode) {
			case KEYWORD_LIST:
				setRefreshVisible(true);
				break;
			default:
				setRefreshVisible(false);
			}
		}

	}

	public void setRefreshVisible(final boolean visible) {
		// Requires the menu to exist. Both items are toggled together.
		MenuItem item = mMenu.findItem(R.id.watchnow_keyword_refresh);
		MenuItem item2 = mMenu.findItem(R.id.watchnow_keyword_settings);
		item.setVisible(visible);
		item2.setVisible(visible);

	}

	void registerHeaderReceiver() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter(ACTION_REQUEST_HEADER_UPDATE);
		localBroadcastManager.registerReceiver(headerUpdateReceiver, filter);
	}

	void unregisterHeaderReceiver() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(headerUpdateReceiver);
	}

	@Override
	protected void onStart() {
		Logger.info(TAG, "onStart");
		registerHeaderReceiver();
		KeywordDataManager dataManager = KeywordDataManager.create(this, getSupportLoaderManager());
		dataManager.addLoadListener(loadListener);
		// new Handler() binds to the looper of the calling thread, which is the main thread in
		// onStart.
		topPicksUpdater = new TopPicksUpdater(new Handler(), dataManager, TopPicksConfiguration.getInstance(), AppConfig.getSharedPreference());
		topPicksUpdater.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "onStop");
		super.onStop();
		unregisterHeaderReceiver();
		topPicksUpdater.stop();

		// While loading, the listener and manager are kept here, and onDestroy releases them
		// later.
		if ((KeywordDataManager.getInstance() != null) && (!KeywordDataManager.getInstance().isLoading()) && (KeywordDataManager.getInstance() != null)) {
			KeywordDataManager.getInstance().removeLoadListener(loadListener);
			KeywordDataManager.getInstance().release();
		}

	}

	@Override
	public void onPause() {

		// Listeners are cleared on pause, and again on resume after init.
		NetworkMonitor.instance().removeAllListeners();

		super.onPause();
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		// Keep the soft keyboard hidden when returning to this screen
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		NetworkMonitor.init(this);
		NetworkMonitor.instance().removeAllListeners();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy");
		if (KeywordDataManager.getInstance() != null) {
			KeywordDataManager.getInstance().removeLoadListener(loadListener);
			KeywordDataManager.getInstance().release();
		}


		// Restores the default keyboard mode that onResume changed.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		super.onDestroy();


		// After this point the views, lists and adapter are null, so no method that uses them may
		// run.
		mMenu = null;
		rightPanel = null;
		mPager = null;
		tabsView = null;
		tabViews.clear();
		tabViews = null;
		tabTitles.clear();
		tabTitles = null;
		selectedTab = 0;
		mPagerAdapter = null;
		pendingTabs.clear();
		pendingTabs = null;


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {


	}


	private void initRefreshAction() {
		// Padding from the dimension resource is applied to the left and right only.
		int padding = getResources().getDimensionPixelSize(R.dimen.espresso_refresh_action_padding);

		mRefreshView = new RotatingImageView(this);
		mRefreshView.setImageResource(R.drawable.ic_actionbar_refresh_black);
		mRefreshView.setPadding(padding, 0, padding, 0);

		mRefreshView.setAnimationListener(new RefreshAnimationListener(this));
		// Replays the stored busy state. Because mRefresh is looked up just before, a busy state
		// attaches and starts this new spinner.
		setBusy(busyKeywordsy);
	}

	/**
	 * The flag is always stored, but the view is touched only once mRefresh exists. The spinner is
	 * attached as the action view only if none is set yet.
	 */
	public void setBusy(boolean busy) {
		busyKeywordsy = busy;
		Logger.error(TAG, "busyKeywordsy " + busy + " MRefresh " + mRefresh);
		if (mRefresh != null) {
			if (busy) {
				if (mRefresh.getActionView() == null) {
					mRefresh.setActionView(mRefreshView);
				}
				mRefreshView.play();
			} else {
				mRefreshView.stop();
			}
		}
	}

	public void refreshContent() {
		Logger.debug(TAG, "youtubeRefresh");
		setBusy(true);
		// Same request as the refresh menu item.
		KeywordDataManager.getInstance().requestContent("dux.TopPicksContent", null, true);
	}

	protected void goToBookmarkTab() {
		// Example: with groups [A, B, C] and primaryItem B, index 1 is shown in both the pager and
		// the tabs. mPrimaryItem is cleared even when no group matches.
		if (mPrimaryItem != null) {
			List<String> titles = KeywordDataManager.getInstance().getGroupList();

			if (titles != null && titles.contains(mPrimaryItem)) {
				int index = titles.indexOf(mPrimaryItem);
				mPager.setCurrentItem(index);
				selectTab(index);
				Logger.debug(TAG, "GotoBookmarkTab : mPager.setCurrentItem(" + index + ")");
			}
			// goto bookmark once.
			mPrimaryItem = null;
		}
	}

}
