/*
 * Shows a list of recorded titles from a cursor and lets the user batch-transfer a selection of
 * them over Wi-Fi. onStart runs a first query at once and keeps that cursor in startCursor;
 * reloadList later restarts loader 0, and when the loader delivers, startCursor is closed. Both
 * paths rebuild sortOrder from the static sortIndex, which the sort dialog updates and saves.
 * Selection mode ties together the adapter, an ActionMode and an outside SelectionListener.
 * Finishing the ActionMode (from the back key, onStop or onBecomeVisible) runs
 * onDestroyActionMode, which turns selection mode off again.
 */
package com.draratro.tvsideview.functions.telvalin;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.recording.query.RecordingQuery;
import app.recording.core.RecordingKey;
import app.recording3.RecordedTitleAdapter2;
import app.ixmevo.ExtendedTaskListener;
import app.transfer2.DeviceTransferTask;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordedTitleListFragment extends FunctionFragment implements AdapterView.OnItemClickListener {
    protected static final long VIBRATE_DURATION = 100L;

    public static final String TAG = "l";
    /**
     * Static, so every instance of this fragment shares one sort choice; onStart reloads it from
     * the saved key and the sort dialog overwrites it.
     */
    private static int sortIndex;
    private String sortOrder = "starttime DESC";
    /**
     * Cursor from the synchronous query in onStart, held until the loader delivers a replacement
     * or the fragment is destroyed, and closed at either point.
     */
    private Cursor startCursor;
    protected ListView listView;
    protected TextView emptyView;
    protected RecordedTitleAdapter adapter;
    private boolean selectionMode;
    protected final Handler handler = new Handler();
    private ActionMode actionMode;
    protected SelectionListener selectionListener;
    /**
     * Mode code passed to setSelectionMode; -1 while selection is off and 100 while it was started
     * from this class.
     */
    protected int checkedPosition = -1;
    protected Vibrator vibrator;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        private boolean hasSelectedItems(int size) {
            return size != 0;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            updateActionTitle();
            // Every enabling call in this class passes 100, so the transfer menu is inflated
            // whenever selection starts from here; any other code gives an action mode with no
            // items.
            if (checkedPosition == 100) {
                mode.setTitle(adapter.countSelected() + "");
                mode.getMenuInflater().inflate(R.menu.genre_tab_page_menu1, menu);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared before selection mode is turned off, so the updateActionTitle calls that
            // follow return early and touch no finished mode.
            actionMode = null;
            setSelectionMode(false, -1);
            updateActionTitle();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            updateActionTitle();
            // Copies the adapter's selection so the batch transfer gets a list of its own; the
            // size decides whether there is anything to send.
            List<TelvaLinContent> selectedList = new ArrayList<>();
            selectedList.addAll(adapter.getSelectedList());
            final int size = selectedList.size();
            switch (item.getItemId()) {
                case R.id.menu_wifi_transfer_multi:
                    if(hasSelectedItems(size)){
                        DeviceTransferTask.startBatchTransfer(getActivity(), selectedList, transferCallback);
                    } else if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;
                default:
                    break;
            }
            // Returns false even when a transfer starts; the action mode stays open until
            // transferCallback finishes it.
            return false;
        }
    };

    /**
     * Receives batch transfer results; success and error both end selection mode, while cancel
     * only shows a toast.
     */
    protected final ExtendedTaskListener transferCallback = new ExtendedTaskListener() {
        @Override public void onDoneWithRefresh() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        @Override
        public void onError(String info, RecordingKey key) {
            // The activity is checked first because results can arrive after the fragment has been
            // detached.
            if (getActivity() != null) {
                // The channel id chooses between the update-failed and delete-failed messages.
                if (key.getChannelId().intValue() != 10001) {
                    ToastUtil.showToast(getActivity(), R.string.recorded_list_update_failed, Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(getActivity(), R.string.recorded_list_delete_failed, Toast.LENGTH_LONG);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public void onAllDone() {
        }

        @Override
        public void onCancelled() {
            if (getActivity() == null) {
                return;
            }
            ToastUtil.showToast(getActivity(), R.string.genre_update_failed, Toast.LENGTH_LONG);
        }
    };

    private void updateActionTitle() {
        if (actionMode == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The title is the number of selected items as text, for example "3".
        actionMode.setTitle(adapter.countSelected() + "");
    }

    /**
     * The first long press enters selection mode and vibrates for VIBRATE_DURATION (100 ms); later
     * long presses toggle the row's checkbox, just as a plain tap does in onItemClick.
     */
    public void onItemLongPress(View view, int position) {
        if (getActivity() == null) {
            return;
        }

        if (selectionMode) {
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.recordedTitleCheckBox);
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            setSelectionMode(true, 100);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * Posted to the handler so the adapter and views are updated on the main thread after the
     * current work ends. Invalidating the options menu re-runs onPrepareOptionsMenu, which hides
     * the transfer item when the list is empty.
     */
    public void updateEmptyState() {
        if (adapter == null || handler == null || !isAdded()) {
            return;
        }
        handler.post(new Runnable() {
            @Override public void run() {
                if (getActivity() == null) {
                    return;
                }
                adapter.onContentChanged();

                if (adapter.getCount() == 0) {
                    showMessage(getNoItemsMessageId());
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    /**
     * Turning selection on starts an action mode, tells the outside listener and asks the adapter
     * to report checkbox changes so the title count stays current. Turning it off tells the
     * listener and resets the adapter's selection. The method does nothing when the fragment is
     * detached or its view has not been built.
     */
    public void setSelectionMode(boolean enabled, int keyCode) {

        if (isDetached()) {
            return;
        }
        if (listView == null) {
            return;
        }

        getCategoryId();
        selectionMode = enabled;
        checkedPosition = keyCode;

        if (enabled) {
            actionMode = getActivity().startActionMode(actionModeCallback);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(enabled, keyCode);
            }
            // Only onChanged does work: each change in the checked set refreshes the count in the
            // action mode title.
            adapter.setSelectionListener(new RecordedTitleAdapter2.SelectionListener() {
                @Override
                public void onPositionChanged(int position) {

                }

                @Override
                public void onChanged() {
                    updateActionTitle();
                }
            }, checkedPosition);
        } else {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(enabled, keyCode);
            }
            adapter.resetSelection();
        }

        updateEmptyState();
    }

    /**
     * Returns 0 under the same guards as updateEmptyState, so callers get a count before the view
     * exists or after detach.
     */
    public int getItemCount() {
        if (adapter == null || handler == null || !isAdded()) {
            return 0;
        }
        return adapter.getCount();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public int getDefaultMessageId() {
        return R.string.genre_all;
    }

    public int getNoItemsMessageId() {
        return R.string.recorded_list_empty;
    }

    /**
     * Each order puts the chosen key first and adds the remaining columns as tie-breakers; for
     * example, two titles in the same title_group under TITLE_ATOZ are ordered by title, then by
     * starttime. A value that matches no case leaves sortOrder unchanged.
     */
    public void applySortType(RecordedTitleUtil.SortType sortType) {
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
            case TRANSFERRED_DATE_DESC:
                sortOrder = "transferred_date DESC, starttime DESC, title_group DESC, title DESC";
                break;
            case TRANSFERRED_DATE_ASC:
                sortOrder = "transferred_date ASC, starttime ASC, title_group ASC, title ASC";
                break;
        }
    }

    /**
     * Only the recorded_list_empty id shows text; any other id, such as the -1 that reloadList
     * passes, shows the empty view with blank text.
     */
    private void showMessage(final int messageId) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (emptyView != null) {
                    if (messageId == R.string.recorded_list_empty) {
                        emptyView.setText(messageId);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setText("");
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public abstract int getCategoryId();

    public final boolean isLoaderEnabled() {
        return true;
    }

    /**
     * A null title, for example when getTitleAt finds nothing, opens nothing. After the detail
     * screen starts, the screen view is reported through the application object's activity log.
     */
    public void openDetail(TelvaLinContent title) {
        if (title == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("REC_FRAGMENT_ID", 3);
        // The info id slot carries the title's season number.
        bundle.putInt("ARG_INFO_ID", title.getSeasonNumber());
        bundle.putString("detail_title", title.getTitle());
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable("info_type", DetailConfig.InfoType.TRANSFER);

        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("fragment_bundle", bundle);
        startActivity(intent);
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        tvSideView.getActivityLog().reportScreenView(ScreenID.CATEGORY_RECORDING, ExecuteType.recording);
    }

    /**
     * Refreshes the sort order and checks that a query can be built before restarting loader 0;
     * onCreateLoader builds the same query again.
     */
    public void reloadList() {
        if (adapter == null || handler == null || !isAdded() || getActivity() == null || !isLoaderEnabled()) {
            return;
        }
        applySortType(RecordedTitleUtil.transferSortTypeFromKey(sortIndex));
        if (RecordingQuery.buildUuidQueryOrDefault(getActivity(), getCategoryId(), sortOrder) == null) {
            return;
        }
        getLoaderManager().restartLoader(0, null, loaderCallbacks);

        // The runnable calls showMessage, which posts again, so the blank empty view is set two
        // handler turns later.
        handler.post(new Runnable() {

            @Override public void run() {
                showMessage(-1);
            }
        });
    }

    protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (getActivity() == null) {
                return null;
            }

            // modify sort order with selected sort order.
            applySortType(RecordedTitleUtil.transferSortTypeFromKey(sortIndex));
            // reloadList does not restart the loader when the query is null.
            final RecordingQuery query = RecordingQuery.buildUuidQueryOrDefault(getActivity(), getCategoryId(), sortOrder);
            if (query == null) {
                return null;
            }
            // Returning null above leaves the loader with nothing to run; the reloadList check is
            // meant to keep that case from happening.
            return query.createLoaderWithSelection(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Once the loader delivers, the cursor from onStart is no longer shown, so it is
            // closed here and dropped.
            adapter.swapCursor(cursor);
            if (startCursor != null) {
                startCursor.close();
                startCursor = null;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the cursor from the adapter while the loader's data is being released.
            adapter.swapCursor(null);
        }
    };

    private void showSortDialog() {

        // The dialog preselects the saved sort key, so the list index and the saved key must use
        // the same numbering.
        final String[] labels = RecordedTitleUtil.getSortLabels(this, false);

        final Context appContext = getActivity().getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(labels, RecordedTitleUtil.getTransferSortKey(appContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Updates the shared static index before reloadList reads it, then saves it so the
                // next onStart restores the same order.
                sortIndex = item;

                String label = labels[item];
                RecordedTitleUtil.saveTransferSortKey(appContext, item);

                dialog.cancel();

                reloadList();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean selectable, int keyCode);
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:wirelesstransferlist";
    }

    @Override
    public int getNavigationLevel() {
        return 2;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.recorded_title_list_fragment_layout1;
    }

    @Override
    public boolean shouldSkipNavigation() {
        return true;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        adapter = new RecordedTitleAdapter(getActivity(), null);

        listView = (ListView) view.findViewById(R.id.recordedTitleList);
        emptyView = (TextView) view.findViewById(R.id.recordedTitleEmptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onItemLongPress(view, position);
                return true;
            }
        });

        boolean isPhone = ScreenUtil.isPhoneScreen(getActivity());
        // On larger screens the top padding is halved at navigation level 2, for example from 32
        // px to 16 px; this class always reports level 2.
        if (!isPhone) {
            int paddingTop = view.getPaddingTop();

            if (getNavigationLevel() == 2) {
                paddingTop /= 2;
            }
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the onStart cursor if the loader never delivered a replacement.
        if (startCursor != null) {
            startCursor.close();
            startCursor = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside selection mode a tap opens the detail screen; in selection mode it toggles the
        // checkbox, and the adapter's listener then updates the title.
        if (!selectionMode) {
            TelvaLinContent item = adapter.getTitleAt(position);
            openDetail(item);
        } else {
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.recordedTitleCheckBox);
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_wifi_transfer_multi:
                // The same mode code as the long press, so the action mode gets the transfer menu.
                setSelectionMode(true, 100);
                break;
            case R.id.menu_recording_settings_sort_titles:
                showSortDialog();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem wifitransferMultiItem = menu.findItem(R.id.menu_wifi_transfer_multi);
        // Hides batch transfer only when an adapter exists and holds no rows; with no adapter yet,
        // the item stays visible.
        if (wifitransferMultiItem != null && adapter != null && adapter.getCount() == 0) {
            wifitransferMultiItem.setVisible(false);
        } else if(wifitransferMultiItem != null){
            wifitransferMultiItem.setVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on each resume; onItemLongPress checks it for null before use.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Synchronous load at start so the list has data before the loader runs. The new cursor
        // replaces any earlier startCursor, which is closed first.
        sortIndex = RecordedTitleUtil.getTransferSortKey(getActivity());
        applySortType(RecordedTitleUtil.transferSortTypeFromKey(sortIndex));
        final RecordingQuery query = RecordingQuery.buildUuidQueryOrDefault(getActivity(), getCategoryId(), sortOrder);
        // isLoaderEnabled is final and returns true, so only a null query takes this branch and
        // shows the empty state.
        if (query == null || !isLoaderEnabled()) {
            updateEmptyState();
        } else {
            Cursor cursor = query.queryCursorWithSelection(getActivity());
            adapter.swapCursor(cursor);
            if (startCursor != null) {
                startCursor.close();
            }
            startCursor = cursor;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing the action mode here runs onDestroyActionMode, which also turns selection mode
        // off before the fragment stops.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back is consumed only to leave selection mode; otherwise the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionMode != null) {
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
        }
        return super.handleKeyEvent(event);
    }

    @Override
    public void onBecomeVisible() {
        // A fragment that becomes visible again always starts outside selection mode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
