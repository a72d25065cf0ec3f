/*
 * Shows the stored alarms as a watch list, with expired entries dropped. The list can be put into
 * an edit mode through a delete action item, and tapping a row opens the program's detail screen.
 * A Handler created in onCreate runs refreshTask: refresh posts it immediately, refreshDelayed
 * posts it after one minute, and cancelRefresh removes it. ResultListener callbacks are posted
 * back through the same handler so that applyResults can copy counts and statuses onto the alarms
 * that match by program id. onStart registers the observer and refreshes, onStop cancels and
 * unregisters, and onDestroyView releases the request task with the login session.
 */
package com.draratro.tvsideview.functions.watchlist;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.alarm.AlarmRepository;
import com.draratro.tvsideview.common.alarm.db.AlarmEntry;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.program.ProgramRequest;
import com.draratro.tvsideview.common.remote.client.request.ChannelResult;
import com.draratro.tvsideview.common.remote.client.request.RequestTask;
import com.draratro.tvsideview.common.remote.client.request.ResultListener;
import com.draratro.tvsideview.common.remote.core.ResultCode;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailLauncher;
import com.draratro.tvsideview.functions.sns.login.LoginManager;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.MessageToast;
import com.draratro.tvsideview.util.notification.NotificationHelper;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WatchListFragment extends FunctionFragment implements ResultListener {

    private static final String TAG = WatchListFragment.class.getSimpleName();

    /**
     * Holds an immutable empty list until setupView loads the real alarms. reloadAlarms replaces
     * the whole list rather than editing it in place.
     */
    protected List<AlarmEntry> alarms = Collections.emptyList();

    protected boolean editMode = false;

    WatchListAdapter adapter;

    WatchListObserver observer;

    private AlertDialog dialog;

    private MenuItem deleteMenuItem;

    private Handler handler;

    /**
     * 1000 * 60 = 60,000 ms, so the delayed refresh runs one minute later.
     */
    static final int REFRESH_INTERVAL_MS = 1000 * 60;

    RequestTask requestTask;

    LoginManager loginManager;

    /**
     * Created once per fragment, so cancelRefresh can remove exactly this runnable from the
     * handler queue.
     */
    Runnable refreshTask = new RefreshRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        observer = new WatchListObserver(this, getActivity());
        setHasOptionsMenu(true);
        loginManager = new LoginManager(getActivity());
        requestTask = new RequestTask();
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        super.setupView(view, savedInstanceState);
        
        alarms = AlarmRepository.loadAlarms(getActivity());
        // Expired entries are filtered out as soon as the list loads, so the adapter never sees
        // them.
        removeExpiredAlarms();

        adapter = createAdapter();

        ListView listView = (ListView) view.findViewById(R.id.watchlist_list_view);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
        descriptionText.setText(R.string.IDMR_TEXT_MSG_DEPRECATED_ALARM);
    }
    
    private void removeExpiredAlarms() {
        // Expired entries are gathered first and removed afterwards, because removing them while
        // iterating would throw ConcurrentModificationException.
        List<AlarmEntry> expireds = new ArrayList<AlarmEntry>();
        for (AlarmEntry alarm : alarms) {
            if (alarm.isExpired()) {
                expireds.add(alarm);
            }
        }
        alarms.removeAll(expireds);
    }

    @Override
    public void onStart() {
        super.onStart();
        observer.register();
        // Because refresh removes any pending refreshTask before posting, a refresh here followed
        // by another in onResume leaves at most one queued run.
        refresh();

        NotificationHelper nHelper = new NotificationHelper(getActivity());
        nHelper.dismiss();
    }

    @Override
    public void onStop() {
        cancelRefresh();
        observer.unregister();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Every resume leaves edit mode off and resets the adapter and the delete icon to match.
        editMode = false;
        adapter.setEditMode(editMode);
        updateDeleteIcon();
        refresh();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (requestTask != null && loginManager != null) {
            // The task is released with the current session and then nulled, so a second call to
            // onDestroyView does not release it again.
            requestTask.release(loginManager.getSession());
            requestTask = null;
        }
        super.onDestroyView();
    }

    final List<AlarmEntry> reloadAlarms() {
        List<AlarmEntry> newAlarms = AlarmRepository.loadAlarms(getActivity());
        // Must run while alarms still holds the old list, because mergeAlarmState reads that list
        // and then sets the field to null. The assignment on the next line restores the field.
        mergeAlarmState(newAlarms);
        alarms = newAlarms;
        removeExpiredAlarms();
        return alarms;
    }

    /**
     * Copies the status and count of each current alarm onto the matching
     * entry (same channel, start time and signal) of the reloaded list.
     */
    private void mergeAlarmState(List<AlarmEntry> newAlarms) {
        for (AlarmEntry newAlarm : newAlarms) {
            for (AlarmEntry oldAlarm : alarms) {
                // A new alarm with a null channel id never matches. If the new alarm's signal is
                // null, it matches on channel and start time alone, whatever the old alarm's
                // signal is. The first match wins because of the break.
                if (newAlarm.getChannelId() != null && newAlarm.getChannelId().equals(oldAlarm.getChannelId())) {
                    if (newAlarm.getStartTime() == oldAlarm.getStartTime()) {
                        if (newAlarm.getSignal() != null) {
                            if (newAlarm.getSignal().equals(oldAlarm.getSignal())) {
                                newAlarm.setStatus(oldAlarm.getStatus());
                                newAlarm.setCountText(oldAlarm.getCountText());
                                break;
                            }
                        } else {
                            newAlarm.setStatus(oldAlarm.getStatus());
                            newAlarm.setCountText(oldAlarm.getCountText());
                            break;
                        }
                    }
                }
            }
        }
        // Leaves the field null, so the caller has to assign the new list straight after calling
        // this method.
        alarms = null;
    }

    private WatchListAdapter createAdapter() {
        return new WatchListAdapter(getActivity(), alarms);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.watchlist_fragment;
    }

    @Override
    protected int getCategory() {
        return 0;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:watchlist";
    }

    @Override
    protected void onPrepareView(View view) {
        super.onPrepareView(view);
    }

    void refresh() {
        cancelRefresh();
        // Cancelling before posting keeps at most one refreshTask queued.
        handler.post(refreshTask);
    }

    void refreshDelayed() {
        cancelRefresh();
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    private void openProgramDetail(int position) {
        // Returns without doing anything if the list has not been set or the position is negative.
        if (alarms != null && position >= 0) {
            AlarmEntry entry = alarms.get(position);
            EpgChannelCache epgCache = new EpgChannelCache(getActivity());
            String channelId = entry.getChannelId();
            String signal = entry.getSignal();
            DevLog.d(TAG, "channelId = " + channelId);
            DevLog.d(TAG, "signal = " + signal);

            // A channel that is missing from the cached EPG channel ids produces a "no program"
            // toast instead of the detail screen.
            if (!epgCache.getEpgChannelIdList().contains(channelId)) {
                MessageToast.show(getActivity(), R.string.IDMR_TEXT_NO_PROGRAM, Toast.LENGTH_SHORT);
            } else {
                String programId = entry.getProgramId();
                String channelIdPart = entry.getChannelIdPart();
                String tunerId = entry.getTunerId();
                ProgramRequest request = new ProgramRequest(programId, channelIdPart, tunerId);
                long startTime = entry.getStartTime();
                // The stored duration is divided by 1000 before the int cast, so for example
                // 1,800,000 becomes 1800 in the ParceAiring.
                long duration = entry.getDuration() / 1000;
                request.title = entry.getTitle();
                int count = 0;
                try {
                    count = Integer.parseInt(entry.getCountText());
                } catch (NumberFormatException e) {
                    // a missing or non-numeric count stays 0
                }
                request.count = count;
                request.description = entry.getDescription();

                String startTimeString = DateTimeUtils.convertToCsxDateFormat(startTime);
                request.airing = new ParceAiring(startTimeString, (int) duration, channelId, signal);

                FragmentActivity activity = getActivity();
                // The fragment may already be detached, in which case getActivity() returns null
                // and nothing is launched.
                if (activity != null) {
                    DetailLauncher.launch(activity, programId, request, TVSideViewActionLogger.Placement.ALARM);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        deleteMenuItem = menu.add(Menu.NONE, R.id.menu_id_delete, getResources().getInteger(R.integer.menu_order_small) - 1,
                R.string.IDMR_TEXT_COMMON_CLEAR_STRING);
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteMenuItem.setIcon(R.drawable.ic_actionbar_delete);
        // Brings a newly created menu item into line with the current editMode.
        updateDeleteIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_id_delete: {
                // Each tap toggles edit mode, updates the icon and the adapter, and schedules an
                // immediate refresh.
                editMode = !editMode;
                updateDeleteIcon();
                DevLog.d(TAG, "edit mode changed to " + editMode);
                adapter.setEditMode(editMode);
                refresh();
                return true;
            }
            default:
                // Every other item is also reported as handled.
                return true;
        }
    }

    private void updateDeleteIcon() {
        if (deleteMenuItem != null) {
            if (editMode) {
                deleteMenuItem.setIcon(R.drawable.ic_actionbar_delete_enable);
            } else {
                deleteMenuItem.setIcon(R.drawable.ic_actionbar_delete);
            }
        }
    }

    private void showConfirmDialog(int resId, int index) {
        // A new dialog is built only when none is showing, so repeated requests do not stack
        // dialogs. The index is passed to the OK listener. Cancel has no listener, so it only
        // dismisses.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(resId));
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DeleteConfirmListener(this, index));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void onFailure(int code) {
        // The failure code is not passed on. Posting null results makes applyResults return
        // without changing anything.
        postResult(null, null);
    }

    @Override
    public void onSuccess(List<ChannelResult> results) {
        postResult(results, ResultCode.SUCCESS);
    }

    private void postResult(List<ChannelResult> results, ResultCode code) {
        // Results are posted to the handler created in onCreate, so applyResults runs on that
        // handler's thread instead of the callback's thread.
        if (handler != null) {
            handler.post(new ResultRunnable(this, results, code));
        }
    }

    final void applyResults(List<ChannelResult> results, ResultCode code) {
        // Returns early when there are no alarms or no results, so the adapter is not notified.
        if (alarms == null || alarms.isEmpty()) {
            return;
        }
        if (results == null || results.isEmpty()) {
            return;
        }
        for (AlarmEntry alarm : alarms) {
            for (ChannelResult result : results) {
                // Matches on equal program ids, and the first matching result wins. For example, a
                // count of 3 is stored as the text "3" together with the result's status.
                if (alarm.getProgramId().compareTo(result.getProgramId()) == 0) {
                    alarm.setCountText("" + result.getCount());
                    alarm.setStatus(result.getStatus());
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Despite its name, it collects program ids. The HashSet drops duplicates and does not keep
     * order, so ids A, B, A give a two-element array in unspecified order.
     */
    private String[] collectChannelIds(List<AlarmEntry> alarms) {
        Set<String> channelIdSet = new HashSet<String>();
        for (AlarmEntry entry : alarms) {
            channelIdSet.add(new String(entry.getProgramId()));
        }
        return channelIdSet.toArray(new String[channelIdSet.size()]);
    }
}
