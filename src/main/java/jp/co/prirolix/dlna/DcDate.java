/*
 * Holds a dc:date value as a Calendar, set from an XSD date/dateTime string, an epoch time with a
 * zone ID, or a Calendar, and formats it back as an XSD string. String parsing tries an ordered
 * list of anchored regular expressions, and the index of the first match picks the builder method
 * that reads its groups into a cleared Calendar in the matching zone. Formatting drops the time
 * part when the time and the offset are all zero, writes milliseconds only when they are non-zero,
 * and writes a zero offset as Z. omitTimeZone copies the field values into a UTC Calendar.
 */
package jp.co.prirolix.dlna;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prirolix.util.Log;

/**
 * DcDate.java
 * DcDate Class
 */
public class DcDate {

    private static final String TAG = "DcDate";

    /**
     * Order is significant: the position of the first matching entry, 0 to 6, selects
     * createCalendarPattern00 to 06 in the switch, so adding or moving an entry needs a matching
     * case.
     */
    private static List<String> dateMatchingPattern = new ArrayList<String>();

    static {
//      xsd:date
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})$");
//      xsd:dateTime
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})$");
        // Trailing Z: parsed into a UTC calendar by pattern 02.
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})Z$");
        // A numeric offset adds groups 7 to 9: sign, hours and minutes.
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):" +
                "(\\d{2})(\\+|-)(\\d{2}):(\\d{2})$");
