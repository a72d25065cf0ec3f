/*
 * Wraps one RecordingItem for list display. It exposes the item's fields under row-oriented names,
 * builds the date subtitle, and chooses icon and label resources from the type and recording
 * status. The selected flag is its only mutable state.
 */
package app.recording.errors;

import android.content.Context;

import app.recording.RecordingItem;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.recording.reservation.RepeatValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reservation item
 */
public class ReservationItem {
    public static final int STATE_ONE = 0x0001;
    public static final int STATE_TWO = 0x0002;
    public static final int STATE_THREE = 0x0003;
    public static final int STATE_FOUR = 0x0004;
    public static final int STATE_FIVE = 0x0005;

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside
     * synchronized(DATE_FORMAT). Z expects a numeric offset such as +0900.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    public boolean selected;

    public final RecordingItem reservation;

    public ReservationItem(RecordingItem reservation) {
        this.reservation = reservation;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the recording's duration. getTitle, getStartText and getEndText likewise map to id,
     * URI and UUID.
     */
    public int getTypeCode() {
        return reservation.getDuration();
    }

    public String getTitle() {
        return reservation.getId();
    }

    /**
     * Appends the date display text and a space. Reminders then get the date alone; every other
     * type gets a range built from the duration. A null type throws at the switch.
     */
    public String buildSubtitle(Context context) {
        StringBuilder builder = new StringBuilder();

        DateTimeHelper dateHelper = new DateTimeHelper(context, getStartDate());

        builder.append(dateHelper.getDisplayText());
        builder.append(" ");

        String type = reservation.getType();
        switch (type) {
            case "reminder":
                builder.append(dateHelper.formatDate(true));

                break;
            default:
                builder.append(dateHelper.formatRange(true, reservation.getDuration()));
        }

        return builder.toString();
    }

    public String getRepeatText(Context context) {
        return RepeatValues.getLocalizedString(context, reservation.getRepetition());
    }

    public RecordingItem getReservation() {
        return reservation;
    }

    public String getGroupId() {
        return reservation.getChannelName();
    }

    /**
     * Parses getTitle as the start time and returns null on a parse failure. buildSubtitle passes
     * that value to DateTimeHelper as it is.
     */
    public Date getStartDate() {
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(reservation.getTitle());
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reminders get the reminder icon. Recordings get the in-progress, automatic or recorded icon,
     * checked in that order. Any other type yields 0.
     */
    public int getIconRes() {
        int resId = 0;
        String type = reservation.getType();
        switch (type) {
            case "reminder":
                resId = R.drawable.recording_reminder_s;
                break;
            case "recording":
                if (reservation.getRecordingStatus().equals("recording")) {
                    resId = R.drawable.recording_recording_s;
                } else if (reservation.isOmakase()) {
                    resId = R.drawable.recording_auto_s;
                } else {
                    resId = R.drawable.recording_recorded_s;
                }
                break;
        }
        return resId;
    }

    /**
     * Same decision table as getIconRes, but yielding string resources, with 0 for other types.
     */
    public int getLabelRes() {
        int resId = 0;
        String type = reservation.getType();
        switch (type) {
            case "reminder":
                resId = R.string.IDMR_TEXT_REMINDER_LABEL;
                break;
            case "recording":
                if (reservation.getRecordingStatus().equals("recording")) {
                    resId = R.string.IDMR_TEXT_UNDER_RECORDING;
                } else if (reservation.isOmakase()) {
                    resId = R.string.IDMR_TEXT_AUTO_RECORDED_PROGRAM;
                } else {
                    resId = R.string.IDMR_TEXT_RECORDED_PROGRAM;
                }
                break;
        }
        return resId;
    }

    public String getTitleText() {
        return reservation.getOriginalTitle();
    }

    public String getStartText() {
        return reservation.getUri();
    }

    public String getEndText() {
        return reservation.getUuid();
    }

    /**
     * True whenever the overlap status is anything other than "notOverlapped", so a programme free
     * of overlaps gives false. A null status throws.
     */
    public boolean isNotOverlapped() {
        return !reservation.getOverlapStatus().equals("notOverlapped");
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
