package com.draratro.sel.espresso.util;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.util.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /** Date format without time zone */
	public static final String DATEFORMAT_YMD_HMS = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * The 'Z' is a literal, not a parsed zone, so a formatter using this pattern must also be set
	 * to UTC.
	 */
	public static final String DATEFORMAT_UTC_YMD_HMSZ = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/** About to start time definition. */
	private static final int ABOUT_TO_START_TIME = 15;
	/** 60min defintion. */
	private static final int HOUR_MIN = 60;
	/** Hour of broadcast date start */
	private static final int HOUR_OF_BROADCAST_START = 04;
	/** Record time display format. */
	private static final String REC_TIME_FORMAT = "(%02dH%02dM)";

	/**
	 * Returns true if the endTime is the past time.
	 * @param endTime endTime
	 * @return true if endTime is before the current time
	 */
	public static boolean isPastTime(Date endTime) {
		return isPastTime(endTime.getTime());
	}

    /**
     * Parses in the device's default zone; 0 means empty or unparseable input.
     */
    public static long toEpochTime(final String date) {
        return toEpochTime(date, DATEFORMAT_YMD_HMS, null);
    }

    /**
     * Values of 0 or below give an empty string, so 0 stays "no time" in both directions.
     */
    public static String toEpochTimeString(final long when) {
        if (when <= 0L) {
            return "";
        }
        try {
            final TimeZone offset = TimeZone.getTimeZone("UTC");

            // Locale.US keeps the digits ASCII whatever the device locale; a new formatter per
            // call avoids sharing a SimpleDateFormat between threads.
            SimpleDateFormat utcFormat = new SimpleDateFormat(DATEFORMAT_UTC_YMD_HMSZ, Locale.US);
            utcFormat.setTimeZone(offset);

            return utcFormat.format(new Date(when));
        } catch (IllegalArgumentException e) {
            // do nothing
        }
        return "";
    }

	/**
	 * Strictly before now; an end time equal to now is not past.
	 */
	public static boolean isPastTime(long endTime) {
        return endTime < getNowUtcTimeInMilis();
	}

	/**
	 * Returns 0 for empty or unparseable input, and a null timeZone means the device default, so 0
	 * stands for both "no date" and the epoch.
	 */
	public static long toEpochTime(final String date, final String dateformat, final TimeZone timeZone) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }

        long epochtime = 0L;
        final TimeZone offset = (timeZone != null) ? timeZone : TimeZone.getDefault();

        try {
            SimpleDateFormat basicFormat = new SimpleDateFormat(dateformat, Locale.US);
            basicFormat.setTimeZone(offset);
            Date result = basicFormat.parse(date);
            epochtime = result.getTime();
            return epochtime;
        } catch (ParseException e) {
            // do nothing
        } catch (IllegalArgumentException e) {
            // do nothing
        }

        return 0;
    }

    public static String toEpochTimeString(final String date) {
        return toEpochTimeString(date, TimeZone.getDefault());
    }

    /**
     * Reads a zone-less time in timeZone and writes it as UTC, e.g. 09:00:00 in a UTC+9 zone gives
     * T00:00:00Z. Empty input, a null zone or a parse failure give "".
     */
    public static String toEpochTimeString(final String date, final TimeZone timeZone) {
        try {
            if (TextUtils.isEmpty(date) || null == timeZone) {
                return "";
            }

            String offset = TimeZone.getTimeZone("UTC").getID();

            SimpleDateFormat basicFormat = new SimpleDateFormat(DATEFORMAT_YMD_HMS, Locale.US);
            basicFormat.setTimeZone(timeZone);
            Date result = basicFormat.parse(date);

            SimpleDateFormat utcFormat = new SimpleDateFormat(DATEFORMAT_UTC_YMD_HMSZ, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone(offset));

            return utcFormat.format(result);
        } catch (ParseException e) {
            // do nothing
        } catch (IllegalArgumentException e) {
            // do nothing
        }
        return "";
    }

    /**
     * Whole local calendar days from time2 to time1, positive when time1 is later. With
     * isBroadcastDate, times before 04:00 count toward the day before: 02:00 on one day and 10:00
     * on the previous day give 0.
     */
    public static int daysBetween(long time1, long time2, boolean isBroadcastDate) {
        Calendar[] cal = new Calendar[2];
        cal[0] = Calendar.getInstance();
        cal[0].setTimeInMillis(time1);
        cal[1] = Calendar.getInstance();
        cal[1].setTimeInMillis(time2);
        for (int i = 0; i < 2; i++) {
        	Calendar calTemp = cal[i];
            if (isBroadcastDate) {
            	if (calTemp.get(Calendar.HOUR_OF_DAY) < HOUR_OF_BROADCAST_START) {
            		calTemp.add(Calendar.DAY_OF_MONTH, -1);
            	}
            }
            calTemp.set(Calendar.HOUR_OF_DAY, 0);
            calTemp.set(Calendar.MINUTE, 0);
            calTemp.set(Calendar.SECOND, 0);
            calTemp.set(Calendar.MILLISECOND, 0);
        }

        long l1 = cal[0].getTimeInMillis();
        long l2 = cal[1].getTimeInMillis();
        long days = Math.round((l1 - l2) / (1000d * 60 * 60 * 24));
        return (int)days;

    }



    /**
     * Start of the current broadcast day: at 02:30 it is 04:00 of the previous calendar day, at
     * 05:00 it is 04:00 today.
     */
    private static Calendar getBroadcastTodayStart(){

    	Calendar cal = getNowCalendarLocal();
    	if (cal.get(Calendar.HOUR_OF_DAY) < HOUR_OF_BROADCAST_START) {
    		cal.add(Calendar.DAY_OF_MONTH, -1);
    	}
    	cal.set(Calendar.HOUR_OF_DAY, HOUR_OF_BROADCAST_START);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

    	return cal;
    }

    /**
     * Returns the date text followed by the duration text.
     *
     * @param context the context.
     * @param startTime a start time.
     * @param endTime an end time.
     * @return return text formatted of date.
     */
    public static String getDateAndDurationDisplay(Context context, Date startTime, Date endTime) {

    	StringBuilder sb = new StringBuilder();
    	sb.append(getDateDisplay(context, startTime))
    		.append(" ")
    		.append(getDurationDisplay(context, startTime, endTime));

    	return sb.toString();
    }

    /**
     * Returns the date text followed by the duration text with end time.
     *
     * @param context the context.
     * @param startTime a start time.
     * @param endTime an end time.
     * @return return text formatted of date.
     */
    public static String getDateAndDurationDisplayWithEndTime(Context context, Date startTime, Date endTime) {

    	StringBuilder sb = new StringBuilder();
    	sb.append(getDateDisplay(context, startTime))
    		.append(" ")
    		.append(getDurationDisplayWithEndTime(context, startTime, endTime));

    	return sb.toString();
    }


	public static String getDateDisplay(Context context, Date startTime) {
		StringBuilder sb = new StringBuilder();
		DateTimeHelper startTimeHelper = new DateTimeHelper(context, startTime);
		sb.append(startTimeHelper.getDisplayText());

		return sb.toString();
	}


	/**
     * Returns the formatted start time.
     * it doesn't include endtime
     *
     * @param context the context.
     * @param startTime a start time.
     * @return return text formatted of date.
     */
	public static String getDurationDisplay(Context context, Date startTime, Date endTime) {
		StringBuilder sb = new StringBuilder();
		DateTimeHelper startTimeHelper = new DateTimeHelper(context, startTime);
		DateTimeHelper endTimeHelper = new DateTimeHelper(context, endTime);
		sb.append(startTimeHelper.formatDate(true));
		endTimeHelper.formatDate(true);

		return sb.toString();
	}

	/**
	 * for old recordings
     * @param context the context.
     * @param startTime a start time.
     * @param endTime an end time.
     * @return return text formatted of date.
	 */
	public static String getDurationDisplay4Recording(Context context, Date startTime, Date endTime){
		StringBuilder sb = new StringBuilder();
		DateTimeHelper startTimeHelper = new DateTimeHelper(context, startTime);
		sb.append(startTimeHelper.getDisplayText());
		sb.append(" ")
		.append(startTimeHelper.formatDate(true));
		// The duration in whole minutes is split into hours and minutes, so 95 minutes gives
		// "(01H35M)"; seconds are dropped.
		sb.append(String.format(REC_TIME_FORMAT, (endTime.getTime() - startTime.getTime()) / (HOUR_MIN * 1000) / HOUR_MIN, (endTime.getTime() - startTime.getTime()) / (HOUR_MIN * 1000) % HOUR_MIN));

		return sb.toString();
	}

	/**
	 * Formats a duration in milliseconds as m:ss or h:mm:ss.
	 * @param duration duraion.
	 * @return duration string.
	 */
	public static String getDurationDisplay4Youtube(int duration) {
	    // Exactly 0 gives "00:00", while other values under a second give "0:00". For example
	    // 65000 ms gives "1:05" and 3725000 ms gives "1:02:05".
	    if (duration == 0) return "00:00";
        final int secondUnit = 1000;
        final int unit = 60;
        int _duration = duration / secondUnit;
        int hour = _duration/(unit*unit);
        int min = _duration%(unit*unit) /unit;
        int sec = _duration%unit;
        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
        } else {
            return String.format(Locale.US, "%d:%02d", min, sec);
        }
	}

	 /**
     * Returns the formatted start and end time.
     * it includes startTime & endTime
     *
     * @param context the context.
     * @param startTime a start time.
     * @param endTime an end time.
     * @return return text formatted of date.
     */
    public static String getDurationDisplayWithEndTime(Context context, Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        DateTimeHelper startTimeHelper = new DateTimeHelper(context, startTime);
        DateTimeHelper endTimeHelper = new DateTimeHelper(context, endTime);
    	sb.append(startTimeHelper.formatDate(true))
    		.append(" - ")
    		.append(endTimeHelper.formatDate(true));

    	return sb.toString();
    }

    /**
     * Returns formatted start Time.
     *
     * @param context the context.
     * @param startTime start time.
     * @return formatted startTime.
     */
    public static String getFormatedTime(Context context, Date startTime) {
		 DateTimeHelper startTimeHelper = new DateTimeHelper(context, startTime);
		 return startTimeHelper.formatDate(true);
    }

    /**
     * Returns the text for the minutes until the start time.
     * @param context context.
     * @param startTime startTime.
     * @return formatted text
     */
    public static String getInStartTime(Context context, Date startTime) {
    	StringBuilder sb = new StringBuilder();
		sb.append(String.format((String)context.getText(CommonStringIds.GenreStringIds.startsInMinutesFormat),
				getStartTimeinMin(context, startTime)));
		return sb.toString();
    }

    public static String getInStartTimeTest(Context context, final int min) {
    	StringBuilder sb = new StringBuilder();
		sb.append(String.format((String)context.getText(CommonStringIds.GenreStringIds.startsInMinutesFormat),	min));
		return sb.toString();
    }

    private static Calendar getNowCalendarLocal() {
    	return Calendar.getInstance(TimeZone.getDefault());
    }

    /**
     * get now date for  epg.
     * @return now
     */
    private static long getNowUtcTimeInMilis() {
    	return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

    }

    /**
     * Returns the ended label followed by the duration.
     * @param context context.
     * @param startTime startTime.
     * @param endTime endTime.
     * @return ended label and duration
     */
    public static String getPastDurationDisplay(Context context, Date startTime, Date endTime) {
    	StringBuilder sb = new StringBuilder();
		sb.append(context.getString(CommonStringIds.GenreStringIds.endedLabel))
			.append(" ")
			.append(getDurationDisplay(context, startTime, endTime));
    	return sb.toString();
    }

    /**
     * Returns the ended label followed by the duration with end time.
     * @param context context.
     * @param startTime startTime.
     * @param endTime endTime.
     * @return ended label and duration
     */
    public static String getPastDurationDisplayWithEndTime(Context context, Date startTime, Date endTime) {
    	StringBuilder sb = new StringBuilder();
		sb.append(context.getString(CommonStringIds.GenreStringIds.endedLabel))
			.append(" ")
			.append(getDurationDisplayWithEndTime(context, startTime, endTime));
    	return sb.toString();
    }

    /**
     * Returns the minutes until the start time.
     * @param context context
     * @param startTime startTime
     * @return minutes until start
     */
    private static int getStartTimeinMin(Context context, Date startTime) {

    	final long nowutc = getNowUtcTimeInMilis();
    	final long diff = startTime.getTime() - nowutc + 1000 * 60; // one minute added before truncating to minutes
    	return (int)(diff / (HOUR_MIN * 1000));
    }

    /**
     * Returns true if the start time is within ABOUT_TO_START_TIME minutes.
     * @param context context
     * @param startTime startTime
     * @return true if about to start
     */
    public static boolean isAboutToStart(Context context, Date startTime) {
		// Programs that have already started also count, since their minute count is 0 or
		// negative.
		return (getStartTimeinMin(context, startTime) <= ABOUT_TO_START_TIME) ? true : false;
    }

	public static boolean isBroadcastToday(Date compareDate) {

		Calendar cal =  getBroadcastTodayStart();
		return isSameBroadcastDate(compareDate, cal);
	}

	public static boolean isBroadcastTomorrow(Date compareDate){

    	Calendar cal =  getBroadcastTodayStart();
    	cal.add(Calendar.DAY_OF_MONTH, 1);

    	return isSameBroadcastDate(compareDate, cal);

	}

	public static boolean isBroadcastYesterday(Date compareDate) {

		Calendar cal =  getBroadcastTodayStart();
		cal.add(Calendar.DAY_OF_MONTH, -1);

		return isSameBroadcastDate(compareDate, cal);

	}

	  /**
	 * Returns true if the current time is between start time and end time.
	 * @param context context.
	 * @param startTime start time.
	 * @param endTime end time.
	 * @return true if now is within the range
	 */
	public static boolean isCurrentTime(Context context, Date startTime, Date endTime) {

		final long nowJudgeTime = getNowUtcTimeInMilis();
		final long startTimeIn = startTime.getTime();
		final long endTimeIn = endTime.getTime();

		// Both ends are inclusive.
		return (( startTimeIn <= nowJudgeTime) && (endTimeIn >= nowJudgeTime)) ? true : false;
	}

	/**
	 * True when compareDate falls in the half-open range from compareStartDate to one day later; a
	 * null argument gives false.
	 */
	private static boolean isSameBroadcastDate(Date compareDate, Calendar compareStartDate){
		if (compareDate != null && compareStartDate != null) {
			final Calendar compareEndDate = (Calendar) compareStartDate
					.clone();
			compareEndDate.add(Calendar.DAY_OF_MONTH, 1);
			Calendar compareCal = Calendar.getInstance();
			compareCal.setTime(compareDate);

			if (compareCal.compareTo(compareStartDate) >= 0
					&& compareCal.compareTo(compareEndDate) == -1) {
				return true;
			}
		}
		return false;

	}

	  /**
	   * Reversing the text puts each unit letter before its digits, so after splitting, letters
	   * and numbers alternate. "PT1H2M3S" becomes S,3,M,2,H,1,TP and gives 2 + 120 + 3600 = 3722,
	   * as a positive seconds value is reduced by one. Units other than H, M and S, and a trailing
	   * letter with no number, add nothing.
	   */
	  public static int parseISO8601Duration(String duration) {
	        int totalDuration = 0;
	        if (duration == null) {
	            return totalDuration;
	        }

	        StringBuilder sb = new StringBuilder(duration);
	        sb.reverse();
	        String rDuration = sb.toString();

	        String val[] = rDuration.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

	        if (val == null) {
	            return totalDuration;
	        }

	        String t = null;
	        int dig = 0;
	        for (String e : val) {

	            if (t == null) {
	                t = Strings.toUpperCaseEngCheck(e);
	            } else {

	                try {
	                    StringBuilder sbe = new StringBuilder(e);
	                    // Digit runs are reversed back, so "45" stays 45; a non-numeric run counts
	                    // as 0.
	                    dig = Integer.parseInt(sbe.reverse().toString());
	                } catch (NumberFormatException nfe) {
	                    dig = 0;
	                }

	                if (t.equals("S")) {
	                    if (dig > 0) {
	                        dig--;
	                    }
	                    totalDuration += dig;
	                }
	                if (t.equals("M")) {
	                    totalDuration += dig * 60;
	                }

	                if (t.equals("H")) {
	                    totalDuration += dig * 60 * 60;
	                }

	                t = null;
	            }

	        }
	        return totalDuration;
	    }
}