//      xsd:dateTimeStamp
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):" +
                "(\\d{2})\\.(\\d{3})$");
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):" +
                "(\\d{2})\\.(\\d{3})Z$");
        dateMatchingPattern.add("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):" +
                "(\\d{2})\\.(\\d{3})(\\+|-)(\\d{2}):(\\d{2})$");
    }

    private Calendar m_date = null;

    /**
     * Constructor for dc:date
     * @param date 日時(XSD dateTime形式)
     */
    public DcDate(String date) {
        // An unparsable or null string throws IllegalArgumentException from setDate.
        setDate(date);
    }

    /**
    *
    * Constructor for dc:date
    * @param date 日時
    */
   public DcDate(Calendar date) {
       setDate(date);
   }

    /**
    *
    * Constructor for dc:date
    * @param millis エポック時間
   * @param timezone TimeZone （設定しない場合はシステムがdefaultTimeZoneを扱う）
    */
   public DcDate(long millis, String timezone) {
       setDate(millis, timezone);
   }

    /**
     * 日付をCalenderオブジェクトで設定する
     * @param date 日時
     */
    public void setDate(Calendar date) {
        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }
        m_date = date;
    }

    /**
     * 日付をエポック時間で設定する
     * @param millis エポック時間
     * @param timeZone TimeZone （設定しない場合はシステムがdefaultTimeZoneを扱う）
     */
    public void setDate(long millis, String timeZone) {
        // Negative epoch values are refused, so times before 1970-01-01T00:00:00Z cannot be set
        // this way.
        if (millis < 0) {
            throw new IllegalArgumentException("date(msec) is a negative.");
        }
        // A null ID uses the default zone; TimeZone.getTimeZone returns GMT for an ID it does not
        // know.
        TimeZone tz =
                timeZone == null ?
                        TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(millis);
        m_date = cal;
        Log.v(TAG, "dc:date " + createStringFromCalendar(m_date));
    }

    /**
     * 日付をXSD dateTimeの書式で設定する
     * @param date 日時　XSD dateTime形式
     */
    public void setDate(String date) {
        if (date == null) {
            throw new IllegalArgumentException ("date is null");
        }
        // A null result means no pattern matched or a number failed to parse.
        Calendar cal = createCalendarFromString(date);
        if (cal == null) {
            throw new IllegalArgumentException ("date is invalid");
        }
        // Only replaced once parsing succeeded, so a failed call keeps the old value.
        m_date = cal;
    }

    /**
     * 日付をCalenderオブジェクトで返します。
     * @return 日付
     */
    public Calendar getDate() {
        // Returns the stored instance itself, which for setDate(Calendar) is the caller's object.
        return m_date;
    }

    /**
     * 日付のString値を返す。
     */
    public String getDateStr() {
        String str = createStringFromCalendar(m_date);
        if (str == null) {
            throw new IllegalArgumentException ("invalid String");
        }
        return str;
    }

    /**
     * 設定された日時の各フィールドをそのままUTCのCalendarに写して返す。
     */
    public Calendar omitTimeZone() {
        // The wall-clock fields are kept and the zone is replaced: 2013-11-13T17:52:26+09:00
        // becomes 17:52:26 UTC on the same date, an instant nine hours later.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(utc);
        cal.set(m_date.get(Calendar.YEAR), m_date.get(Calendar.MONTH), m_date.get(Calendar.DAY_OF_MONTH),
                m_date.get(Calendar.HOUR_OF_DAY), m_date.get(Calendar.MINUTE), m_date.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, m_date.get(Calendar.MILLISECOND));
        return cal;
    }

    /*
     * 以下、private スコープ のメソッド
     */

    /**
     * XSD形式のStringからCalendarオブジェクトに変換する
     */
    private static Calendar createCalendarFromString(String dateString) {
        Calendar retClendar = null;
        do {
            if (dateString == null) {
                break;
            }

//          正規表現のマッチ
            int index = 0;
            Matcher matcher = null;
            // Patterns are compiled on each call; when none matches, the loop ends with index
            // equal to the list size, 7.
            for (index = 0; index < dateMatchingPattern.size(); ++index) {
                Pattern pattern = Pattern.compile(dateMatchingPattern.get(index));
                matcher = pattern.matcher(dateString);

                if (matcher.find()) {
                    break;
                }
            }

//            マッチしたフォーマットごとにCalendarオブジェクトを作成
            switch (index) {
            case 0:
                retClendar = createCalendarPattern00(matcher);
                break;
            case 1:
                retClendar = createCalendarPattern01(matcher);
                break;
            case 2:
                retClendar = createCalendarPattern02(matcher);
                break;
            case 3:
                retClendar = createCalendarPattern03(matcher);
                break;
            case 4:
                retClendar = createCalendarPattern04(matcher);
                break;
            case 5:
                retClendar = createCalendarPattern05(matcher);
                break;
            case 6:
                retClendar = createCalendarPattern06(matcher);
                break;
            default:
                break;

            }
        } while (false);
        return retClendar;
    }

    /**
     *  xsd:date       例:2017-01-30
     */
    private static Calendar createCalendarPattern00(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:date patternの場合
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);

        Calendar cal = null;
        try {
            int year = Integer.parseInt(yearStr);

//            Calendarクラスの月は0始まり
            int month = convertMonthStringToMonthValue(monthStr);

            int day = Integer.parseInt(dayStr);

            // Default zone, since xsd:date carries no offset.
            cal = Calendar.getInstance();
            // Clearing resets every field, so the unset time becomes 00:00:00.000 instead of the
            // current time.
            cal.clear();
            cal.set(year, month, day);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * xsd:dateTime   例:2013-11-13T14:05:25
    */
    private static Calendar createCalendarPattern01(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:dateTime patternの場合
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);
        String hourStr =  matcher.group(4);
        String minuteStr =  matcher.group(5);
        String secondStr =  matcher.group(6);

        Calendar cal = null;
        try {
            int year = Integer.parseInt(yearStr);
           int month = convertMonthStringToMonthValue(monthStr);
            int day = Integer.parseInt(dayStr);
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);

            // No offset in this form, so the default zone is used.
            cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month, day, hour, minute, second);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * xsd:dateTime   例:2017-01-19T15:31:30Z 
     *
     */
    private static Calendar createCalendarPattern02(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:dateTime pattern 3の場合
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);
        String hourStr =  matcher.group(4);
        String minuteStr =  matcher.group(5);
        String secondStr =  matcher.group(6);

        Calendar cal = null;
        try {
            int year = Integer.parseInt(yearStr);

//            Calendarクラスの月は0始まり
            int month = convertMonthStringToMonthValue(monthStr);

            int day = Integer.parseInt(dayStr);
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);

            // The Z suffix means UTC, so the fields are set in that zone, not the default one.
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(year, month, day, hour, minute, second);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * xsd:dateTime       例:2013-11-13T17:52:26+09:00
    */
    private static Calendar createCalendarPattern03(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:dateTime pattern
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);
        String hourStr =  matcher.group(4);
        String minuteStr =  matcher.group(5);
        String secondStr =  matcher.group(6);
        String timezoneSignStr =  matcher.group(7);
        String timezoneHourStr =  matcher.group(8);
        String timezoneMinuteStr =  matcher.group(9);

        Calendar cal = null;

        try {
            int year = Integer.parseInt(yearStr);
            int month = convertMonthStringToMonthValue(monthStr);
            int day = Integer.parseInt(dayStr);
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);

            // Builds a custom zone ID from the offset groups, e.g. "+09:00" gives "GMT+0900" and
            // "-01:30" gives "GMT-0130".
            final String timezoneSign = timezoneSignStr.equals("-") ? "-" : "+";
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"
                + timezoneSign + timezoneHourStr + timezoneMinuteStr));
            cal.clear();
            cal.set(year, month, day, hour, minute, second);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * xsd:dateTimeStamp       例:2013-11-13T17:52:26.000
    */
    private static Calendar createCalendarPattern04(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:dateTime pattern
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);
        String hourStr =  matcher.group(4);
        String minuteStr =  matcher.group(5);
        String secondStr =  matcher.group(6);
        String msecondStr =  matcher.group(7);

        Calendar cal = null;

        try {
            int year = Integer.parseInt(yearStr);
            int month = convertMonthStringToMonthValue(monthStr);
            int day = Integer.parseInt(dayStr);
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);
            // Group 7 is exactly three digits, so ".026" gives 26 ms.
            int msecond = Integer.parseInt(msecondStr);
            
            // No offset in this form, so the default zone is used.
            cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, msecond);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * xsd:dateTimeStamp       例:2013-11-13T17:52:26.000Z
    */
    private static Calendar createCalendarPattern05(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:dateTime pattern
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);
        String hourStr =  matcher.group(4);
        String minuteStr =  matcher.group(5);
        String secondStr =  matcher.group(6);
        String msecondStr =  matcher.group(7);

        Calendar cal = null;

        try {
            int year = Integer.parseInt(yearStr);
            int month = convertMonthStringToMonthValue(monthStr);
            int day = Integer.parseInt(dayStr);
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);
            int msecond = Integer.parseInt(msecondStr);
            
            // As in pattern 02, the Z suffix selects UTC.
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, msecond);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * DcDateがサポートする形式の最後：例:2013-11-13T17:52:26.000-01:00
    */
    private static Calendar createCalendarPattern06(Matcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("matcher is null");
        }

