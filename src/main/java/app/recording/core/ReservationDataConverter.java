package app.recording.core;

import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.scalar.MediaInfo2;

public class ReservationDataConverter {

    public static ReservationData toReservationData(MediaInfo2 mediaInfo) {
        return toReservationData(mediaInfo, false);
    }

    /**
     * The name is copied only when hasName is true.
     */
    public static ReservationData toReservationData(MediaInfo2 mediaInfo, boolean hasName) {
        ReservationData.ReservationBuilder builder = new ReservationData.ReservationBuilder();
        builder.setAuthor(mediaInfo.author);
        builder.setUrl(mediaInfo.url);
        builder.setCategory(mediaInfo.category);
        builder.setRating(mediaInfo.rating);
        builder.setGenre(mediaInfo.genre);
        builder.setDescription(mediaInfo.description);

        if (hasName) {
            builder.setName(mediaInfo.name);
        }

        // The summary is read as the priority; if it is null or not numeric, the priority is left
        // unset.
        try {
            builder.setPriority(Integer.parseInt(mediaInfo.summary));
        } catch (NumberFormatException ignored) {}

        return builder.build();
    }
}
