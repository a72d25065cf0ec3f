package app.search3;

import android.content.Context;

import com.draratro.tvsideview.common.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the date label of a recording.
 */
public class RecordingTimeFormatter {
    /**
     * Hours and minutes are zero-padded to two digits, so 1 h 5 min gives "(01H05M)".
     */
    public static final String DURATION_FORMAT = "(%02dH%02dM)";
    public static final int HOUR_SECONDS = 60 * 60;
    public static final int MINUTE_SECONDS = 60;
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Returns the formatted recording date followed by the duration and the channel name,
     * or null if the context is null or the time cannot be parsed.
     *
     * @param context     context
     * @param recordTime  recording time in the form yyyy-MM-dd'T'HH:mm:ss
     * @param durationSec duration in seconds
     * @param channelName channel name
     * @return The formatted recording date
     */
    public static String formatRecordingLabel(Context context, String recordTime, int durationSec, String channelName) {
        if (context == null) {
            return null;
        }

        DateTimeHelper dateTimeHelper;
        Date rt;
        // SimpleDateFormat keeps mutable parse state, so the shared instance is used by only one
        // thread at a time.
        synchronized (DATE_FORMAT) {
            try {
                rt = DATE_FORMAT.parse(recordTime);
            } catch (ParseException e) {
                return null;
            }
        }

        dateTimeHelper = new DateTimeHelper(context, rt);
        String disDateTime = dateTimeHelper.getDisplayText() + " "
                + dateTimeHelper.formatDate(true);

        // Seconds beyond whole minutes are dropped: 5430 s gives hour 1, minute 30, shown as
        // "(01H30M)".
        int hour = durationSec / HOUR_SECONDS;
        int minute = (durationSec % HOUR_SECONDS) / MINUTE_SECONDS;
        disDateTime += String.format(DURATION_FORMAT, hour, minute)
                + " " + channelName;

        return disDateTime;
    }
}
