/*
 * Shared base for the recording list tabs. It owns the list view, empty view, adapter and refresh
 * action, and leaves data loading, listeners, deletion and update state to subclasses. A load
 * starts with reloadList, which posts to the handler. loadRecordings then cancels a running
 * RecordingListLoadTask and starts a new one on a thread pool, whose background step calls the
 * subclass's loadItems. Its completion swaps in the new items and refreshes the adapter. The
 * refresh menu item doubles as a progress indicator, holding a rotating action view while
 * isUpdating is true. Edit mode is a static flag that is toggled from the delete item and
 * suppresses item clicks and resume reloads.
 */
package com.draratro.tvsideview.functions.recording;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.RecordedContentRepository;
import com.draratro.tvsideview.common.recording.RecordingChangeListener;
import com.draratro.tvsideview.common.recording.RecordingEventListener;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.util.ScreenUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordingListFragmentBase<T> extends FunctionFragment implements
        AdapterView.OnItemClickListener {

    static final String TAG = RecordingListFragmentBase.class.getSimpleName();

    /**
     * Because this is static, edit mode is shared by every instance of every subclass. setEditMode
     * writes this same field even though it is an instance method.
     */
    private static boolean editMode = false;
    protected RecordedContentRepository recordingManager;
    protected RecordingListAdapter adapter;
    protected ListView listView;
    protected TextView emptyView;
    /**
     * updateItems replaces this list rather than changing it. The adapter's getCount and getItem
     * read the field directly, so they always see the newest list.
     */
    protected ArrayList<T> items = new ArrayList<T>();
    protected MenuItem refreshItem; // 更新中アイコン
    private Animation refreshAnimation;
    protected final Handler handler = new Handler();
    protected AlertDialog dialog;
    final int refreshMenuOrder = 100;
    /**
     * Holds the most recent load. onResume also treats a non-null value as a sign that this
     * instance has loaded at least once.
     */
    private RecordingListLoadTask loadTask;

    /**
     * These callbacks hold this fragment. The two listeners below are registered in onResume and
     * removed in onPause.
     */
    protected final UpdateSequence.Callback sequenceCallback = new RecordingSequenceCallback(this);

    private final RecordingEventListener recordingListener = new RecordingEventCallback(this);

    private final RecordingChangeListener recordingChangeListener = new RecordingChangeCallback(this);

    public static boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        RecordingListFragmentBase.editMode = editMode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recording_fragment;
    }

    @Override
    protected boolean useListLayout() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        Logger.debug(TAG, "onInitialCreateView");

        super.onViewReady(view, savedInstanceState);

        recordingManager = ((TvSideView) getActivity().getApplicationContext()).getRecordedContentRepository();

        adapter = createAdapter();

        // The animation is loaded before showProgressIfUpdating runs, because showRefreshProgress
        // does nothing while the animation is null.
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        showProgressIfUpdating();

        listView = (ListView) view.findViewById(R.id.rec_list_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(getEmptyMessageId());
        // The list shows the empty view on its own whenever the adapter count is zero.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));

        // On larger screens a two-column layout halves the top padding with integer division. For
        // example, 32 becomes 16 and 15 becomes 7.
        if (!ScreenUtil.isPhoneScreen(getActivity())) {
            int paddingTop = view.getPaddingTop();
            if (getColumnCount() == 2) { paddingTop = paddingTop / 2; }
            
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");

        super.onResume();

        // In edit mode, resume skips the reload and listener registration, except on an instance
        // that has never loaded (one recreated while edit mode was on), which has no list to keep.
        // onPause still removes both listeners unconditionally.
        if (!editMode || loadTask == null) {
            reloadList();
            addRecordingListener(recordingListener);
            addChangeListener(recordingChangeListener);

            // Brings the refresh icon in line with the current update state. hideProgress checks
            // isUpdating again before it removes anything.
            if (isUpdating()) {
                showProgressIfUpdating();
            } else {
                hideProgress();
            }
        }
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "onPause");
        super.onPause();

        // The spinner is removed on pause whatever the state. onResume puts it back when it takes
        // the reload path and an update is still running.
        hideRefreshProgress();
        removeRecordingListener(recordingListener);
        removeChangeListener(recordingChangeListener);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");

        // Clears any action view left on the previous refreshItem before this menu's item is
        // looked up. The existing item is reused, or a new one is added at refreshMenuOrder.
        hideRefreshProgress();
        refreshItem = menu.findItem(R.id.menu_id_refresh);
        if (refreshItem == null) {
            refreshItem = menu.add(0, R.id.menu_id_refresh, refreshMenuOrder,
                    com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
        }
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);
        // Called after the icon is set, so a rebuilt menu shows the spinner again while an update
        // is running.
        showProgressIfUpdating();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.debug(TAG, "onDestroyOptionsMenu");

        super.onDestroyOptionsMenu();
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");

        Activity activity = getActivity();
        if (activity != null) {
            TvSideView tvSideView = (TvSideView) activity.getApplication();

            switch (item.getItemId()) {
                case R.id.menu_id_refresh:
                    // The sequence type is fixed to ErrorList for every subclass. Only the device
                    // list changes, because it comes from the subclass's function category.
                    final UpdateSequence.SequenceType curentSequenceType = UpdateSequence.SequenceType.ErrorList;
                    Logger.debug(TAG,
                            "UpdateSequence.isUpdaing : "
                                    + UpdateSequence.isRunning(curentSequenceType));

                    // While an update runs, another refresh only shows a toast and does not start
                    // a second sequence.
                    if (isUpdating()) {
                        Logger.debug(TAG, "updating now.");
                        Logger.showToast(getActivity(), "updating...");
                    } else {
                        final List<DeviceRecord> recDevices = DeviceRecordUtil.getRecordingDevices(getActivity(), getFunctionCategory());
                        Logger.debug(TAG, "recDevices(category = " + getFunctionCategory() + ") : " + recDevices.size());
                        UpdateSequence.startUpdate(getActivity(), recDevices,
                                sequenceCallback, curentSequenceType);
                        showProgressIfUpdating();
                    }
                    break;
                case R.id.menu_id_delete:
                    // Toggles the shared static flag, then posts the change so the adapter redraws
                    // and the menu is rebuilt on the main thread.
                    editMode = !editMode;
                    Logger.debug(TAG, "edit mode changed to " + editMode);
                    notifyEditModeChanged();
                    break;
            }
        }

        // Every selection is reported as handled, including ids this switch does not match.
        return true;
    }

    public void reloadList() {
        Logger.debug(TAG, "getList()");

        // Posting to the handler moves loading onto the thread that created the fragment, so
        // callbacks arriving on other threads can still request a reload.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadRecordings();
            }
        });
    }

    protected void loadRecordings() {
        Logger.debug(TAG, "getRecordingList()");

        // Only a task in the RUNNING state is cancelled, and cancel(true) may interrupt loadItems.
        // A cancelled AsyncTask does not deliver its result to onPostExecute, so the newest load
        // wins.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        loadTask = new RecordingListLoadTask();
        // The task runs on the wrapper's shared executor rather than AsyncTask's default one.
        loadTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Does nothing by default. RecordingListSequenceTask.onRefresh calls it when a delete or
     * update sequence asks for a refresh.
     */
    protected void onRefreshStarted() {
    }

    private void updateItems(ArrayList<T> result) {
        // フラグメントが表示状態になかったり、アクティビティがない場合何もしない。
        if (adapter == null || isAdded() == false || getActivity() == null) {
            return;
        }

        // Results that arrive after the fragment is detached are dropped by the guard above.
        // Otherwise the new list is swapped in, and the empty message is set only when the list is
        // empty, because onPreExecute blanked it.
        items = result;
        if (items.isEmpty()) {
            emptyView.setText(getEmptyMessageId());
        } else {
            emptyView.setText("");
        }

        adapter.notifyDataSetChanged();
        // Rebuilding the menu reruns onCreateOptionsMenu, which re-evaluates the refresh spinner.
        getActivity().invalidateOptionsMenu();
    }

    protected void notifyEditModeChanged() {
        if (adapter != null && handler != null && isAdded()) {
            // メインスレッドから操作
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Subclasses react through onEditModeStarted, which runs before the adapter
                    // redraws its rows.
                    onEditModeStarted();
                    adapter.notifyDataSetChanged();
                    getActivity().invalidateOptionsMenu();

                }
            });
        }
    }

    protected void showProgressIfUpdating() {
        Logger.debug(TAG, "showProgressIfUpdating");

        if (isUpdating()) {
            showRefreshProgress();
        }
    }

    private void showRefreshProgress() {
        // The spinner needs both a menu item and the loaded animation. An action view that is
        // already set means the spinner is showing, so it is not restarted.
        if (refreshItem == null) {
            return;

        } else if (refreshItem.getActionView() == null && refreshAnimation != null) {
            refreshItem.setActionView(R.layout.action_bar_refresh);
            refreshItem.getActionView().startAnimation(refreshAnimation);
        }
    }

    protected void hideProgress() {
        Logger.debug(TAG, "hideProgress");

        // Unlike hideRefreshProgress, this keeps the spinner while an update is still running.
        if (!isUpdating()) {
            hideRefreshProgress();
        }
    }

    protected void hideRefreshProgress() {
        // The animation is cleared before the action view is removed, so nothing keeps spinning on
        // the detached view.
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    protected void onEditModeStarted() {
    }

    /**
     * Subclasses override these three hooks to supply their own delete button and messages. The
     * base returns 0 for the button id.
     */
    protected int getDeleteButtonId() {
        return 0;
    }

    protected int getDeleteSuccessMessageId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_MSG_MULTI_DELETE_TIMER_FINISH;
    }

    protected int getDeleteErrorMessageId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_TIMER;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in edit mode. The position indexes items directly, the same way the
        // adapter's getItem does.
        if (!editMode) {
            onItemSelected(items.get(position));
        }
    }

    /**
     * Connects RecordingNotifier to this fragment. Refresh requests go to onRefreshStarted, and
     * visibility and update state are read from the fragment.
     */
    protected class RecordingListSequenceTask extends RecordingNotifier {
        public RecordingListSequenceTask(int numItems, Activity activity) {
            super(numItems, activity);
        }

        @Override
        protected void onRefresh() {
            RecordingListFragmentBase.this.onRefreshStarted();
        }

        @Override
        protected boolean isFragmentVisible() {
            return RecordingListFragmentBase.this.isVisible();
        }

        @Override
        protected boolean isUpdating() {
            return RecordingListFragmentBase.this.isUpdating();
        }
    }

    protected abstract RecordingListAdapter createAdapter();

    protected abstract void onBindItemView(View view, int position);

    protected abstract void deleteItems(List<String> id);

    protected abstract int getEmptyMessageId();

    protected abstract boolean isUpdating();

    protected abstract void addRecordingListener(RecordingEventListener listener);

    protected abstract void removeRecordingListener(RecordingEventListener listener);

    protected abstract void addChangeListener(RecordingChangeListener listener);

    protected abstract void removeChangeListener(RecordingChangeListener listener);

    protected abstract DeviceRecordUtil.FuntionCategory getFunctionCategory();

    protected abstract ArrayList<T> loadItems();

    protected abstract void onItemSelected(T item);

    /**
     * As an inner class, the adapter reads the outer items field directly. getItemId returns the
     * position, so ids are only stable until the next reload.
     */
    protected abstract class RecordingListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;

        public RecordingListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * A non-static inner task that holds the fragment. Its result reaches the UI through
     * updateItems on the main thread.
     */
    class RecordingListLoadTask extends AsyncTask<Void, Integer, ArrayList<T>> {

        @Override
        protected void onPreExecute() {
            Logger.debug(TAG, "onPreExecute()");

            // Blanks the empty view while loading, so it shows no text until the result arrives.
            emptyView.setText("");
        }

        @Override
        protected ArrayList<T> doInBackground(Void... voids) {
            Logger.debug(TAG, "doInBackground()");

            // A task cancelled before its background step begins returns an empty list and does
            // not call loadItems.
            final ArrayList<T> list = isCancelled() ? new ArrayList<T>() : loadItems();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<T> list) {
            Logger.debug(TAG, "onPostExecute()");

            if (!isCancelled()) {
                updateItems(list);
            }
        }
    }

}
