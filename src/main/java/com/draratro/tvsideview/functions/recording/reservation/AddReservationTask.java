package com.draratro.tvsideview.functions.recording.reservation;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

import dlna.metadata.ScheduledChannel;

/**
 * Sets a new timer on a BDR or nasne through XSRS (X_CreateRecordSchedule): the program's title,
 * start, duration, channel (its service id and broadcasting type) and event, with the settings
 * chosen. Connecting, conflicts and the result messages go as for an update.
 */
public class AddReservationTask extends ReservationUpdateTask {

    public interface ResultCallback extends ReservationUpdateCallback {
    }

    public AddReservationTask(FragmentActivity activity, DeviceRecord device, ReservationData reservationData, ReservationInfo item, ResultCallback callback) {
        super(activity, device, reservationData, item, callback);
        reservation.setEpisodeTitle(reservationData.getCorrectedTitle());
        reservation.setRecordedPath(reservationData.getCorrectedStartDateTime());
        reservation.setIndex(reservationData.getCorrectedDurSec());
        reservation.setCategory(String.format(ScheduledChannel.HEX_FORMAT, (short) reservationData.getServiceId()));
        reservation.setDuration(reservationData.getChannelType());
        if (reservationData.getEventId() != ReservationData.EVENT_ID_NULL) {
            reservation.setSubGenre(String.format(ScheduledChannel.HEX_FORMAT, (short) reservationData.getEventId()));
        }
    }

    public void execute() {
        connectThenReserve();
    }

    /**
     * Sends the reservation as a new schedule; the recorder answers with the new schedule's id.
     */
    @Override
    public void send(XsrsClient client, boolean replace, final XsrsCallbacks.StringResultListener listener) {
        client.setReservationWithOptions(reservation, replace, reservationData.isRecordingPathR2(), new XsrsCallbacks.TitleListener() {
            @Override
            public void onTitle(String scheduleId) {
                listener.onResult(scheduleId);
            }

            @Override
            public void onStatus(SoapStatus status) {
                listener.onStatus(status);
            }
        });
    }
}
