/*
 * Shows the user's stored alarms in a list and keeps it current by posting one shared
 * RefreshRunnable on a main-thread Handler. The refresh runs right away on start, on resume and
 * when edit mode is toggled, and scheduleRefresh re-posts it after REFRESH_INTERVAL_MS. The
 * refresh callback and the StatusMonitor are active between onStart and onStop. A delete item in
 * the action bar toggles edit mode, which is pushed to the adapter and reflected in the item's
 * icon. Tapping an alarm builds a ProgramViewRequest for its airing and hands it to
 * ViewActionLogger, and showConfirmDialog shows at most one confirmation dialog at a time.
 */
package com.draratro.tvsideview.functions.epg.watchlist;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.alarm.AlarmRepository;
import com.draratro.tvsideview.common.alarm.db.AlarmEntry;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.db.EpgDatabase;
import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.common.program.ProgramViewRequest;
import com.draratro.tvsideview.common.program.ViewActionLogger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.action.ActionSender;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.Toaster;

import java.util.Collections;
import java.util.List;

public class WatchListFragment extends FunctionFragment {

    private static final String TAG = WatchListFragment.class.getSimpleName();

    /**
     * Delay used by scheduleRefresh: 60000 ms, so a scheduled refresh runs one minute after it is
     * posted.
     */
    static final int REFRESH_INTERVAL_MS = 60000;

    WatchListAdapter watchListAdapter;

    /**
     * Starts as an empty list rather than null, then is replaced by a repository read in
     * onContentViewCreated and in reloadAlarms.
     */
    protected List<AlarmEntry> alarms = Collections.emptyList();

    /**
     * Kept so that showConfirmDialog can tell whether a dialog is already on screen and avoid
     * stacking a second one.
     */
    private AlertDialog dialog;

    StatusMonitor statusMonitor;

    private MenuItem deleteMenuItem;

    /**
     * All refresh posting goes through this one handler, so stopRefresh can remove the pending
     * runnable.
     */
    private Handler handler;

    /**
     * Toggled by the delete menu item and reset to false on every resume.
     */
    protected boolean editMode = false;

