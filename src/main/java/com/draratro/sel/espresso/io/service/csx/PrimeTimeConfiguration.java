package com.draratro.sel.espresso.io.service.csx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrimeTimeConfiguration {
    static final String PRIME_TIME_START = "19:00";

    /**
     * Duration in minutes, added with Calendar.MINUTE.
     */
    public static final int PRIME_TIME_DURATION = 120;

    private PrimeTimeConfiguration() {

    }

    /**
     * Parsing "HH:mm" gives a date on the epoch day. Only the hour and minute are used later. On a
     * parse failure this returns null, and callers keep cal's time unchanged.
     */
    public static Calendar getPrimeTimeStartAsCal() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = format.parse(PRIME_TIME_START);
        } catch (ParseException e) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * returns the  prime time start date on the specific cal day
     */
    public static Calendar getPrimeTimeStartThisDay(Calendar cal) {
        // Cloned so the caller's Calendar is not modified.
        Calendar primeTimeStart = (Calendar) cal.clone();

        Calendar primeTimeStartPeriod = getPrimeTimeStartAsCal();


        // set the prime time cal hour/minute into the start time to schedule it today
        if (primeTimeStartPeriod != null) {
            primeTimeStart.set(Calendar.HOUR_OF_DAY, primeTimeStartPeriod.get(Calendar.HOUR_OF_DAY));
            primeTimeStart.set(Calendar.MINUTE, primeTimeStartPeriod.get(Calendar.MINUTE));
            primeTimeStart.set(Calendar.SECOND, 0);
            primeTimeStart.set(Calendar.MILLISECOND, 0);
        }

        return primeTimeStart;
    }

    /**
     * returns the prime time start on the current day
     */
    public static Calendar getPrimeTimeStartThisDay() {
        return getPrimeTimeStartThisDay(Calendar.getInstance());
    }

    /**
     * returns the prime time start date that corresponds for the cal day provided
     * It will return a prime time start whose prime time ends after the cal specified
     */
    public static Calendar getPrimeTimeStartClosest(Calendar cal) {
        // Returns the start of the window that ends after cal. With 19:00 and 120 minutes: cal
        // 20:30 gives 19:00 the same day, and cal 21:00 gives 19:00 the next day.
        Calendar pt  = getPrimeTimeStartThisDay(cal);

        //calculate if pt is during midnight if that is the case, we will have to go back one day in order to find the beginning of it
        int day = pt.get(Calendar.DAY_OF_MONTH);
        pt.add(Calendar.MINUTE, PrimeTimeConfiguration.PRIME_TIME_DURATION);
        // If the window ends on the next calendar day, the end is moved back one day, so it lands
        // on cal's day. This lets the comparison below pick a window that began the evening
        // before.
        if (day != pt.get(Calendar.DAY_OF_MONTH)) {
            pt.add(Calendar.DAY_OF_YEAR, -1);
        }

        if (!cal.before(pt)) {
            pt.add(Calendar.DAY_OF_YEAR, 1);
        }
        pt.add(Calendar.MINUTE, - PrimeTimeConfiguration.PRIME_TIME_DURATION);


        return pt;
    }

    /**
     * returns the closest prime time start date
     */
    public static Calendar getPrimeTimeStartClosest() {
        return getPrimeTimeStartClosest(Calendar.getInstance());
    }

    /**
     * returns true if it is currently today's prime time
     */
    public static boolean isTodayPrimeTime() {
        Calendar pt  = getPrimeTimeStartThisDay();
        Calendar ptEnd = (Calendar) pt.clone();
        ptEnd.add(Calendar.MINUTE, PRIME_TIME_DURATION);
        Calendar now = Calendar.getInstance();

        if (isPrimeTimeCrossMidnight() && !now.after(pt)) {
            //prime time Cross Midnight, might be returning to pt from a day before. hence, when if now is before pt on the same day, we have to compare it with today's pt
            ptEnd.add(Calendar.HOUR, -24);
            pt.add(Calendar.HOUR, -24);


        }
        if (now.after(ptEnd) || now.before(pt)) {
            return false;
        }

        return true;
    }

    /**
     * returns true if today's prime time spans across 2 days.
     */
    public static boolean isPrimeTimeCrossMidnight(){
        Calendar pt  = getPrimeTimeStartThisDay();
        Calendar ptEnd = (Calendar) pt.clone();
        ptEnd.add(Calendar.MINUTE, PRIME_TIME_DURATION);
        // Compares only day of month. With 19:00 plus 120 minutes, the end is 21:00 the same day,
        // so this is false.
        boolean crossingDays = pt.get(Calendar.DAY_OF_MONTH)!=ptEnd.get(Calendar.DAY_OF_MONTH);;

        return crossingDays;
    }



}
