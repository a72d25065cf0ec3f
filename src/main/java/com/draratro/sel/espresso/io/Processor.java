/*
 * Single process-wide holder of the Android ContentResolver used to query the device, plus a plain
 * record type for one trends item. The instance is created when the class loads and getInstance
 * always returns it, so every caller shares the same resolver. The resolver is null until
 * setContentResolver is called, and later calls replace it without any locking.
 */
package com.draratro.sel.espresso.io;

import android.content.ContentResolver;

import com.draratro.sel.espresso.model.TrendsSeasonContributors;
import com.draratro.sel.espresso.model.TrendsSeasonItems;
import com.draratro.sel.espresso.model.TrendsSnsDetail;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.sel.espresso.model.TrendsVodLinks;

/**
 * Provides convenience methods and fields for processing content.
 */
public class Processor {

    private final static String TAG = Processor.class.getSimpleName();

    /**
     * Created eagerly during class initialization, so getInstance never returns null.
     */
    private static Processor sINSTANCE = new Processor();

    private ContentResolver mResolver;

    /**
     * Accesses the Content Resolver for the current android device.
     *
     * @return ContentResolver used to query the device.
     */
    public ContentResolver getContentResolver() {
        // Returns null if setContentResolver has not yet been called.
        return mResolver;
    }

    /**
     * Sets the ContentResolver for the current android device.
     *
     * @param resolver An instance of an Android ContentResolver
     */
    public void setContentResolver(final ContentResolver resolver) {
      mResolver = resolver;
    }
    public static Processor getInstance() {
        return sINSTANCE;
    }

    /**
     * Mutable record of one trends item: the string fields start as null and the two time fields
     * as 0, while the constructor pre-creates the five nested detail objects so they are never
     * null on a new item.
     */
    public static class tempTrendsItem {
        public long trends_starttime;
        public long trends_endtime;
        public String trends_asset_provider;
        public String trends_asset_uri;
        public String trends_asset_id;
        public String trends_asset_title;
        public String trends_release_date;
        public String trends_group;
        public String trends_work;
        public String trends_alt_img_uri;
        public String trends_preferred_img_uri;
        public String trends_asset_ranking;
        public String trends_duration;
        public String trends_description;
        public String trends_channel_unique_id;
        public String trends_channel_name;
        public String trends_genre_id;
        public String trends_genre_name;
        public TrendsSnsDetail trends_sns_detail_json;
        public TrendsVodDetail trends_vod_detail_json;
        public TrendsVodLinks trends_vod_links_json;
        public TrendsSeasonContributors trends_season_contributors_json;
        public TrendsSeasonItems trends_season_items_json;
        public String trends_categoryL1;
        public String trends_categoryL2;
        public String trends_content_handler;

        public tempTrendsItem() {
            trends_sns_detail_json = new TrendsSnsDetail();
            trends_vod_detail_json = new TrendsVodDetail();
            trends_vod_links_json = new TrendsVodLinks();
            trends_season_contributors_json = new TrendsSeasonContributors();
            trends_season_items_json = new TrendsSeasonItems();
        }
    }
}