//        xsd:dateTime pattern
        String yearStr =  matcher.group(1);
        String monthStr =  matcher.group(2);
        String dayStr =  matcher.group(3);
        String hourStr =  matcher.group(4);
        String minuteStr =  matcher.group(5);
        String secondStr =  matcher.group(6);
        String msecondStr =  matcher.group(7);
        String timezoneSignStr =  matcher.group(8);
        String timezoneHourStr =  matcher.group(9);
        String timezoneMinuteStr =  matcher.group(10);

        Calendar cal = null;
        try {
            int year = Integer.parseInt(yearStr);
            int month = convertMonthStringToMonthValue(monthStr);
            int day = Integer.parseInt(dayStr);
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);
            int msecond = Integer.parseInt(msecondStr);
            
            // Same zone ID construction as pattern 03, e.g. "-01:00" gives "GMT-0100".
            final String timezoneSign = timezoneSignStr.equals("-") ? "-" : "+";
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"
                + timezoneSign + timezoneHourStr + timezoneMinuteStr));
            cal.clear();
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, msecond);
        } catch (NumberFormatException e) {
        }

        return cal;
    }

    /**
     * Stringで受け取った月をCalendarクラスのフォーマット（１月＝０）
     * にして返します。
     * @param monthStr 受け取ったString型の月
     * @return Calendarクラスの月の値にconvertされた値
     */
    private static  int convertMonthStringToMonthValue(String monthStr) {
//        Calendarクラスは1月が0月
        int month = Integer.parseInt(monthStr);
        // Shifts to zero-based months: "01" gives 0 and "12" gives 11; "13" gives 12, which a
        // lenient Calendar rolls into January of the next year.
        return (month - 1);
    }

    /**
     * Calendarオブジェクトを基にXSD dateTime形式のStringを作成する
     * @param calendar Calendarオブジェクト
     * @return XSD dateTime形式のString
     */
    private static String createStringFromCalendar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