    /**
     * Must stay a single shared instance, because removeCallbacks in stopRefresh matches by
     * reference; posting a fresh Runnable each time would leave earlier posts uncancellable.
     */
    Runnable refreshRunnable = new RefreshRunnable(this);;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler created with no arguments binds to the calling thread's looper, which is the
        // main thread in onCreate, so the refresh runnable runs on the UI thread.
        this.handler = new Handler();
        // Created once per fragment instance; it is started in onStart and stopped in onStop.
        this.statusMonitor = new StatusMonitor(this, getActivity());
        // Without this, onCreateOptionsMenu is never called and the delete item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.watchlist_fragment;
    }

    @Override
    protected int getRequestType() {
        return 0;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:watchlist";
    }

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // Loaded before createAdapter, which passes the current list into the adapter.
        this.alarms = AlarmRepository.getAlarms(getActivity());
        this.watchListAdapter = createAdapter();

        ListView listView = (ListView) view.findViewById(R.id.watchlist_list_view);
        // The list shows this view instead of rows whenever the adapter is empty.
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(watchListAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        this.statusMonitor.start();
        // The first refresh is posted right away rather than waiting for the interval.
        refresh();

        ActionSender watchListActionSender = new ActionSender(getActivity());
        watchListActionSender.send();
    }

    @Override
    public void onStop() {
        stopRefresh();
        this.statusMonitor.stop();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Edit mode does not survive leaving the screen; the adapter and icon are switched back to
        // normal before the refresh is posted.
        this.editMode = false;
        watchListAdapter.setEditMode(editMode);
        updateDeleteIcon();

        // onResume follows onStart, so this posts a second time; refresh removes the earlier
        // pending post first, so only one remains queued.
        refresh();

        super.onResume();
    }

    /**
     * Replaces the field with a fresh repository read and returns that same list, so callers can
     * use the result directly.
     */
    final List<AlarmEntry> reloadAlarms() {
        this.alarms = AlarmRepository.getAlarms(getActivity());
        return this.alarms;
    }

    private WatchListAdapter createAdapter() {
        return new WatchListAdapter(getActivity(), alarms);
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
    }

    void refresh() {
        // Removing the pending post first keeps at most one instance queued. For example, calling
        // this while a 60-second delayed post is waiting cancels it and runs the refresh on the
        // next loop pass.
        stopRefresh();

        this.handler.post(this.refreshRunnable);
    }

    void scheduleRefresh() {
        // Any pending immediate or delayed post is dropped, so the new delayed post replaces it
        // rather than adding a second one.
        stopRefresh();

        this.handler.postDelayed(this.refreshRunnable, REFRESH_INTERVAL_MS);
    }

    void stopRefresh() {
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    private void openAlarmAt(int position) {
        // Returns without action for a null list or a negative position.
        if (this.alarms == null || position < 0) {
            return;
        }

        AlarmEntry alarm = this.alarms.get(position);

        EpgDatabase epgDb = new EpgDatabase(getActivity());
        String programId = alarm.getProgramId();
        // If the alarm's program is no longer in the EPG database, a short toast is shown and
        // nothing else happens.
        if (!epgDb.getProgramIds().contains(programId)) {
            Toaster.show(getActivity(), R.string.IDMR_TEXT_NO_PROGRAM, Toast.LENGTH_SHORT);
            return;
        }

        String sourceId = alarm.getSourceId();
        String serviceId = alarm.getServiceId();
        String channelId = alarm.getChannelId();
        ProgramViewRequest request = new ProgramViewRequest(sourceId, serviceId, channelId);

        long startTimeMs = alarm.getStartTime();
        long endTimeMs = alarm.getEndTime();

        // The request carries the alarm's source, service and channel plus an airing built from
        // its start time, end time and program id.
        request.airing = new ParceAiring(startTimeMs, endTimeMs, programId);
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached; in that case the request is
        // built but not logged.
        if (activity != null)
            ViewActionLogger.log(activity, request, TVSideViewActionLogger.Placement.ALARM);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");

        Resources resources = getResources();

        // The order is one less than menu_order_small, so this item sorts ahead of items that use
        // that order value.
        this.deleteMenuItem = menu.add(Menu.NONE, R.id.menu_id_delete, resources.getInteger(R.integer.menu_order_small)-1, R.string.IDMR_TEXT_COMMON_CLEAR_STRING);
        this.deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.deleteMenuItem.setIcon(R.drawable.ic_actionbar_delete);
        // The menu can be created after onResume has already set editMode, so the icon is synced
        // here as well.
        updateDeleteIcon();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_id_delete:
                // The toggle order is flag, icon, adapter, then refresh, so the refreshed list is
                // drawn in the new mode.
                this.editMode = !this.editMode;
                updateDeleteIcon();
                Logger.debug(TAG, "edit mode changed to " + this.editMode);
                this.watchListAdapter.setEditMode(this.editMode);
                refresh();
                break;

            default:
                break;
        }

        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    private void updateDeleteIcon() {
        // The menu item exists only after onCreateOptionsMenu; calls made before that, such as
        // from onResume, change nothing.
        if (this.deleteMenuItem != null) {
            if (this.editMode) {
                this.deleteMenuItem.setIcon(R.drawable.ic_actionbar_delete_enable);
            } else {
                this.deleteMenuItem.setIcon(R.drawable.ic_actionbar_delete);
            }
        }
    }

    final void showConfirmDialog(int messageId, final int position) {
        // A new dialog is built only if none exists yet or the last one is no longer showing, so a
        // second request while one is open is ignored. The OK button carries the position through
        // ConfirmListener, and Cancel has no listener, so it only closes the dialog.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(messageId));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ConfirmListener(this, position));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
