/*
 * Lists auto-timer recordings, leaving out those on devices for which DeviceRecordUtil2.isKddiStb
 * is true, and builds OMAKASE-type reservation data for the editor, including keyword, genre and
 * search mode and target. It also supplies its own function category and its own empty-list and
 * delete messages.
 */
package com.draratro.tvsideview.functions.recording;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.recording.db.Recording;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.Iterator;
import java.util.List;

public class TimerOmakaseListFragment extends TimerAbstractListFragment {

    @Override
    protected List<Recording> getRecordingList() {
        List<Recording> list = recordingDb.getAutoTimerList();
        // Removes entries in place through the iterator, which avoids a
        // ConcurrentModificationException; the list returned by the database is changed directly.
        Iterator<Recording> itr = list.iterator();
        while (itr.hasNext()) {
            Recording rec = itr.next();
            boolean isKddistb = DeviceRecordUtil2.isKddiStb(DeviceRecordUtil2.getDeviceRecord(getContext(),
                    rec.getDeviceId()));
            if (isKddistb) {
                itr.remove();
            }
        }
        return list;
    }

    @Override
    protected ReservationData createReservationData(TimerEntryHolder item) {
        // Returns null when either the item or its recording is missing.
        if (item == null) {
            return null;
        }

        Recording recording = item.getRecording();
        if (recording == null) {
            return null;
        }

        ReservationData.Builder reservationDataBuilder = new ReservationData.Builder();
        reservationDataBuilder.setTitle(recording.getTitle());
        reservationDataBuilder.setDescription("");
        reservationDataBuilder.setChannelId(recording.getChannelId());
        reservationDataBuilder.setChannelName(recording.getChannelName());
        reservationDataBuilder.setStartTime(recording.getStartTime());
        reservationDataBuilder.setProgramId(recording.getProgramId());
        reservationDataBuilder.setDuration(recording.getDuration());
        reservationDataBuilder.setDeviceId(recording.getDeviceId());
        reservationDataBuilder.setReservationId(recording.getReservationId());
        reservationDataBuilder.setRepeatType(recording.getRepeatType());
        reservationDataBuilder.setRecordingQuality(recording.getRecordingQuality());
        reservationDataBuilder.setRecordingDestination(recording.getRecordingDestination());
        // The program id is also set as the source program id.
        reservationDataBuilder.setId(recording.getId()).setSourceProgramId(recording.getProgramId());
        reservationDataBuilder.setReservationType(ReservationData.ReservationType.OMAKASE.ordinal());
        reservationDataBuilder.setKeyword(recording.getKeyword()).setGenre(recording.getGenre());
        // Integer.decode accepts decimal, 0x-prefixed hex and leading-zero octal. Text that is not
        // a number throws NumberFormatException, and null throws NullPointerException.
        reservationDataBuilder.setSearchMode(Integer.decode(recording.getSearchMode()))
                .setSearchTarget(recording.getSearchTarget());
        // The recording flag is true only when the status is exactly "recording".
        boolean isRecording = recording.getStatus().equals("recording");
        reservationDataBuilder.setRecording(isRecording);
        return reservationDataBuilder.build();
    }

    @Override
    protected DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_OMAKASE_LIST;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.IDMR_TEXT_MSG_NO_AUTO_TIMER;
    }

    @Override
    protected int getMultiDeleteConfirmMessage() {
        return R.string.IDMR_TEXT_MSG_MULTI_DELETE_AUTO_TIMER;
    }

    @Override
    protected int getMultiDeleteFinishMessage() {
        return R.string.IDMR_TEXT_MSG_MULTI_DELETE_AUTO_TIMER_FINISH;
    }

    @Override
    protected int getMultiDeleteErrorMessage() {
        return R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_AUTO_TIMER;
    }

}
