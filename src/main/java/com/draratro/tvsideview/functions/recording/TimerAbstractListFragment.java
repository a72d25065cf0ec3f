/*
 * Shows reservation timers from registered devices as a list, opens a tapped timer in the
 * reservation editor, and lets the user check timers for bulk deletion. Subclasses supply the
 * source recordings through getRecordingList and turn an entry into editor data through
 * createReservationData, and createEntries keeps only recordings whose device is registered. A
 * long press or the delete menu starts an action mode and turns on edit mode, in which taps toggle
 * row checkboxes instead of opening the editor. onResume and onPause must pair: the first installs
 * the device detection listener and starts the sync refresher, and the second stops the refresher
 * and clears the listener.
 */
package com.draratro.tvsideview.functions.recording;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.chantoru.util.ChantoruUtil;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.recording.RecordingEventListener;
import com.draratro.tvsideview.common.recording.RecordingStateListener;
import com.draratro.tvsideview.common.recording.db.Recording;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.recording.timer.TimerRecordingHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.recording.reservation.ReservationActivity;
import com.draratro.tvsideview.functions.recording.reservation.ReservationIntentFactory;
import com.draratro.tvsideview.functions.recording.reservation.ReservationUtil;
import com.draratro.tvsideview.functions.recording.title.RecDeviceInfoActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.ui.viewpagertabsfragment.ViewPagerTabsFragment;
import com.draratro.tvsideview.util.DeleteTask;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.GrayOutUtil;
import com.draratro.tvsideview.util.RecordingFeatureUtils;
import com.draratro.tvsideview.util.SyncRefresher;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.ProgressDialogUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * タイマーリスト画面
 *
 */
public abstract class TimerAbstractListFragment extends RecordingListFragmentBase<TimerEntryHolder> implements ViewPagerTabsFragment.PagingListener {

    /**
     * Look-ahead window for the "starts in N minutes" label: 15 × 60 × 1000 = 900,000 ms.
     */
    private static final long IN_MINUTE_WINDOW_MS = 15 * 60 * 1000;
    /**
     * Length of the short buzz given when a long press enters edit mode.
     */
    private static final long VIBRATE_MS = 100;
    private static final int DELETE_REQUEST_CODE = 136;
    private static final int ACTION_MODE_REQUEST_CODE = 153;
    static final String TAG = TimerAbstractListFragment.class.getSimpleName();
    /**
     * Created on the first showDeleteProgress call and reused by later deletes, so its message is
     * set only once.
     */
    private ProgressDialog progressDialog;
    private MenuItem deleteMenuItem;
    /**
     * Set when edit mode starts, from a long press or the delete menu. Finishing it closes the
     * selection UI, and it is left package-visible so the helper classes built with this fragment
     * can reach it.
     */
    ActionMode actionMode;
    private EditModeListener editModeListener;
    protected abstract List<Recording> getRecordingList();
    private Vibrator vibrator;
    /**
     * Replaced with a fresh builder on every resume.
     */
    ReservationData.Builder reservationDataBuilder;
    /**
     * The running bulk delete; showCancelDeleteConfirm pauses it, so it must be set before that
     * dialog can appear.
     */
    DeleteTask<Void, Void, Void> deleteTask;
    /**
     * Built in onResume and stopped in onPause, so it exists only while the fragment is resumed.
     */
    private SyncRefresher syncRefresher;

    /**
     * Turns a list entry into the data the reservation editor opens with; openReservationEditor
     * depends on it.
     */
    protected abstract ReservationData createReservationData(TimerEntryHolder item);

