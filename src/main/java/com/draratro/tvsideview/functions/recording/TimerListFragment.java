/*
 * Timer-recording list built on RecordingListFragmentBase. It supplies the base class with items
 * wrapped from RecordingService timer records, and sends mode changes, additions, removals and the
 * support check to that service. For editable timers it shows an update/delete dialog. It watches
 * RecDataContentProvider.CONTENT_URI through the base class's observer hooks, and installs a
 * connection listener only while the fragment is resumed.
 */
package com.draratro.tvsideview.functions.recording;

import android.app.AlertDialog;
import android.database.ContentObserver;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionListener;
import com.draratro.tvsideview.common.recording.RecordingCallback;
import com.draratro.tvsideview.common.recording.RecordingEntry;
import com.draratro.tvsideview.common.recording.RecordingMode;
import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;
import com.draratro.tvsideview.common.recording.db.TimerRecord;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SequenceHelper;
import com.draratro.tvsideview.util.DeviceUsage;

import java.util.ArrayList;
import java.util.List;

public class TimerListFragment extends RecordingListFragmentBase<TimerItem> {

    public TimerListFragment() {
        super(true);
    }

    /**
     * A ConnectionCallback is installed after the base resume, and onPause sets the listener to
     * null, so connection events reach this fragment only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((TvSideView) getActivity().getApplication()).getConnectionManager().setConnectionListener(new ConnectionCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        ((TvSideView) getActivity().getApplication()).getConnectionManager().setConnectionListener((ConnectionListener) null);
    }

    @Override
    protected int getRequestType() {
        // Returns request type 2 to the base class; the watch-list screen uses 0.
        return 2;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:rectimer";
    }

    @Override
    protected RecordingAdapterBase createAdapter() {
        return new TimerListAdapter(this, getActivity());
    }

    @Override
    protected void applyRecordingMode(List<String> ids, RecordingMode mode) {
        // All ids in the list are given the same mode in one service call.
        this.recordingService.updateMode(ids, mode);
    }

    @Override
    protected ArrayList<TimerItem> loadItems() {
        // Each TimerRecord is wrapped in a TimerItem in the order the service returns them; no
        // records gives an empty list.
        List<TimerRecord> timers = this.recordingService.getTimerRecords();
        ArrayList<TimerItem> items = new ArrayList<TimerItem>();

        for(TimerRecord timer : timers) {
            items.add(new TimerItem(timer));
        }

        return items;
    }

    @Override
    protected void onItemAction(TimerItem item, RecordingCallback callback) {
        // The action runs through SequenceHelper for the item's channel, and TimerActionListener
        // receives both the item and the base class's callback.
        SequenceHelper.run(getActivity(), item.getChannelId(), new TimerActionListener(this, item, callback));
    }

    @Override
    protected void showItemDialog(TimerItem item) {
        // No dialog is shown when the fragment is detached or the timer is not editable.
        if (getActivity() == null || !item.isEditable()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The TimerEntry view is the dialog body and is handed to UpdateListener, while
        // DeleteListener gets the item itself.
        TimerEntry timerEntry = new TimerEntry(getActivity(), item);

        builder.setTitle(getText(R.string.IDMR_TEXT_TIMER_REC));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.IDMR_TEXT_UPDATE, new UpdateListener(this, timerEntry));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        builder.setNeutralButton(R.string.IDMR_TEXT_DELETE_TIMER, new DeleteListener(this, item));
        // getDimension returns pixels as floats, and the casts truncate them to whole pixels for
        // the padding.
        timerEntry.setPadding((int)getResources().getDimension(R.dimen.ui_common_popup_margin_left),
                (int)getResources().getDimension(R.dimen.ui_common_popup_margin_top),
                (int)getResources().getDimension(R.dimen.ui_common_popup_margin_right),
                (int)getResources().getDimension(R.dimen.ui_common_popup_margin_bottom));
        builder.setView(timerEntry);
        builder.setInverseBackgroundForced(true);

        AlertDialog ad = builder.create();

        ad.setCanceledOnTouchOutside(true);
        // Runs on every dismissal, whether by a button, the back key or a touch outside.
        ad.setOnDismissListener(new DismissListener(this));

        ad.show();
    }

    @Override
    protected boolean isSupported() {
        return recordingService.isSupported();
    }

    @Override
    protected int getConfirmMessageId() {
        return R.string.IDMR_TEXT_DELETE_TIMER_CONFIRMATION;
    }

    @Override
    protected void addEntry(RecordingEntry entry) {
        this.recordingService.addEntry(entry);
    }

    @Override
    protected void removeEntry(RecordingEntry entry) {
        this.recordingService.removeEntry(entry);
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        // With notifyForDescendants false, only changes reported on CONTENT_URI itself reach the
        // observer, not changes under child URIs.
        getActivity().getContentResolver().registerContentObserver(RecDataContentProvider.CONTENT_URI, false, observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    protected DeviceUsage getDeviceUsage() {
        return DeviceUsage.RECORDING_TIMER;
    }

}