//        Calendar.MONTHは1月が0のため1を足す
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int msec = calendar.get(Calendar.MILLISECOND);
        // Total offset in milliseconds including daylight saving, e.g. +09:00 is 32400000.
        int timezone = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        final int MSEC_TO_HOUR = (1000 * 60 * 60);
        final int MSEC_TO_MIN = (1000 * 60);

        String timezoneStr = null;
        String retStr = getNumFigureStr(year, 4) + "-" + getNumFigureStr(month, 2) + "-"
        + getNumFigureStr(date, 2);

        do {
//            時刻・ミリ秒・タイムゾーンがすべて0の場合は日付のみ
            if (hour == 0 && sec == 0 && min == 0 && msec == 0 && timezone == 0) {
                Log.v(TAG, "date:" + retStr);
                break;
            }
            // 非0の場合
            retStr = retStr + "T"
                + getNumFigureStr(hour, 2) + ":"
                + getNumFigureStr(min, 2) + ":"
                + getNumFigureStr(sec, 2);

            // Milliseconds appear only when non-zero, padded to three digits, e.g. 5 gives ".005".
            if (msec != 0) {
                retStr = retStr + "." + getNumFigureStr(msec, 3);
            }
            // A zero offset is written as Z.
            if (timezone != 0) {
                String sign = "+";
                if (timezone < 0) {
                    sign = "-";
                    // The sign is taken out first so that the division below works on a positive
                    // value.
                    timezone *= -1;
                }
                // E.g. 19800000 ms gives 5 hours and a remainder of 1800000, which is 30 minutes,
                // so "+05:30"; -3600000 gives "-01:00".
                int timezoneHour  = timezone / MSEC_TO_HOUR;
                int timezoneMin = (timezone % MSEC_TO_HOUR) / MSEC_TO_MIN;
                timezoneStr =  sign + getNumFigureStr(timezoneHour, 2) + ":"
                        + getNumFigureStr(timezoneMin, 2);
                retStr = retStr + timezoneStr;
            } else {
                retStr = retStr + "Z";
            }
            Log.v(TAG, "date:" + retStr);
        } while (false);
        return retStr;
    }


    /**
     * 指定桁数でゼロ埋めした数値のStringを作成
     */
    private static String getNumFigureStr(int figureNum, int numOfFigures) {
        // Builds a pattern of numOfFigures zeros, e.g. 2 gives "00", so 5 formats as "05"; wider
        // values keep all digits, e.g. 123 with 2 gives "123".
        String waitFigureStr = "0";
        for (int index = 0; index < numOfFigures - 1; ++index) {
            waitFigureStr += "0";
        }
        DecimalFormat writeDf = new DecimalFormat(waitFigureStr);
        return writeDf.format(figureNum);
    }


}
