/*
 * Lists recordings that ended in error, built on RecordingListFragmentBase. loadItems reads the
 * error rows from ReservationStore on the base's background task and wraps each row in a
 * RecordingItem, and the base then hands the list to ErrorListAdapter. Update state, listener
 * registration and deletion all go through the ErrorRecordingHelper singleton. isUpdating also
 * checks whether the ErrorList update sequence is running. Tapping a row shows the stored error
 * message for that row's device and code. An extra menu entry opens the recording device
 * information screen.
 */
package com.draratro.tvsideview.functions.recording;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.recording.RecordingChangeListener;
import com.draratro.tvsideview.common.recording.RecordingEventListener;
import com.draratro.tvsideview.common.recording.errorlist.ErrorRecordingHelper;
import com.draratro.tvsideview.common.recording.db.RecordingRow;
import com.draratro.tvsideview.functions.recording.title.RecDeviceInfoActivity;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.ui.viewpagertabsfragment.ViewPagerTabsFragment;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.RecordingFeatureUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorListFragment extends RecordingListFragmentBase<RecordingItem>
        implements ViewPagerTabsFragment.PagingListener {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The entry is added only when no item with this id exists yet, so running
        // onCreateOptionsMenu again on the same menu does not produce a second entry.
        final MenuItem deviceInfoItem = menu.findItem(104);

        if (deviceInfoItem == null) {
            menu.add(53, 104, 0, R.string.IDMR_TEXT_DEVICE_INFO);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opening the info screen does not consume the event here. Control still reaches the
            // base, which returns true.
            case 104:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), RecDeviceInfoActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected String getServiceName() {
        // Chooses between two service identifiers, depending on whether reminders are supported
        // for the current activity.
        return RecordingFeatureUtils.isReminderSupported(getActivity()) ? "service:sony.com:tvsideview:reminder"
                : "service:sony.com:tvsideview:rectimer";
    }

    @Override
    protected int getLayoutId() {
        return com.draratro.tvsideview.phone.R.layout.reservation_list_fragment;
    }

    @Override
    protected RecordingListFragmentBase<RecordingItem>.RecordingListAdapter createAdapter() {
        return new ErrorListAdapter(getActivity());
    }

    /**
     * Left empty because ErrorListAdapter.getView fills every row itself.
     */
    @Override
    protected void onBindItemView(View view, int position) {
    }

    @Override
    protected void deleteItems(List<String> items) {
        // Deletion goes through the helper with a RecordingListSequenceTask sized to the number of
        // ids. The task's onRefresh hook leads to onRefreshStarted, which reloads this list.
        // Without an activity the request is dropped.
        if (getActivity() != null) {
            ErrorRecordingHelper.getInstance(getActivity())
                    .deleteRecordings(items, new RecordingListSequenceTask(items.size(), getActivity()));
        }
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.IDMR_TEXT_MSG_NO_ERROR;
    }

    @Override
    protected void onRefreshStarted() {
        // reloadList posts to the base's handler, so the reload runs later on the main thread
        // rather than inside this call.
        reloadList();
    }

    @Override
    protected void onItemSelected(RecordingItem item) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.IDMR_TEXT_ERROR_REASON_STRING);
            // The error text is looked up by the pair of the item's device id and error code.
            builder.setMessage(ReservationStore.getErrorMessage(item.getDeviceId(), item.getErrorCode()));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            AlertDialog dialog = builder.create();
            // The back key and a touch outside both close the dialog. OK has no listener and only
            // dismisses it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    protected boolean isUpdating() {
        // Reports updating while either the shared ErrorList update sequence or the helper's own
        // update is in progress. With no activity it reports false, which the base treats as idle.
        return getActivity() != null && (UpdateSequence.isRunning(UpdateSequence.SequenceType.ErrorList) || ErrorRecordingHelper.getInstance(getActivity()).isUpdating());
    }

    @Override
    protected void addRecordingListener(RecordingEventListener listener) {
        ErrorRecordingHelper.getInstance(getActivity()).addRecordingListener(listener);
    }

    @Override
    protected void removeRecordingListener(RecordingEventListener listener) {
        ErrorRecordingHelper.getInstance(getActivity()).removeRecordingListener(listener);
    }

    @Override
    protected void addChangeListener(RecordingChangeListener listener) {
        ErrorRecordingHelper.getInstance(getActivity()).addChangeListener(listener);
    }

    @Override
    protected void removeChangeListener(RecordingChangeListener listener) {
        ErrorRecordingHelper.getInstance(getActivity()).removeChangeListener(listener);
    }

    @Override
    public void onPagingChanged(boolean hasPagedDevices) {
        // Any paging change clears the spinning refresh icon directly, without checking whether an
        // update is still running.
        hideRefreshProgress();
    }

    @Override
    protected DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_ERROR_LIST;
    }

    @Override
    protected ArrayList<RecordingItem> loadItems() {
        // Runs on the base's load task thread, not the main thread.
        List<RecordingRow> rows = ReservationStore.getErrorRecordings();
        ArrayList<RecordingItem> list = new ArrayList<RecordingItem>();
        for (RecordingRow row : rows) {
            list.add(new RecordingItem(row));
        }

        // The item cache is cleared only after every row has been wrapped, just before the list is
        // returned.
        RecordingItem.clearCache();

        return list;
    }

    private class ErrorListAdapter extends RecordingListFragmentBase<RecordingItem>.RecordingListAdapter {

        public ErrorListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused as is, and every text field below is overwritten, so
            // no stale text from the previous row remains.
            if (convertView == null) {
                convertView = inflater.inflate(com.draratro.tvsideview.phone.R.layout.recording_list_item, null);
            }

            // The fourth text line shows the client-side alias of the device record that the
            // application's device record manager finds for the item's device id.
            RecordingItem item = (RecordingItem) getItem(position);

            ((TextView) convertView.findViewById(R.id.list_item_text_1)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.list_item_text_2)).setText(item.getDateText(getActivity()));
            ((TextView) convertView.findViewById(R.id.list_item_text_3)).setText(item.getChannelName());
            ((TextView) convertView.findViewById(R.id.list_item_text_4))
                    .setText(((TvSideView) getActivity().getApplication()).getDeviceRecordManager()
                            .getDeviceRecord(item.getDeviceId()).getClientSideAliasName());

            return convertView;
        }
    }

}
