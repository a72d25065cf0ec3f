/*
 * Converts between Date objects, calendar fields and an int timestamp that is Unix epoch seconds
 * plus JST_OFFSET_SECONDS, and formats such timestamps for display. Methods that take or return
 * this int go through millisToJst and jstToMillis, so a timestamp maps back to the same instant to
 * the second. Calendar fields are read in the device's default time zone.
 */
package app.soap;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * 32400 seconds is 9 × 3600, which is 9 hours. It is added when converting from milliseconds
     * and subtracted when converting back.
     */
    public static final int JST_OFFSET_SECONDS = 32400;

    public static final int MINUTES_PER_HOUR = 60;

    public static final int SECONDS_PER_MINUTE = 60;

    public static final int SECONDS_PER_HOUR = MINUTES_PER_HOUR * SECONDS_PER_MINUTE;

    public static final long MILLIS_PER_SECOND = 1000;

    public static final String DAY_SUN = "日";

    public static final String DAY_MON = "月";

    public static final String DAY_TUE = "火";

    public static final String DAY_WED = "水";

    public static final String DAY_THU = "木";

    public static final String DAY_FRI = "金";

    public static final String DAY_SAT = "土";

    public static int fromFields(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1; a month of 0 or less is treated as
        // January.
        if (month <= 0)
            month = 1;
        // Fields are taken in the default time zone. The current milliseconds left in the Calendar
        // are dropped by the division in millisToJst.
        cal.set(year, month - 1, day, hour, minute, second);
        return toJstSeconds(cal.getTime());
    }

    public static Date addToDate(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date toDate(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(jstToMillis(seconds));
        return calendar.getTime();
    }

    public static int getField(int seconds, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtil.toDate(seconds));
        int m = calendar.get(field);
        // Calendar.MONTH is zero-based, so March reads 2 and is returned as 3; all other fields
        // are returned unchanged.
        if (field == Calendar.MONTH)
            return m + 1;
        return m;
    }

    public static int getMinute(int seconds_since1970) {
        return getField(seconds_since1970, Calendar.MINUTE);
    }

    public static int nowSeconds() {
        return toJstSeconds(new Date());
    }

    public static int toJstSeconds(Date date) {
        return millisToJst(date.getTime());
    }

    public static int millisToJst(long time) {
        // Example: 1,000 ms gives 1 + 32400 = 32401; integer division drops any sub-second part.
        return (int) (time / MILLIS_PER_SECOND) + JST_OFFSET_SECONDS;
    }

    public static long jstToMillis(int jstSeconds) {
        // This is the inverse of millisToJst: 32401 gives (32401 - 32400) × 1000 = 1,000 ms.
        return (jstSeconds - JST_OFFSET_SECONDS) * MILLIS_PER_SECOND;
    }

    public static String nowString() {
        // The Z in DATE_FORMAT prints the default zone's numeric RFC 822 offset.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        Date now = new Date();
        return dateFormat.format(now);
    }

    public static String formatRange(int startTime, int endTime) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(jstToMillis(startTime));

        // Month, day, weekday and start time all come from startTime, while endTime supplies only
        // hour and minute. A range that crosses midnight therefore shows just the end clock time.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int sd = calendar.get(Calendar.DAY_OF_WEEK);
        int sh = calendar.get(Calendar.HOUR_OF_DAY);
        int sm = calendar.get(Calendar.MINUTE);

        calendar.setTimeInMillis(jstToMillis(endTime));
        int eh = calendar.get(Calendar.HOUR_OF_DAY);
        int em = calendar.get(Calendar.MINUTE);

        // %2d pads with a space and %02d with a zero. Month 3, day 5, 9:05 to 10:30 gives " 3/ 5
        // (W)  9:05 - 10:30", where W is the weekday name.
        return String.format("%2d/%2d (%s) %2d:%02d - %2d:%02d", month, day, dayOfWeekName(sd), sh, sm, eh, em);
    }

    public static String dayOfWeekName(int d) {

        String ret = new String();

        switch (d) {
            case Calendar.SUNDAY:
                ret = DAY_SUN;
                break;
            case Calendar.MONDAY:
                ret = DAY_MON;
                break;
            case Calendar.TUESDAY:
                ret = DAY_TUE;
                break;
            case Calendar.WEDNESDAY:
                ret = DAY_WED;
                break;
            case Calendar.THURSDAY:
                ret = DAY_THU;
                break;
            case Calendar.FRIDAY:
                ret = DAY_FRI;
                break;
            case Calendar.SATURDAY:
                ret = DAY_SAT;
                break;
            // Any value outside Calendar.SUNDAY to SATURDAY gives "?".
            default:
                ret = "?";
                break;
        }

        return ret;
    }

    public static String formatDuration(int duration) {
        // Example: 3725 s gives 1 h, (3725 % 3600) / 60 = 2 min and 3725 % 60 = 5 s, formatted as
        // " 1:02:05".
        int hourValue = duration / 3600;
        int minuteValue = (duration % 3600) / 60;
        int secondValue = duration % 60;

        return String.format("%2d:%02d:%02d", hourValue, minuteValue, secondValue);
    }

    public static String formatFull(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(jstToMillis(seconds));

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        return String.format("%4d/%2d/%2d (%s) %2d:%02d:%02d", year, month, day, dayOfWeekName(dow), hour, min, sec);
    }

    public static String formatIso(int seconds) {
        // The pattern formats the real instant behind the timestamp, so the printed offset is the
        // default zone's.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        Date date = toDate(seconds);
        return dateFormat.format(date);
    }

    public static int parseDate(String s) {
        if (s == null) {
            return 0;
        }

        // The pattern expects a numeric zone offset after the seconds. Null input and any parse
        // error both return 0.
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
        ParsePosition pp = new ParsePosition(0);
        Date d = fmt.parse(s, pp);
        // On failure, parse sets the error index and returns null, so this check must come before
        // toJstSeconds.
        if (pp.getErrorIndex() != -1) {
            return 0;
        }
        return toJstSeconds(d);
    }

    public static String formatShortDate(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(jstToMillis(seconds));

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dow = calendar.get(Calendar.DAY_OF_WEEK);

        // Unlike formatRange, there is no space before the weekday; month 3, day 5 gives " 3/
        // 5(W)".
        return String.format("%2d/%2d(%s)", month, day, dayOfWeekName(dow));
    }
}
