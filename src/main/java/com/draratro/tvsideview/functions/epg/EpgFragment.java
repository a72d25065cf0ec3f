/*
 * Shows the program guide on an EpgSurfaceView whose EpgEngine draws and loads programs; the user
 * switches broadcast type and date and can tune a channel on a chosen device. Views and the engine
 * are bound in onViewCreatedSetup, which also registers a local EPG-change receiver and a timezone
 * receiver. onStart registers the alarm receiver, schedules a one-minute repeating alarm and
 * starts status polling of the last device; onResume pushes time, start time and login state into
 * the engine and loads programs, and onPause/onStop undo this. Static nested callbacks hold the
 * fragment weakly and route broadcasts, discovery, polling and date changes back; they share the
 * engine, the surface, the pendingLikes queue and the polling fields.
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

import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.BaseApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDiscoveryManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.csx.dradatec.model.RelatedResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.EpgSettings;
import com.draratro.tvsideview.common.polling.StatusPoller;
import com.draratro.tvsideview.common.polling.StatusPollerFactory;
import com.draratro.tvsideview.common.polling.StatusPollingListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.common.util.NetworkTypeUtil;
import com.draratro.tvsideview.functions.CoachMarksHelper;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LastDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.parts.EpgDateContainer;
import com.draratro.tvsideview.functions.epg.parts.NowWatchingBar;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreColorSettingActivity;
import com.draratro.tvsideview.functions.epg.setting.GenreColorSetting;
import com.draratro.tvsideview.functions.epg.view.EpgSurfaceView;
import com.draratro.tvsideview.functions.settings.channels.ChannelSettingUtil;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListSettingsActivity;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingUtil;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceListUtil;
import com.draratro.tvsideview.util.DeviceRecordUtil;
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

public class EpgFragment extends FunctionFragment {

    static final String TAG = EpgFragment.class.getSimpleName();

    /**
     * Repeat period of the alarm from scheduleEpgAlarm; each tick refreshes the engine's current
     * time through AlarmReceiver and reloadEpg.
     */
    private static final int UPDATE_INTERVAL_MS = 60 * 1000;

    /**
     * Request code for the genre colour screen; onActivityResult reloads settings only for this
     * code.
     */
    private static final int REQUEST_GENRE_COLOR = 101;

    /**
     * Orientation last seen by this fragment, set in onViewCreatedSetup and updated by
     * isOrientationChanged and onConfigurationChanged.
     */
    private int orientation;
    /**
     * Read from resources in onAttach and compared in EngineRestoreTask to rescale the horizontal
     * scroll position when the dimension differs after rotation.
     */
    private float programWidth; // program box width
    /**
     * Used only with LocalBroadcastManager, so epgChangeReceiver hears in-process EPG_CHANGE
     * broadcasts, not the system alarm broadcast.
     */
    private final IntentFilter epgChangeFilter = new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE");
    /**
     * Replaced by a fresh instance in every onStart, so the instance unregistered in onStop is
     * always the one registered in the matching onStart.
     */
    private BroadcastReceiver alarmReceiver = new AlarmReceiver(this);
    /**
     * Kept so the refresh animation can attach and detach an action view on this item; null until
     * the options menu is built.
     */
    private MenuItem refreshMenuItem;
    /**
     * Likes queued by EpgChangeReceiver and drained into the engine by flushPendingLikes once a
     * surface exists.
     */
    private final ArrayList<RelatedResult> pendingLikes = new ArrayList<RelatedResult>();
    /**
     * Set true when views are bound and after a channel sync, and false during an orientation
     * rebuild.
     */
    boolean needsReload = false;
    /**
     * Current poller; null when not polling, and recreated by startPolling2 after stopPolling2
     * clears it.
     */
    private StatusPoller pollingTask;
    /**
     * Device being polled; stopPolling2 leaves this value in place, so it still names the last
     * polled device after polling stops.
     */
    private String pollingDeviceUuid;
    private Animation refreshAnimation;
    LastDeviceStore lastDeviceHolder;

    View rootView;
    EpgDateContainer dateContainer;
    private NowWatchingBar nowWatchingBar;

    /**
     * Result of the STB registration check at the last spinner bind; onResume rebinds the spinner
     * when the current check differs.
     */
    private boolean kddiStbRegistered = false;

    /**
     * Application context captured in onViewCreatedSetup and cleared in onDestroyViewCleanup; a
     * null value marks a destroyed view for getNetworkType and saveNetworkType.
     */
    private Context appContext;
    /**
     * Obtained from the surface view in bindEpgSurface and released in releaseEpgEngine; replaced
     * on every rebind.
     */
    EpgEngine epgEngine;
    private EpgSurfaceView surfaceView;

    private final IntentFilter timezoneFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
    private DeviceDiscoveryListener deviceListener = new DeviceDiscoveryListener(this);
    private EpgChangeReceiver epgChangeReceiver = new EpgChangeReceiver(this);
    private final StatusPollingListener pollingListener = new StatusListener(this);
    private final EpgEngine.Listener engineListener = new EpgEngineListener(this);
    /**
     * Built during field initialisation, before attachment, so the activity passed here can be
     * null; the receiver falls back to the fragment's activity when it fires.
     */
    private final BroadcastReceiver timezoneReceiver = new TimezoneChangeReceiver(getActivity(), this);

    /**
     * Bridges the system timezone broadcast to the UI thread by posting a TimezoneChangeTask,
     * holding activity and fragment weakly so a registered receiver does not keep them alive.
     */
    static class TimezoneChangeReceiver extends BroadcastReceiver {

        private WeakReference<Activity> activityRef;
        private WeakReference<EpgFragment> fragmentRef;

        public TimezoneChangeReceiver(Activity activity, EpgFragment fragment) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.fragmentRef = new WeakReference<EpgFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.b(TAG, "received timezone change");
            Activity activity = activityRef.get();
            final EpgFragment fragment = fragmentRef.get();
            if (activity == null && fragment != null) {
                // the receiver is created before the fragment is attached
                activity = fragment.getActivity();
            }
            // Gives up when no activity can be found either directly or through the fragment,
            // since the task must run on an activity's UI thread.
            if (activityRef == null || fragmentRef == null || activity == null) {
                return;
            }
            activity.runOnUiThread(new TimezoneChangeTask(this, fragment));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.improved_epg_fragment;
    }

    @Override
    protected int getFunctionType() {
        return 1;
    }

    @Override
    protected String getPageId() {
        return "service:sony.com:tvsideview:improvedepg";
    }

    @Override
    protected CharSequence filterTitle(CharSequence currentTitle) {
        // An empty title leaves the toolbar without title text on this screen.
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    protected void onViewCreatedSetup(View v, Bundle savedInstanceState) {
        super.onViewCreatedSetup(v, savedInstanceState);
        // The application context outlives the activity, so receivers registered on it here are
        // unregistered explicitly in onDestroyViewCleanup.
        appContext = getActivity().getApplicationContext();
        lastDeviceHolder = new LastDeviceStore(appContext);
        bindViews(v);
        rootView = v;

        needsReload = true;

        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        // Local registration only: this receiver sees EPG_CHANGE broadcasts sent through
        // LocalBroadcastManager, such as channel changes and like updates.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(epgChangeReceiver, epgChangeFilter);
        // Registered on the application context for the system timezone broadcast; paired with the
        // unregister in onDestroyViewCleanup.
        appContext.registerReceiver(timezoneReceiver, timezoneFilter);

        orientation = getActivity().getResources().getConfiguration().orientation;
    }

    @Override
    protected boolean isOrientationChanged() {
        // Compares against the stored orientation and stores the new one, so a second call without
        // a rotation in between returns false.
        final int newOrientation = getActivity().getResources().getConfiguration().orientation;
        final boolean ret = (orientation != newOrientation);
        orientation = newOrientation;
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();

        alarmReceiver = new AlarmReceiver(this);
        // This system-level filter accepts both actions; AlarmReceiver rejects any other action by
        // throwing.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        filter.addAction("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED");
        // Registered on the activity so the PendingIntent broadcast from AlarmManager reaches it;
        // unregistered in onStop.
        getActivity().registerReceiver(alarmReceiver, filter);

        // Uses the application context; onStop cancels with an equal PendingIntent built by
        // createAlarmIntent.
        scheduleEpgAlarm(getActivity().getApplicationContext());
        // Starts polling the last device and subscribes to discovery so polling restarts when that
        // device reappears.
        startDevicePolling();
    }

    @Override
    public void showActionBar() {
        if (getActivity() != null) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing to resume if the surface was released or never bound.
        if (surfaceView == null) {
            return;
        }

        // Puts the surface back behind other views; setSurfaceOnTop can raise it while something
        // else is shown.
        surfaceView.setZOrderOnTop(false);
        surfaceView.requestLayout();

        if (kddiStbRegistered != DeviceSettingUtil.isKddiStbRegistered(getContext())) {
            DebugLog.b(TAG, "registration of KDDI STB is changed");
            bindBroadcastSpinner(rootView);
        }

        checkGenreColorSetting();

        // The engine needs the current time before loading so the guide reflects now.
        epgEngine.setCurrentTime(System.currentTimeMillis());

        // EPGデータ取得開始時間(UTC)を設定する
        epgEngine.setStartTime(getUtcFourAmMillis());

        LoginHelper loginHelper = new LoginHelper(getActivity());

        epgEngine.setLoggedIn(loginHelper.isLoggedIn());

        // Loads programs for the broadcast type saved in EpgSettings.
        epgEngine.loadPrograms(getNetworkType());

        // Likes queued while the surface was missing are applied now that the engine is live.
        flushPendingLikes();

        refreshTimerList();

        nowWatchingBar.setVisibility(View.GONE);

        final int newLayoutFlag;
        // On phones the toolbar is shown again; in landscape it scrolls away and re-enters on any
        // reverse scroll, while portrait and tablets keep it fixed with flag 0.
        if (ScreenUtil.isPhoneScreen(getActivity())) {
            updateActionBarOverlay(true);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newLayoutFlag = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
            } else {
                newLayoutFlag = 0;
            }
        } else {
            newLayoutFlag = 0;
        }
        ((AppBarLayout.LayoutParams) ((ToolbarActivity) getActivity()).getToolbar().getLayoutParams()).setScrollFlags(newLayoutFlag);

        final Handler handler = new Handler();
        // Posting defers ResumeTask until after the current resume pass on the main thread has
        // returned.
        handler.post(new ResumeTask(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        ((TvSideView) getActivity().getApplicationContext()).getDeviceDiscoveryManager().removeListener(deviceListener);

        // Removes any spinning refresh view so it does not keep running while the screen is
        // hidden.
        stopRefreshAnimation();

        pauseSurface();

        // Restores the toolbar that a flick may have hidden, so the next screen starts with it
        // visible.
        showActionBar();
    }

    @Override
    public void onStop() {
        // Undoes the onStart registration on the same activity and instance.
        getActivity().unregisterReceiver(alarmReceiver);
        final AlarmManager alarmMngr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Cancel matches the scheduled alarm because the PendingIntent compares action and request
        // code, not the extra.
        alarmMngr.cancel(createAlarmIntent(getActivity().getApplicationContext()));

        if (pollingDeviceUuid != null) {
            // Skips stopping when nothing has been polled; stopPolling2 would ignore a null id
            // anyway.
            stopPolling2(pollingDeviceUuid);
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.b(TAG, "onCreateOptionsMenu");

        // Resources are needed below; a detached fragment would fail on getResources.
        if (isAdded() == false) {
            return;
        }

        MenuItem menuItem;

        // Orders use integer resources so these items sit at fixed slots relative to menu items
        // added by the superclass.
        menuItem = menu.add(Menu.NONE, R.id.menu_id_toppicks,
                getResources().getInteger(R.integer.menu_order_small),
                com.draratro.beamly.R.string.IDMR_TEXT_TOPPICKS);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_toppicks);

        menuItem = menu.add(Menu.NONE, R.id.menu_id_css,
                getResources().getInteger(R.integer.menu_order_remote) + 1,
                com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_CSS);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_search);

        // Kept in a field; its action view is swapped in and out by the refresh animation methods.
        refreshMenuItem = menu.add(Menu.NONE, R.id.menu_id_refresh,
                getResources().getInteger(R.integer.menu_order_remote) + 2,
                com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);

        menuItem = menu.add(Menu.NONE, R.id.menu_id_epg_color,
                getResources().getInteger(R.integer.menu_order_remote) + 3,
                com.draratro.beamly.R.string.IDMR_TEXT_GENRECOLOR_SETTINGS);

        menuItem = menu.add(Menu.NONE, R.id.menu_id_channel_settings,
                getResources().getInteger(R.integer.menu_order_remote) + 4,
                com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onDestroyViewCleanup(View v) {

        // appContext is null if setup never ran, in which case nothing was registered.
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(epgChangeReceiver);
            appContext.unregisterReceiver(timezoneReceiver);
        }
        // Passes the possibly null uuid; stopPolling2 returns early on null.
        stopPolling2(pollingDeviceUuid);
        // Releases the engine before appContext is cleared, so no later step can reach a released
        // surface through the fragment.
        releaseEpgEngine();
        appContext = null;

        if (nowWatchingBar != null) {
            nowWatchingBar.setVisibility(View.GONE);
            nowWatchingBar = null;
        }
        dateContainer = null;
        rootView = null;

        super.onDestroyViewCleanup(v);
    }

    @Override
    public void onDestroyOptionsMenu() {
        DebugLog.b(TAG, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();

        // Stops the spinning view so the item does not hold a running animation after the menu is
        // gone.
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    /**
     * Raises or lowers the surface in z-order and requests layout so the change takes effect;
     * onResume lowers it again.
     */
    public void setSurfaceOnTop(boolean bln) {
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(bln);
            surfaceView.requestLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.b(TAG, "onOptionsItemSelected");

        // Cast assumes the host is LauncherActivity, which the search and top picks items need for
        // startFunction.
        LauncherActivity activity = (LauncherActivity) getActivity();

        // Every branch returns true, including unknown ids, so the selection is always reported as
        // handled here.
        switch (item.getItemId()) {
        case R.id.menu_id_channel_settings:
            ActionLogger.getInstance().sendButtonLog(ActionLogUtil.ScreenId.SCREEN_MENU_ON_EPG,
                    ActionLogUtil.ButtonId.CHANNEL_SETTING);
            Intent intent = new Intent(getActivity(), ChannelListSettingsActivity.class);
            intent.putExtra("BROADCASTING_TYPE_KEY",
                    NetworkTypeUtil.toBroadcastingType(getNetworkType()));
            startActivity(intent);
            break;
        case R.id.menu_id_css:
            ActionLogger.getInstance().sendButtonLog(ActionLogUtil.ScreenId.SCREEN_EPG,
                    ActionLogUtil.ButtonId.CROSS_SERVICE_SEARCH_ICON);
            Bundle bundle = new Bundle();
            bundle.putString("css_from_page", "service:sony.com:tvsideview:improvedepg");
            activity.startFunction("service:sony.com:tvsideview:css", bundle, ExecuteType.epg);
            break;
        case R.id.menu_id_epg_color:
            ActionLogger.getInstance().sendButtonLog(ActionLogUtil.ScreenId.SCREEN_MENU_ON_EPG,
                    ActionLogUtil.ButtonId.GENRE_COLOR_SET);
            Intent setting = new Intent(getActivity(), EpgGenreColorSettingActivity.class);
            startActivityForResult(setting, REQUEST_GENRE_COLOR);
            break;
        // Manual refresh drops the engine cache before reloading, so programs are fetched again,
        // and also refreshes timers on devices.
        case R.id.menu_id_refresh:
            epgEngine.clearCache();
            epgEngine.loadPrograms(getNetworkType());
            refreshTimerList();
            startRefreshAnimation();
            break;
        case R.id.menu_id_toppicks:
            ActionLogger.getInstance().sendButtonLog(ActionLogUtil.ScreenId.SCREEN_EPG,
                    ActionLogUtil.ButtonId.TOPPICKS_ICON);
            activity.startFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.epg);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored at attach so a rotation can compare it with the dimension for the new
        // configuration.
        programWidth = getResources().getDimension(R.dimen.program_width);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings are reloaded only when the result bundle carries the value 12 under
        // epgGenreColorResultKey.
        if (requestCode == REQUEST_GENRE_COLOR) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null
                        && bundle.getInt("epgGenreColorResultKey") == 12) {
                    reloadEpgSettings();
                }
            }
        }
    }

    /**
     * Applies the saved genre colours to the surface, then clears cached programs so they load
     * again with the new colours.
     */
    private void reloadEpgSettings() {
        surfaceView.setSettingColor(appContext);
        epgEngine.clearCache();
        epgEngine.loadPrograms(getNetworkType());
        refreshTimerList();
    }

    /**
     * Reloads colours when the saved colour type disagrees with the following setting: type 1
     * reloads when not following, type 2 when following, and any other type always reloads.
     */
    private void checkGenreColorSetting() {

        boolean doReload = true;

        GenreColorSetting helper = new GenreColorSetting(appContext);

        switch (helper.getColorType()) {
        case 1:
            doReload = !(EpgSettings.isGenreColorFollowing(appContext));
            break;
        case 2:
            doReload = (EpgSettings.isGenreColorFollowing(appContext));
            break;
        default:
            break;
        }

        // helper.update runs first so the stored colour type matches the setting before the
        // surface reads it.
        if (doReload) {
            helper.update();
            reloadEpgSettings();
        }

    }

    /**
     * Binds the now-watching bar before the surface, so the engine and spinner are wired to views
     * from the same inflated layout.
     */
    private void bindViews(View v) {
        nowWatchingBar = (NowWatchingBar) v.findViewById(R.id.now_watching_bar);

        bindNowButton(v);
        bindDateSpinner(v);
        bindEpgSurface(v);
        bindBroadcastSpinner(v);
    }

    private void bindNowButton(View v) {
        LinearLayout nowButton = (LinearLayout) v.findViewById(R.id.now_button);
        nowButton.setOnClickListener(new NowButtonListener(this));
    }

    /**
     * Listener is set after initialize so date changes are routed through DateChangeListener into
     * the engine.
     */
    final void bindDateSpinner(View v) {
        dateContainer = (EpgDateContainer) v.findViewById(R.id.date_spinner);
        dateContainer.initialize();
        dateContainer.setDateChangeListener(new DateChangeListener(this));
    }

    /**
     * Builds two parallel lists: entryValues holds broadcast type codes and entries holds labels,
     * with the same index meaning the same type.
     */
    private void bindBroadcastSpinner(View v) {

        LinearLayout broadcastArea = (LinearLayout) v.findViewById(R.id.broadcast_area);

        final Context context = getContext();
        // Saved so onResume can detect a change in STB registration and rebuild this spinner.
        kddiStbRegistered = DeviceSettingUtil.isKddiStbRegistered(context);

        broadcastArea.setVisibility(View.VISIBLE);

        final Spinner broadcastSpinner = (Spinner) v.findViewById(R.id.broadcast_spinner);

        final Resources resources = getResources();
        final List<String> entryValues = new ArrayList<String>();

        // 地上デジタル -> 「AU」放送 -> 「BS」デジタル -> 「CS」デジタル -> 「SKPフレミアム」デジタル
        entryValues.add("TERR");
        // 「AU」放送
        if (kddiStbRegistered) {
            // Inserted at index 1 in both lists, so later types shift by one; with registration BS
            // is index 2, without it 1.
            entryValues.add("AU_IP_BROADCAST");
        }
        entryValues.add("BS");
        entryValues.add("CS");
        entryValues.add("SKP");
        final List<CharSequence> entries = new ArrayList<CharSequence>();

        // 地上デジタル -> 「AU」放送 -> 「BS」デジタル -> 「CS」デジタル -> 「SKPフレミアム」デジタル
        entries.add(resources.getString(com.draratro.beamly.R.string.IDMR_TEXT_DIGITAL));
        if (kddiStbRegistered) {
            entries.add(resources.getString(com.draratro.beamly.R.string.IDMR_TEXT_AUHIKARI));
        }
        entries.add(resources.getString(com.draratro.beamly.R.string.IDMR_TEXT_BS_DIGITAL));
        entries.add(resources.getString(com.draratro.beamly.R.string.IDMR_TEXT_CS_DIGITAL));
        entries.add(resources.getString(com.draratro.beamly.R.string.IDMR_TEXT_SKP_PREMIUM_DIGITAL));

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.epg_spinner_item);
        adapter.setDropDownViewResource(R.layout.epg_spinner_dropdown_item);
        for (CharSequence entry : entries) {
            adapter.add(entry);
        }
        broadcastSpinner.setAdapter(adapter);
        // Unfocusable until a saved type is applied below; stays so when toBroadcastingType
        // returns null.
        broadcastSpinner.setFocusable(false);

        // The listener gets entryValues so it can map a selected position back to a type code.
        broadcastSpinner.setOnItemSelectedListener(new BroadcastTypeSelectedListener(this, broadcastSpinner, entryValues));

        final NetworkType currentType = getNetworkType();

        final String broadcastString = NetworkTypeUtil.toBroadcastingType(currentType);
        if (broadcastString != null) {
            final int index = entryValues.indexOf(broadcastString);
            broadcastSpinner.setFocusable(true);
            // An unknown saved type gives indexOf -1, which Math.max turns into 0, the TERR entry.
            broadcastSpinner.setSelection(Math.max(0, index));
        }
    }

    private void bindEpgSurface(View v) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Releases any previous engine and surface first, so a rebind after rotation does not
            // leave the old engine running.
            releaseEpgEngine();
            surfaceView = (EpgSurfaceView) v.findViewById(R.id.surface_view_epg_jp);

            // For landscape
            if (ScreenUtil.isPhoneScreen(activity)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
                // On phones in landscape a negative bottom margin equal to the action bar height
                // extends the surface by that amount.
                params.bottomMargin = -getActionBarHeight();
            }

            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.setOnEpgSurfaceViewEventListener(new SurfaceEventListener());
            surfaceView.setActionBar(((AppCompatActivity) activity).getSupportActionBar());
            // The engine comes from the surface view; the listener is added before initialize so
            // no engine callback is missed.
            epgEngine = surfaceView.getEpgEngine();
            epgEngine.addListener(engineListener);
            epgEngine.initialize(getActivity(), surfaceView.getHolder());
        }
    }

    private void releaseEpgEngine() {
        // Engine is released before its listener is removed, then the surface is hidden, detached
        // from the event listener and released.
        if (epgEngine != null) {
            epgEngine.release();
            epgEngine.removeListener(engineListener);
            epgEngine = null;
        }

        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            surfaceView.setOnEpgSurfaceViewEventListener(null);
            surfaceView.release();
            surfaceView = null;
        }
    }

    final NetworkType getNetworkType() {
        // After the view is destroyed there is no context to read settings, so every type is
        // returned.
        if (appContext == null) {
            DebugLog.d(TAG, "onFinalDestroyView has been already called");
            return NetworkType.All;
        }
        final String networkTypeName = EpgSettings.getNetworkTypeName(appContext);
        DebugLog.b(TAG, "getNetworkType " + networkTypeName);
        return NetworkTypeUtil.fromBroadcastingType(networkTypeName);
    }

    /**
     * Stores the type as its broadcasting string in EpgSettings; ignored after the view is
     * destroyed.
     */
    void saveNetworkType(NetworkType networkType) {
        if (appContext == null) {
            DebugLog.d(TAG, "onFinalDestroyView has been already called");
            return;
        }
        final String networkTypeName = NetworkTypeUtil.toBroadcastingType(networkType);
        DebugLog.b(TAG, "setNetworkType " + networkTypeName);
        EpgSettings.saveNetworkTypeName(appContext, networkTypeName);
    }

    /**
     * Starts polling for deviceUuid, switching devices when a different one is given; phones in
     * landscape never poll, and a null uuid stops any current poll.
     */
    private void startPolling2(String deviceUuid) {
        DebugLog.b(TAG, "startPolling()");

        // Stops rather than polls on phones in landscape, matching the now-watching bar being
        // hidden there.
        if (getActivity() == null
                || (ScreenUtil.isPhoneScreen(getActivity()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            stopPolling2(pollingDeviceUuid);
            return;
        }

        if (deviceUuid == null) {
            if (pollingDeviceUuid != null) {
                stopPolling2(pollingDeviceUuid);
            }
            return;
        }

        // 実行中に別の端末が呼ばれた場合は一旦listernerを外して，新しいディバイスで再開する．
        if (pollingDeviceUuid == null) {
            pollingDeviceUuid = deviceUuid;
        } else if (pollingDeviceUuid.compareTo(deviceUuid) != 0) {
            // A different device: the old poller is stopped, which nulls pollingTask so a new one
            // is created below for the new id.
            stopPolling2(pollingDeviceUuid);
            pollingDeviceUuid = deviceUuid;
        }

        // An existing poller for the same device is reused and start is called on it again.
        if (pollingTask == null) {
            // The factory may return null, which the next check guards against.
            pollingTask = StatusPollerFactory.create(getActivity(), deviceUuid, pollingListener);
        }

        if (pollingTask != null) {
            pollingTask.start();
        }
    }

    /**
     * Stops the poller and hides the now-watching bar; a null uuid makes it return without
     * stopping anything.
     */
    private void stopPolling2(String deviceUuid) {
        DebugLog.b(TAG, "stopPolling()");
        if (deviceUuid == null) {
            return;
        }

        if (pollingTask != null) {
            pollingTask.stop();
        }
        pollingTask = null;
        if (nowWatchingBar != null) {
            nowWatchingBar.setVisibility(View.GONE);
        }
    }

    private void flushPendingLikes() {
        // Likes stay queued while there is no surface; once drained, the queue is cleared so each
        // like is sent once.
        if (surfaceView != null && pendingLikes.size() > 0) {
            List<LikeInfo> likes = new ArrayList<LikeInfo>();
            for (RelatedResult related : pendingLikes) {
                // Each queued RelatedResult becomes a LikeInfo with the same program id, time and
                // liked flag; entries from the EPG-change receiver carry time 0.
                LikeInfo like = new LikeInfo(related.getProgramId(), related.getTime(), related.isLiked());
                likes.add(like);
            }
            epgEngine.setLikes(likes);
            pendingLikes.clear();
        }
    }

    private boolean startRefreshAnimation() {
        if (refreshMenuItem == null) {
            return false;
        }

        // The spinning layout is attached only on first start; stopRefreshAnimation removes it
        // again so the plain item shows.
        if (refreshMenuItem.getActionView() == null) {
            refreshMenuItem.setActionView(R.layout.action_bar_refresh);
        }

        refreshMenuItem.getActionView().startAnimation(refreshAnimation);
        return true;
    }

    final boolean stopRefreshAnimation() {
        // Returns false when there is nothing to stop, for example before the menu exists.
        if (refreshMenuItem == null || refreshMenuItem.getActionView() == null) {
            return false;
        }
        refreshMenuItem.getActionView().clearAnimation();
        refreshMenuItem.setActionView(null);
        return true;
    }

    /**
     * Returns registered devices usable for timer updates: connected scalar devices, every
     * chantoru and xsrs device, and hybrid devices only with a non-empty recorder id; other types
     * are dropped.
     */
    private List<DeviceRecord> getDeviceRecords(Activity activity) {
        List<DeviceRecord> deviceRecordList = DeviceListUtil.getRegisteredDevices(activity.getApplicationContext());
        // Returns a new empty list when nothing is registered, so the connection manager is not
        // touched.
        if (deviceRecordList.size() == 0) {
            return new ArrayList<DeviceRecord>(0);
        }
        DeviceConnectionManager service = ((BaseApplication) activity.getApplication())
                .getConnectionManager();
        int size = deviceRecordList.size();
        List<DeviceRecord> list = new ArrayList<DeviceRecord>(size);

        for (DeviceRecord deviceRecord : deviceRecordList) {

            switch (deviceRecord.getClientType()) {
            // A scalar device counts only while the connection manager reports it connected.
            case DEDICATED_SCALAR:
                if (service.isConnected(deviceRecord.getUuid())) {
                    list.add(deviceRecord);
                }
                break;

            case DEDICATED_CHANTORU:
                list.add(deviceRecord);
                break;

            case DEDICATED_XSRS:
                list.add(deviceRecord);
                break;

            case HYBRID_CHANTORU_XSRS:
                // クライアントハイブリッドVersionの場合、ChanToruIDを取得
                final String chantoruId = deviceRecord.getChanToruRecorderId();
                // Null or empty recorder id drops the hybrid device.
                if (chantoruId != null && !chantoruId.isEmpty()) {
                    list.add(deviceRecord);
                }
                break;

            default:
                break;
            }

        }
        return list;
    }

    /**
     * Runs the timer-list update sequence on the devices from getDeviceRecords; does nothing when
     * detached or when no device qualifies.
     */
    final void refreshTimerList() {
        DebugLog.b(TAG, "updateTimerList");

        // Preparation
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        List<DeviceRecord> recordList = getDeviceRecords(activity);
        if (recordList == null || recordList.size() == 0) {
            return;
        }

        // 実行
        UpdateSequence.start(activity, recordList,
                new TimerListUpdateListener(this, activity),
                UpdateSequence.SequenceType.TimerList);
    }

    /**
     * Posts a UiUpdateTask with the given code to the UI thread; dropped when the fragment has no
     * activity.
     */
    void scheduleUiUpdate(int code) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UiUpdateTask(this, code));
        }
    }

    String getBroadcastingType(Context context, String epgChannelId) {
        EpgChannelCache cache = new EpgChannelCache(context.getApplicationContext());
        EpgChannel epgChannel = cache.getEpgChannel(epgChannelId);
        // Returns an empty string, not null, when the cache has no channel for the id.
        return epgChannel != null ? epgChannel.getBroadcastingType() : "";
    }

    private static void scheduleEpgAlarm(Context context) {
        DebugLog.b(TAG, "setUpdateEpgTimer");
        // Start time 0 lies in the past, so the first tick fires at once and then repeats every
        // UPDATE_INTERVAL_MS with RTC, which does not wake the device.
        final AlarmManager alarmMngr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // アラーム [開始時刻: 現在 / 間隔: 1min] を設定する
        alarmMngr.setRepeating(AlarmManager.RTC, 0, UPDATE_INTERVAL_MS, createAlarmIntent(context));
    }

    private static PendingIntent createAlarmIntent(Context context) {
        // Sent as a system broadcast, so it reaches alarmReceiver rather than the local
        // epgChangeReceiver.
        final Intent intent = new Intent("com.draratro.local.broadcast.action.EPG_CHANGE");
        // Key 4 is the value AlarmReceiver switches on to call reloadEpg.
        intent.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", 4);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Handles local EPG_CHANGE broadcasts: key 1 reloads channels and programs, key 10 clears the
     * cache and queues a like for later flushing; other keys are ignored.
     */
    private static final class EpgChangeReceiver extends BroadcastReceiver {

        private WeakReference<EpgFragment> fragmentRef;

        public EpgChangeReceiver(EpgFragment fragment) {
            fragmentRef = new WeakReference<EpgFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.b(TAG, "mEpgChangeReceiver\u3000onreceive");

            final String actionName = intent.getAction();
            if (actionName == null) {
                return;
            }

            // The weak reference lets a still-registered receiver outlive the fragment without
            // keeping it.
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (actionName.equals("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED")) {
                // Channels are reloaded before programs so programs load for the new channel set.
                fragment.epgEngine.reloadChannels(fragment.getNetworkType());
                fragment.epgEngine.loadPrograms(fragment.getNetworkType());
                fragment.needsReload = true;

            } else if (actionName.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                final Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                // Without a surface the engine is gone, so EPG_CHANGE keys are not handled.
                if (fragment.surfaceView == null) {
                    return;
                }

                int key = bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");

                DebugLog.b(TAG, "receive intent key: " + key);
                switch (key) {
                case 1:{
                    DebugLog.b(TAG, "receive ACTION_EPG_CHANNEL_CHANGE");
                    fragment.epgEngine.reloadChannels(fragment.getNetworkType());
                    fragment.epgEngine.loadPrograms(fragment.getNetworkType());
                    break;
                }
                case 10:{
                    fragment.epgEngine.clearCache();
                    DebugLog.b(TAG, "receive ACTION_FAVORITE_UPDATE");
                    // A like without a program id is dropped; the cache is still cleared.
                    String programID = bundle.getString("com.draratro.local.broadcast.action.EPG_FAVORITE_ID");
                    if (programID != null) {
                        boolean like = bundle.getBoolean("com.draratro.local.broadcast.action.EPG_FAVORITE_LIKED");
                        // Queued instead of applied directly; flushPendingLikes applies it on
                        // resume or on the next status poll.
                        RelatedResult related = new RelatedResult(programID, 0L, like);
                        fragment.pendingLikes.add(related);
                    }
                    break;
                }
                default:
                    return;
                }
            }
        }
    }

    /**
     * Handles the system alarm and sync broadcasts; only the key 4 alarm causes work, and only
     * while the guide is shown.
     */
    private static class AlarmReceiver extends BroadcastReceiver {

        private WeakReference<EpgFragment> fragmentRef;

        public AlarmReceiver(EpgFragment fragment) {
            this.fragmentRef = new WeakReference<EpgFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // 表示されている場合のみonReceiveを実行させる．
            if (fragment.surfaceView == null) {
                return;
            }
            // Ticks while the fragment is hidden are skipped; the next visible tick or onResume
            // sets the time again.
            if (!fragment.isVisible()) {
                return;
            }

            final String actionName = intent.getAction();
            if (actionName != null) {
                if (actionName.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                    final Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // Only key 4 triggers reloadEpg; other keys pass silently.
                    int key = bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");
                    switch (key) {
                    case 4:
                        DebugLog.b(TAG, "onReceive: reload EPG by Alarm");
                        fragment.reloadEpg();
                        break;
                    default:
                        break;
                    }
                } else if (!actionName.equals("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED")) {
                    // The registering filter allows only these two actions, so any other action
                    // throws here.
                    throw new IllegalArgumentException("AlarmBroadcastReceiver bad action!!");
                }
            }
        }
    }

    /**
     * True only during the minute 04:00 in the device's local time.
     */
    private boolean isUpdateTime() {
        // 4:00 (Calendar.HOUR_OF_DAY)
        Calendar calendar = Calendar.getInstance();
        // With one-minute ticks the daily check relies on a tick landing inside that minute, e.g.
        // 04:00:30 passes but 03:59:59 and 04:01:00 do not.
        return (calendar.get(Calendar.HOUR_OF_DAY) == 4) && (calendar.get(Calendar.MINUTE) == 0);
    }

    /**
     * Called on every alarm tick; moves the engine's current time and, during the 04:00 minute,
     * posts DailyUpdateTask to the UI thread.
     */
    private void reloadEpg() {

        // calls by alarm manager

        epgEngine.setCurrentTime(System.currentTimeMillis());

        if (isUpdateTime()) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new DailyUpdateTask(this));
            }
        }
    }

    // EPGデータ取得開始時間(UTC)を取得(単位msec)
    final long getUtcFourAmMillis() {
        // Takes 4 o'clock on the display calendar's current day and returns it as UTC
        // milliseconds, used as the engine start time in onResume.
        return DateTimeUtils.utcHourTimeInMilis(CalendarUtil.getCurrentDisplayLocalCalendar(), 4);
    }

    /**
     * Stops any running scroll on the surface; used before a pause and before a date switch.
     */
    final void pauseSurface() {
        if (surfaceView != null) {
            surfaceView.stopScroll();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.b(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // 画面の向きが変わった場合、EPG画面のレイアウトを変更する
        if (orientation != newConfig.orientation) {
            // Orientation is updated first so isOrientationChanged sees no further change after
            // this rebuild.
            orientation = newConfig.orientation;
            // Calls the fragment's own pause and resume around the rebuild, so the discovery
            // listener is removed and later added back by startDevicePolling.
            onPause();
            // Set after onPause and before the views are rebound.
            needsReload = false;
            // Position and scale are read from the old engine before bindViews releases it.
            float currentX = surfaceView.getEpgEngine().getViewPosition().getX();
            float currentY = surfaceView.getEpgEngine().getViewPosition().getY();
            float currentScale = surfaceView.getEpgEngine().getScaler().getScale();
            // Replaces the layout in place instead of recreating the fragment, using the container
            // field from the superclass.
            container.removeAllViews();
            View v = getActivity().getLayoutInflater().inflate(getLayoutResId(), null);
            rootView = v;
            container.addView(v);
            // bindViews releases the old engine and surface and binds new ones from the fresh
            // layout.
            bindViews(v);
            // Pushes time, start time and login state into the new engine and loads programs.
            onResume();
            startDevicePolling();
            // Posted to the new surface so the scroll restore runs after the current work on its
            // thread.
            surfaceView.post(new EngineRestoreTask(this, currentX, currentY, currentScale));
        }
    }

    /**
     * Restores the pre-rotation scroll position on the rebuilt engine, correcting x when the
     * program width dimension changed.
     */
    private static class EngineRestoreTask implements Runnable {

        private WeakReference<EpgFragment> fragmentRef;
        private float startX;
        private float startY;
        private float scale;

        EngineRestoreTask(EpgFragment fragment, float startX, float startY, float scale) {
            fragmentRef = new WeakReference<EpgFragment>(fragment);
            this.startX = startX;
            this.startY = startY;
            this.scale = scale;
        }

        @Override
        public void run() {
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            // Divides by the old scale to get unscaled coordinates, e.g. x 600 at scale 2 gives
            // 300.
            PointF restorePoint = new PointF(startX / scale, startY / scale);
            final float newProgramWidth = fragment.getResources().getDimension(R.dimen.program_width);
            // Only x is rescaled because program width is horizontal; with old width 100 and new
            // 150, x 300 becomes 450 while y stays.
            if (fragment.programWidth != newProgramWidth) {
                // pointFの値を補正
                restorePoint.x *= (newProgramWidth / fragment.programWidth);
                // Stored so the next rotation compares against the width now in use.
                fragment.programWidth = newProgramWidth;
            }
            fragment.surfaceView.getEpgEngine().scrollTo(restorePoint);
        }
    }

    private void startDevicePolling() {
        // Polls the device stored under id 1 in LastDeviceStore; a null uuid stops any current
        // poll.
        startPolling2(lastDeviceHolder.getLastDeviceUuid(1));
        ((TvSideView) getActivity().getApplicationContext()).getDeviceDiscoveryManager().addListener(deviceListener);
    }

    /**
     * Reacts to discovery only for polling: a detected device that matches the last device
     * restarts polling, and removal of the polled device stops it; other events are ignored.
     */
    private static class DeviceDiscoveryListener implements DeviceDiscoveryManager.Listener {

        private WeakReference<EpgFragment> fragmentRef;

        DeviceDiscoveryListener(EpgFragment fragment) {
            this.fragmentRef = new WeakReference<EpgFragment>(fragment);
        }

        @Override
        public void onDeviceAdded(DeviceRecord deviceRecord) {
        }

        @Override
        public void onDeviceUpdated(DeviceRecord deviceRecord, String s, SsdpServiceType ssdpServiceType) {
        }

        @Override
        public void onDeviceDetected(DeviceRecord deviceRecord) {
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            String lastRemoteDevice = fragment.lastDeviceHolder.getLastDeviceUuid(1);
            // Compared against the stored last device, not pollingDeviceUuid, so a device that
            // reappears is polled again.
            if (deviceRecord.getUuid().equals(lastRemoteDevice)) {
                DebugLog.b(TAG, "Discovered device is same as lastdevice.");
                fragment.startPolling2(deviceRecord.getUuid());
            }
        }

        @Override
        public void onDeviceLost(String s) {
        }

        @Override
        public void onDeviceRemoved(DeviceRecord deviceRecord) {
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Stops only when the removed device is the one last polled.
            if (deviceRecord.getUuid().equals(fragment.pollingDeviceUuid)) {
                fragment.stopPolling2(deviceRecord.getUuid());
            }
        }
    }

    /**
     * Receives poll results, updates the now-watching bar and retries pending likes on each
     * status.
     */
    private static class StatusListener implements StatusPollingListener {

        private WeakReference<EpgFragment> fragmentRef;

        private StatusListener(EpgFragment fragment) {
            fragmentRef = new WeakReference<EpgFragment>(fragment);
        }

        @Override
        public void onEpgStatus(ScalarClient result, com.draratro.scalar.webapi.a.c.a.a.a.k epgStatus) {
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.isAdded() == false) {
                return;
            }
            // update reports whether the bar has content; it is shown only if so and the device is
            // a tablet or a phone in portrait.
            boolean visibility = fragment.nowWatchingBar.update(epgStatus);
            if (visibility && (ScreenUtil.isPhoneScreen(fragment.getActivity()) == false || fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                fragment.nowWatchingBar.setVisibility(View.VISIBLE);
            } else {
                fragment.nowWatchingBar.setVisibility(View.GONE);
            }
            // 前回ダメだったOnLike処理が通った可能性もあるので
            // OnEpgStatusでリトライ
            fragment.flushPendingLikes();
        }

        @Override
        public void onEpgMessage(String s) {
        }
    }

    /**
     * Handles surface gestures: a tapped channel starts device selection for tuning, and on phones
     * flicks hide or show the toolbar.
     */
    class SurfaceEventListener implements EpgSurfaceView.OnEventListener {

        @Override
        public void onChannelSelected(EpgChannel epgChannel) {

            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Tuning is skipped when the channel list id is "id" or the channel's broadcasting
            // type is AU_IP_BROADCAST.
            if ("id".equals(ChannelSettingUtil.getChannelListId())
                    || "AU_IP_BROADCAST".equals(epgChannel.getBroadcastingType())) {
                return;
            }

            // Only devices in the WATCH_CHANNEL category are offered; with none, the tap does
            // nothing.
            List<DeviceRecord> recordList = DeviceRecordUtil.getDevices(activity, DeviceRecordUtil.FuntionCategory.WATCH_CHANNEL);
            if (recordList == null || recordList.size() == 0) {
                return;
            }

            // ChannelTuneListener receives the chosen device and the tapped channel.
            SelectDeviceSequence.start(activity, recordList,
                    new ChannelTuneListener(this, epgChannel),
                    1);
        }

        /**
         * Hides the toolbar on phones; updateActionBarOverlay keeps it visible in portrait
         * regardless.
         */
        @Override
        public void onFlickDown() { // DOWN - UP
            DebugLog.b(TAG, "onFlickDownToUp");
            if (ScreenUtil.isPhoneScreen(getActivity())) {
                updateActionBarOverlay(false);
            }
        }

        @Override
        public void onFlickUp() {
            DebugLog.b(TAG, "onFlickUpToDown");
            if (ScreenUtil.isPhoneScreen(getActivity())) {
                updateActionBarOverlay(true);
            }
        }

        private SurfaceEventListener() {
        }
    }

    /**
     * Sets toolbar visibility on ToolbarActivity hosts, forcing visible in portrait so only
     * landscape can hide it.
     */
    private void updateActionBarOverlay(boolean visible) {
        if (getActivity() == null || (getActivity() instanceof ToolbarActivity) == false) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            visible = true;
        }
        ((ToolbarActivity) getActivity()).setToolbarVisibility(visible, false);
    }

    /**
     * Returns the support action bar's current height, or the theme's actionBarSize when there is
     * no bar (-1 if undefined), and 0 when detached.
     */
    private int getActionBarHeight() {
        int height = 0;

        if (getActivity() != null) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                height = bar.getHeight();
            } else {
                int[] attr = new int[] { android.R.attr.actionBarSize };
                TypedArray typedArray = getActivity().obtainStyledAttributes(new TypedValue().data, attr);
                height = typedArray.getDimensionPixelSize(0, -1);
                typedArray.recycle();
            }
        }
        return height;
    }

    /**
     * Moves the engine one day forward or back on a date change, stopping any scroll first and
     * then loading and redrawing.
     */
    private static class DateChangeListener implements EpgDateContainer.OnDateChangeListener {

        private WeakReference<EpgFragment> fragmentRef;

        DateChangeListener(EpgFragment fragment) {
            fragmentRef = new WeakReference<EpgFragment>(fragment);
        }

        @Override
        public void onDateChanged(boolean goToNextDate) {
            EpgFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            final EpgFragment f = fragment;
            // Scroll is stopped before the day changes so the old motion does not carry over.
            f.pauseSurface();
            if (goToNextDate) {
                f.epgEngine.nextDay();
            } else {
                f.epgEngine.previousDay();
            }
            // Programs are loaded for the new day before redraw so the redraw uses the new day.
            f.epgEngine.loadPrograms(f.getNetworkType());
            f.epgEngine.redraw();
        }
    }

    /**
     * Shows the tune-channel coach mark at most once, skipping it when already shown, on the "id"
     * channel list, on AU_IP_BROADCAST, with no viewing devices, or when a dialog is open.
     */
    final void showCoachMarks() {
        LauncherActivity activity = (LauncherActivity) getActivity();
        if (activity == null) {
            return;
        }

        CoachMarksHelper coachMarksHelper = new CoachMarksHelper(activity);

        // ①チャンネルチューナー上の場合
        // ②視聴可能デバイスが存在しない場合
        // ③他のダイアログが出てる場合
        // ④既にコーチマーク表示済みの場合
        // 上記のいずれかがTrueの場合はコーチマークを表示しない

        // 既にコーチマーク表示済みの場合
        if (coachMarksHelper.isShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE)) {
            return;
        }

        // Fetched before the channel list check, though only used after it.
        List<DeviceRecord> remoteDevices = DeviceRecordUtil.getDevices(activity, DeviceRecordUtil.FuntionCategory.WATCH_CHANNEL);

        // チャンネルチューナー上の場合
        if ("id".equals(ChannelSettingUtil.getChannelListId())) {
            return;
        }

        // au
        if ("AU_IP_BROADCAST".equals(NetworkTypeUtil.toBroadcastingType(epgEngine.getNetworkType()))) {
            return;
        }

        // 視聴可能デバイスが存在しない場合
        if (remoteDevices == null || remoteDevices.isEmpty()) {
            return;
        }

        // 他のダイアログが出てる場合
        if (hasDialogOpen(activity)) {
            return;
        }

        // コーチマークレイアウト取得
        int leyout = getCoachMarkLayout();

        Bundle bundle = new Bundle();

        // The toolbar height is passed so the coach mark layout can offset itself below the
        // toolbar.
        bundle.putInt("Toolbar_Height", getActionBarHeight());

        coachMarksHelper.show(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE, leyout, bundle);

        // Marked right after showing, so a later call returns at the first check.
        coachMarksHelper.markShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE);
    }

    /**
     * Always returns the vertical coach mark layout.
     */
    private int getCoachMarkLayout() {
        int leyoutId = R.layout.coachmarks_epg_vertical;

        return leyoutId;
    }

    /**
     * Reports whether any DialogFragment is among the activity's fragments.
     */
    private boolean hasDialogOpen(AppCompatActivity activity) {
        boolean isDialogOpen = false;
        FragmentManager manager = activity.getSupportFragmentManager();
        // Runs pending transactions first so a dialog just added but not yet committed is counted.
        manager.executePendingTransactions();

        List<Fragment> fragmentList = manager.getFragments();
        // Null entries in the list fail instanceof, so they never count as dialogs.
        for (Fragment f : fragmentList) {
            if (f instanceof DialogFragment) {
                isDialogOpen = true;
                break;
            }
        }
        return isDialogOpen;
    }
}
