/*
 * Supplies the "most.viewed" category by fetching EPG grid items for a time window through
 * TopPicksEpgUtils. After each download it stores, in the "dux" preferences, the earliest end time
 * that is still in the future, and isContentDataOld reports the data as stale once the current
 * time passes that stored time. When the country uses most-viewed for on-air, the window runs from
 * now rounded down to five minutes until ninety minutes later. Otherwise it runs from the start of
 * the current UTC hour to the start of the next one.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * OnAirCategory has the most viewed content.
 */
public class OnAirCategory extends SubContent {
    private static final String TAG = "OnAirCategory";
    private static final long DEFAULT_MOST_VIEWED_VALIDITY = -100;
    /**
     * Preference key holding the end time, in milliseconds, after which the data counts as old.
     */
    public static final String SHARED_PREFERENCE_MOST_VIEWED_VALIDITY = "most_viewed_validity";

    public OnAirCategory(Content parentContent) {
        super(parentContent);
    }

    /**
     * Example: 14:37:12 UTC gives 15:00:00.000. At hour 23 the lenient Calendar rolls hour 24 over
     * to 00:00 of the next day.
     */
    private Date getCachedEndDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        hour = (hour == 24) ? 1 : hour + 1;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Example: 14:37:12 UTC gives 14:00:00.000, so this window spans exactly one hour.
     */
    private Date getCachedStartDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Example: 14:37:12 UTC rounds down to 14:35, then adds 90 minutes, giving 16:05:00.000.
     */
    private Date getCurrentEndDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Round down to 5 minutes, then add 90 minutes
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 5) * 5);
        calendar.add(Calendar.MINUTE, 90);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Example: 14:37:12 UTC gives 14:35:00.000, so this window spans 90 minutes.
     */
    private Date getCurrentStartDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 5) * 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * retrieve most viewed content for the current time window
     *
     * @param minId
     *            minId
     * @param maxId
     *            maxId
     * @return tempTrendsItems
     */
    private List<Processor.tempTrendsItem> getMostViewedContent(Context context, int minId, int maxId) {
        // Both dates use the same country check, so the start and end always come from the same
        // window pair.
        Date endDate = CountryConfiguration.useMostViewedForOnAir(MiscUtils.getSavedCountryCode()) ? getCurrentEndDate() : getCachedEndDate();
        Date startDate = CountryConfiguration.useMostViewedForOnAir(MiscUtils.getSavedCountryCode()) ? getCurrentStartDate() : getCachedStartDate();

        // maxId, the category id and the handler id are passed to the fetch.
        List<Processor.tempTrendsItem> tempTrendsItems = TopPicksEpgUtils.instance().getEpgGridContent(context, maxId, getCategoryId(), startDate, endDate, getContentHandlerId());
        // Runs after every download, so the staleness deadline follows the latest results.
        updateMostViewedValidity(context, tempTrendsItems);
        return tempTrendsItems;
    }

    private boolean isMostViewedContentOld(Context context) {
        SharedPreferences preference = context.getApplicationContext().getSharedPreferences(
                "dux",
                Context.MODE_PRIVATE);
        // -100 is the sentinel for no stored value.
        long endTime = preference.getLong(SHARED_PREFERENCE_MOST_VIEWED_VALIDITY, DEFAULT_MOST_VIEWED_VALIDITY);
        if (endTime == DEFAULT_MOST_VIEWED_VALIDITY) {
            // Before any deadline has been stored, the data is never reported as old.
            return false;
        }
        long current = System.currentTimeMillis();
        // Example: a stored deadline of 15:00 checked at 15:01 returns true.
        return current > endTime;
    }

    private void updateMostViewedValidity(Context context, List<Processor.tempTrendsItem> tempTrendsItems) {
        // A null or empty result leaves the previously stored deadline in place.
        if (tempTrendsItems == null || tempTrendsItems.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        Long earliestNotYetAiredStart = null;
        // The first item that ends in the future seeds the value. Later items
        // replace it only when they end in the future and sooner. For example, items ending at
        // now+30 min then now+10 min store now+10 min.
        for (Processor.tempTrendsItem tempTrendsItem : tempTrendsItems) {
            if (earliestNotYetAiredStart == null && now < tempTrendsItem.trends_endtime) {
                earliestNotYetAiredStart = (Long) tempTrendsItem.trends_endtime;
            }
            if (now < tempTrendsItem.trends_endtime && tempTrendsItem.trends_endtime < earliestNotYetAiredStart) {
                earliestNotYetAiredStart = (Long) tempTrendsItem.trends_endtime;
            }
        }
        // If no item ends in the future, nothing is written and the old deadline stays.
        if (earliestNotYetAiredStart != null) {
            SharedPreferences sharedPref = context
                    .getApplicationContext()
                    .getSharedPreferences("dux",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(SHARED_PREFERENCE_MOST_VIEWED_VALIDITY,
                    earliestNotYetAiredStart);
            // commit() writes synchronously, so the new deadline is in place before this method
            // returns.
            editor.commit();
        }

    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context context, int minIdx, int maxIdx) {
        return getMostViewedContent(context, minIdx, maxIdx);
    }

    @Override
    public String getCategoryId() {
        return "most.viewed";
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.MOST_VIEWED;
    }

    @Override
    public boolean isContentDataOld(Context context) {
        return isMostViewedContentOld(context);
    }

    @Override
    public boolean isEpgRelated() {
        return true;
    }
}