    /**
     * アクションモードのコールバックを扱う。
     */
    private final ActionMode.Callback actionModeCallback = new TimerActionModeCallback(this);

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {

        super.setupViews(rootView, savedInstanceState);

        // 一旦空にしておく。 ローカルのページング画面から戻ってくるとぶら下がってくるのでリセットする。
        statusTextView.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on each resume; longTouchItem checks it for null before vibrating.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        reservationDataBuilder = new ReservationData.Builder();

        TvSideView app = (TvSideView) getActivity().getApplication();
        // The connection manager holds this listener until onPause replaces it with null, so
        // detection events reach only a resumed fragment.
        app.getConnectionManager().setDeviceDetectionListener(new TimerDeviceDetectionListener(this));

        // Sync callbacks are posted through the fragment's shared handler.
        syncRefresher = new SyncRefresher(handler, new TimerSyncRefreshListener(this));
        syncRefresher.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause() : editMode = " + isEditMode());
        // Stopped before the listener is cleared, so neither keeps calling into a paused fragment.
        syncRefresher.stop();
        TvSideView app = (TvSideView) getActivity().getApplication();
        app.getConnectionManager().setDeviceDetectionListener((DeviceDetectionAssistant.DeviceDetectionListener) null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu can be rebuilt many times, so the delete item is reused when it is already
        // present and added only when it is missing, which avoids duplicates.
        deleteMenuItem = menu.findItem(R.id.menu_id_delete);
        if (deleteMenuItem == null) {
            deleteMenuItem = menu.add(53, R.id.menu_id_delete, 0,
                    com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CLEAR_STRING);
        }

        // The delete item is hidden when the list is empty. If entries is still null, the item
        // keeps its current visibility.
        if (entries != null) {
            deleteMenuItem.setVisible(!entries.isEmpty());
        }

        // The device info item is added at most once, and only when that feature is available.
        if (menu.findItem(104) == null && RecordingFeatureUtils.isDeviceInfoMenuAvailable(getActivity())) {
            menu.add(53, 104, 0, com.draratro.beamly.R.string.IDMR_TEXT_DEVICE_INFO);
        }
    }

    @Override
    protected int getGatheringType() {
        return 2;
    }

    @Override
    protected String getServiceId() {
        // Reminder mode selects the first service id and every other mode selects the second.
        return RecordingFeatureUtils.isReminderMode(getActivity()) ? "service:sony.com:tvsideview:reminder"
                : "service:sony.com:tvsideview:rectimer";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.reservation_list_fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

        if (getActivity() == null) {
            return;
        }

        // The click position indexes entries directly, so the adapter must show entries in the
        // same order.
        TimerEntryHolder entry = entries.get(arg2);

        if (isEditMode()) {
            // In edit mode a row cannot be checked in two cases: an item that is recording on a
            // device whose major type is CORETV, and an auto-timer item on a device for which
            // isKddiStb is true. Both cases show a toast. Otherwise the row's checkbox is flipped
            // and its listener, set in getView, sees the change.
            DeviceRecord record = DeviceRecordUtil2.getDeviceRecord(getActivity().getApplication(), entry.getDeviceId());
            // 録画中のTV-PCで録画中のアイテムは編集モードで選択不可とする
            if (entry.getRecording().getStatus().equals("recording") && record != null
                    && record.getDeviceType().getMajorType() == MajorDeviceType.CORETV) {
                showToast(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_NOT_SELECT_IN_RECORDING);
            } else {
                if (DeviceRecordUtil2.isKddiStb(record) && entry.getRecording().isCreatedByAutoTimer()) {
                    showToast(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_DELETE_TIMER_AUTOTIMER_KDDISTB);
                } else {
                    CheckBox c = (CheckBox) arg1.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
                    c.setChecked(!c.isChecked());
                }
            }
        } else {
            // Outside edit mode a tap opens the editor in Modify mode.
            openReservationEditor(entry);
        }
    }

    @Override
    protected RecordingListFragmentBase<TimerEntryHolder>.EntryListAdapter createAdapter() {
        return new ReservationListAdapter(getActivity());
    }

    @Override
    protected void refreshTimers(List<String> keys) {

        if (getActivity() == null) {
            return;
        }

        // RefreshCallback receives the number of keys that were requested. Returns early when the
        // fragment is detached.
        TimerRecordingHelper.getInstance(getActivity()).refresh(keys, new RefreshCallback(keys.size(), getActivity()));
    }

    public void showDeleteProgress() {

        // Only the first call builds the dialog and sets its message. The cancel button and the
        // cancel listener are reattached on every call.
        if (progressDialog == null) {

            if (getActivity() == null) {
                return;
            }

            progressDialog = ProgressDialogUtil.create(getActivity());
            progressDialog.setMessage(getActivity().getText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_DELETING));
        }
        // Back cancels the dialog but a touch outside it does not. Both back and the negative
        // button lead to the delete-cancel listeners.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING),
                new DeleteProgressCancelButtonListener(this));
        progressDialog.setOnCancelListener(new DeleteProgressCancelListener(this));
        progressDialog.show();
    }

    final void showCancelDeleteConfirm() {
        // The delete is paused while the question is open, so nothing more is removed until one of
        // the three listeners below handles the answer.
        deleteTask.pause();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_CANCEL_DELETE);

        builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new CancelDeleteOkListener(this));

        builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                new CancelDeleteNegativeListener(this));

        builder.setOnCancelListener(new CancelDeleteDialogCancelListener(this));

        AlertDialog cancelDeleteConfirmDialog = builder.create();
        // A touch outside the dialog cancels it, which fires CancelDeleteDialogCancelListener
        // rather than either button.
        cancelDeleteConfirmDialog.setCanceledOnTouchOutside(true);
        cancelDeleteConfirmDialog.show();
    }

    public void hideDeleteProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void completeMultiDelete2(CopyOnWriteArrayList<TimerEntryHolder> completedList, int failedCount) {
        Logger.debug("TimerAbstractListFragment", "completeMultiDelete() : completed num = " + completedList.size()
                + ", failed num = " + failedCount);
        hideDeleteProgress();

        if (actionMode != null) {
            Logger.debug(TAG, "ActionMode.finish() ActionMode = " + actionMode.toString());
            actionMode.finish();
            notifyEditMode(false);
        }

        if (completedList.size() > 0) {
            deleteTimersForDevices(completedList);
            refreshList();
        }

        int resId = getMultiDeleteFinishMessage();
        if (failedCount != 0) {
            resId = getMultiDeleteErrorMessage();
        }
        showToast(resId);
    }

    /**
     * Uses the application context so the toast does not depend on the activity window.
     */
    private void showToast(int resId) {
        Context context = getActivity().getApplicationContext();
        if (context != null) {
            ToastHelper.show(context, resId, Toast.LENGTH_SHORT);
        }
    }

    private void deleteMultiItems2(List<TimerEntryHolder> checkedList) {

        Logger.debug(TAG, "deleteMultiItems() : editMode = " + isEditMode());

        if (checkedList != null && !checkedList.isEmpty()) {
            this.showDeleteProgress();

            CopyOnWriteArrayList<TimerEntryHolder> deleteList = new CopyOnWriteArrayList<TimerEntryHolder>();
            for (TimerEntryHolder holder : checkedList) {
                deleteList.add(holder);
            }

            final CopyOnWriteArrayList<TimerEntryHolder> completedList = new CopyOnWriteArrayList<TimerEntryHolder>();
            final AtomicInteger totalNum = new AtomicInteger();
            totalNum.set(deleteList.size());
            final AtomicInteger completedNum = new AtomicInteger();
            completedNum.set(0);

            DeviceConnectionManager connectionManager = ((TvSideViewApplication) getActivity().getApplicationContext())
                    .getConnectionManager();
            List<String> deviceIdList = new ArrayList<String>();
            deleteTask = new MultiDeleteTask(this, deleteList, completedNum, completedList, totalNum, connectionManager,
                    deviceIdList);
            deleteTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else {
            if (actionMode != null) {
                Logger.debug(TAG, "ActionMode.finish() ActionMode = " + actionMode.toString());
                actionMode.finish();

            }
        }
    }


    /**
     * Collects each device id once, keeping first-seen order. For example, entries on devices A,
     * A, B lead to refreshTimers([A, B]).
     */
    private void deleteTimersForDevices(CopyOnWriteArrayList<TimerEntryHolder> completedList) {

        List<String> deviceList = new ArrayList<String>();
        for (TimerEntryHolder entry : completedList) {
            if (!deviceList.contains(entry.getDeviceId())) {
                deviceList.add(entry.getDeviceId());
            }
        }

        refreshTimers(deviceList);
    }
    @Override
    public void refreshList() {
        // Skipped during edit mode, so the list is not rebuilt under the user's current selection.
        if (isEditMode()) {
            return;
        }

        super.refreshList();
    }

    @Override
    protected void onListChanged() {
        // List changes go through refreshList, so the edit-mode skip applies to them too.
        refreshList();
    }

    @Override
    protected void onEntrySelected(TimerEntryHolder holder) {

    }

    private void openReservationEditor(TimerEntryHolder entry) {

        DeviceRecord record = DeviceRecordUtil2.getDeviceRecord(getActivity().getApplication(), entry.getDeviceId());
        // doubleSetting is true for exactly one device type and is passed on to the intent
        // factory.
        boolean doubleSetting = DeviceType.STB_auHIKARI2016 == record.getDeviceType();

        Intent intent = ReservationIntentFactory.createIntent(getActivity(),
                ReservationActivity.ReservationSceneType.Modify, createReservationData(entry), doubleSetting);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected boolean isUpdating() {
        if (getActivity() == null) {
            return false;
        }

        // Counts as updating when either the timer-list update sequence or the timer helper is
        // busy.
        return UpdateSequence.isUpdating(UpdateSequence.SequenceType.TimerList)
                || TimerRecordingHelper.getInstance(getActivity()).isUpdating();
    }

    @Override
    protected int getMultiDeleteConfirmMessage() {
        return com.draratro.beamly.R.string.IDMR_TEXT_MSG_MULTI_DELETE_TIMER;
    }

    @Override
    protected void addRecordingEventListener(RecordingEventListener l) {
        TimerRecordingHelper.getInstance(getActivity()).addListener(l);
    }

    @Override
    protected void removeRecordingEventListener(RecordingEventListener l) {
        TimerRecordingHelper.getInstance(getActivity()).removeListener(l);
    }

    @Override
    protected void addRecordingStateListener(RecordingStateListener l) {
        TimerRecordingHelper.getInstance(getActivity()).addListener(l);
    }

    @Override
    protected void removeRecordingStateListener(RecordingStateListener l) {
        TimerRecordingHelper.getInstance(getActivity()).removeListener(l);
    }

    @Override
    protected void onUpdateCompleted() {
        // The runnable is posted to run later through the handler; the base class completion runs
        // right away.
        handler.post(new UpdateCompletedRunnable(this));
        super.onUpdateCompleted();
    }

    @Override
    protected void longTouchItem(View view, int position) {
        Logger.debug(TAG, "longTouchItem() : editMode = " + isEditMode());
        if (getActivity() != null) {
            // In edit mode a long press toggles the row just as a tap does. Otherwise it starts
            // the action mode, tells the edit mode listener, and buzzes for VIBRATE_MS.
            if (isEditMode()) {
                CheckBox c = (CheckBox) view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
                c.setChecked(!c.isChecked());
            } else {
                actionMode = getActivity().startActionMode(actionModeCallback);
                notifyEditMode(true);
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATE_MS);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.debug(TAG, "onOptionsItemSelected() : editMode = " + isEditMode());

        FragmentActivity activity = getActivity();
        if (activity != null) {
            switch (item.getItemId()) {
            case R.id.menu_id_delete:
                // The delete menu enters edit mode the same way a long press does.
                actionMode = getActivity().startActionMode(actionModeCallback);
                notifyEditMode(true);
                break;

            case R.id.menu_id_refresh:

                Logger.debug(TAG, "UpdateSequence.isUpdating : "
                        + UpdateSequence.isUpdating(UpdateSequence.SequenceType.TimerList));
                // A refresh during an update only logs and shows a debug toast. Otherwise the
                // update sequence starts over the devices for this fragment's function category.
                if (isUpdating()) {
                    Logger.debug(TAG, "updating now.");
                    Logger.toast(getActivity(), "updating...");
                } else {
                    List<DeviceRecord> deviceList = DeviceRecordUtil.getDeviceRecords(activity, getFunctionCategory());
                    UpdateSequence.start(getActivity(), deviceList, updateListener, UpdateSequence.SequenceType.TimerList);
                    onRefreshStarted();
                }
                break;

            // The device info item opens RecDeviceInfoActivity.
            case 104:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), RecDeviceInfoActivity.class);
                    getActivity().startActivity(intent);
                    break;
                }
            default:
                break;
            }
        }

        // Returns true for every item, including ids this method does not handle.
        return true;
    }

    /**
     * Counts the entries that are checked; returns 0 for an empty list.
     */
    final int countCheckedItems() {
        int count = 0;
        for (TimerEntryHolder entry : entries) {
            count = entry.isChecked() ? ++count : count;
        }

        return count;
    }

    /**
     * Returns the checked entries in list order, in a new list that callers may change.
     */
    final List<TimerEntryHolder> getCheckedItems() {
        List<TimerEntryHolder> checkedItems = new ArrayList<TimerEntryHolder>();
        for (TimerEntryHolder entry : entries) {
            if (entry.isChecked()) {
                checkedItems.add(entry);
            }
        }

        return checkedItems;
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new ErrorDialogOkListener(this));

        builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onPagingChanged(boolean isLocalSelected) {
        // The log text prints the negation of the edit-mode flag.
        Logger.debug(TAG, "onSomePageSelected() : editMode = " + !isEditMode());
        // Leaving the local page finishes any action mode and calls onPageUnselected. Selecting
        // the local page does nothing here.
        if (!isLocalSelected) {
            if (actionMode != null) {
                Logger.debug(TAG, "ActionMode.finish() ActionMode = " + actionMode.toString());
                actionMode.finish();
            }
            onPageUnselected();
        }
    }

    @Override
    protected int getEmptyMessage() {
        return com.draratro.beamly.R.string.IDMR_TEXT_MSG_NO_TIMER;
    }

    public void setEditModeListener(EditModeListener listerner) {
        this.editModeListener = listerner;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyEditMode(boolean isEditMode) {
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(isEditMode);
        }
    }


    /**
     * A timer can be reserved on a device that has remote recording or remote play registered, or
     * that ChantoruUtil.isChantoruDevice accepts, and only while the network is available. Returns
     * false when the fragment is detached.
     */
    private boolean canReserveOnDevice(DeviceRecord deviceRecord) {
        if (getActivity() == null) {
            return false;
        }

        return (deviceRecord.isRemoteRecRegistered() || deviceRecord.isRemotePlayRegistered()
                || ChantoruUtil.isChantoruDevice(deviceRecord))
                && NetworkUtil.isNetworkAvailable(getActivity());
    }

    private class ReservationListAdapter extends RecordingListFragmentBase<TimerEntryHolder>.EntryListAdapter {

        public ReservationListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                view = inflater.inflate(R.layout.recording_list_item, null);
            }
            TimerEntryHolder item = (TimerEntryHolder) getItem(position);
            TvSideView tvSideView = ((TvSideView) getActivity().getApplication());
            // Rows whose device is not registered are returned without being filled in.
            if (tvSideView.getDeviceRecordManager().isRegistered(item.getDeviceId())) {
                TextView text1 = (TextView) view.findViewById(com.draratro.beamly.R.id.list_item_text_1);
                text1.setText(item.getTitle());

                //15分以内に録画できるアイテムをチェックする。
                long now = System.currentTimeMillis();
                long startTime = item.getStartTime().getTime();
                // Duration is in seconds. For example, a duration of 1800 gives endTime =
                // startTime + 1,800,000 ms, which is 30 minutes.
                long endTime = startTime + item.getDuration() * 1000;
                long in15min = now + IN_MINUTE_WINDOW_MS;

                TextView textOnAir = (TextView) view.findViewById(R.id.list_item_text_on_air);
                TextView textInMin = (TextView) view.findViewById(R.id.list_item_text_in_min);
                // There are three cases: on air when start ≤ now < end; the "in N min" label when
                // the start is later than now but no more than 15 minutes away; otherwise neither
                // label.
                if (startTime <= now && now < endTime) {
                    // onAir
                    textOnAir.setVisibility(View.VISIBLE);
                    textInMin.setVisibility(View.GONE);
                } else if (startTime <= in15min && now < startTime) {
                    // xxx分後
                    textOnAir.setVisibility(View.GONE);
                    final long MILLIE_SEC_TO_MIN = 60 * 1000;
                    // Whole minutes are subtracted, not the exact gap. For example, now at
                    // 10:00:50 and start at 10:05:10 gives 605 − 600 = 5, although the real gap is
                    // 4m20s.
                    int min = (int) (startTime / MILLIE_SEC_TO_MIN) - (int) (now / MILLIE_SEC_TO_MIN);
                    textInMin.setText(String.format(getActivity().getResources()
                            .getString(com.draratro.beamly.R.string.IDMR_TEXT_IN_MIN), min));
                    textInMin.setVisibility(View.VISIBLE);
                } else {
                    // 非表示
                    textOnAir.setVisibility(View.GONE);
                    textInMin.setVisibility(View.GONE);
                }

                TextView text2 = (TextView) view.findViewById(com.draratro.beamly.R.id.list_item_text_2);
                text2.setText(item.getDateText(getActivity()));


                TextView text3 = (TextView) view.findViewById(com.draratro.beamly.R.id.list_item_text_3);
                text3.setText(item.getChannelText());
                TextView text4 = (TextView) view.findViewById(com.draratro.beamly.R.id.list_item_text_4);
                text4.setText(((TvSideView) getActivity().getApplication()).getDeviceRecordManager()
                        .getDeviceRecord(item.getDeviceId()).getClientSideAliasName());

                String period = item.getPeriodText(getActivity());
                TextView text5 = (TextView) view.findViewById(R.id.list_item_text_5);
                // The repeat text is cleared when the period text is empty or the repeat type
                // means no repeat.
                if (TextUtils.isEmpty(period) || ReservationUtil.isNoRepeat(item.getRecording().getRepeatType())) {
                    text5.setText("");
                } else {
                    text5.setText(period);
                }

                ImageView image1 = (ImageView) view.findViewById(com.draratro.beamly.R.id.list_item_image_1);
                ImageView image2 = (ImageView) view.findViewById(R.id.list_item_image_2);

                // 枠画像
                image1.setVisibility(View.VISIBLE);
                image1.setImageResource(item.getFrameIconResId());

                // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether
                // or not the item is double-booked.
                if (item.isDoubleBooked()) {
                    image2.setVisibility(View.VISIBLE);
                    image2.setImageResource(com.draratro.beamly.R.drawable.ic_list_double);
                } else {
                    image2.setVisibility(View.INVISIBLE);
                }

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    view.setFocusable(false);
                    DeviceRecord device = DeviceRecordUtil2.getDeviceRecord(getActivity().getApplication(),
                            item.getDeviceId());
                    // The row is grayed out only when the device is not connected and cannot take
                    // reservations. Each branch also resets every view, because the row may be
                    // recycled.
                    if (!tvSideView.getConnectionManager().isConnected(item.getDeviceId())
                            && !canReserveOnDevice(device)) {
                        GrayOutUtil.grayOut(text1);
                        GrayOutUtil.grayOut(text2);
                        GrayOutUtil.grayOut(text3);
                        GrayOutUtil.grayOut(text4);
                        GrayOutUtil.grayOut(text5);
                        GrayOutUtil.grayOut(image1);
                        GrayOutUtil.grayOut(image2);
                    } else {
                        GrayOutUtil.clearGrayOut(text1);
                        GrayOutUtil.clearGrayOut(text2);
                        GrayOutUtil.clearGrayOut(text3);
                        GrayOutUtil.clearGrayOut(text4);
                        GrayOutUtil.clearGrayOut(text5);
                        GrayOutUtil.clearGrayOut(image1);
                        GrayOutUtil.clearGrayOut(image2);
                    }

                    CheckBox c = (CheckBox) view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
                    c.setFocusable(false);
                    // The new listener, bound to this item, is attached before setChecked.
                    // Restoring the state therefore never triggers the listener of the item that
                    // last used this recycled view.
                    c.setOnCheckedChangeListener(new EntryCheckedChangeListener(this, activity, item));
                    c.setChecked(item.isChecked());

                    // Outside edit mode the checkbox is hidden and the item is unchecked, so each
                    // row drops its selection when it is drawn after edit mode ends.
                    if (RecordingListFragmentBase.isEditMode()) {
                        c.setVisibility(View.VISIBLE);
                    } else {
                        c.setVisibility(View.GONE);
                        item.setChecked(false);
                    }
                }
            }

            return view;
        }
    }

    public interface ItemCountListener {
        /**
         * Reports a new count, passed as an int.
         */
        void onCountChanged(int i);

        void onEditModeChanged(boolean isEditMode);
    }

    @Override
    protected ArrayList<TimerEntryHolder> createEntries() {
        // Stops early if the fragment detaches during the loop. Recordings on unregistered devices
        // are skipped, and each holder records whether isKddiStb is true for its device.
        ArrayList<TimerEntryHolder> ret = new ArrayList<TimerEntryHolder>();

        List<Recording> src = getRecordingList();

        for (Recording item : src) {

            if (getActivity() == null) {
                break;
            }

            TvSideView tvSideView = (TvSideView) getActivity().getApplication();
            if (tvSideView.getDeviceRecordManager().isRegistered(item.getDeviceId())) {
                DeviceRecord deviceRecord = DeviceRecordUtil2.getDeviceRecord(getContext(), item.getDeviceId());
                ret.add(new TimerEntryHolder(item, DeviceRecordUtil2.isKddiStb(deviceRecord)));
            }
        }
        return ret;
    }


}
