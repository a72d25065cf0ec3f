/*
 * Maps a MediaInfo2 onto a ReservationData by copying its fields into a ReservationBuilder one to
 * one.
 */
package app.recording.core;

import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.scalar.MediaInfo2;

public class ReservationDataConverter {

    public static ReservationData toReservationData(MediaInfo2 mediaInfo) {
        return toReservationData(mediaInfo, false);
    }

    /**
     * Fields are copied unchanged and unchecked: author becomes the title, url the start
     * date-time, category the channel URI, rating the duration, genre the repeat and description
     * the type.
     */
    public static ReservationData toReservationData(MediaInfo2 mediaInfo, boolean hasName) {
        ReservationData.ReservationBuilder builder = new ReservationData.ReservationBuilder();
        builder.setTitle(mediaInfo.author);
        builder.setStartDateTime(mediaInfo.url);
        builder.setChannelUri(mediaInfo.category);
        builder.setDurSec(mediaInfo.rating);
        builder.setRepeat(mediaInfo.genre);
        builder.setType(mediaInfo.description);

        // The schedule item id is set only on request; the one-argument overload passes false.
        if (hasName) {
            builder.setScheduleItemId(mediaInfo.name);
        }

        // The summary is read as the event id; if it is null or not numeric, the event id is left
        // unset.
        try {
            builder.setEventId(Integer.parseInt(mediaInfo.summary));
        } catch (NumberFormatException ignored) {}

        return builder.build();
    }
}
