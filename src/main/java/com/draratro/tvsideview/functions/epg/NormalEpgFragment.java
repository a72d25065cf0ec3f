/*
 * Drives the standard program guide screen: it inflates the guide layout, takes the EpgEngine from
 * the EpgSurfaceView, and keeps that engine supplied with the current time, base time, login info,
 * network type, queued likes and device timer lists. Lifecycle callbacks come in pairs:
 * onCreateView registers the local EPG-change receiver and the timezone receiver, and
 * onFinalDestroyView removes them. onStart registers the alarm receiver, starts the repeating
 * alarm and begins device polling, and onStop cancels them, while onPause drops the discovery
 * listener added in onStart. Static nested listeners hold the fragment through weak references and
 * return early once it is gone. When the orientation changes, the views are rebuilt and the
 * previous scroll position is restored.
 */
package com.draratro.tvsideview.functions.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDiscovery;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.csx.dradatec.model.FavoriteLike;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.EpgRegionUtil;
import com.draratro.tvsideview.common.polling.PollingListener;
import com.draratro.tvsideview.common.polling.PollingTask;
import com.draratro.tvsideview.common.polling.PollingTaskFactory;
import com.draratro.tvsideview.common.scalar.ScalarDevice;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkTypeUtil;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.CoachMarksHelper;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.parts.EpgDateContainer;
import com.draratro.tvsideview.functions.epg.parts.NowWatchingBar;
import com.draratro.tvsideview.functions.epg.setting.EpgColorStore;
import com.draratro.tvsideview.functions.epg.view.EpgSurfaceView;
import com.draratro.tvsideview.functions.settings.channels.ChannelLocaleUtils;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsUtils;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.RecordingFeatureUtils;
import com.draratro.txp.data.NetworkType;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.CalendarUtil;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.like.LikeInfo;
import com.draratro.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NormalEpgFragment extends BaseEpgFragment {
	
	static final String TAG = NormalEpgFragment.class.getSimpleName();

    private NowWatchingBar nowWatchingBar;

    private EpgSurfaceView surfaceView;
    /**
     * Taken from surfaceView in initSurfaceView and cleared together with it in releaseEngine, so
     * engine and surfaceView are set and unset as a pair.
     */
    EpgEngine engine;

    EpgDateContainer dateContainer;

    private MenuItem refreshMenuItem;
    private Animation refreshAnimation;
    
    DeviceStore deviceStore;
    private Context appContext;

    private final IntentFilter epgChangeFilter = new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE");
    /**
     * Replaced with a fresh instance in each onStart before registration and unregistered in
     * onStop, so at most one instance is registered at a time.
     */
    private BroadcastReceiver alarmReloadReceiver = new AlarmReloadReceiver(this);

    private PollingTask pollingTask;
    /**
     * Uuid of the device being polled; startPolling compares a new id against it to decide whether
     * the running task must be stopped and replaced.
     */
    private String pollingId;
    
    /**
     * Like changes from EPG_CHANGE broadcasts with key 10 wait here until pushFavoriteLikes
     * converts them for the engine and empties the list.
     */
    private final ArrayList<FavoriteLike> pendingFavorites = new ArrayList<FavoriteLike>();

    /** whether the EPG needs to be reloaded */
    boolean needsReload = false;

    /**
     * Program column width in pixels, read in onAttach; ScrollPositionRunnable compares it with
     * the width after a rebuild to rescale the horizontal scroll, then stores the new width.
     */
    private float programWidth;

    /** whether a KDDI STB is registered */
    private boolean isKddi = false;

    private final IntentFilter timezoneFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);

    private DeviceDiscoveryHandler deviceDiscoveryHandler;

    private EpgChangeReceiver epgChangeReceiver;

    /**
     * Values of the EPG_CHANGE_KEY extra. Value 1 makes EpgChangeReceiver reapply the network
     * type, and REFRESH_TIME (4) is the value put in the alarm intent that makes
     * AlarmReloadReceiver call reloadAtUpdateTime. EpgChangeReceiver also handles a literal 10 for
     * like updates.
     */
    private static final int EPG_CHANGE = 1;
    private static final int REFRESH_TIME = 4;

    private final PollingListener pollingListener = new PollingCallback(NormalEpgFragment.this);

    private final EpgEngine.EpgEngineListener engineListener = new EpgEngineCallback(NormalEpgFragment.this);

    private final BroadcastReceiver timezoneReceiver;

    View rootView;

    /**
     * Each listener is built once per fragment so that register and unregister calls in different
     * lifecycle methods pass the same instance and therefore match.
     */
    public NormalEpgFragment() {
        deviceDiscoveryHandler = new DeviceDiscoveryHandler(NormalEpgFragment.this);
        epgChangeReceiver = new EpgChangeReceiver(NormalEpgFragment.this);
        timezoneReceiver = new TimezoneReceiver(getActivity(), NormalEpgFragment.this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the host asks this fragment for options menu items and routes their selections
		// to it.
		setHasOptionsMenu(true);
		Logger.debug(TAG, "onCreate");
	}

    @Override
    protected int getLayoutId() {
        return R.layout.improved_epg_fragment;
    }

    @Override
    protected int getEpgType() {
        return 1;
    }

    @Override
    protected String getScreenName() {
        return super.getScreenName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        View view = createBaseView(inflater, container, savedInstanceState);

        // The application context is kept because the receivers registered below must be
        // unregistered on that same context in onFinalDestroyView, which then nulls appContext as
        // a marker that the view is gone.
        appContext = getActivity().getApplicationContext();
        setHeaderTitle("");
        deviceStore = new DeviceStore(appContext);
        initViews(view);
        
        rootView = view;

        // A freshly created view needs a load; onConfigurationChanged clears this flag because it
        // restores the existing scroll position instead.
        needsReload = true;
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
		
		LocalBroadcastManager lBManager = LocalBroadcastManager.getInstance(appContext);
		// These two receivers live as long as the view, not the start/stop cycle, so EPG and
		// timezone changes still arrive while the fragment is stopped.
		lBManager.registerReceiver(epgChangeReceiver, epgChangeFilter);
        appContext.registerReceiver(timezoneReceiver, timezoneFilter);

        // Recorded so onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        setLastOrientation(getActivity().getResources().getConfiguration().orientation);

        ActionLogger.getInstance().log(ScreenID.FEATURE_PROGRAMGUIDE, (ExecuteType) null);

        return view;
    }
	
	@Override
	public void onStart() {
		Logger.debug(TAG, "onStart");
		super.onStart();
		
        // The alarm fires a global broadcast with the EPG_CHANGE action, so it needs this
        // context-registered receiver; EpgChangeReceiver only sees broadcasts sent through
        // LocalBroadcastManager.
        alarmReloadReceiver = new AlarmReloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        filter.addAction("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED");
        getActivity().registerReceiver(alarmReloadReceiver, filter);
        scheduleEpgUpdate(getActivity().getApplicationContext());

        // Starts polling the last used device and adds the discovery listener that onPause
        // removes.
        initDeviceConnection();
	}

    @Override
    public void showActionBar() {
        if(getActivity() != null) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if(bar != null) {
                bar.show();
            }
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();

        if (surfaceView == null) {
            /** onFinalDestroyView() has been already called */
            return;
        }

        // Puts the surface back under other windows, because setSurfaceOnTop may have raised it
        // while another view was shown.
        surfaceView.setZOrderOnTop(false);
        surfaceView.requestLayout();

        // The spinner is rebuilt only when the registration state differs from the one read when
        // it was last built, because that state adds or removes the AU_IP_BROADCAST entry.
        boolean tempStatus = DeviceSettingsUtils.isKddi(getContext());
        if (isKddi != tempStatus) {
            Logger.debug(TAG, "registration of KDDI STB is changed");
            initBroadcastArea(rootView);
        }

        applyStoredColorSettings();

        // On every resume the engine gets the current time, the hour-4 base time of the display
        // day, login info and network type, so values set before the pause are replaced.
        engine.setCurrentTime(System.currentTimeMillis());
        engine.setBaseTime(getBaseTimeMillis());
        engine.setLoginInfo(new LoginHelper(getActivity()).getLoginInfo());
        engine.setNetworkType(getNetworkType());

        // Likes queued by EpgChangeReceiver while another screen was in front reach the engine
        // here.
        pushFavoriteLikes();

        updateTimerList();

        // Stays hidden until the next polling update decides whether to show it.
        nowWatchingBar.setVisibility(View.GONE);

        if (ScreenUtil.isPhoneScreen(getActivity())) {
            setActionBarVisible(true);

            // On a phone in landscape the toolbar scrolls away with the content and comes back on
            // any downward scroll; in every other case the flags are 0, which pins it in place.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((AppBarLayout.LayoutParams)((TvSideViewActivity) getActivity()).getToolbar().getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            } else {
                ((AppBarLayout.LayoutParams)((TvSideViewActivity) getActivity()).getToolbar().getLayoutParams()).setScrollFlags(0);
            }
        } else {
        	((AppBarLayout.LayoutParams)((TvSideViewActivity) getActivity()).getToolbar().getLayoutParams()).setScrollFlags(0);
        }
        		
        // Handler.post queues the runnable, so it runs after the current resume pass has finished.
        new Handler().post(new ResumeRunnable(NormalEpgFragment.this));

        // LauncherActivity is told about the finished launch once; clearing the flag right after
        // stops later resumes from repeating the call.
        if (isLaunchPending()) {
            ((LauncherActivity) getActivity()).onLaunchCompleted();
            setLaunchPending(false);
        }
	}

	@Override
	public void onPause() {
        super.onPause();

        ((TvSideView) getActivity().getApplicationContext()).getDeviceDiscovery().removeListener(deviceDiscoveryHandler);

        // The refresh spinner stops, the surface pauses and the action bar is shown again, since a
        // flick may have hidden it while this screen was in front.
        stopRefreshAnimation();
        pauseSurface();
        showActionBar();
    }

    @Override
    public void onStop() {
        // Undoes onStart: createUpdateIntent rebuilds a PendingIntent with the same action and
        // request code, and AlarmManager.cancel matches on those, not on extras, so the repeating
        // alarm is removed.
        getActivity().unregisterReceiver(alarmReloadReceiver);
        ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE))
                .cancel(createUpdateIntent(getActivity().getApplicationContext()));
        // Skips stopPolling when no device was ever polled.
        if(pollingId != null) {
            stopPolling(pollingId);
        }
    	super.onStop();
    }
    
    @Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy");
		super.onDestroy();
	}

    @Override
	public void buildOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.debug(TAG, "createOptionsMenu");

        if(!isAdded()) {
            return;
        }

        // Item orders come from integer resources: top picks uses menu_order_small, and search,
        // refresh, color and channel settings follow menu_order_remote at +1 through +4. Only
        // refreshMenuItem is kept, because its action view carries the refresh animation.
        MenuItem tempActionItem = menu.add(0, R.id.menu_id_toppicks, getResources().getInteger(R.integer.menu_order_small), com.draratro.beamly.R.string.IDMR_TEXT_TOPPICKS);
        tempActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        tempActionItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_toppicks);
        tempActionItem = menu.add(0, R.id.menu_id_css, getResources().getInteger(R.integer.menu_order_remote) + 1, com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_CSS);
        tempActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        tempActionItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_search);
        refreshMenuItem = menu.add(0, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_remote) + 2, com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
        menu.add(0, R.id.menu_id_epg_color, getResources().getInteger(R.integer.menu_order_remote) + 3, com.draratro.beamly.R.string.IDMR_TEXT_GENRECOLOR_SETTINGS);
        menu.add(0, R.id.menu_id_channel_settings, getResources().getInteger(R.integer.menu_order_remote) + 4, com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);

    }
	
    @Override
    public void refreshPrograms() {
		// Clears the refresh spinner the same way stopRefreshAnimation does, but without reporting
		// whether anything was cleared.
		Logger.debug(TAG, "destroyOptionsMenu");

        if (refreshMenuItem != null && refreshMenuItem.getActionView() !=null) {
            // remove animation when menu is destroyed
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public void showPrograms() {
    }

    @Override
    public void clearPrograms() {
    }

	@Override
    protected void onFinalDestroyView(View view) {
		// appContext is set in onCreateView before both receivers are registered, so a non-null
		// value means there is something to unregister.
		if (appContext != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.unregisterReceiver(epgChangeReceiver);
            appContext.unregisterReceiver(timezoneReceiver);
        }

        // stopPolling ignores a null id, so this is harmless when polling never started.
        stopPolling(pollingId);

        // After this, surfaceView is null, which onResume, pushFavoriteLikes and the receivers
        // check to detect a destroyed view.
        releaseEngine();

        // setNetworkType checks for this null to refuse work after the view is destroyed.
        appContext = null;

        if (nowWatchingBar != null) {
            nowWatchingBar.setVisibility(View.GONE);
            nowWatchingBar = null;
        }
        dateContainer = null;
        rootView = null;

        super.onFinalDestroyView(view);
    }

    @Override
    public void setSurfaceOnTop(boolean toTop) {
        // Raising the surface with setZOrderOnTop needs a layout pass to take effect, hence
        // requestLayout.
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(toTop);
            surfaceView.requestLayout();
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug(TAG, "onOptionsItemSelected");

		/* Handle item selection */
		switch (item.getItemId()) {
	    case R.id.menu_id_refresh:
            // Drops cached programs, reapplies the network type, refetches timer lists and then
            // spins the refresh icon; onPause stops the spinner through stopRefreshAnimation.
            engine.clearCache();
            engine.setNetworkType(getNetworkType());

            // reload to reflect changes in inside timer list
            updateTimerList();

	    	startRefreshAnimation();
	        return true;
	    case R.id.menu_id_channel_settings:
            ActionLogger.getInstance().log(ActionLogUtil.ScreenId.SCREEN_MENU_ON_EPG, ActionLogUtil.ButtonId.CHANNEL_SETTING);
            openChannelSettings();
	    	return true;
        case R.id.menu_id_epg_color:
            ActionLogger.getInstance().log(ActionLogUtil.ScreenId.SCREEN_MENU_ON_EPG, ActionLogUtil.ButtonId.GENRE_COLOR_SET);
            openGenreColorSettings();
            return true;
	    case R.id.menu_id_toppicks:
            ActionLogger.getInstance().log(ActionLogUtil.ScreenId.SCREEN_EPG, ActionLogUtil.ButtonId.TOPPICKS_ICON);
            openTopPicks();
	    	return true;
        case R.id.menu_id_css:
            ActionLogger.getInstance().log(ActionLogUtil.ScreenId.SCREEN_EPG, ActionLogUtil.ButtonId.CROSS_SERVICE_SEARCH_ICON);
            openCrossServiceSearch();
            return true;
	    default:
	        return true;
	    }
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read from resources here so a later configuration rebuild can compare it with the width
        // for the new orientation.
        programWidth = getResources().getDimension(R.dimen.program_width);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 101 with a non-null Intent is handled; a missing extras bundle also
        // ends handling.
        if (requestCode != 101 || data == null) {
            return;
        }

        Bundle resultSet = data.getExtras();
        if (resultSet == null) {
            return;
        }


        // getInt returns 0 when the key is absent, which matches no case; only the value 12
        // reapplies the colors.
        int result = resultSet.getInt("epgGenreColorResultKey");

        switch (result) {
            case 12:
                applyColorChange();
                break;
        }
    }

    /**
     * Reloads surface colors from settings, clears cached programs so they redraw with the new
     * colors, reapplies the network type and refetches timers. It runs after the color settings
     * screen returns and from applyStoredColorSettings.
     */
    private void applyColorChange() {
        surfaceView.setSettingColor(appContext);
        engine.clearCache();
        engine.setNetworkType(getNetworkType());
        updateTimerList();
    }

    private void applyStoredColorSettings() {
        EpgColorStore store = new EpgColorStore(appContext);

        // needChange starts true and stays true for any mode other than 1 or 2. Mode 1 needs a
        // change only outside Japan, and mode 2 only in Japan. For example, mode 2 with a Japanese
        // region applies the store and reloads the colors, while mode 2 elsewhere leaves them as
        // they are.
        boolean needChange = true;
        switch (store.getMode()) {
            case 1:
                if (!EpgRegionUtil.isJapan(appContext)) {
                    needChange = true;
                } else {
                    needChange = false;
                }
                break;

            case 2:
                if (EpgRegionUtil.isJapan(appContext)) {
                    needChange = true;
                } else {
                    needChange = false;
                }
                break;

            default:
                break;
        }

        if (needChange) {
            store.apply();
            applyColorChange();
        }

    }

    /**
     * Called from onCreateView and again with a newly inflated root on an orientation change;
     * every init step looks up its views in the root it is given.
     */
    private void initViews(View view) {

        nowWatchingBar = (NowWatchingBar) view.findViewById(R.id.now_watching_bar);

        initNowButton(view);
        initDateContainer(view);
        initSurfaceView(view);
        initBroadcastArea(view);
    }

    private void initNowButton(View view) {
        LinearLayout nowButton = (LinearLayout) view.findViewById(R.id.now_button);
        nowButton.setOnClickListener(new NowClickListener(this));
    }

    private void initDateContainer(View view) {
        dateContainer = (EpgDateContainer) view.findViewById(R.id.date_spinner);
        // init must run before the listener is attached so the container is ready when date
        // changes reach DateChangeAdapter.
        dateContainer.init();
        dateContainer.setDateChangeListener(new DateChangeAdapter(this));
    }

    private void initBroadcastArea(View rootView) {
        LinearLayout broadcastArea = (LinearLayout) rootView.findViewById(R.id.broadcast_area);

        // Outside Japan the area is hidden and the isKddi flag keeps its previous value.
        if (!EpgRegionUtil.isJapan(getActivity())) {
            broadcastArea.setVisibility(View.GONE);
            return;
        }

        isKddi = DeviceSettingsUtils.isKddi(getContext());
        int visibility = View.VISIBLE;


        broadcastArea.setVisibility(visibility);

        Spinner broadcastSpinner = (Spinner) rootView.findViewById(R.id.broadcast_spinner);
        final Resources res = getResources();
        final List<String> networkTypeValues = new ArrayList<>();

        // Values and names are built in parallel, so spinner position i maps to value i. When the
        // registration flag is set, AU_IP_BROADCAST sits at position 1 and moves BS, CS and SKP
        // down by one; for example, BS is position 1 without it and 2 with it.
        networkTypeValues.add("TERR");
        if(isKddi) {
            networkTypeValues.add("AU_IP_BROADCAST");
        }
        networkTypeValues.add("BS");
        networkTypeValues.add("CS");
        networkTypeValues.add("SKP");

        final List<String> networkTypeNames = new ArrayList<>();
        networkTypeNames.add(res.getString(com.draratro.beamly.R.string.IDMR_TEXT_DIGITAL));
        if(isKddi) {
            networkTypeNames.add(res.getString(com.draratro.beamly.R.string.IDMR_TEXT_AUHIKARI));
        }
        networkTypeNames.add(res.getString(com.draratro.beamly.R.string.IDMR_TEXT_BS_DIGITAL));
        networkTypeNames.add(res.getString(com.draratro.beamly.R.string.IDMR_TEXT_CS_DIGITAL));
        networkTypeNames.add(res.getString(com.draratro.beamly.R.string.IDMR_TEXT_SKP_PREMIUM_DIGITAL));

        // preparing adapter with display text
        ArrayAdapter<String> broadcastAdapter = new ArrayAdapter<>(getActivity(), R.layout.epg_spinner_item);
        broadcastAdapter.setDropDownViewResource(R.layout.epg_spinner_dropdown_item);
        for (String text : networkTypeNames) {
            broadcastAdapter.add(text);
        }

        broadcastSpinner.setAdapter(broadcastAdapter);
        // The spinner stays unfocusable unless a current network type name exists.
        broadcastSpinner.setFocusable(false);
        broadcastSpinner.setOnItemSelectedListener(new ConnectionStateReceiver(
                this, broadcastSpinner, networkTypeValues));

        final String netType = NetworkTypeUtil.getTypeName(getNetworkType());
        if (netType != null) {
            // indexOf returns -1 for a type that is not in the list, and Math.max clamps it to 0,
            // so an unknown type selects the first entry, TERR.
            int index = networkTypeValues.indexOf(netType);
            broadcastSpinner.setFocusable(true);
            broadcastSpinner.setSelection(Math.max(0, index));
        }
    }

    private void initSurfaceView(View view) {
        FragmentActivity activity = getActivity();

        // Returns without a surface when the fragment is not attached.
        if (activity == null) {
            return;
        }

        // Releasing first lets this run again on a rebuilt layout without leaving the old engine
        // running or registering engineListener twice.
        releaseEngine();

        if (!EpgRegionUtil.isJapan(activity)) {
            surfaceView = (EpgSurfaceView) view.findViewById(R.id.surface_view_epg);
        } else {
            surfaceView = (EpgSurfaceView) view.findViewById(R.id.surface_view_epg_jp);

            // on phone in landscape, offset the bottom by the action bar height
            if (ScreenUtil.isPhoneScreen(activity) &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)surfaceView.getLayoutParams();
                // The negative margin lets the surface extend below the bottom edge by the action
                // bar height in this orientation.
                params.bottomMargin = -getActionBarHeight();
            }
        }
        surfaceView.setVisibility(View.VISIBLE);

        surfaceView.setOnEpgSurfaceViewEventListener(new EpgSurfaceEventAdapter());
        surfaceView.setActionBar(((AppCompatActivity) activity).getSupportActionBar());

        // The engine belongs to the surface view; attach binds it to the activity and to the
        // surface holder.
        engine = surfaceView.getEpgEngine();
        engine.addListener(engineListener);
        engine.attach(getActivity(), surfaceView.getHolder());
    }

    /**
     * Stops the engine and detaches engineListener before nulling it, then hides and releases the
     * surface, so a released engine no longer calls back into the fragment.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine.stop();
            engine.removeListener(engineListener);
            engine = null;
        }

        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            surfaceView.setOnEpgSurfaceViewEventListener(null);
            surfaceView.release();
            surfaceView = null;
        }
    }

    private void setNetworkType(NetworkType networkType) {
        // Once the view is destroyed the type is not stored; it is logged instead.
        if (appContext == null) {
            // onFinalDestroyView() has been already called
            Logger.warn(TAG, "onFinalDestroyView has been already called");
            return;
        }
        String type = NetworkTypeUtil.getTypeName(networkType);
        Logger.debug(TAG, "setNetworkType " + type);
        // The type name is stored through EpgRegionUtil against the application context.
        EpgRegionUtil.setNetworkType(appContext, type);
    }



    /**
     * Start polling to resolve Now program if needed.
     *
     * @param deviceId device id to be available Now polling,
     *                 null to stop polling
     */
    private void startPolling(String deviceId) {
        // Polling runs only while attached and not on a phone in landscape. Example: while polling
        // A, a call with B stops A's task (which nulls pollingTask), sets pollingId to B and
        // creates a task for B. A call with A while already polling A keeps the task and calls
        // start on it again. On a phone in landscape the current polling stops instead.
        Logger.debug(TAG, "startPolling()");

        // Check screen orientation.
		if (getActivity() != null 
                && (!ScreenUtil.isPhoneScreen(getActivity()) 
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            if (deviceId == null) {
                if (pollingId != null) {
                    stopPolling(pollingId);
                }
            } else {
                if (pollingId == null) {
                    pollingId = deviceId;
                } else if (pollingId.compareTo(deviceId) != 0) {
                    stopPolling(pollingId);
                    pollingId = deviceId;
                }
                if (pollingTask == null) {
                    pollingTask = PollingTaskFactory.create(getActivity(), deviceId, pollingListener);
                }
                if (pollingTask != null) {
                    pollingTask.start();
                }
            }
		} else {
			stopPolling(pollingId);
		}
    }

    private void stopPolling(String deviceId) {
        // A null id does nothing. Otherwise the task is stopped and dropped whichever id is
        // passed, and the now watching bar is hidden; pollingId is left unchanged.
        Logger.debug(TAG, "stopPolling()");
		if (deviceId != null) {
	        if (pollingTask != null) {
	            pollingTask.stop();
	        }
            pollingTask = null;
            if (nowWatchingBar != null) {
                nowWatchingBar.setVisibility(View.GONE);
            }
		}
    }

    private void pushFavoriteLikes() {

        // Without a surface the queue is kept for a later call rather than dropped.
        if (surfaceView == null) {
            return;
        }

        if (pendingFavorites.size() <= 0) {
            return;
        }

        // Each FavoriteLike becomes a LikeInfo carrying its id, timestamp and liked flag; the
        // queue is cleared only after the engine has received the list.
        List<LikeInfo> likes = new ArrayList<>();
        for (FavoriteLike pendingFavorite : pendingFavorites) {
            likes.add(new LikeInfo(pendingFavorite.getId(), pendingFavorite.getTimestamp(), pendingFavorite.isLiked()));
        }

        engine.setLikes(likes);
        pendingFavorites.clear();
    }

	private boolean startRefreshAnimation() {
        // Returns false when the menu has not been built yet. Otherwise it sets the
        // action_bar_refresh layout as the item's action view if none is present, then starts the
        // rotation on it.
        if (refreshMenuItem == null) {
            return false;
        }

		if (refreshMenuItem.getActionView() == null) {
	        refreshMenuItem.setActionView(R.layout.action_bar_refresh);
		}

		refreshMenuItem.getActionView().startAnimation(refreshAnimation);

        return true;
	}
	
	final boolean stopRefreshAnimation() {
		// Returns true only when a spinner action view existed and was removed; the null action
		// view lets the plain menu icon show again.
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
	        // remove animation when menu is destroyed
	        refreshMenuItem.getActionView().clearAnimation();

	        refreshMenuItem.setActionView(null);
			return true;
		}
		return false;
	}

    /** Returns the registered devices whose timer lists can be fetched. */
    private List<DeviceRecord> getConnectableRecords(final Activity activity) {
        // Records are kept by client type: hybrid ones need a non-empty chanToru recorder id,
        // dedicated scalar ones need a live connection in DeviceConnectionManager, dedicated
        // chanToru and XSRS ones are always kept, and any other type is skipped. The result is
        // never null.
        List<DeviceRecord> srcRecords = RecordingFeatureUtils.getDeviceRecords(activity.getApplicationContext());

        int size = srcRecords.size();
        if (size == 0) {
            return new ArrayList<>(0);
        } else {
            DeviceConnectionManager dcm = ((TvSideViewApplication) activity.getApplication()).getConnectionManager();
            List<DeviceRecord> records = new ArrayList<>(size);
            for (DeviceRecord src : srcRecords) {
                switch (src.getClientType()) {
                case HYBRID_CHANTORU_XSRS: {
                    String recorderId = src.getChanToruRecorderId();
                    if (recorderId != null && ! recorderId.isEmpty()) {
                        records.add(src);
                    }
                    break;
                }
                case DEDICATED_SCALAR:
                    if (dcm.isConnected(src.getUuid())) {
                        records.add(src);
                    }
                    break;
                case DEDICATED_CHANTORU:
                    records.add(src);
                    break;
                case DEDICATED_XSRS:
                    records.add(src);
                    break;
                default:
                    break;
                }
            }
            return records;
        }
    }

    final void updateTimerList() {
		Logger.debug(TAG, "updateTimerList");

        // Starts a TimerList UpdateSequence only when at least one record qualifies;
        // TimerListCallback gets the activity captured here.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
             List<DeviceRecord> records = getConnectableRecords(activity);
            if (records != null && records.size() != 0) {
                UpdateSequence.start(activity, records, new TimerListCallback(NormalEpgFragment.this, activity), UpdateSequence.SequenceType.TimerList);
            }
        }
    }

    private void scrollToPosition(int lastX) {
        final Activity activity = getActivity();
        if (activity != null) {
            // runOnUiThread runs the scroll at once on the UI thread, or queues it there when
            // called from another thread.
            activity.runOnUiThread(new ScrollToRunnable(NormalEpgFragment.this, lastX));
        }
    }

    /**
     * 指定したチャンネルIDのbroadcastingTypeを取得する。
     * 指定したチャンネルIDが見つからない場合、空文字を返す。
     * @param context  コンテキスト
     * @param channelId 取得するbroadcastingTypeのチャンネルID
     * @return broadcastingType 指定したチャンネルIDに対応するbroadcastingType<br>
     *                          指定したチャンネルIDが見つからない場合、{""} (空文字) を返す。
     */
    private String getBroadcastingType(Context context, String channelId) {
	    // A new EpgChannelCache is created on the application context for each lookup.
	    EpgChannelCache cache = new EpgChannelCache(context.getApplicationContext());
	    EpgChannel epgChannel = cache.getEpgChannel(channelId);
	    return epgChannel != null ? epgChannel.getBroadcastingType() : "";
    }

    /**
     * Set alarm for update EPG
     *
     * @param context Context
     */
    private static void scheduleEpgUpdate(Context context) {
        Logger.debug(TAG, "setUpdateEpgTimer");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmSender = createUpdateIntent(context);

        // Repeat alarm every 1 minutes.
        long firstTime = 0;
        // INTERVAL_FIFTEEN_MINUTES is 900000 ms, so dividing by 15 gives 60000 ms. A firstTime of
        // 0 is in the past for RTC, so the first alarm is delivered right away and later ones
        // about once a minute.
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15;
        am.setRepeating(AlarmManager.RTC, firstTime, interval, alarmSender);
    }

    private static PendingIntent createUpdateIntent(Context context) {
        // Request code 0 and flags 0 make every call yield a matching PendingIntent, which lets
        // onStop cancel the alarm set in onStart.
        Intent intent = new Intent("com.draratro.local.broadcast.action.EPG_CHANGE");
        intent.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", REFRESH_TIME);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private boolean isUpdateTime() {
        Calendar mCal = Calendar.getInstance();
        // Calendar.HOUR_OF_DAY is the 24-hour field, so this is true during minute 0 of 04:00
        // only. With one-minute ticks it matches on at most one tick per occurrence.
        return mCal.get(Calendar.HOUR_OF_DAY) == 4 && mCal.get(Calendar.MINUTE) == 0;
    }

    private void reloadAtUpdateTime() {
        // The engine's current time is updated on each one-minute tick; only the 04:00 tick goes
        // on to run ReloadRunnable on the UI thread.
        engine.setCurrentTime(System.currentTimeMillis());
        if (!isUpdateTime()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ReloadRunnable(NormalEpgFragment.this));
        }
    }

    final long getBaseTimeMillis() {
        Calendar today = CalendarUtil.getCurrentDisplayLocalCalendar();

        // Hour 4 of the current display-local day, the same hour at which isUpdateTime triggers
        // the daily reload.
        return DateTimeUtils.utcHourTimeInMilis(today, 4);
    }

    final void pauseSurface() {
        if (surfaceView != null) {
            surfaceView.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change rebuilds the views; isInitialized skips the rebuild when
        // the base view does not exist yet.
        if(getLastOrientation() != newConfig.orientation) {
            setLastOrientation(newConfig.orientation);

            if (isInitialized()) {
                // onPause is called by hand to pause the surface, drop the discovery listener and
                // show the action bar before the old views are removed.
                onPause();
                needsReload = false;


                // get mapping origin to new epg position
                float lastX = surfaceView.getEpgEngine().getScrollPosition().getX();
                float lastY = surfaceView.getEpgEngine().getScrollPosition().getY();
                float scale = surfaceView.getEpgEngine().getZoom().getScale();
                // A fresh layout is inflated and swapped into epgContainer so orientation-specific
                // resources such as program_width and the landscape margin are read again;
                // initViews then releases the old engine through initSurfaceView.
                epgContainer.removeAllViews();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(getLayoutId(), null);

                rootView = view;
                epgContainer.addView(view);
                initViews(view);
                // onResume and initDeviceConnection repeat lifecycle work by hand, including
                // re-adding the discovery listener that onPause removed.
                onResume();
                initDeviceConnection();

                // Queued on the new surface so the scroll position and zoom captured before
                // removal are applied to the rebuilt engine.
                surfaceView.post(new ScrollPositionRunnable(NormalEpgFragment.this, lastX, lastY, scale));
            }
        }
    }

    private void initDeviceConnection() {
        // Reads the last device uuid for type 1; a null uuid makes startPolling stop any polling
        // instead.
        int type = 1;
        String uuid = deviceStore.getLastDeviceUuid(type);
        startPolling(uuid);

        TvSideView application = (TvSideView) getActivity().getApplicationContext();
        DeviceDiscovery deviceDiscovery = application.getDeviceDiscovery();
        deviceDiscovery.addListener(deviceDiscoveryHandler);
    }

    private void setActionBarVisible(boolean visibility) {
        if(getActivity() != null && getActivity() instanceof TvSideViewActivity) {
            // In portrait the toolbar is always shown, whatever was requested, so a flick can hide
            // it only in landscape.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                visibility = true;
            }
            ((TvSideViewActivity) getActivity()).setToolbarVisible(visibility, false);
        }
    }
    
    private int getActionBarHeight() {
        // Returns 0 when detached. Otherwise it uses the live action bar height, or the theme's
        // actionBarSize, which is -1 if the attribute cannot be resolved.
        if (getActivity() == null) {
            return 0;
        }
        
        int actionBarHeight = 0;
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(mActionBar != null) {
            actionBarHeight = mActionBar.getHeight();
        } else {
            TypedValue tv = new TypedValue();
            int[] attrs = new int[] { android.R.attr.actionBarSize };
            TypedArray values = getActivity().obtainStyledAttributes(tv.data, attrs);
            actionBarHeight = values.getDimensionPixelSize(0, -1);
            values.recycle();
        }
        
        return actionBarHeight;
    }
    
    
    final void showCoachMarks() {
    	
        // The tune-channel coach mark is shown at most once. It needs at least one WATCH_CHANNEL
        // device and is skipped for the "id" channel locale, excluded regions, the AU_IP_BROADCAST
        // network type or any open dialog. The toolbar height is passed to it, and it is marked
        // shown right after.
        final LauncherActivity activity = (LauncherActivity)getActivity();
        if (activity == null) {
            return;
        }

        CoachMarksHelper helper = new CoachMarksHelper(activity);

        if (helper.isShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE)) {
            return;
        }

        List<DeviceRecord> list = DeviceRecordUtil.getRecordsForCategory(activity, DeviceRecordUtil.FuntionCategory.WATCH_CHANNEL);
        if (list != null && !list.isEmpty()) {
        	if (!"id".equals(ChannelLocaleUtils.getLocale())
        	        && !RegionUtils.isExcludedRegion()
                    && !"AU_IP_BROADCAST".equals(NetworkTypeUtil.getTypeName(engine.getNetworkType()))
                    && !hasDialogFragment(activity)) {
        		int layoutId = getCoachMarkLayout(activity);
        		Bundle params = new Bundle();
        		params.putInt("Toolbar_Height", getActionBarHeight());
        		helper.show(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE, layoutId, params);
        		helper.markAsShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE);
        	}
        }
    }

    private int getCoachMarkLayout(Activity activity) {
        // The vertical layout for Japan matches the Japanese surface; other regions get the
        // horizontal one.
        return EpgRegionUtil.isJapan(activity)
                ? R.layout.coachmarks_epg_vertical
                : R.layout.coachmarks_epg_horizontal;
    }
    
    private boolean hasDialogFragment(AppCompatActivity parentActivity) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        // Pending transactions run first, so a dialog that was committed but not yet added is
        // still counted.
        fm.executePendingTransactions();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Polling callback. The bar is shown only when update returns true and the screen is not a
	 * phone or is in portrait; otherwise it is hidden. Queued likes are pushed on each update, and
	 * errors are ignored.
	 */
	private static class PollingCallback implements PollingListener {

        private WeakReference<NormalEpgFragment> fragmentRef;

        private PollingCallback(NormalEpgFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

		@Override
		public void onWatchingProgramChanged(ScalarDevice device, com.draratro.scalar.webapi.a.c.a.a.a.k watching) {
			NormalEpgFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && fragment.isAdded()) {
                if (fragment.nowWatchingBar.update(watching) &&
                        (!ScreenUtil.isPhoneScreen(fragment.getActivity()) || fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    fragment.nowWatchingBar.setVisibility(View.VISIBLE);
                } else {
                    fragment.nowWatchingBar.setVisibility(View.GONE);
                }
                fragment.pushFavoriteLikes();
            }
		}

		@Override
		public void onError(String errorCode) {
		}
	}

    private static class ScrollPositionRunnable implements Runnable {

        private WeakReference<NormalEpgFragment> fragmentRef;
        private float posX;
        private float posY;
        private float scale;

        ScrollPositionRunnable(NormalEpgFragment fragment, float posX, float posY, float scale) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.posX = posX;
            this.posY = posY;
            this.scale = scale;
        }

        @Override
        public void run() {
            NormalEpgFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return;
            }

            // Dividing by scale gives the unzoomed position; for example, x 600 at scale 2 becomes
            // 300. If program_width changed from 100 to 150 pixels, x is multiplied by 1.5, giving
            // 450. Only x is rescaled because only the program width is compared.
            PointF mapping = new PointF(posX / scale, posY / scale);
            float newWidth = fragment.getResources().getDimension(R.dimen.program_width);

            if (fragment.programWidth != newWidth) {
                mapping.x *= newWidth / fragment.programWidth;
                fragment.programWidth = newWidth;
            }

            fragment.surfaceView.getEpgEngine().setScrollPosition(mapping);
        }
    }

    /**
     * Registered on the application context for ACTION_TIMEZONE_CHANGED from onCreateView until
     * onFinalDestroyView; the work is handed to TimezoneRunnable on the activity's UI thread.
     */
    static class TimezoneReceiver extends BroadcastReceiver {

        private WeakReference<Activity> activityRef;
        private WeakReference<NormalEpgFragment> fragmentRef;

        public TimezoneReceiver(Activity activity, NormalEpgFragment fragment) {
            this.activityRef = new WeakReference<>(activity);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "received timezone change");
            Activity activity = activityRef.get();
            NormalEpgFragment fragment = fragmentRef.get();
            // the receiver is created before the fragment is attached, so fall back to its current activity
            if (activity == null && fragment != null) {
                activity = fragment.getActivity();
            }
            if(activityRef == null || fragmentRef == null || activity == null) {
                return;
            }
            activity.runOnUiThread(new TimezoneRunnable(this, fragment));
        }
    }

    /**
     * Ignores broadcasts when the fragment is gone, its surface is released or it is not visible.
     * An EPG_CHANGE with key REFRESH_TIME calls reloadAtUpdateTime, and ALL_CHANNELS_SYNCED is
     * accepted and ignored. Any other action throws IllegalArgumentException, although the filter
     * built in onStart only admits these two.
     */
    private static class AlarmReloadReceiver extends BroadcastReceiver {

        private WeakReference<NormalEpgFragment> fragmentRef;

        public AlarmReloadReceiver(NormalEpgFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            NormalEpgFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.surfaceView == null) {
                return;
            } else if (fragment.isVisible() == false) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch(action){
                case "com.draratro.local.broadcast.action.EPG_CHANGE":
                    Bundle extra = intent.getExtras();
                    // Without extras the key cannot be read, so the broadcast is dropped.
                    if (extra == null) {
                        return;
                    }

                    switch (extra.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY")) {
                        case REFRESH_TIME:
                            Logger.debug(TAG, "onReceive: reload EPG by Alarm");
                            fragment.reloadAtUpdateTime();
                            break;
                        default:
                            break;
                    }
                    break;
                case "com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED":
                    break;
                default:
                    throw new IllegalArgumentException("AlarmBroadcastReceiver bad action!!");
            }
        }
    }

    /**
     * Local broadcast receiver. ALL_CHANNELS_SYNCED reapplies the network type to channels and
     * programs and sets needsReload; EPG_CHANGE acts on its key only while the surface exists.
     */
    private static final class EpgChangeReceiver extends BroadcastReceiver {

        private WeakReference<NormalEpgFragment> fragmentRef;

        public EpgChangeReceiver(NormalEpgFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "mEpgChangeReceiver　onreceive");

            String action = intent.getAction();
            if(action == null) {
                return;
            }

            NormalEpgFragment fragment = fragmentRef.get();
            if(fragment == null) {
                return;
            }

            if (action.equals("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED")) {
                fragment.engine.setChannelNetworkType(fragment.getNetworkType());
                fragment.engine.setNetworkType(fragment.getNetworkType());
                fragment.needsReload = true;

            } else if (action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                Bundle extras = intent.getExtras();
                if (extras != null && fragment.surfaceView != null) {
                    int key = extras.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");
                    Logger.debug(TAG, "receive intent key: " + key);

                    switch (key) {
                        case EPG_CHANGE:
                            Logger.debug(TAG, "receive ACTION_EPG_CHANNEL_CHANGE");
                            fragment.engine.setChannelNetworkType(fragment.getNetworkType());
                            fragment.engine.setNetworkType(fragment.getNetworkType());
                            break;
                        case 10:
                            // The cache is cleared even when no favorite id is present. A like
                            // with an id is queued with timestamp 0, and pushFavoriteLikes applies
                            // it on the next resume or polling update.
                            fragment.engine.clearCache();
                            Logger.debug(TAG, "receive ACTION_FAVORITE_UPDATE");
                            String favoriteId = extras.getString("com.draratro.local.broadcast.action.EPG_FAVORITE_ID");
                            if (favoriteId != null) {
                                boolean liked = extras.getBoolean("com.draratro.local.broadcast.action.EPG_FAVORITE_LIKED");
                                FavoriteLike favorite = new FavoriteLike(favoriteId, 0L, liked);
                                fragment.pendingFavorites.add(favorite);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /** Handles events from the EPG surface view. */
    class EpgSurfaceEventAdapter implements EpgSurfaceView.EpgSurfaceListener {
			@Override
			public void onChannelSelected(EpgChannel entry) {
				// Inner, non-static class that reads the fragment directly. It returns for the
				// "id" locale, excluded regions, AU_IP_BROADCAST channels, or when no
				// WATCH_CHANNEL device is registered; otherwise it starts device selection for the
				// tapped channel with the value 1.
				final FragmentActivity activity = getActivity();
                if (activity == null || "id".equals(ChannelLocaleUtils.getLocale()) ||
                        RegionUtils.isExcludedRegion() ||
                        "AU_IP_BROADCAST".equals(entry.getBroadcastingType())) {
                    return;
                }

                List<DeviceRecord> list = DeviceRecordUtil.getRecordsForCategory(activity, DeviceRecordUtil.FuntionCategory.WATCH_CHANNEL);
                if (list == null || list.size() == 0) {
                    return;
                }

                SelectDeviceSequence.start(activity, list, new ChannelSelectCallback(NormalEpgFragment.EpgSurfaceEventAdapter.this, entry), 1);
			}

			@Override
			public void onFlickUpToDown() {
				Logger.debug(TAG, "onFlickUpToDown");
                // On phones a downward flick asks for the toolbar; tablets keep the toolbar as set
                // in onResume.
                if(ScreenUtil.isPhoneScreen(getActivity())) {
                    setActionBarVisible(true);
                }
			}

            @Override
            public void onFlickDownToUp() {
                Logger.debug(TAG, "onFlickDownToUp");
                // On phones an upward flick hides the toolbar, but setActionBarVisible keeps it
                // shown in portrait.
                if(ScreenUtil.isPhoneScreen(getActivity())) {
                    setActionBarVisible(false);
                }
            }
		}

    private static class DateChangeAdapter implements EpgDateContainer.DateChangeListener {

        private WeakReference<NormalEpgFragment> fragmentRef;

        DateChangeAdapter(NormalEpgFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDateChanged(boolean forward) {
            NormalEpgFragment fragment = fragmentRef.get();

            if (fragment != null) {
                // The surface is paused before the day changes; the network type is then reapplied
                // and refresh loads the new day.
                fragment.pauseSurface();
                if (forward) {
                    fragment.engine.nextDay();
                } else {
                    fragment.engine.previousDay();
                }
                fragment.engine.setNetworkType(fragment.getNetworkType());
                fragment.engine.refresh();
            }
        }
    }

    /**
     * Added in initDeviceConnection and removed in onPause. Only the discovered and lost callbacks
     * do anything; the others are empty.
     */
    private static class DeviceDiscoveryHandler implements DeviceDiscovery.DeviceConnectionListener {

        private WeakReference<NormalEpgFragment> fragmentRef;

        DeviceDiscoveryHandler(NormalEpgFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDeviceRegistered(DeviceRecord device) {
        }

        @Override
        public void onServiceDiscovered(DeviceRecord device, String uri, SsdpServiceType type) {
        }

        @Override
        public void onDeviceDiscovered(DeviceRecord device) {
            NormalEpgFragment fragment = fragmentRef.get();

            if(fragment != null) {
                String uuid = fragment.deviceStore.getLastDeviceUuid(1);

                // Polling starts only when the discovered device is the last used one for type 1.
                if (device.getUuid().equals(uuid)) {
                    Logger.debug(TAG, "Discovered device is same as lastdevice.");
                    fragment.startPolling(device.getUuid());
                }
            }
        }

        @Override
        public void onDeviceLost(DeviceRecord device) {
            NormalEpgFragment fragment = fragmentRef.get();

            if(fragment != null) {
                // A lost device stops polling only when it is the device being polled.
                if(device.getUuid().equals(fragment.pollingId)) {
                    fragment.stopPolling(device.getUuid());
                }
            }
        }

        @Override
        public void onDeviceUnregistered(String uuid) {
        }
    }
}
