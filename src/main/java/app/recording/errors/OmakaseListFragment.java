/*
 * Supplies the automatic-recording tab of the timer list. Its rows come from
 * RecordingDetailDb.getOmakaseRecordings, and a selected item is turned into a ReservationData for
 * the shared TimerListFragment2 logic. That logic also takes this tab's title text, empty-list
 * text, deleted-item text and function category from here. TimerListFragment creates this tab only
 * when an XSRS transfer device is present.
 */
package app.recording.errors;

import app.recording.RecordingDetailDb;
import app.recording.RecordingItem;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.List;

public class OmakaseListFragment extends TimerListFragment2 {


    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_AUTO_RECORD_LIST_COLUMN_HEADER_AUTO_RECORDED_PROGRAM_TITLE;
    }

    @Override
    public int getErrorTitleResId() {
        return R.string.IDMR_TEXT_MSG_AUTO_RECORDED_PROGRAM_LIST_ITEM_WAS_DELETED_TITLE;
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
        reservationBuilder.setTitle(reservation.getOriginalTitle());
        reservationBuilder.setSubTitle("");
        reservationBuilder.setModificationRestricted(reservation.isRecordingOrReminder());
        reservationBuilder.setChannelName(reservation.getChannelName());
        // The start time is taken from getTitle, the same string ReservationItem.getStartDate
        // parses with its date pattern.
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
        reservationBuilder.setScheduleInfoId(reservation.getId()).setScheduleInfoUri(reservation.getUri());
        reservationBuilder.setReservationType(ReservationData.ReservationType.OMAKASE.ordinal());
        reservationBuilder.setReservationItemId(reservation.getItemId()).setServiceId(reservation.getServiceId());
        // Integer.decode accepts decimal, hex with 0x or #, and octal with a leading zero, so
        // "0x10" becomes 16. A null or malformed event id throws here, and build is never reached.
        reservationBuilder.setEventId(Integer.decode(reservation.getEventId())).setChannelType(reservation.getCategory());
        // The recording flag is true only for the exact status "recording". A null status throws.
        reservationBuilder.setRecording(reservation.getRecordingStatus().equals("recording"));
        return reservationBuilder.build();
    }

    @Override
    public List<RecordingItem> getTimerList() {
        return new RecordingDetailDb(getActivity()).getOmakaseRecordings();
    }

    @Override
    public int getPaddingMode() {
        return R.string.IDMR_TEXT_MSG_AUTO_RECORDED_PROGRAM_LIST_ITEM_WAS_DELETED;
    }

    @Override
    public int getEmptyTextId() {
        return R.string.IDMR_TEXT_NO_AUTO_RECORDED_PROGRAM_LIST_ITEM;
    }

    @Override
    public DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_OMAKASE_LIST;
    }
}
