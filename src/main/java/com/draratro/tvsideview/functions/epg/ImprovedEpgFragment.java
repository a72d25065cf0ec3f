/*
 * Shows a program guide on a surface view, with a date selector, a broadcast-type spinner that
 * appears only in the Japan region, a now-watching bar and a refresh menu item. onCreate picks the
 * date and onContentViewCreated binds the views and loads the day's window. onStart registers a
 * receiver and a repeating alarm, and onResume restarts rendering, flushes queued events, requests
 * programs and starts watching the channel. onPause, onStop and onDestroyView undo these steps.
 * updateProgram2 either loads programs stored on the device or starts a fetch. It moves
 * updateState from Prepare to Finish or Updating, and that state decides whether the refresh icon
 * spins.
 */
package com.draratro.tvsideview.functions.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.channel.ChannelChangeListener;
import com.draratro.tvsideview.common.epg.ChannelFetchTask;
import com.draratro.tvsideview.common.epg.db.EpgDatabase;
import com.draratro.tvsideview.common.epg.db.EpgProgramStore;
import com.draratro.tvsideview.common.epg.model.EpgProgram;
import com.draratro.tvsideview.common.epg.util.EpgCapability;
import com.draratro.tvsideview.common.epg.util.EpgClock;
import com.draratro.tvsideview.common.epg.util.EpgTimeUtil;
import com.draratro.tvsideview.common.metadata.api.client.response.model.EpgEvent;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.EpgController;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.epg.view.EpgDateContainer;
import com.draratro.tvsideview.functions.epg.view.EpgSurfaceBase;
import com.draratro.tvsideview.functions.epg.view.ImprovedEpgSurfaceViewJp;
import com.draratro.tvsideview.functions.epg.view.NowWatchingBar;
import com.draratro.tvsideview.functions.sns.login.SnsLoginUtil;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class ImprovedEpgFragment extends FunctionFragment {

    static final String TAG = ImprovedEpgFragment.class.getSimpleName();

    private MenuItem refreshMenuItem;

    private Animation refreshAnimation;

    EpgSurfaceBase epgSurfaceView;

    NowWatchingBar nowWatchingBar = null;

    EpgDateContainer dateContainer = null;

    View rootView = null;

    /**
     * Repeat interval of the update alarm: 60,000 ms.
     */
    private static final int UPDATE_INTERVAL_MS = 1000 * 60; // 1 minute

    private static final int MAX_RETRY_COUNT = 6;

    /**
     * Replaced with a new instance on every onStart.
     */
    private BroadcastReceiver epgChangeReceiver = new EpgChangeReceiver(this);

    EpgController epgController;

    String currentChannelId;

    Calendar selectedDate = null;

    /**
     * Finish means no update is running; any other value makes onResume and onCreateOptionsMenu
     * start the refresh animation.
     */
    EpgFilter updateState = EpgFilter.Finish;

    /**
     * Holds events until a surface view exists; flushPendingEvents hands them over and empties the
     * list.
     */
    final ArrayList<EpgEvent> pendingEvents = new ArrayList<>();

    /**
     * Used for the local broadcast receiver, which is registered in onContentViewCreated.
     */
    private final IntentFilter epgChangeFilter = new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE");

    /**
     * Starts at -1. Only the value 0 makes updateProgram2 require stored channels before it goes
     * on.
     */
    int channelState = -1;

    /**
     * Set when the content view is created and used up by the next onResume, which resets the
     * scroll position once.
     */
    boolean needsReload = false;

    /**
     * Has an empty body, so calls to it produce no output.
     */
    private static void logMessage(String message) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.improved_epg_fragment;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:improvedepg";
    }

    protected int getShadowResId() {
        return R.drawable.bg_drawer_shadow_color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built from the application context rather than the activity.
        epgController = new EpgController(getActivity().getApplicationContext());

        // Defaults to the current time only when no date has been set.
        if (selectedDate == null) {
            selectedDate = EpgClock.now();
        }

    }

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // bind views
        bindViews(view);
        this.rootView = view;
        // Must run after bindViews, because it uses the epgSurfaceView that initSurfaceView sets.
        updateSurfaceDateRange();
        needsReload = true;

        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localEpgReceiver, epgChangeFilter);
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);

    }

    private void bindViews(View view) {
        nowWatchingBar = (NowWatchingBar) view.findViewById(R.id.now_watching_bar);
        bindNowButton(view);
        initDateSpinner(view);
        initBroadcastSpinner(view);
        // The surface view is bound last. The date and broadcast listeners are already set by the
        // time it can render.
        initSurfaceView(view);
    }

    private void bindNowButton(View view) {
        LinearLayout nowButton = (LinearLayout) view.findViewById(R.id.now_button);
        nowButton.setOnClickListener(new NowButtonClickListener(this));

    }

    final void requestPrograms() {
        // The window starts at EpgTimeUtil.getStartMillis(selectedDate, 4) and ends 86,400,000 ms
        // (24 hours) later.
        long start = EpgTimeUtil.getStartMillis(selectedDate, 4);
        long end = start + 86400000L;
        epgSurfaceView.requestPrograms(selectedDate, start, end);
    }

    final boolean canRefresh() {

        // True only while resumed, with the first date entry selected, and when selectedDate is no
        // longer the current day, that is, after the day has rolled over since it was set.
        return isResumed()
                && dateContainer.getSelectedIndex() == 0
                && !EpgClock.isCurrentDay(selectedDate);
    }

    final void refreshData() {
        // Jumps back to today. It resets the date, rebuilds the date list, reloads programs, and
        // then resets scroll and restarts rendering.
        selectedDate = EpgClock.now();
        initDateSpinner(rootView);
        updateProgram2(getActivity());

        epgSurfaceView.resetScrollPosition();
        epgSurfaceView.startRendering();
    }

    final void initDateSpinner(View view) {
        dateContainer = (EpgDateContainer) view.findViewById(R.id.date_spinner);
        // Looks the container up again and resets its dates. Because of this, refreshData can
        // reuse this method to rebuild the list.
        dateContainer.resetDates();
        dateContainer.setOnDateSelectListener(new DateSelectListener(this));
    }

    private void initBroadcastSpinner(View view) {

        LinearLayout broadcastArea = (LinearLayout) view.findViewById(R.id.broadcast_area);
        // Outside Japan the broadcast area is hidden and no spinner is set up.
        if (!EpgCapability.isJapan(getActivity())) {
            broadcastArea.setVisibility(View.GONE);
        } else {
            broadcastArea.setVisibility(View.VISIBLE);
            // for JPN
            Spinner sp = (Spinner) view.findViewById(R.id.broadcast_spinner);

            Resources res = getResources();
            // types and names are parallel lists: index 0 is "TERR" with the digital label and
            // index 1 is "BS" with the BS label. BroadcastSelectListener receives types so it can
            // map the selected index.
            List<String> types = new ArrayList<String>();
            types.add("TERR");
            types.add("BS");
            List<String> names = new ArrayList<String>();
            names.add(res.getString(R.string.IDMR_TEXT_DIGITAL));
            names.add(res.getString(R.string.IDMR_TEXT_BS_DIGITAL));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.epg_spinner_item);
            adapter.setDropDownViewResource(R.layout.epg_spinner_dropdown_item);
            for (String name : names) {
                adapter.add(name);
            }

            sp.setAdapter(adapter);
            // The spinner stays non-focusable unless the saved BS selection below is restored.
            sp.setFocusable(false);
            sp.setOnItemSelectedListener(new BroadcastSelectListener(this, sp, types));

            // restore last broadcast setting
            SharedPreferences prefs = getActivity().getSharedPreferences("epg_shared_pref", 0);
            String lastBroadcasting = prefs.getString("EPG_BROADCASTING_TYPE_KEY", null);

            if (lastBroadcasting != null) {
                if (lastBroadcasting.equals("BS") && sp.getCount() != 0) {
                    sp.setFocusable(true);
                    sp.setSelection(1);
                }
            }
        }

    }

    private void initSurfaceView(View rootView) {
        Activity activity = getActivity();
        // Without an activity the region cannot be checked, so the surface view stays as it was.
        if (activity == null) {
            return;
        }
        // Stops rendering on the previous surface before replacing it, for example when the region
        // changes during onResume.
        if (epgSurfaceView != null) {
            epgSurfaceView.stopRendering();
        }
        // The layout holds two surface views; the region decides which one is used.
        if (!EpgCapability.isJapan(activity)) {
            epgSurfaceView = (EpgSurfaceBase) rootView.findViewById(R.id.surface_view_epg);
        } else {
            epgSurfaceView = (EpgSurfaceBase) rootView.findViewById(R.id.surface_view_epg_jp);
        }

        // Puts the surface above the window so the guide draws in front of it.
        epgSurfaceView.setZOrderOnTop(true);
        epgSurfaceView.setVisibility(View.VISIBLE);
        epgSurfaceView.setListener(new SurfaceListener(this));
    }

    private void updateSurfaceDateRange() {
        long start = EpgTimeUtil.getStartMillis(selectedDate, 4);
        long end = start + 86400000L;

        // Clears the surface, then loads the same 24-hour window that requestPrograms uses.
        epgSurfaceView.clearAll();
        epgSurfaceView.loadPrograms(selectedDate, start, end);
    }

    /**
     * Stops rendering, hides the surface and detaches the listener, but keeps the reference so
     * bindViews can replace it.
     */
    private void releaseSurfaceView() {
        if (epgSurfaceView != null) {
            epgSurfaceView.stopRendering();
            epgSurfaceView.setVisibility(View.GONE);
            epgSurfaceView.setListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on the activity, not through LocalBroadcastManager. The alarm's PendingIntent
        // sends a normal broadcast with this action, so it reaches this receiver.
        epgChangeReceiver = new EpgChangeReceiver(this);
        IntentFilter epgChangeFilter = new IntentFilter();

        // add action
        epgChangeFilter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");

        getActivity().registerReceiver(epgChangeReceiver, epgChangeFilter);
        // The alarm runs from onStart until onStop.
        setUpdateEpgTimer(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, even when there is no surface view.
        new RefreshTask(this).execute();

        if (epgSurfaceView == null) {
            return;
        }

        // The region changed while the surface was bound, so the views are released, bound again
        // for the new region and reloaded.
        if (isJapanSurfaceView() != EpgCapability.isJapan(getActivity())) {
            Logger.debug(TAG, "country is changed JP <--> NOT JP");
            releaseSurfaceView();
            bindViews(rootView);
            reloadChannelsAndPrograms();
        }

        epgSurfaceView.setVisibility(View.VISIBLE);
        epgSurfaceView.setLoginState(SnsLoginUtil.getLoginState(getActivity()));

        // Scroll is reset only on the first resume after the view is created.
        if (needsReload) {
            epgSurfaceView.resetScrollPosition();
            needsReload = false;
        }

        epgSurfaceView.startRendering();
        // Hands over events that arrived while no surface was available.
        flushPendingEvents();
        // An update that is still running keeps spinning; otherwise the day's window is requested
        // again.
        if (updateState != EpgFilter.Finish) {
            // during update
            startRefreshAnimation();
        } else {
            stopRefreshAnimation();
            requestPrograms();
        }

        // Resumes watching the channel that the controller reports for argument 1.
        updateChannel(epgController.getChannelId(1));
    }

    /**
     * A null next id stops the current channel but keeps currentChannelId. A first id is stored. A
     * different id stops the old channel before switching, so current "A" and next "B" stops A and
     * watches B. The same id simply starts watching again.
     */
    private void updateChannel(String nextChannelId) {
        if (nextChannelId == null) {
            if (currentChannelId != null) {
                stopChannel(currentChannelId);
            }
            return;
        }
        if (currentChannelId == null) {
            // Initial start
            currentChannelId = nextChannelId;
        } else if (nextChannelId != null && currentChannelId.compareTo(nextChannelId) != 0) {
            // currently tuning, stop -> next -> start
            stopChannel(currentChannelId);
            currentChannelId = nextChannelId;
        }
        ((TvSideView) getActivity().getApplication()).getChannelWatcher().startWatching(currentChannelId, channelListener);
    }

    /**
     * Passed to the channel watcher every time watching starts.
     */
    private final ChannelChangeListener channelListener = new ChannelListener(this);

    final void flushPendingEvents() {
        // With no surface view the events stay queued.
        if (epgSurfaceView != null && pendingEvents.size() > 0) {
            epgSurfaceView.addEvents(pendingEvents);
            pendingEvents.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // currentChannelId is kept, so the next onResume can watch the same id again.
        stopChannel(currentChannelId);

        stopRefreshAnimation();

        if (epgSurfaceView != null) {
            epgSurfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {

        getActivity().unregisterReceiver(epgChangeReceiver);
        Context appContext = getActivity().getApplicationContext();
        ((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).cancel(createEpgAlarmIntent(appContext));
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void stopChannel(String stopChannelId) {
        Activity activity = getActivity();
        if (stopChannelId != null && activity != null) {
            ((TvSideView) activity.getApplication()).getChannelWatcher().stopWatching(stopChannelId);
            nowWatchingBar.setVisibility(View.GONE);
        }
    }

    private void setUpdateEpgTimer(Context context) {
        Logger.debug(TAG, "setUpdateEpgTimer");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC with trigger time 0 is in the past, so the alarm fires at once and then once a
        // minute. RTC alarms do not wake the device.
        am.setRepeating(AlarmManager.RTC, 0, UPDATE_INTERVAL_MS, createEpgAlarmIntent(context));
    }

    private PendingIntent createEpgAlarmIntent(Context context) {
        // Extra value 4 goes with every alarm broadcast.
        Intent i = new Intent("com.draratro.local.broadcast.action.EPG_CHANGE")
                .putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", 4);

        return PendingIntent.getBroadcast(context, 0, i, 0);
    }

    final void reloadChannelsAndPrograms() {
        Logger.debug(TAG, "reloadChannelsAndPrograms");
        // Clears everything on the surface before updateProgram2 loads or fetches again.
        epgSurfaceView.clearAll();

        updateProgram2(getActivity());
    }

    @Override
    protected void onDestroyView(View view) {
        Logger.debug(TAG, "onFinalDestroyView");
        super.onDestroyView(view);

        // Unregisters the receiver registered in onContentViewCreated. Setting the surface to null
        // afterwards makes onResume return early until views are bound again.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localEpgReceiver);
        }
        if (epgSurfaceView != null) {
            epgSurfaceView.destroy();
            epgSurfaceView = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Logger.debug(TAG, "onCreateOptionsMenu");
        int order = getResources().getInteger(R.integer.menu_order_small);
        int showAsActionFlags = MenuItem.SHOW_AS_ACTION_ALWAYS;

        // order - 1 places refresh just ahead of items that use menu_order_small.
        refreshMenuItem = menu.add(0, R.id.menu_id_refresh, order - 1, R.string.IDMR_TEXT_UPDATE);
        refreshMenuItem.setShowAsAction(showAsActionFlags);
        refreshMenuItem.setIcon(R.drawable.ic_actionbar_refresh_black);

        // A recreated menu reflects whether an update is still running.
        if (updateState != EpgFilter.Finish) {
            startRefreshAnimation();
        } else {
            stopRefreshAnimation();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.debug(TAG, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();
        // Clears the action view so no animation remains when the menu is gone.
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // After the day rolls over, refresh jumps to today. Otherwise it clears the
                    // stored programs and the surface's programs and reloads the selected date.
                    if (canRefresh()) {
                        refreshData();
                    } else {
                        new EpgProgramStore(activity).clear();
                        epgSurfaceView.clearPrograms();
                        updateProgram2(activity);
                    }
                }
                break;
            default:
                break;
        }

        // Reports every item as handled, including ones this switch ignores.
        return true;
    }

    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            // The spinning icon needs an action view, so one is inflated from the layout if none
            // is set.
            if (refreshMenuItem.getActionView() == null) {
                refreshMenuItem.setActionView(R.layout.action_bar_refresh);
            }
            refreshMenuItem.getActionView().startAnimation(refreshAnimation);
        }
    }

    final void stopRefreshAnimation() {
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    /**
     * Stops early without an activity, or when channelState is 0 and the database has no channels.
     * Otherwise it starts a channel fetch if needed, spins the icon and sets the state to Prepare.
     * For example, with selectedDate on the 15th and fetched days {"14","15"}, the day is found,
     * so the state goes straight to Finish and programs load from storage without a fetch.
     */
    private void updateProgram2(Activity activity) {
        logMessage("updateProgram()");
        if (activity == null) {
            Logger.debug(TAG, "activity is null");
            return;
        }
        if (channelState == 0) {
            EpgDatabase db = new EpgDatabase(activity.getApplicationContext());
            List<EpgProgram> pList = db.getChannels();
            if (pList == null || pList.size() == 0) {
                logMessage("ChannelSize is null");
                return;
            }
        }
        fetchChannelsIfNeeded(activity);
        startRefreshAnimation();

        updateState = EpgFilter.Prepare;
        epgSurfaceView.setUpdateState(updateState);

        Set<String> days = EpgCapability.getFetchedDays(activity);
        // The key is the day of month as an unpadded decimal string, so the 7th becomes "7".
        String targetDay = String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH)); // 'dd'

        // Cases where API call can be omitted.
        if (days != null && days.contains(targetDay)) {
            logMessage("updateProgram() : 1");
            stopRefreshAnimation();
            long start = EpgTimeUtil.getStartMillis(selectedDate, 4);
            long end = start + 86400000L;
            updateState = EpgFilter.Finish;
            epgSurfaceView.setUpdateState(updateState);
            epgSurfaceView.loadPrograms(selectedDate, start, end);
            return;
        }
        logMessage("updateProgram() : 2");
        // Asks for the window first, then marks the state as Updating and starts the fetch for
        // selectedDate.
        requestPrograms();
        updateState = EpgFilter.Updating;
        epgSurfaceView.setUpdateState(updateState);
        epgSurfaceView.fetchPrograms(getActivity(), selectedDate);

    }

    private void fetchChannelsIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("epg_shared_pref", 0);
        String epgChannelsHashId = preferences.getString("epgchannelshashid", null);
        // A missing stored channel hash id means no channels were saved, so a channel fetch
        // starts.
        if (epgChannelsHashId == null) {
            // There are no channels.
            new ChannelFetchTask(context.getApplicationContext()).execute();
        }
    }

    final boolean isJapanSurfaceView() {
        // The class of the bound surface shows which region the current views were built for.
        return epgSurfaceView instanceof ImprovedEpgSurfaceViewJp;
    }

    /**
     * Created with the fragment; registered and unregistered in the view callbacks.
     */
    private final BroadcastReceiver localEpgReceiver = new LocalEpgReceiver(this);

}
