/*
 * Builds the time-axis bands for the guide: one band per slot from the day start across eight
 * days. Each band gets its box from the layout, time, date and weekday labels, its start time and
 * a color chosen by hour of day. Colors are read from resources once in the constructor and then
 * looked up by period.
 */
package app.epg.paint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.epg.view.LayoutInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generates time band groups across horizontal viewport.
 */
public class TimeBandFactory {

    /**
     * Shared formatter, locked during use because SimpleDateFormat is not thread-safe; it prints
     * the short weekday in the default locale, in parentheses.
     */
    public final SimpleDateFormat weekdayFormat = new SimpleDateFormat("(EEE)", Locale.getDefault());
    /**
     * Supplied by the caller and locked the same way inside formatTime.
     */
    public final DateFormat timeFormat;
    /**
     * Maps each period constant to its color; the constructor fills all five keys that
     * colorForHour reads.
     */
    public final Map<Integer, Integer> periodColors = new HashMap<>();

    public final static int NIGHT_PERIOD = 0;
    public final static int MORNING_PERIOD = 1;
    public final static int AFTERNOON_PERIOD = 2;
    public final static int EVENING_PERIOD = 3;
    public final static int DEFAULT_PERIOD = 4;

    public TimeBandFactory(DateFormat timeFormat, Resources resources) {
        this.timeFormat = timeFormat;
        periodColors.put(NIGHT_PERIOD, resources.getColor(R.color.time_band_factory_color2, null));
        periodColors.put(MORNING_PERIOD, resources.getColor(R.color.time_band_factory_color3, null));
        periodColors.put(AFTERNOON_PERIOD, resources.getColor(R.color.time_band_factory_color1, null));
        periodColors.put(EVENING_PERIOD, resources.getColor(R.color.time_band_factory_color4, null));
        periodColors.put(DEFAULT_PERIOD, resources.getColor(R.color.time_band_factory_color5, null));
    }

    /**
     * Slot length comes from the layout and must be positive, or the loop never ends. Example:
     * 30-minute slots over eight days give 8 × 48 = 384 bands.
     */
    public List<ProgramGroup> createBands(Context context, long dayStart, LayoutInfo info) {
        List<ProgramGroup> result = new CopyOnWriteArrayList<>();
        int slotDuration = info.getSlotDurationMillis();
        // eight days in milliseconds
        long dayEnd = dayStart + 691200000L;
        for (long timeSlot = dayStart; timeSlot < dayEnd; timeSlot += slotDuration) {
            result.add(createBand(context, timeSlot, dayStart, info));
        }
        return result;
    }

    /**
     * The box is the layout's rectangle for this slot relative to the day start.
     */
    public final ProgramGroup createBand(Context context, long slotStart, long dayStart, LayoutInfo info) {
        RectF box = info.getRectForTimeRange(slotStart, dayStart);
        return new ProgramGroup(box.top, box.left, box.width(), box.height()
                , formatTime(slotStart), formatDateLabel(context, slotStart)
                , formatWeekday(slotStart), slotStart, colorForHour(slotStart));
    }

    public final String formatWeekday(long millis) {
        Date date = new Date(millis);
        synchronized (weekdayFormat) {
            return weekdayFormat.format(date);
        }
    }

    public final String formatDateLabel(Context context, long millis) {
        Date date = new Date(millis);
        DateTimeHelper dtHelper = new DateTimeHelper(context, date);
        return dtHelper.formatDatePart();
    }

    public final String formatTime(long millis) {
        synchronized (timeFormat) {
            return timeFormat.format(new Date(millis));
        }
    }

    /**
     * The hour is read in the default time zone: 0–3 is night, 4–11 morning, 12–17 afternoon and
     * 18–23 evening. For example, a slot starting at 17:30 gets the afternoon color.
     */
    public final int colorForHour(long timestamp) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timestamp);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        if (0 <= hour && hour < 4) {
            return periodColors.get(NIGHT_PERIOD);
        }
        if (4 <= hour && hour < 12) {
            return periodColors.get(MORNING_PERIOD);
        }
        if (12 <= hour && hour < 18) {
            return periodColors.get(AFTERNOON_PERIOD);
        }
        if (18 <= hour && hour < 24) {
            return periodColors.get(EVENING_PERIOD);
        }
        return periodColors.get(DEFAULT_PERIOD);
    }

}
