/*
 * Process-wide singleton that keeps the current trends table in memory, with every public method
 * synchronized on the one instance. The list-based save drops raw trend items whose time window
 * has passed or not yet opened, then turns each remaining item into a Program. Each Program gets
 * popularity, a channel, images, an airing and string extras in its data Bundle, and any vod
 * detail or link objects load more data into it. The Program is wrapped in a Trend and appended to
 * a fresh table. A null table counts as empty, and clearing empties the old list before dropping
 * it.
 */
package com.draratro.sel.espresso.tvsprovider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.sel.espresso.model.TrendsVodLinks;
import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.StringUtils;

import com.draratro.tvsideview.common.util.Logger;

import java.util.List;

public class EspressoDBMemoryCache {

    public final String TAG = EspressoDBMemoryCache.class.getSimpleName();
    /**
     * Null means no table has been saved or it was cleared.
     */
    public Trends mTrends = null;

    //Create the EspressoDBMemoryCache instance when it's first referenced.
    private static class LazyHolder{
        public static final EspressoDBMemoryCache sINSTANCE = new EspressoDBMemoryCache();
    }

    /**
     * Every caller gets the same instance, since LazyHolder is initialized only once.
     */
    public static EspressoDBMemoryCache getInstance(){
        return LazyHolder.sINSTANCE;
    }

    /**
     * Private so the only instance is the one held by LazyHolder.
     */
    private EspressoDBMemoryCache() {
    }

    public synchronized void clearTrendsTable() {
        if (mTrends != null) {
            // The old list is emptied before the reference is dropped, so a caller still holding
            // it from getTrendsTable sees it empty.
            mTrends.data().clear();
        }
        mTrends = null;
    }

    public synchronized Trends getTrendsTable() {
        // Returns the cached object itself, so changes a caller makes to it change the table.
        return mTrends;
    }

    /**
     * Checks to see if the trends table is empty
     * @return true if the table is empty, false otherwise.
     */
    public synchronized boolean isTrendsTableEmpty(){
        return ((mTrends == null) || (mTrends.data() == null) || mTrends.data().isEmpty());
    }

    public synchronized void saveToTrendsTable(Trends trends) {
        // The table is filled through set() on a new Trends, so the cached object is never the
        // argument itself.
        clearTrendsTable();
        mTrends = new Trends();
        mTrends.set(trends);
    }

