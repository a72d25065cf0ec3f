/*
 * Supplies the user-timer tab. It lists every recording except automatic ones, so this tab and the
 * automatic-recording tab split the database between them. It also builds ReservationData from a
 * selected item, including the extra type and flag fields this tab sets.
 */
package app.recording.errors;

import android.text.TextUtils;

import app.recording.RecordingDetailDb;
import app.recording.RecordingItem;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.Iterator;
import java.util.List;

public class UserTimerListFragment extends TimerListFragment2 {


    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_RESERVATION_LIST_COLUMN_HEADER_RESERVATION_TITLE;
    }

    @Override
    public int getErrorTitleResId() {
        return R.string.IDMR_TEXT_MSG_RESERVATION_LIST_ITEM_WAS_DELETED_TITLE;
    }

    @Override
    public ReservationData buildReservationData(ReservationItem item) {
        if (item == null) {
            return null;
        }

        RecordingItem reservation = item.getReservation();
        if (reservation == null) {
            return null;
        }

        ReservationData.ReservationBuilder reservationBuilder = new ReservationData.ReservationBuilder();
        reservationBuilder.setTitle(reservation.getOriginalTitle()).setSubTitle("");
        reservationBuilder.setModificationRestricted(reservation.isRecordingOrReminder());
        reservationBuilder.setChannelName(reservation.getChannelName());
        reservationBuilder.setStartDateTime(reservation.getTitle());
        reservationBuilder.setChannelUri(reservation.getUri());
        reservationBuilder.setDurSec(reservation.getDuration());
        reservationBuilder.setDeviceUuid(reservation.getUuid());
        reservationBuilder.setQuality(reservation.getQuality());
        reservationBuilder.setRepeat(reservation.getRepetition());
        reservationBuilder.setDestination(reservation.getDestination());
        reservationBuilder.setTransfer(reservation.getPortableTransfer());
        reservationBuilder.setOverwrite(reservation.getOverwrite());
        reservationBuilder.setAutoRemove(reservation.getAutoRemove());
        reservationBuilder.setMarkingId(reservation.getMarkingId());
        reservationBuilder.setScheduleInfoId(reservation.getId());
        reservationBuilder.setScheduleInfoUri(reservation.getUri());
        reservationBuilder.setRecording(reservation.getRecordingStatus().equals("recording"));

        int deviceType = reservation.getDeviceType();
        // Device type 0 gets the SCALAR reservation type. For other device types, neither the
        // reservation type nor the event id is set here.
        if (deviceType == 0) {
            reservationBuilder.setReservationType(ReservationData.ReservationType.SCALAR.ordinal());
            String eventId = reservation.getEventId();
            // A null or empty id is skipped. Integer.valueOf takes decimal only, so a value like
            // "0x10" throws, unlike the decode used by the automatic tab.
            if (!TextUtils.isEmpty(eventId)) {
                reservationBuilder.setEventId(Integer.valueOf(eventId));
            }
        }
        reservationBuilder.setType(reservation.getType());
        reservationBuilder.setOmakaseRec(reservation.isOmakase());
        reservationBuilder.setProgramSpecificRec(reservation.hasEventId());
        reservationBuilder.setUndeletableRec(reservation.isUndeletable());
        return reservationBuilder.build();
    }

    @Override
    public List<RecordingItem> getTimerList() {
        // Removal goes through the iterator, so the loop can drop entries while walking the list;
        // for A, automatic B and C the result is A and C. The list returned by getAll must support
        // remove.
        List<RecordingItem> list = new RecordingDetailDb(getActivity()).getAll();
        for (Iterator<RecordingItem> iter = list.iterator(); iter.hasNext(); ) {
            if (iter.next().isOmakase()) {
                iter.remove();
            }
        }
        return list;
    }

    @Override
    public int getPaddingMode() {
        return R.string.IDMR_TEXT_MSG_RESERVATION_LIST_ITEM_WAS_DELETED;
    }

    @Override
    public int getEmptyTextId() {
        return R.string.IDMR_TEXT_NO_RESERVATION_LIST_ITEM;
    }

    @Override
    public DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_USER_TIMER_LIST;
    }

}
