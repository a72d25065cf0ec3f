/*
 * Builds a Trends set from the trends provider: it loads every column of the rows whose content
 * handler is "dux.BroadcastContent", highest ranking first, and turns each row into a Program
 * wrapped in a Trend. Column values fill the Program's popularity, channel, image and data extras,
 * three JSON columns are then loaded into it through JacksonMapper, and the trend takes its like
 * count, popularity provider and friend name from the Program's data. response() returns the same
 * Trends instance that each load refills.
 */
package com.draratro.sel.espresso.ui.data;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.provider.LoaderRequest;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.csx.metafrontclient.util.JacksonMapper;

import java.util.HashMap;

public class TrendsRequest extends LoaderRequest<Cursor> {
    private static final String TAG = TrendsRequest.class.getSimpleName();

    private final String[] PROJECTION = {
            "*"
    };

    private Trends mTrends;

    public TrendsRequest() {
        mTrends = new Trends();
    }

    public Trends response() {
        return mTrends;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The handler value is inlined as a literal and rows sort by ranking, highest first, so
        // the trends list keeps that order.
        CursorLoader loader = new CursorLoader(
                context().getAppContext(),
                EspressoProviderContract.Trends.CONTENT_URI,
                PROJECTION,
                "trends_content_handler" + "=" + "'" + "dux.BroadcastContent" + "'",
                null,
                "trends_asset_ranking" + " DESC");

        return loader;
    }

    @Override
    public void doLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // Cleared before reading so a reload replaces the previous trends; the cursor is assumed
        // non-null, as moveToFirst is called on it directly.
        mTrends.data().clear();

        if (cursor.moveToFirst()) {
            // Map of program id -> program

            HashMap<String, Program> iProgs = new HashMap<String, Program>();
            do {
                String imgSrc = cursor.getString(cursor.getColumnIndex("trends_preferred_img_uri"));
                String id = cursor.getString(cursor.getColumnIndex("trends_asset_id"));
                String title = cursor.getString(cursor.getColumnIndex("trends_asset_title"));

                Program p = new Program(id, title, null);

                double ranking = cursor.getDouble(cursor.getColumnIndex("trends_asset_ranking"));
                p.popularity(ranking);

                String assetUri = cursor.getString(cursor.getColumnIndex("trends_asset_uri"));
                if (assetUri != null && assetUri.length() > 0) {
                    // A non-empty asset URI is kept as the number of a Channel created with an
                    // empty id.
                    p.channel(new Channel("").number(assetUri));
                }

                if (imgSrc != null) {
                    p.images().add(new com.draratro.epg.model.Image(imgSrc).uri(imgSrc).type("default"));
                }

                String handler = cursor.getString(cursor.getColumnIndex("trends_content_handler"));
                p.data().putString("trends_content_handler", handler);

                String provider = cursor.getString(cursor.getColumnIndex("trends_asset_provider"));
                p.data().putString("trends_asset_provider", provider);

                String desc = cursor.getString(cursor.getColumnIndex("trends_description"));
                p.data().putString("trends_description", desc);

                String releaseDate = cursor.getString(cursor.getColumnIndex("trends_release_date"));
                p.data().putString("trends_release_date", releaseDate);

                String group = cursor.getString(cursor.getColumnIndex("trends_group"));
                p.data().putString("trends_group", group);

                String program_sns_detail = cursor.getString(cursor.getColumnIndex("trends_sns_detail_json"));
                // The three JSON columns are loaded into the same Program in this order: SNS
                // detail, VOD detail, VOD links.
                JacksonMapper.load(p, program_sns_detail);

                String vod_detail = cursor.getString(cursor.getColumnIndex("trends_vod_detail_json"));
                JacksonMapper.load(p, vod_detail);

                String vod_links = cursor.getString(cursor.getColumnIndex("trends_vod_links_json"));
                JacksonMapper.load(p, vod_links);

                iProgs.put(p.id(), p);

                // The trend id is the channel unique id, not the program id; ProgramRequest
                // matches its rows to trends with it.
                String channelId = cursor.getString(cursor.getColumnIndex("trends_channel_unique_id"));

                // No column read here writes the popularity provider, like count or friend name
                // keys, so they come only from whatever the JSON loading put in the data bundle.
                Trend<Program> m = new Trend<Program>(p)
                        .popularityProvider(p.data().getString("trends_popularity_provider"))
                        .likeCount(p.data().getString("trends_facebook_likes_cnt"))
                        .popularity(p.popularity())
                        .title(p.title())
                        .id(channelId);

                String friendsLikingName = p.data().getString("trends_friends_name");

                if (friendsLikingName != null && friendsLikingName.length() > 0) {
                    m.friends().add(friendsLikingName);
                }
                mTrends.data().add(m);
            } while (cursor.moveToNext());
        }
    }
}
