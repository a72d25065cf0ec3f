/*
 * Builds the user timer list and turns its entries into reservation data for the shared list
 * screen in TimerAbstractListFragment. getRecordingList takes the stored reservations and drops
 * those that came from a device that is not available now. createReservationData copies one
 * TimerEntry into a ReservationData, with extra fields that depend on the entry type. The
 * remaining overrides supply the function category and the message string IDs that the base class
 * needs.
 */
package com.draratro.tvsideview.functions.recording;

import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.recording.db.TimerEntry;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.Iterator;
import java.util.List;

public class TimerUserListFragment extends TimerAbstractListFragment {

    /*
    * (非 Javadoc)
    * <p>
    * ユーザー用タイマー一覧取得用にサブクラス化
    *
    * @see com.draratro.tvsideview.functions.recording.TimerAbstractListFragment#getRecordingList()
    */
    @Override
    protected List<TimerEntry> getRecordingList() {
        List<TimerEntry> list = ReservationStore.getReservations();
        Iterator<TimerEntry> iterator = list.iterator();
        // Removes through the iterator so the list can shrink while it is walked. An entry is
        // dropped only when both tests hold: its device is unavailable and it came from a device.
        // Entries not from a device stay even if their device is gone.
        while (iterator.hasNext()) {
            TimerEntry holder = iterator.next();
            if (!DeviceRecordUtil2.isAvailable(DeviceRecordUtil2.findByUuid(getContext(), holder.getDeviceUuid()))) {
                if (holder.isFromDevice()) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    @Override
    protected ReservationData createReservationData(TimerEntryHolder h) {
        ReservationData r = null;
        if (h != null) {
            TimerEntry holder = h.getEntry();
            if (holder != null) {
                ReservationData.Builder builder = new ReservationData.Builder();
                // The subtitle is always an empty string, whatever the entry holds.
                builder.title(holder.getTitle()).subtitle("");
                builder.channelId(holder.getChannelId());
                builder.startTime(holder.getStartTime());
                builder.endTime(holder.getEndTime());
                builder.reservationId(holder.getReservationId());
                builder.duration(holder.getDuration());
                builder.deviceUuid(holder.getDeviceUuid());
                builder.channelName(holder.getChannelName());
                builder.genre(holder.getGenre());
                builder.recordingMode(holder.getRecordingMode());
                builder.quality(holder.getQuality());
                builder.description(holder.getDescription());
                // The original reservation ID is the same as the reservation ID.
                builder.originalReservationId(holder.getReservationId());
                // The status must not be null, since equals is called on it; only the exact text
                // "recording" sets the flag.
                builder.recording(holder.getStatus().equals("recording"));
                // The order matters here: for type 1 the channel ID and start time set above are
                // replaced by the chantoru values. For a type other than 0 or 1, no reservation
                // type is set at all.
                if (1 == holder.getType()) {
                    builder.reservationType(ReservationData.ReservationType.CHANTORU.ordinal());
                    builder.chantoruKeyword(holder.getChantoruKeyword()).channelId(holder.getChantoruChannelId());
                    builder.startTime(holder.getChantoruStartTime());
                } else if (holder.getType() == 0) {
                    builder.reservationType(ReservationData.ReservationType.SCALAR.ordinal());
                    if (!TextUtils.isEmpty(holder.getScalarValue())) {

                        // An empty or null scalar value is skipped. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException.
                        builder.scalarValue(Integer.valueOf(holder.getScalarValue()));
                    }
                }
                builder.sourceType(holder.getSourceInfo().sourceType);
                builder.fromDevice(holder.isFromDevice());
                builder.editable(holder.isEditable());
                builder.conflicted(holder.isConflicted());
                r = builder.build();
            }
        }
        return r;
    }
    @Override
    protected DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_USER_TIMER_LIST;
    }

    @Override
    protected int getNoTimerMessageId() {
        return R.string.IDMR_TEXT_MSG_NO_TIMER;
    }

    @Override
    protected int getMultiDeleteMessageId() {
        return R.string.IDMR_TEXT_MSG_MULTI_DELETE_TIMER;
    }

    @Override
    protected int getMultiDeleteFinishMessageId() {
        return R.string.IDMR_TEXT_MSG_MULTI_DELETE_TIMER_FINISH;
    }

    @Override
    protected int getMultiDeleteErrorMessageId() {
        return R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_TIMER;
    }
}
