/*
 * Fetches one page of program items for a category picked by marker strings in the service id.
 * downloadData calls getContent, which reads the id as a URI and chooses a recommended,
 * timer-ranking or now-on-air feed from the EPG client or TopPicksEpgUtils. A now-on-air fetch
 * also saves the earliest upcoming end time under a key in the "dux" shared preferences.
 * isContentDataOld reads that same key, so staleness depends on the last successful now-on-air
 * fetch.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.txp.data.epg.ProgramCategory;

import app.core.main.common.log.AppLogger;
import app.core.main.common.net.client.epg.api.EpgClient;
import app.core.main.common.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AuHikariCategory extends SubContent {
    public static final String TAG = "AuHikariCategory";
    public static final String PARAM_RECOMMENDED_CATEGORY = "type=recommended";
    public static final String PARAM_TIMER_RANKING = "type=timer-ranking";
    public static final String PARAM_NOW_ON_AIR = "type=now-on-air";
    /**
     * Its id is read both as a URI (for the "genre" query parameter) and as plain text searched
     * for the PARAM_ markers.
     */
    public final Service mService;

    /**
     * Used for caching.
     */
    public static final String SHARED_PREFERENCE_ON_AIR_VALIDITY = "au_hikari_on_air_validity";
    /**
     * Sentinel for "no end time stored yet"; isOnAirContentOld compares against it and returns
     * false rather than treating it as a past time.
     */
    public static final long DEFAULT_ON_AIR_VALIDITY = -100L;

    public AuHikariCategory(Content av_content, Service service) {
        super(av_content);
        mService = service;
    }

    @Override
    public TopPicksEpgUtils.ResultHolder getData(Context context, int offset, int pageSize) {
        return super.getData(context, offset, pageSize);
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context context, int offset, int pageSize) {
        return getContent(context, offset, pageSize);
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.AU_HIKARI;
    }

    @Override
    public String getCategoryId() {
        return "au.hikari";
    }

    @Override
    public boolean isEpgRelated() {
        return true;
    }

    @Override
    public boolean isContentDataOld(Context context) {
        // Only the stored now-on-air end time is checked, even when this instance serves the
        // recommended or timer-ranking feed.
        return isOnAirContentOld(context);
    }

    private List<Processor.tempTrendsItem> getContent(Context context, int offset, int page_size) {
        // Null is returned here, for an unknown type and on a DradaTecException alike, so callers
        // cannot tell these cases apart.
        if (mService == null || mService.id == null) {
            return null;
        }

        final Uri url = Uri.parse(mService.id);
        if (url == null) {
            return null;
        }

        // With no genre parameter genreName is null; only the recommended branch passes the
        // converted id on.
        final String genreName = url.getQueryParameter("genre");
        final String genreId = ProgramCategory.convertGenreNameToGenreId(genreName);

        final EpgClient client = TopPicksEpgUtils.instance().getClient();
        final List<String> tvServiceIds = new ArrayList<String>();
        // The client gets a one-element list holding this device's id.
        tvServiceIds.add(DeviceInfo.getDeviceId(context));
        List<Processor.tempTrendsItem> list = null;
        ProgramFeed feed = null;

        try {
            // Markers are matched with contains in this order, so an id holding several takes the
            // first match; "...?type=timer-ranking&type=now-on-air" goes to the timer-ranking
            // branch.
            if (mService.id.contains(PARAM_RECOMMENDED_CATEGORY)) {
                AppLogger.log(TAG, "Recommendation category: " + mService.id);
                feed = client.getRecommendedPrograms(tvServiceIds, genreId, LimitType.FIFTY);
                list = TopPicksEpgUtils.instance().createCsxPrograms(feed, "au.hikari", context, this.getContentHandlerId());
            } else if (mService.id.contains(PARAM_TIMER_RANKING)) {
                AppLogger.log(TAG, "Timer ranking");
                feed = client.getTimerRankingPrograms(tvServiceIds, LimitType.FIFTY);
                list = TopPicksEpgUtils.instance().createCsxPrograms(feed, "au.hikari", context, this.getContentHandlerId());
            } else if (mService.id.contains(PARAM_NOW_ON_AIR)) {
                AppLogger.log(TAG, "Now On Air");
                // The grid start is the current UTC time rounded down to five minutes, so repeated
                // calls within one slot ask for the same start.
                list = TopPicksEpgUtils.instance().getEpgGridContentForAuHikari(context, "au.hikari", getCurrentStartDate(), this.getContentHandlerId());

                // cache. au Hikari only
                updateOnAirValidity(context, list);
            } else {
                AppLogger.log(TAG, "Unknown service: " + mService.id);
                list = null;
            }
        } catch (DradaTecException e) {
            AppLogger.logException(e);
            list = null;
        }

        return list;
    }

    /**
     * Integer division truncates the minute: 10:17:43.250 UTC gives 17 / 5 * 5 = 15, so the result
     * is 10:15:00.000.
     */
    private Date getCurrentStartDate() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, minute / 5 * 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private boolean isOnAirContentOld(Context context) {
        final SharedPreferences onAirValidity = context.getApplicationContext().getSharedPreferences("dux", Context.MODE_PRIVATE);
        final long relativeEndTime = onAirValidity.getLong(SHARED_PREFERENCE_ON_AIR_VALIDITY, DEFAULT_ON_AIR_VALIDITY);
        // Until a now-on-air fetch has stored an end time, content is never reported as old.
        if (relativeEndTime == DEFAULT_ON_AIR_VALIDITY) {
            // false for first time because there is no data.
            AppLogger.log(TAG, "isOnAirContentOld is false");
            return false;
        }
        final long current = System.currentTimeMillis();
        AppLogger.log(TAG, "isOnAirContentOld current=" + current + ",validity=" + relativeEndTime);
        // Strictly greater: at exactly the stored end time the data still counts as current.
        return (current > relativeEndTime);
    }

    private void updateOnAirValidity(final Context context, List<Processor.tempTrendsItem> list) {
        // A null or empty result keeps the earlier stored end time, which then still governs
        // staleness.
        if (list == null || list.isEmpty()) {
            return;
        }

        Long currentSelectTime = null;
        final long current = System.currentTimeMillis();

        // Get earliest end time in On Air items.
        for (Processor.tempTrendsItem item : list) {
            // The first item ending after now is taken; a later item replaces it only
            // when it ends after now and before the current pick.
            if (currentSelectTime == null && current < item.trends_endtime) {
                currentSelectTime = item.trends_endtime;
            }

            // Trace with now = 100 and end times 90, 150, 120: 90 is skipped, 150 becomes the
            // pick, and 120 replaces it, leaving 120. On the item that just set the pick this test
            // is false, since a value is not less than itself.
            if (current < item.trends_endtime && item.trends_endtime < currentSelectTime) {
                currentSelectTime = item.trends_endtime;
            }
        }

        // If every item ended at or before now, nothing is written and the previous value stays.
        if (currentSelectTime == null) {
            return;
        }

        final SharedPreferences onAirValidity = context.getApplicationContext().getSharedPreferences("dux", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = onAirValidity.edit();
        editor.putLong(SHARED_PREFERENCE_ON_AIR_VALIDITY, currentSelectTime);
        // commit writes synchronously, so the new end time is stored before this method returns.
        editor.commit();
    }
}
