/*
 * Shows the recorded titles of one genre tab in an expandable list, where titles may be grouped by
 * title group so that a group row stands for several recordings. Rows come from a RecordingQuery:
 * onStart sets a cursor directly once dataReady is true, and reloadData restarts a loader whose
 * callbacks rebuild the query, install the new cursor and re-expand previously open groups at
 * their new positions. The delete menu, a long press or a successful transfer setup opens a
 * selection action mode of type 100 or 101, whose callback hands the selected titles to
 * DeleteTitleTask or TransferController. The static selecting flag, shared by every page, turns
 * clicks from opening details into checking rows and keeps swipe refresh disabled.
 */
package app.recording3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content2.StorageDirectories;
import app.recording.core.RecordingKey;
import app.recording.query.RecordingQuery;
import app.ixmevo.DeleteTitleTask;
import app.ixmevo.ExtendedTaskListener;
import app.ixmevo.TransferController;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.telvalin.TelvaLinCoachMarks;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressDownloadDataManager;
import com.draratro.util.FileSizeUtil;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply getGenreTab, whose type is passed to every RecordingQuery built here; the page
 * is itself the group and child click listener of its list.
 */
public abstract class GenreTabPage extends FunctionFragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Length in milliseconds of the vibration given when a long press starts selection mode.
     */
    public static final long VIBRATE_DURATION_MS = 100L;
    public static final String TAG = "m";
    /**
     * Static, so selection state set on one page is seen by every page; written by
     * setSelectionMode and setInActionMode, and read by click, long-press and scroll handling and
     * by updateRefreshEnabled.
     */
    public static boolean selecting = false;
    /**
     * Static index of the chosen sort, loaded from the saved key in onStart and set by the sort
     * dialog; RecordedTitleUtil.sortTypeFromKey turns it into a SortType before applySortType.
     */
    public static int sortType;
    public RecordedTitleAdapter2 adapter;
    public Context context;
    public View infoPanel;
    public TextView totalSizeText;
    public TextView freeSizeText;
    public Vibrator vibrator;
    public ExpandableListView listView;
    public ActionMode actionMode;
    public TextView emptyView;
    /**
     * Asked to refresh when the action mode closes while the swipe spinner is still running;
     * onScroll changes the refresh state only while this is set.
     */
    public TabContentListener refreshListener;
    public SwipeRefreshLayout swipeRefresh;
    public SyncStateListener actionModeListener;

    /**
     * Until true, onStart and reloadData run no query, and an empty result shows blank text
     * instead of the no-content message.
     */
    public boolean dataReady = false;
    public boolean active = false;
    /**
     * -1 outside selection; 100 comes from the delete menu and long press, 101 from the transfer
     * menu; it picks the action menu and whether the size panel is shown.
     */
    public int actionType = -1;
    public final Handler mainHandler = new Handler();
    /**
     * Column ordering handed to RecordingQuery; applySortType replaces this default before each
     * query.
     */
    public String sortOrder = "starttime DESC";
    /**
     * Runs the action mode opened by setSelectionMode; actionType must already be set when
     * onCreateActionMode runs.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            setInActionMode(true);
            // The selection is gathered into a list of its own; its size decides whether there is
            // anything to act on.
            final ArrayList<RecordedContentWrapper> contentList = new ArrayList<RecordedContentWrapper>();
            contentList.addAll(adapter.getSelectedItems());
            final int selectedItemsCount = contentList.size();
            switch (item.getItemId()) {
                // With nothing selected, or no activity, the mode just closes; otherwise deletion
                // runs and deviceOperationListener closes the mode on error or completion.
                case R.id.device_list_base_fragment_id1:
                    if (hasItems(selectedItemsCount) && getActivity() != null) {
                        DeleteTitleTask.deleteAll(getActivity(), contentList, deviceOperationListener);
                    } else if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;

                // Starts the transfer of all selected titles, then writes one transfer log entry
                // per title.
                case R.id.menu_wireless_transfer:
                    if (hasItems(selectedItemsCount) && getActivity() != null) {

                        TransferController.transferAll(getActivity(), contentList, transferListener);
                        ActionLogManager lgi = ((TvSideView) getActivity().getApplication()).getActionLogManager();
                        for (RecordedContentWrapper c_item : contentList) {
                            // The SD card state is read again for each logged title.
                            boolean sdState = StorageDirectories.getInstance().isSdCardSelected(context);
                            lgi.reportTransferRecorded(ActionLogUtil.TransferFlag.GO_OUT, ActionLogUtil.Placement.RECORDED_PROGRAMS_LIST, c_item.getPath(), c_item.getSubtitle(), RecordedTitleUtil.parseDate(c_item.getRecordedDate()),
                                    ChannelTypeMapper.typeToUri(c_item.getChannel()), sdState);
                        }

                    } else if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;

                default:
                    break;
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            setInActionMode(true);

            if (actionType == 100) {
                mode.setTitle("" + adapter.getSelectedCount());

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.genre_tab_page_menu1, menu);
            } else if (actionType == 101) {
                mode.setTitle("" + adapter.getSelectedCount());

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.genre_tab_page_menu2, menu);
                updateInfoPanel();
            }

            // Swipe refresh stays off for as long as the mode is open.
            updateRefreshEnabled(false);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            hideInfoPanel();
            actionMode = null;
            setInActionMode(false);
            setSelectionMode(false, -1);
            updateRefreshEnabled(true);
            // A pull-to-refresh whose spinner is still showing is passed on to refreshListener
            // once selection has ended.
            if (swipeRefresh != null && swipeRefresh.isRefreshing() == true && selecting == false) {
                refreshListener.onRefreshRequested();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            updateRefreshEnabled(false);

            return true;
        }

        // True for any non-zero count of selected titles.
        private boolean hasItems(int noOfItem) {
            return (noOfItem != 0);
        }
    };

    /**
     * Receives the results of the delete operation.
     */
    public final ExtendedTaskListener deviceOperationListener = new ExtendedTaskListener() {

        @Override
        public void onCancelled() {
            // Each callback returns early when the fragment has no activity, since toasts and
            // string resources need one.
            if (getActivity() == null) {
                return;
            }
            ToastUtil.showToast(getActivity(), R.string.genre_update_failed, Toast.LENGTH_LONG);
        }

        @Override
        public void onError(String deviceId, RecordingKey recordingKey) {
            if (null == getActivity()) {
                return;
            }

            // The device's client type picks which table the error value is read with.
            DeviceRecord deviceRecord = ((TvSideView) getActivity().getApplicationContext()).getRemoteClientManager().getRecord(deviceId);
            // Error code is tv-dependent, so we have to have message handling for exact TVs.
            String message;
            // Dedicated recorders read the value in recordingKey.getChannelId() through the
            // recorder table, others through the scalar table; protected or missing content shows
            // recorded_title_protected, a booting dedicated recorder shows a retry message, and
            // any other value shows the booting message followed by a line with that value.
            switch (deviceRecord.getClientType()) {
                case DEDICATED_XSRS:
                    switch (RecTitleOperationResult.getRecTitleOperationResultFromRecorder(recordingKey.getChannelId())) {
                        case ERR_XSRS_PROTECTED_TITLE:
                        case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                            message = getString(R.string.recorded_title_protected);
                            break;
                        case ERR_XSRS_RECORDER_BOOTING:
                            message = getString(R.string.recorder_booting_retry);
                            break;
                        default:
                            message = getString(R.string.recorder_booting) + "\n" + getString(R.string.recorder_channel, recordingKey.getChannelId());
                            break;
                    }
                    break;
                default:
                    switch (RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(recordingKey.getChannelId())) {
                        case ERR_SCALAR_UNMATCHED_REQUEST:
                        case ERR_SCALAR_NOW_ALREADY_RECORDING:
                        case ERR_COMMON_CONTENT_IS_PROTECTED:
                        case ERR_COMMON_NO_SUCH_OBJECT:
                            message = getString(R.string.recorded_title_protected);
                            break;
                        default:
                            message = getString(R.string.recorder_booting) + "\n" + getString(R.string.recorder_channel, recordingKey.getChannelId());
                            break;
                    }
                    break;
            }

            ToastUtil.showToast(getActivity(), message, Toast.LENGTH_LONG);
            // After the message, the mode is closed so the failed selection is cleared.
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        @Override
        public void onAllDone() {
        }

        @Override
        public void onDoneWithRefresh() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    };

    /**
     * Receives the results of the transfer operation.
     */
    public final TransferController.TransferCallbacks transferListener = new TransferController.TransferCallbacks() {

        @Override
        public void onError(RecordingKey sourceMediaKey) {
        }

        @Override
        public void onCancel(boolean result) {
            // A cancel with a false result leaves the action mode and its selection in place.
            if (result && (actionMode != null)) {
                actionMode.finish();
            }
        }

        @Override
        public void onProceed() {
            // The mode closes before the coach-mark dialog is considered, so the transfer hint
            // appears over the plain list.
            if (actionMode != null) {
                actionMode.finish();
            }
            TelvaLinCoachMarks coachMarks = new TelvaLinCoachMarks(getActivity());
            coachMarks.showTransferDialogIfNeeded();
        }

        @Override
        public void onRefresh() {
        }
    };

    /**
     * The loader callbacks.
     */
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Looks up a group's current row by title: the estimated position is returned if its title
        // matches, otherwise the adapter's current cursor is scanned from the start and the first
        // row whose title_group equals the title wins; -1 when no cursor is open or nothing
        // matches. For example, "News" estimated at 3 but now at 5 fails the first check and the
        // scan returns 5. The scan leaves that cursor positioned on the match or past its last
        // row.
        private int findPosition(final int estimatedPosition, final String title) {
            String posString = adapter.getGroupTitle(estimatedPosition);
            if (posString != null && title.equals(posString)) {
                // Estimated position is correct, so we just return it.
                return estimatedPosition;
            }

            // Otherwise, we search the entire cursor
            final Cursor recordingListCursor = adapter.getCursor();
            if (recordingListCursor == null || recordingListCursor.isClosed()) {
                return -1;
            }

            final int groupTitleColumnIndex = recordingListCursor.getColumnIndex("title_group");
            // Rewinding to -1 makes the first moveToNext land on row 0 wherever earlier reads left
            // the cursor.
            recordingListCursor.moveToPosition(-1);
            while (recordingListCursor.moveToNext()) {
                String groupTitle = recordingListCursor.getString(groupTitleColumnIndex);
                if (title.equals(groupTitle)) {
                    return recordingListCursor.getPosition();
                }
            }
            return -1;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (context == null) {
                return null;
            }

            applySortType(RecordedTitleUtil.sortTypeFromKey(sortType));

            final RecordingQuery query = RecordingQuery.buildQueryByAvailability(context, getGenreTab().getType(), sortOrder);
            if (query == null) {
                return null;
            }
            adapter.setChildCursorProvider(query);

            final boolean isGroupingEnabled = isGroupingAvailable();
            adapter.setGroupingEnabled(isGroupingEnabled);
            return isGroupingEnabled ? query.createProjectedLoader(context) : query.createLoaderWithSelection(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor == null || cursor.isClosed()) {
                return;
            }

            // When data is reloaded, we verify the expanded groups.
            final Map<String, Integer> titleGroupMap = adapter.getGroupPositions();
            final List<Integer> newPositions = new ArrayList<Integer>();
            final List<Integer> invalidPositions = new ArrayList<Integer>();
            final boolean groupingEnabled = isGroupingAvailable();

            /* Check this group is on reset data set or not.
             * If yes, set changed position to |newPositions|
             * so it can be expand again in |onLoadFinished|.
             * Because of cursor position is changed, we have to expand the group with new position.
             */
            if (!titleGroupMap.isEmpty()) {
                while (cursor.moveToNext()) {
                    final String title = cursor.getString(cursor.getColumnIndex("title_group"));
                    // A row's title count comes from the COUNT(title_group) column when grouping
                    // is on; ungrouped rows always count as one title.
                    int groupSize = groupingEnabled ? cursor.getInt(cursor.getColumnIndex("COUNT(title_group)")) : 1;

                    // For each title expanded before, the children cursor at its old row is
                    // cleared and the entry moves to the new row. For example, "News" expanded at
                    // 2 and now at 4 with three titles is stored at 4 and expanded there; with one
                    // title left it is stored as -1 and row 4 is collapsed.
                    if (adapter.hasGroupPosition(title)) {
                        final int position = findPosition(titleGroupMap.get(title), title);
                        if (position != -1) {
                            adapter.setChildrenCursor(position, null);
                        }

                        final int newPos = cursor.getPosition();
                        if (groupSize > 1) {
                            adapter.setGroupPosition(title, newPos);
                            newPositions.add(newPos);
                        } else {
                            adapter.setGroupPosition(title, -1);
                            invalidPositions.add(newPos);
                        }
                    }
                }
            }

            // Expansion and collapse use new positions, so they follow installing the new cursor.
            adapter.setGroupCursor(cursor);
            for (int each : newPositions) {
                listView.expandGroup(each, false);
            }

            for (final Integer invalidPosition : invalidPositions) {
                listView.collapseGroup(invalidPosition);
            }

            // Ungrouped lists keep no expanded groups, so any remembered positions are dropped.
            if (!groupingEnabled) {
                adapter.clearGroupPositions();
            }

            if (getActivity() == null) {
                return;
            }

            // An empty list shows the no-content message only once data is ready; before that the
            // text stays blank.
            if (adapter.getGroupCount() == 0) {
                if (dataReady) {
                    postEmptyText(getActivity().getString(getNoGroupMessageResId()));
                } else {
                    postEmptyText("");
                }
            }
            // Rebuilding the options menu lets onPrepareOptionsMenu hide delete and transfer when
            // the list is empty.
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The adapter is notified before its cursor is dropped.
            adapter.notifyDataSetChanged(true);
            adapter.setGroupCursor(null);
        }
    };

    /**
     * Listener notified when the selection mode starts or ends.
     */
    public interface SyncStateListener {

        /**
         * type is the actionType given to setSelectionMode; leaving through onDestroyActionMode
         * reports -1.
         */
        public void onSelectionModeChanged(boolean inSelectionMode, int type);

    }

    /**
     * Listener asked to refresh the tab content.
     */
    public static interface TabContentListener {
        public void onRefreshRequested();
    }

    /**
     * Gets the genre tab.
     *
     * @return the genre tab
     */
    public abstract GenreTab getGenreTab();

    /**
     * Gets the title res id.
     *
     * @return the title res id
     */
    public int getTitleResId() {
        return R.string.genre_all;
    }

    /**
     * Gets the subtitle res id.
     *
     * @return the subtitle res id
     */
    public int getSubtitleResId() {
        return R.string.genre_other;
    }

    /**
     * Gets the group count2.
     *
     * @return the group count2
     */
    public int getGroupCount2() {
        // Returns 0 before onContentViewCreated has created the adapter or while the fragment is
        // not added.
        if ((null == adapter || null == mainHandler) || !isAdded()) {
            return 0;
        }

        return adapter.getGroupCount();
    }

    public int getEmptyMessageResId() {
        return R.string.genre_movies;
    }

    /**
     * Gets the message shown when the list has no titles.
     */
    public int getNoGroupMessageResId() {
        return R.string.IDMR_TEXT_MSG_NO_RECCONTENT;
    }

    /**
     * Gets the function category.
     *
     * @return the function category
     */
    public DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_TITLE;
    }

    /**
     * Creates the download data manager.
     *
     * @param context the context
     * @return the progress download data manager
     */
    public final ProgressDownloadDataManager createDownloadDataManager(Context context) {
        return new ProgressDownloadDataManager(context);
    }

    /**
     * The country check comes first; outside that country the saved grouping preference is not
     * read and false is returned.
     */
    public final boolean isGroupingAvailable() {
        // Grouping is only available for Japan.
        if (ChannelsUtils.getCurrentCountry().equals("jp")) {
            return RecordedTitleUtil.isTitleGroupingEnabled(context);
        }
        return false;
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:reclist";
    }

    @Override
    public int getNavigationLevel() {
        return 2;
    }

    @Override
    public boolean shouldSkipNavigation() {
        return true;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (actionMode != null) {
                actionMode.finish();
                return true;
            }
        }

        return super.handleKeyEvent(event);
    }

    public void restoreActionModeIfNeeded() {
        // In transfer selection the free-space panel is refreshed; other modes are left as they
        // are.
        if (actionType == 101) {
            updateInfoPanel();
        }
    }

    @Override
    public void onBecomeVisible() {
        // Closes any open action mode as the page becomes visible.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void setActionModeListener(SyncStateListener actionModeListener) {
        this.actionModeListener = actionModeListener;
    }

    public void setRefreshListener(TabContentListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Whether this page is the pager's current page; the list fragment sets it as pages change.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The action mode marks the page as selecting for as long as it is open.
     */
    public void setInActionMode(boolean inActionMode) {
        // Only flips the static flag; no action mode is started or finished here.
        selecting = inActionMode;
    }

    /**
     * The page became the selected tab: its list is read again.
     */
    public void onSelected() {
        // Like the storage callbacks below, this does nothing until setDataReady(true) and while
        // the fragment is not added; see reloadData.
        reloadData();
    }

    /**
     * The shown tab was chosen again: the list goes back to its top.
     */
    public void onReselected() {
        if (listView != null) {
            // Position 0 is the first group row.
            listView.setSelection(0);
        }
    }

    /**
     * The storage of the transferred titles went away: the list is read again without them.
     */
    public void onStorageEjected() {
        reloadData();
    }

    /**
     * The storage of the transferred titles came back: the list is read again with them.
     */
    public void onStorageMounted() {
        reloadData();
    }

    public void setDataReady(boolean isReady) {
        // Only sets the flag; no query runs until the next onStart or reloadData.
        this.dataReady = isReady;
    }

    public void setSelectionMode(boolean enabled, int type) {
        // Returns without change when detached or before the list view exists.
        if (isDetached() || listView == null) {
            return;
        }

        getGenreTab().getType();
        selecting = enabled;
        // actionType is stored before startActionMode, because the callback's onCreateActionMode
        // reads it to choose the menu.
        actionType = type;

        if (enabled) {
            actionMode = getActivity().startActionMode(actionModeCallback);

            if (null != actionModeListener) {
                actionModeListener.onSelectionModeChanged(enabled, type);
            }

            // While selecting, the adapter reports check changes here: onChanged redraws rows and
            // the mode title, and onPositionChanged toggles a group's expansion the same way
            // onGroupClick does.
            adapter.setSelectionListener(new RecordedTitleAdapter2.SelectionListener() {

                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged(false);
                    updateSelectionTitle();
                }

                @Override
                public void onPositionChanged(int position) {
                    final String title = adapter.getGroupTitle(position);
                    if (title == null) {
                        return;
                    }

                    if (adapter.hasGroupPosition(title)) {
                        adapter.removeGroupPosition(title);
                        listView.collapseGroup(position);
                    } else {
                        adapter.setGroupPosition(title, position);
                        listView.expandGroup(position, false);
                    }
                }
            }, type);
        } else {
            if (null != actionModeListener) {
                actionModeListener.onSelectionModeChanged(enabled, type);
            }

            // Leaving selection resets the adapter after the listener has been told.
            adapter.reset();
        }
        adapter.notifyDataSetChanged(false);

        // selecting now equals enabled, so refresh is disabled for the whole selection and allowed
        // again afterwards.
        if (selecting) {
            updateRefreshEnabled(false);
        } else {
            updateRefreshEnabled(true);
        }
    }

    /**
     * Shows the free space in the info panel.
     */
    public void updateInfoPanel() {
        // Returns without change when the fragment has no activity.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final StorageDirectories dirs = StorageDirectories.getInstance();
        final long freeSpace = dirs.getCurrentFreeSpace(context);
        String freeSizeString;
        // A negative free-space value means the storage cannot be read: a toast is shown and the
        // panel reads "--".
        if (freeSpace >= 0) {
            freeSizeString = FileSizeUtil.GetFormattedSize(activity, freeSpace);
        } else {
            ToastUtil.showToast(getActivity(), R.string.storage_unavailable, Toast.LENGTH_LONG);
            freeSizeString = "--";
        }

        freeSizeText.setText(freeSizeString);
        String maxSizeString = FileSizeUtil.GetFormattedSize(activity, 0.0);
        // updateSelectionTitle later replaces this text with the formatted size of the selection
        // in transfer mode.
        totalSizeText.setText(maxSizeString);
        infoPanel.setVisibility(View.VISIBLE);
    }

    public void hideInfoPanel() {
        infoPanel.setVisibility(View.GONE);
    }

    /**
     * While selecting, the layout is always disabled whatever is passed; for example onScroll
     * asking true at the top of the list during selection leaves it off.
     */
    public final void updateRefreshEnabled(boolean enabled) {
        if (swipeRefresh != null) {
            if (selecting) {
                swipeRefresh.setEnabled(false);
            } else {
                swipeRefresh.setEnabled(enabled);
            }
        }
    }

    public void setSwipeRefresh(SwipeRefreshLayout swipe) {
        this.swipeRefresh = swipe;
    }

    /**
     * The preselected choice is the saved sort key; picking an entry stores it in the static
     * sortType and in settings, closes the dialog and reloads, and onCreateLoader then applies the
     * new order. Cancel or a touch outside closes the dialog with no change.
     */
    public final void showSortDialog() {
        final String[] labels = RecordedTitleUtil.getSortLabels(this, true);
        final Context appContext = getActivity().getApplicationContext();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(labels, RecordedTitleUtil.getSortKey(appContext),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortType = which;
                        String selectedLabel = labels[which];
                        RecordedTitleUtil.saveSortKey(appContext, which);
                        dialog.cancel();
                        reloadData();
                    }
                });

        builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Each order adds tie-breaking columns; for example TITLE_ATOZ sorts groups A to Z, then
     * titles within a group, then oldest first. An unlisted type keeps the current sortOrder.
     */
    public void applySortType(final RecordedTitleUtil.SortType sortType) {
        switch (sortType) {
            case DATE_DESC:
                sortOrder = "starttime DESC, title_group DESC, title DESC";
                break;
            case DATE_ASC:
                sortOrder = "starttime ASC, title_group ASC, title ASC";
                break;
            case TITLE_ATOZ:
                sortOrder = "title_group ASC, title ASC, starttime ASC";
                break;
            case TITLE_ZTOA:
                sortOrder = "title_group DESC, title DESC, starttime DESC";
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without an open mode or an activity.
     */
    public final void updateSelectionTitle() {
        if (actionMode == null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        actionMode.setTitle("" + adapter.getSelectedCount());
        // Only transfer selection shows the formatted total size of the selected titles, in the
        // panel's size field.
        if (actionType == 101) {
            long selectedSize = adapter.getSelectedSize();
            String sizeString = FileSizeUtil.GetFormattedSize(activity, selectedSize);
            totalSizeText.setText(sizeString);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context used for queries, storage and preferences.
        context = getActivity();

        setHasOptionsMenu(true);
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
        listView = (ExpandableListView) contentView.findViewById(R.id.list_view_3eb);
        emptyView = (TextView) contentView.findViewById(R.id.empty_view_18f);
        adapter = new RecordedTitleAdapter2(getActivity());
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                handleLongPress(view, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Swipe refresh is enabled only while the list is at its top and nothing is being selected.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (null != refreshListener) {
                    View v = view.getChildAt(firstVisibleItem);
                    if (firstVisibleItem == 0 && selecting == false && (v == null || v.getTop() == 0)) {
                        updateRefreshEnabled(true);
                    } else {
                        if (swipeRefresh != null && swipeRefresh.isRefreshing() == false) {
                            updateRefreshEnabled(false);
                        }
                    }
                }
            }
        });

        if (ScreenUtil.isPhoneScreen(getActivity()) == false) {
            // On larger screens, halve the top padding for second-level pages.
            int paddingTop = contentView.getPaddingTop();
            if (getNavigationLevel() == 2) {
                // For example a top padding of 32 becomes 16.
                paddingTop = paddingTop / 2;
            }

            contentView.setPadding(contentView.getPaddingLeft(), paddingTop, contentView.getPaddingRight(),
                    contentView.getPaddingBottom());
        }

        infoPanel = contentView.findViewById(R.id.info_panel);
        totalSizeText = (TextView) contentView.findViewById(R.id.total_size_text);
        freeSizeText = (TextView) contentView.findViewById(R.id.free_size_text);

        // Set text to empty at first.
        emptyView.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();

        sortType = RecordedTitleUtil.getSortKey(getActivity());

        applySortType(RecordedTitleUtil.sortTypeFromKey(sortType));

        final RecordingQuery query = RecordingQuery.buildQueryByAvailability(context, getGenreTab().getType(), sortOrder);
        final boolean isGroupingEnabled = isGroupingAvailable();
        if (dataReady && query != null) {
            adapter.setChildCursorProvider(query);
            adapter.setGroupingEnabled(isGroupingEnabled);
            if (isGroupingEnabled) {
                adapter.setGroupCursor(query.queryProjectedCursor(context));
            } else {
                adapter.setGroupCursor(query.queryCursorWithSelection(context));
            }
        }
        adapter.setDownloadDataManager(createDownloadDataManager(getActivity()));
    }

    public void reloadData() {
        if ((null == adapter || null == mainHandler) || !isAdded()) {
            return;
        }

        if (dataReady && getActivity() != null) {
            // Restarting discards the old loader and calls onCreateLoader again, so sort and
            // grouping changes take effect; the empty text is cleared while the new data loads.
            LoaderManager.getInstance(this).restartLoader(-1, null, loaderCallbacks);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    postEmptyText("");
                }
            });
        }
    }

    /**
     * Sets the text of the empty view on the main thread.
     */
    public final void postEmptyText(final String text) {
        // The text is set later on the handler's thread, and only while the fragment still has an
        // activity and an empty view.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    if (null != emptyView) {
                        emptyView.setText(text);
                    }
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.device_list_base_fragment_id1);
        if (item != null && adapter != null && adapter.getGroupCount() == 0) {
            item.setVisible(false);
        } else if (item != null) {
            item.setVisible(true);
        }

        MenuItem syncFromItem = menu.findItem(R.id.menu_wireless_transfer);
        if (syncFromItem != null && adapter != null && adapter.getGroupCount() == 0) {
            syncFromItem.setVisible(false);
        } else if (syncFromItem != null) {
            syncFromItem.setVisible(true);
        }

        if (null != menu.findItem(R.id.menu_grouping_option)) {
            if (isGroupingAvailable()) {
                menu.findItem(R.id.menu_grouping_option).setTitle(R.string.IDMR_MENUTEXT_DISABLE_TITLE_GROUPING);
            } else {
                menu.findItem(R.id.menu_grouping_option).setTitle(R.string.IDMR_MENUTEXT_ENABLE_TITLE_GROUPING);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete enters type 100 selection directly; transfer enters type 101 only once the player
        // setup sequence succeeds. The grouping item stores the opposite of the current state,
        // reloads and logs the new state.
        switch (item.getItemId()) {
            case R.id.device_list_base_fragment_id1:
                setSelectionMode(true, 100);
                return true;
            case R.id.genre_tab_page_id1:
                showSortDialog();
                return true;
            case R.id.menu_grouping_option:
                final boolean groupingEnabled = !isGroupingAvailable();
                RecordedTitleUtil.setTitleGroupingEnabled(context, groupingEnabled);
                reloadData();

                ActionLogManager lgi = ActionLogManager.getInstance();
                lgi.reportGroupMenu(groupingEnabled);

                return true;
            case R.id.menu_wireless_transfer:
                PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.TRANSFER_LIST, null, new PlayerSetupSequence.SuccessCallback() {

                    @Override
                    public void onSuccess() {
                        setSelectionMode(true, 101);
                    }
                });
                return true;
            default:
                break;
        }
        return false;
    }

    public void handleLongPress(View view, int position) {
        // The flat row position is turned into a packed group and child position.
        final long packedPosition = listView.getExpandableListPosition(position);
        final int groupPos = ExpandableListView.getPackedPositionGroup(packedPosition);
        final int childPos = ExpandableListView.getPackedPositionChild(packedPosition);

        updateRefreshEnabled(false);
        // The first long press only starts delete selection and vibrates if onResume obtained a
        // vibrator; later presses during selection check rows.
        if (selecting == false) {
            setSelectionMode(true, 100);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            }
        } else {
            final int type = ExpandableListView.getPackedPositionType(packedPosition);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                // Without grouping each group row stands for one title, so its count is 1.
                final int childCount = isGroupingAvailable() ? adapter.getChildrenCount(groupPos) : 1;
                final RecordedContentWrapper rec = adapter.getItem(true, groupPos, 0);
                // A group row with several titles checks the whole group; a single-title row
                // checks just its item.
                if (childCount == 1) {
                    selectItem(view, false, groupPos, rec);
                } else {
                    selectItem(view, true, groupPos, rec);
                }
            } else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                selectItem(view, false, groupPos, adapter.getItem(false, groupPos, childPos));
            }
        }
    }

    public final void selectItem(View view, boolean isGroup, int groupPos, RecordedContentWrapper rec) {
        // The row's current checked state is passed on to the adapter together with the item or
        // group.
        final CheckBox cb = (CheckBox) view.findViewById(R.id.recordedTitleListItemCheckBox);
        final boolean checked = cb.isChecked();

        if (isGroup) {
            adapter.onGroupChecked(groupPos, checked);
        } else {
            final String title = adapter.getGroupTitle(groupPos);
            // A row with no group title is ignored.
            if (title == null) {
                return;
            }
            adapter.onItemChecked(title, rec, checked);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The vibrator used by handleLongPress is obtained on each resume.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        final DeviceDetectionAssistant.DeviceListener dListener = new DeviceDetectionAssistant.DeviceListener() {

            private void refreshRecordFor(final String uuid) {
                if (getActivity() == null) {
                    return;
                }

                DeviceRecord dr = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getRecord(uuid);
                // Only dedicated recordable devices cause a redraw, posted to mainHandler so the
                // adapter is notified on the handler's thread.
                if (DeviceRecordFilters.isDedicatedXsrsRecordable(dr)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged(false);
                        }
                    });
                }
            }

            @Override
            public void onRegisteredDeviceLost(String uuid) {
                refreshRecordFor(uuid);
            }

            @Override
            public void onRegisteredDeviceFound(String uuid) {
                refreshRecordFor(uuid);
            }
        };
        ((TvSideView) getActivity().getApplication()).getDeviceDetectionAssistant().setDeviceListener(dListener);

        // Each resume reloads the list, subject to the same dataReady check.
        reloadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping closes any selection and releases the download manager created in onStart.
        if (actionMode != null) {
            actionMode.finish();
        }

        if (adapter != null) {
            adapter.releaseDownloadManager();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TvSideView) getActivity().getApplication()).getDeviceDetectionAssistant().setDeviceListener(null);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        final String title = adapter.getGroupTitle(groupPosition);
        if (title == null) {
            return true;
        }

        final int groupSize = isGroupingAvailable() ? adapter.getChildrenCount(groupPosition) : 1;

        // A single title opens its detail, or is checked during selection.
        if (groupSize == 1) {
            final RecordedContentWrapper rec = adapter.getItem(true, groupPosition, 0);
            if (selecting == false) {
                openDetail(rec);
            } else {
                selectItem(v, false, groupPosition, rec);
            }
        } else {
            // Outside transfer selection, a click on a group toggles the selection of the whole group.
            if (selecting && (actionType != 101)) {
                selectItem(v, true, groupPosition, adapter.getItem(true, groupPosition, 0));
            } else if (adapter.hasGroupPosition(title)) {
                adapter.removeGroupPosition(title);
                listView.collapseGroup(groupPosition);
            } else {
                adapter.setGroupPosition(title, groupPosition);
                listView.expandGroup(groupPosition, false);
            }
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A null item leaves the click unhandled.
        final RecordedContentWrapper rec = adapter.getItem(false, groupPosition, childPosition);
        if (rec == null) {
            return false;
        }

        if (selecting == false) {
            openDetail(rec);
        } else {
            selectItem(v, false, groupPosition, rec);
        }
        return false;
    }

    /**
     * Passes the title's fields to DetailActivity under the bundle keys below, then logs a
     * recording screen view.
     */
    public void openDetail(RecordedContentWrapper rec) {

        if (rec == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("REC_FRAGMENT_ID", 0);
        bundle.putInt("ARG_INFO_ID", rec.getSeasonNumber());
        bundle.putString("ARG_UUID", rec.getLocalPath());
        bundle.putString("detail_title", rec.getPath());
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable("info_type", DetailConfig.InfoType.RECORDING);

        final Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("fragment_bundle", bundle);
        startActivity(intent);

        ActionLogManager lgi = ((TvSideView) getActivity().getApplication()).getActionLogManager();
        lgi.reportScreenView(ScreenID.CATEGORY_RECORDING, ExecuteType.recording);
    }

    /**
     * Show a message and finish action mode.
     */
    public void showErrorAndFinish() {
        // Uses the same storage-unavailable message as updateInfoPanel.
        ToastUtil.showToast(getActivity(), R.string.storage_unavailable, Toast.LENGTH_LONG);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.genre_tab_page_layout1;
    }

}