    /**
     * Returns 1 after clearing the table when the input is null or empty, and 0 after building a
     * new table otherwise. The previous table is replaced here, not emptied first.
     */
    public synchronized int saveToTrendsTable(List<Processor.tempTrendsItem> temptrendslist, String source, Context context) {

        if ((temptrendslist == null) || (temptrendslist.size() == 0)) {
            clearTrendsTable();
            return 1;
        }

        mTrends = new Trends();
        // Taken once, so every item is checked against the same instant.
        long currentMilis = System.currentTimeMillis();

        Logger.debug(TAG, "Number of temp trends items to be published : " + temptrendslist.size());
        for (Processor.tempTrendsItem tempTrend : temptrendslist) {
            if (MiscUtils.isJPEpg()) {
                try {
                    // With the JP EPG, most.viewed items are kept only if they start within 15
                    // minutes (900,000 ms) of now and have not ended. For example, with now at
                    // 1,000,000, a start of 1,800,000 is kept and a start of 2,000,000 is skipped.
                    // you.might.like and most.popular items are dropped only once their end time
                    // has passed.
                    if (tempTrend.trends_group.equalsIgnoreCase("most.viewed") &&
                            (Long.valueOf(tempTrend.trends_starttime) > (currentMilis + 15 * 60 * 1000) || Long.valueOf(tempTrend.trends_endtime) < currentMilis)) {
                        //trends_TABLE_START_TIME < CURRENT_TIME+15 AND trends_TABLE_END_TIME > CURRENT_TIME
                        continue;
                    }else if((tempTrend.trends_group.equalsIgnoreCase("you.might.like") || tempTrend.trends_group.equalsIgnoreCase("most.popular")) && Long.valueOf(tempTrend.trends_endtime) < currentMilis) {
                        Logger.debug(TAG, "Removing : " + tempTrend.trends_group);
                        continue;
                    }
                }catch (NumberFormatException numForEx) {
                    // When the conversion fails, the item is not skipped and falls through to be
                    // added.
                    Logger.warn(TAG, "NumberFormatException "+tempTrend.trends_starttime + ", " + tempTrend.trends_endtime );
                }
            } else {
                try {
                    // Outside the JP EPG there is no 15-minute lead, so a most.viewed item must
                    // already have started.
                    if (tempTrend.trends_group.equalsIgnoreCase("most.viewed") &&
                            (Long.valueOf(tempTrend.trends_starttime) > currentMilis || Long.valueOf(tempTrend.trends_endtime) < currentMilis)) {
                        //trends_TABLE_START_TIME < CURRENT_TIME+0 AND trends_TABLE_END_TIME > CURRENT_TIME
                        continue;
                    }else if((tempTrend.trends_group.equalsIgnoreCase("you.might.like") || tempTrend.trends_group.equalsIgnoreCase("most.popular")) && Long.valueOf(tempTrend.trends_endtime) < currentMilis) {
                        Logger.info(TAG, "Removing CATEGORY_YOU_MIGHT_LIKE: " + tempTrend.trends_group);
                        continue;
                    }
                }catch (NumberFormatException numForEx) {
                    Logger.warn(TAG, "NumberFormatException "+tempTrend.trends_starttime + ", " + tempTrend.trends_endtime );
                }
            }

            String entityThumbnail = tempTrend.trends_preferred_img_uri;
            String trendId = tempTrend.trends_asset_id;
            String trendTitle = tempTrend.trends_asset_title;
            String channelName = tempTrend.trends_channel_name;

            Program prog = new Program(trendId, trendTitle, null);

            // An empty ranking leaves popularity unset. So does an unparseable one, which is only
            // logged.
            String popularity = !StringUtils.isEmpty(tempTrend.trends_asset_ranking) ?
                    tempTrend.trends_asset_ranking : null;
            if (popularity != null) {
                try {
                    prog.popularity(Double.parseDouble(popularity));
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "NumberFormatException " + popularity);
                }
            }
            String trendUri = tempTrend.trends_asset_uri;
            // The asset uri is stored as the channel number, and a channel is attached only when
            // that uri is non-empty. Without a vod detail the channel has no id.
            if (trendUri != null && trendUri.length() > 0) {

                prog.channel(new Channel(tempTrend.trends_vod_detail_json != null
                        ? tempTrend.trends_vod_detail_json.trends_channelID : null).number(trendUri));
            }
            // Computed for every item: it replaces a missing preferred image and is always stored
            // in the bundle.
            String altImageUrl = GenreThumbnailUriCreator.createUriFromGenre(tempTrend.trends_categoryL1, tempTrend.trends_categoryL2, tempTrend.trends_asset_id);

            if (TextUtils.isEmpty(entityThumbnail)) {
                entityThumbnail = altImageUrl;
            }

            // An image is added only when the preferred or the genre URI is non-empty.
            if (!TextUtils.isEmpty(entityThumbnail)) {
                prog.images().add(new Image(entityThumbnail).uri(entityThumbnail).type("default"));
            }

            // now we add the alt image url in the bundle object
            prog.data().putString("trends_alt_img_uri", altImageUrl);

            if (channelName != null) {
                prog.subtitle(channelName);
            }

            long startTime = tempTrend.trends_starttime;
            long endTime = tempTrend.trends_endtime;

            // An airing is added only when both times are positive. A zero logs a warning, while a
            // negative time is skipped without a log, so start 0 warns and start -1 does neither.
            if (startTime == 0 || endTime == 0) {
                Logger.warn(TAG, "onLoadFinished - startTime/endTime is empty.");
            } else if (startTime > 0 && endTime > 0) {
                Airing airing = new Airing(prog.id(), prog, startTime, endTime);
                prog.airings().add(airing);
            }

            String handler = tempTrend.trends_content_handler;
            prog.data().putString("trends_content_handler", handler);

            String provider = tempTrend.trends_asset_provider;
            prog.data().putString("trends_asset_provider", provider);

            String description = tempTrend.trends_description;
            Bundle bundle = prog.data();
            // The description falls back to an empty string, while the other extras may be stored
            // as null.
            bundle.putString("trends_description",
                    description != null ? description : "");

            String releaseDate = tempTrend.trends_release_date;
            prog.data().putString("trends_release_date", releaseDate);

            String trendsGroup = tempTrend.trends_group;
            prog.data().putString("trends_group", trendsGroup);

            String duration = tempTrend.trends_duration;
            prog.data().putString("trends_duration", duration);

            TrendsVodDetail td = tempTrend.trends_vod_detail_json;
            // The detail and links load into the Program before the Trend is built, because the
            // Trend reads trends_popularity_provider, trends_facebook_likes_cnt and
            // trends_friends_name from the bundle, and none of these are written in this method.
            if (td != null) {
                td.loadTo(prog);
            }

            TrendsVodLinks tdLinks = tempTrend.trends_vod_links_json;
            if (tdLinks != null) {
                tdLinks.loadTo(prog);
            }

            String trends_channel_unique_id = tempTrend.trends_channel_unique_id;

            // The Trend id is the channel unique id, not the asset id.
            Trend trend = new Trend<Program>(prog)
                    .popularityProvider(prog.data().getString("trends_popularity_provider"))
                    .likeCount(prog.data().getString("trends_facebook_likes_cnt"))
                    .popularity(prog.popularity())
                    .title(prog.title())
                    .id(trends_channel_unique_id);

            String friendsName = prog.data().getString("trends_friends_name");
            // A friend name is added only when it is non-empty.
            if (friendsName != null && friendsName.length() > 0) {
                trend.friends().add(friendsName);
            }

            mTrends.data().add(trend);
        }
        Logger.debug(TAG, "Number of temp trends items to be published after: " + mTrends.data().size());
        return 0;
    }
}
