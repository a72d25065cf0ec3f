/*
 * Base for trend loaders. Subclasses build the provider query in onCreateLoader and call
 * commonOnLoadFinished from onLoadFinished. That method walks the returned cursor, turns each row
 * into a Program wrapped in a Trend, and appends it to the shared mTrends. Callers start loading
 * with init or restart and stop with destroy. mIsLoading goes true on start and false once a
 * cursor has been processed, a loader is destroyed or clear is called.
 */
package com.draratro.sel.espresso.ui.data;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.model.TrendsSeasonContributors;
import com.draratro.sel.espresso.model.TrendsSeasonItems;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.sel.espresso.model.TrendsVodLinks;
import com.draratro.sel.espresso.util.MiscUtils;

public abstract class BaseTrendsRequest implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final int mLoaderID;
    protected Context mContext;
    /**
     * Gathers the rows of each cursor processed. Nothing here empties it, so subclasses clear it
     * before each call to commonOnLoadFinished. It is null after clear.
     */
    protected Trends mTrends = new Trends();
    protected boolean mIsLoading;
    private static final String TAG = BaseTrendsRequest.class.getSimpleName();

    /**
     * Holds the content handler of the last row read, so after a load it reflects only the final
     * cursor row.
     */
    protected String mContentHandler;

    public BaseTrendsRequest(int loaderID, Context context) {
        mLoaderID = loaderID;
        mContext = context;
        mIsLoading = false;
    }

    /**
     * Drops the context and trends. The subclass onLoadFinished methods return early once mTrends
     * is null, so deliveries that arrive after this are ignored.
     */
    public void clear() {
        mContext = null;
        mTrends = null;
        mIsLoading = false;
    }

    public void init(LoaderManager loaderManager) {
        MiscUtils.checkStopWatch("TrendsRequest init");
        mIsLoading = true;
        // initLoader reuses an existing loader with this ID and its last result instead of calling
        // onCreateLoader again, so use restart to requery.
        loaderManager.initLoader(mLoaderID, null, this);
    }

    public void destroy(LoaderManager loaderManager) {
        mIsLoading = false;
        loaderManager.destroyLoader(mLoaderID);
    }

    public void restart(LoaderManager loaderManager) {
        MiscUtils.checkStopWatch("TrendsRequest restart");
        mIsLoading = true;
        // restartLoader discards any loader with this ID and calls onCreateLoader anew, so
        // subclass query fields must be set before this call.
        loaderManager.restartLoader(mLoaderID, null, this);
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Appends one Trend per cursor row to mTrends, in cursor order, then marks loading finished
     * even when the cursor is null or empty.
     */
    public void commonOnLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            if (data != null && data.moveToFirst()) {
                do {
                    var imageUri = data.getString(data.getColumnIndex("trends_preferred_img_uri"));
                    var altImgUri = data.getString(data.getColumnIndex("trends_alt_img_uri"));
                    var assetId = data.getString(data.getColumnIndex("trends_asset_id"));
                    var title = data.getString(data.getColumnIndex("trends_asset_title"));
                    var channelName = data.getString(data.getColumnIndex("trends_channel_name"));
                    var program = new Program(assetId, title, null);
                    var trendsGroup = data.getString(data.getColumnIndex("trends_group"));
                    program.data().putString("trends_group", trendsGroup);
                    boolean isVodGroup = trendsGroup.contains("service://")
                            || trendsGroup.equalsIgnoreCase("youtube")
                            || trendsGroup.equalsIgnoreCase("dynamic.vod");
                    program.popularity(data.getDouble(data.getColumnIndex("trends_asset_ranking")));
                    var channelId = data.getString(data.getColumnIndex("trends_asset_uri"));
                    if (channelId != null && channelId.length() > 0) {
                        // The row's trends_asset_uri becomes the channel number of an otherwise
                        // empty Channel. A null or empty value leaves the program without a
                        // channel.
                        program.channel(new Channel("").number(channelId));
                    }

                    if (imageUri != null) {
                        program.images().add(new Image(imageUri).uri(imageUri).type("default"));
                    }
                    // Stored even when null, unlike the preferred image, which is only added as a
                    // default image when present.
                    program.data().putString("trends_alt_img_uri", altImgUri);
                    if (channelName != null) {
                        program.subtitle(channelName);
                    }

                    if (!isVodGroup) {
                        var assetStartTime = data.getLong(data.getColumnIndex("trends_starttime"));
                        var assetEndTime = data.getLong(data.getColumnIndex("trends_endtime"));
                        // Times are used only when both are positive, so a zero start or end drops
                        // the schedule for this row.
                        if (assetStartTime > 0 && assetEndTime > 0) {
                            // Seasons record the span through firstAired, while other programs get
                            // a single Airing keyed by the program id.
                            if (program.isSeason()) {
                                program.firstAired(assetStartTime, assetEndTime);
                            } else {
                                var airing = new Airing(program.id(), program, assetStartTime, assetEndTime);
                                program.airings().add(airing);
                            }
                        }
                    }

                    var contentHandler = data.getString(data.getColumnIndex("trends_content_handler"));
                    program.data().putString("trends_content_handler", contentHandler);
                    mContentHandler = contentHandler;

                    var genreName = data.getString(data.getColumnIndex("trends_genre_name"));
                    program.data().putString("trends_genre_name", genreName);
                    var genreId = data.getString(data.getColumnIndex("trends_genre_id"));
                    // Only seasons get the genre added; other programs keep the genre name only in
                    // their data bundle.
                    if ( program.isSeason()) {
                        program.addGenre(genreId, genreName);
                    }
                    var assetProvider = data.getString(data.getColumnIndex("trends_asset_provider"));
                    program.data().putString("trends_asset_provider", assetProvider);
                    var programDescription = data.getString(data.getColumnIndex("trends_description"));
                    // A null description is stored as an empty string.
                    program.data().putString("trends_description", programDescription != null ? programDescription : "");
                    // VOD detail, like VOD links below, is applied only when deserialization
                    // returns non-null. Season contributors and items are set as returned, null
                    // included.
                    TrendsVodDetail vodDetail = TrendsVodDetail.deserialize(data.getBlob(data.getColumnIndex("trends_vod_detail_json")));
                    if (vodDetail != null) {
                        vodDetail.loadTo(program);
                    }
                    var seasonContributors = TrendsSeasonContributors.deserialize(data.getBlob(data.getColumnIndex("trends_season_contributors")));
                    program.seasonContributors(seasonContributors);
                    var seasonItems = TrendsSeasonItems.deserialize(data.getBlob(data.getColumnIndex("trends_season_items_json")));
                    program.seasonItems(seasonItems);

                    if (isVodGroup) {
                        var assetDuration = data.getString(data.getColumnIndex("trends_duration"));
                        program.data().putString("trends_duration", assetDuration);
                        var vodLinks = TrendsVodLinks.deserialize(data.getBlob(data.getColumnIndex("trends_vod_links_json")));
                        if (vodLinks != null) {
                            vodLinks.loadTo(program);
                        }
                    }
                    var channelUniqueId = data.getString(data.getColumnIndex("trends_channel_unique_id"));
                    // Neither data key read here is written earlier in this method. The Trend's id
                    // comes from the channel unique id column, not the asset id.
                    Trend trend = new Trend(program)
                            .popularityProvider(program.data().getString("trends_popularity_provider"))
                            .likeCount(program.data().getString("trends_facebook_likes_cnt"))
                            .popularity(program.popularity())
                            .title(program.title())
                            .id(channelUniqueId);
                    trend.setWork(data.getString(data.getColumnIndex("trends_work")));
                    // The loop also stops if the cursor is closed mid-walk, keeping the rows added
                    // so far.
                    mTrends.data().add(trend);

                } while (!data.isClosed() && !data.isAfterLast() && data.moveToNext());
            }
        } catch (IllegalStateException e) {
            // Ignore
        }

        // Reached after a full walk or after an IllegalStateException from the cursor, which is
        // swallowed and leaves any partial rows in mTrends.
        mIsLoading = false;

    }

}
