/*
 * Keeps EpgChannel objects as rows of the EPG channels table behind a ContentResolver. Each
 * channel becomes ContentValues on the way in, and each cursor row becomes a channel again on the
 * way out. Writes go through createDB, which replaces every row, or updateChannel, which rewrites
 * the rows matching a channel's id, signal and display name. Reads go through queryEpgChannel for
 * the first match or queryEpgChannelList for all matches. Most read and replace methods are
 * synchronized on this instance, so they do not interleave within one cache object, while clear
 * and updateChannel take no lock.
 */
package com.draratro.txp.data.epg.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EpgChannelCache {

    private static final String TAG = "EpgChannelCache";

    /**
     * Package-visible column names. The same constants build the projection, the ContentValues
     * keys and the selection strings, so a renamed column stays consistent across all of them.
     */
    static final String COLUMN_CHANNEL_ID = "channel_id";
    static final String COLUMN_CHANNEL_GNID = "channel_gnid";
    static final String COLUMN_CHANNEL_DISPLAY_NAME = "channel_display_name";
    static final String COLUMN_CHANNEL_NAME = "channel_name";
    static final String COLUMN_CHANNEL_SEARCH_NAME = "channel_search_name";
    static final String COLUMN_CHANNEL_IMAGE_URL = "image_url";
    static final String COLUMN_CHANNEL_NUMBER = "channel_number";
    static final String COLUMN_CHANNEL_SIGNAL = "channel_signal";
    static final String COLUMN_CHANNEL_FAVORITE = "channel_favorite";
    static final String COLUMN_CHANNEL_PLAYABLE = "channel_playable";
    static final String COLUMN_CHANNEL_BROADCASTING_TYPE = "channel_broadcasting_type";
    static final String COLUMN_CHANNEL_TV_URI = "channel_tv_uri";
    static final String COLUMN_CHANNEL_DIRECT_REMOTE_NUM = "channel_direct_remote_num";
    static final String COLUMN_CHANNEL_SERVICE_IDS = "channel_service_ids";
    static final String COLUMN_CHANNEL_ORIG_NETWORK_ID = "channel_orig_network_id";
    static final String COLUMN_CHANNEL_TRANSPORT_STREAM_ID = "channel_transport_stream_id";
    static final String COLUMN_CHANNEL_SERVICE_ID = "channel_service_id";
    static final String COLUMN_CHANNEL_IS_MANUAL_ADD = "channel_is_manual_add";
    static final String COLUMN_CHANNEL_LANGUAGE_CODES = "channel_language_codes";

    /**
     * Projection for full-row queries. makeEpgChannel looks each column up by name, so any column
     * it reads has to appear in this array.
     */
    static final String[] COLUMNS = {
            COLUMN_CHANNEL_ID,
            COLUMN_CHANNEL_GNID,
            COLUMN_CHANNEL_DISPLAY_NAME,
            COLUMN_CHANNEL_NAME,
            COLUMN_CHANNEL_SEARCH_NAME,
            COLUMN_CHANNEL_IMAGE_URL,
            COLUMN_CHANNEL_NUMBER,
            COLUMN_CHANNEL_SIGNAL,
            COLUMN_CHANNEL_FAVORITE,
            COLUMN_CHANNEL_PLAYABLE,
            COLUMN_CHANNEL_BROADCASTING_TYPE,
            COLUMN_CHANNEL_TV_URI,
            COLUMN_CHANNEL_DIRECT_REMOTE_NUM,
            COLUMN_CHANNEL_SERVICE_IDS,
            COLUMN_CHANNEL_ORIG_NETWORK_ID,
            COLUMN_CHANNEL_TRANSPORT_STREAM_ID,
            COLUMN_CHANNEL_SERVICE_ID,
            COLUMN_CHANNEL_IS_MANUAL_ADD,
            COLUMN_CHANNEL_LANGUAGE_CODES
    };

    /**
     * Only used to obtain a ContentResolver at the start of each operation.
     */
    protected final Context mContext;

    public EpgChannelCache(Context context) {
        mContext = context;
    }

    /**
     * Fields that are null, and ids equal to -1, are left out of the ContentValues rather than
     * stored as NULL, so an update keeps whatever the row already holds for them. Favorite,
     * playable and manual-add are always written as 1 or 0, and the direct remote number is always
     * written. An update therefore always overwrites those four columns.
     */
    public static ContentValues convEpgChannelToContentValues(EpgChannel epgChannel) {
        ContentValues values = new ContentValues();
        if (epgChannel.getChannelId() != null) {
            values.put(COLUMN_CHANNEL_ID, epgChannel.getChannelId());
        }
        if (epgChannel.getGnid() != null) {
            values.put(COLUMN_CHANNEL_GNID, epgChannel.getGnid());
        }
        if (epgChannel.getDisplayName() != null) {
            values.put(COLUMN_CHANNEL_DISPLAY_NAME, epgChannel.getDisplayName());
        }
        if (epgChannel.getBroadcastLangsCodesJson() != null) {
            values.put(COLUMN_CHANNEL_LANGUAGE_CODES, epgChannel.getBroadcastLangsCodesJson());
        }
        if (epgChannel.getName() != null) {
            values.put(COLUMN_CHANNEL_NAME, epgChannel.getName());
        }
        if (epgChannel.getSearchName() != null) {
            values.put(COLUMN_CHANNEL_SEARCH_NAME, epgChannel.getSearchName());
        }
        // Only the first image URL is kept; makeEpgChannel restores it as a one-element list.
        if (epgChannel.getImageUrls() != null && epgChannel.getImageUrls().size() > 0) {
            values.put(COLUMN_CHANNEL_IMAGE_URL,epgChannel.getImageUrls().get(0));
        }
        if (epgChannel.getChannelNum() != null) {
            values.put(COLUMN_CHANNEL_NUMBER, epgChannel.getChannelNum());
        }
        if (epgChannel.getSignal() != null) {
            values.put(COLUMN_CHANNEL_SIGNAL, epgChannel.getSignal());
        }
        if (epgChannel.getFavorite()) {
            values.put(COLUMN_CHANNEL_FAVORITE, 1);
        } else {
            values.put(COLUMN_CHANNEL_FAVORITE, 0);
        }
        if (epgChannel.getPlayable()) {
            values.put(COLUMN_CHANNEL_PLAYABLE, 1);
        } else {
            values.put(COLUMN_CHANNEL_PLAYABLE, 0);
        }
        if (epgChannel.getBroadcastingType() != null) {
            values.put(COLUMN_CHANNEL_BROADCASTING_TYPE, epgChannel.getBroadcastingType());
        }
        if (epgChannel.getUri() != null) {
            values.put(COLUMN_CHANNEL_TV_URI, epgChannel.getUri());
        }
        values.put(COLUMN_CHANNEL_DIRECT_REMOTE_NUM, epgChannel.getDirectRemoteNum());
        // -1 marks an unset network, transport stream or service id, and such values are skipped.
        if (-1 != epgChannel.getOriginalNetworkId()) {
            values.put(COLUMN_CHANNEL_ORIG_NETWORK_ID, epgChannel.getOriginalNetworkId());
        }
        if (-1 != epgChannel.getTransportStreamId()) {
            values.put(COLUMN_CHANNEL_TRANSPORT_STREAM_ID, epgChannel.getTransportStreamId());
        }
        if (-1 != epgChannel.getServiceId()) {
            values.put(COLUMN_CHANNEL_SERVICE_ID, epgChannel.getServiceId());
        }
        if (epgChannel.isManualAdd()) {
            values.put(COLUMN_CHANNEL_IS_MANUAL_ADD, 1);
        } else {
            values.put(COLUMN_CHANNEL_IS_MANUAL_ADD, 0);
        }
        return values;
    }

    /**
     * Builds a selection from whichever of channel id, signal and display name are non-null,
     * joined with AND. The order must match getUpdateSelectionArgs because the ? placeholders bind
     * by position. For example, an id "c1" with a null signal and display name "News" gives
     * "channel_id = ? AND channel_display_name = ?" with args {"c1", "News"}.
     */
    private String getUpdateChannelWhere(EpgChannel channel) {
        String where = "";
        if (channel.getChannelId() != null) {
            where += (COLUMN_CHANNEL_ID + " = ?");
        }
        if (channel.getSignal() != null) {
            if (!TextUtils.isEmpty(where)) {
                where += " AND ";
            }
            where += (COLUMN_CHANNEL_SIGNAL + " = ?");
        }
        if (channel.getDisplayName() != null) {
            if (!TextUtils.isEmpty(where)) {
                where += " AND ";
            }
            where += (COLUMN_CHANNEL_DISPLAY_NAME + " = ?");
        }
        return where;
    }

    /**
     * Adds values in the same order and under the same null checks as getUpdateChannelWhere, so
     * the array length always equals the number of placeholders.
     */
    private String[] getUpdateSelectionArgs(EpgChannel channel) {
        List<String> params = new ArrayList<>();
        if (channel.getChannelId() != null) {
            params.add(channel.getChannelId());
        }
        if (channel.getSignal() != null) {
            params.add(channel.getSignal());
        }
        if (channel.getDisplayName() != null) {
            params.add(channel.getDisplayName());
        }
        return params.toArray(new String[0]);
    }

    /**
     * Reads the row the cursor currently points at. A NumberFormatException or
     * IllegalStateException anywhere abandons the row and returns null, which the list query
     * treats as a row to skip.
     */
    private EpgChannel makeEpgChannel(Cursor cursor) {
        EpgChannel epgChannel = null;
        try {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_ID));
            String gnid = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_GNID));
            epgChannel = new EpgChannel(id, gnid);
            String displayName = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_DISPLAY_NAME));
            epgChannel.setDisplayName(displayName);
            // A JSON error in the language codes is swallowed so the rest of the row still loads.
            // The channel then keeps whatever languages it had after construction.
            try {
                String channelLanguages = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_LANGUAGE_CODES));
                epgChannel.setBroadcastLangsCodesFromJson(channelLanguages);
            } catch (JSONException e) {
            }
            epgChannel.setName(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_NAME)));
            epgChannel.setSearchName(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_SEARCH_NAME)));
            String imageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_IMAGE_URL));
            // The list always has exactly one element, the stored value, even when that value is
            // null.
            List<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(imageUrl);
            epgChannel.setImageUrls(imageUrlList);
            epgChannel.setChannelNum(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_NUMBER)));
            epgChannel.setSignal(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_SIGNAL)));
            // Booleans come back true only for a stored 1, mirroring the 1/0 written by
            // convEpgChannelToContentValues; this holds for favorite, playable and manual add.
            epgChannel.setFavorite(1 == cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_FAVORITE)));
            epgChannel.setPlayable(1 == cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_PLAYABLE)));
            epgChannel.setBroadcastingType(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_BROADCASTING_TYPE)));
            epgChannel.setUri(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_TV_URI)));
            epgChannel.setDirectRemoteNum(cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_DIRECT_REMOTE_NUM)));
            epgChannel.setTripletStr(
                    cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_ORIG_NETWORK_ID)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_TRANSPORT_STREAM_ID)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_SERVICE_ID)));
            if (1 == cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNEL_IS_MANUAL_ADD))) {
                epgChannel.setManualAdd(true);
            } else {
                epgChannel.setManualAdd(false);
            }
        } catch (NumberFormatException | IllegalStateException ex) {
            return null;
        }
        return epgChannel;
    }

    /**
     * Returns the channel built from the first matching row, or null when nothing matches or that
     * row cannot be read; any further matches are ignored. The cursor is closed in finally even if
     * reading throws.
     */
    private EpgChannel queryEpgChannel(ContentResolver resolver, String selection, String[] selectionArgs, String sortOrder) {
        EpgChannel epgChannel = null;
        Cursor cursor = resolver.query(getTableUri(), COLUMNS, selection, selectionArgs, sortOrder);
        try {
            if (cursor.moveToFirst()) {
                epgChannel = makeEpgChannel(cursor);
            }
        } finally {
            cursor.close();
        }
        return epgChannel;
    }
    /**
     * Starting from before the first row, moveToNext visits every match in order. Rows that
     * makeEpgChannel rejects are dropped, so the list can be shorter than the match count, and it
     * is empty, not null, when nothing matches.
     */
    private List<EpgChannel> queryEpgChannelList(ContentResolver resolver, String selection, String[] selectionArgs, String sortOrder) {
        List<EpgChannel> epgChannels = new ArrayList<>();
        Cursor cursor = resolver.query(getTableUri(), COLUMNS, selection, selectionArgs, sortOrder);
        try {
            while (cursor.moveToNext()) {
                EpgChannel epgChannel = makeEpgChannel(cursor);
                if (epgChannel != null) {
                    epgChannels.add(epgChannel);
                }
            }
        } finally {
            cursor.close();
        }
        return epgChannels;
    }


    /**
     * Deletes every row with no selection; unlike createDB it takes no lock.
     */
    public void clear() {
        mContext.getContentResolver().delete(getTableUri(), null, null);
    }

    /**
     * A null list is ignored and leaves the table as it is, while an empty list deletes every row
     * and inserts nothing. Deleting first means the table afterwards holds exactly the given
     * channels, converted in list order.
     */
    public synchronized void createDB(List<EpgChannel> channels) {
        if (channels == null) {
            return;
        }
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(getTableUri(), null, null);
        List<ContentValues> values = new ArrayList<>();
        for (EpgChannel channel : channels) {
            values.add(convEpgChannelToContentValues(channel));
        }
        resolver.bulkInsert(getTableUri(), values.toArray(new ContentValues[0]));
    }

    /**
     * Null and empty ids return null without a query; otherwise the first row with that id wins.
     */
    public synchronized EpgChannel getEpgChannel(String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        return queryEpgChannel(resolver, COLUMN_CHANNEL_ID + " = ?", new String[] { channelId }, null);

    }

    /**
     * Both values are bound as strings against the service id and broadcasting type columns. If
     * either is null, the method returns null without a query.
     */
    public synchronized EpgChannel getEpgChannelByServiceId(String serviceId, String broadcastingType) {
        if (serviceId == null || broadcastingType == null) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        return queryEpgChannel(resolver,
                COLUMN_CHANNEL_SERVICE_ID + " = ? AND " + COLUMN_CHANNEL_BROADCASTING_TYPE + " = ?",
                new String[] { serviceId, broadcastingType }, null);
    }

    public synchronized EpgChannel getEpgChannelBySignal(String signal) {
        if (signal == null) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        return queryEpgChannel(resolver, COLUMN_CHANNEL_SIGNAL + " = ?", new String[] { signal }, null);
    }

    /**
     * Projects only the id column, so no full channels are built; rows whose id is null are
     * skipped.
     */
    public synchronized List<String> getEpgChannelIdList() {
        ContentResolver resolver = mContext.getContentResolver();
        List<String> channelIds = new ArrayList<>();
        Cursor cursor = resolver.query(getTableUri(), new String[] { COLUMN_CHANNEL_ID }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_ID));
                    if (id != null) {
                        channelIds.add(id);
                    }
                } catch (NumberFormatException ex) {
                }
            }
        } finally {
            cursor.close();
        }
        return channelIds;
    }

    public synchronized List<EpgChannel> getEpgChannelList() {
        ContentResolver resolver = mContext.getContentResolver();
        return queryEpgChannelList(resolver, null, null, null);
    }

    public EpgChannelList getEpgChannelListFromDb() {
        return new EpgChannelList(getEpgChannelList());
    }

    public synchronized List<EpgChannel> getFavoriteEpgChannelList() {
        ContentResolver resolver = mContext.getContentResolver();
        // convEpgChannelToContentValues writes favorites as 1, so the selection binds "1".
        return queryEpgChannelList(resolver, COLUMN_CHANNEL_FAVORITE + " = ?", new String[] { "1" }, null);
    }

    public EpgChannelList getFavoriteEpgChannelListFromDb() {
        return new EpgChannelList(getFavoriteEpgChannelList());
    }

    /**
     * Every query, insert, update and delete here goes through this URI. The method is not final,
     * so a subclass can point the whole cache at another table.
     */
    public Uri getTableUri() {
        return EpgContentProvider.EPG_CHANNELS_CONTENT_URI;
    }

    /**
     * Fetches the full projection only to test whether any row exists; returns true when the
     * cursor has no row.
     */
    public synchronized boolean isEmpty() {
        Cursor cursor = mContext.getContentResolver().query(getTableUri(),
                COLUMNS, null, null, null);
        try {
            return !cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * A null channel throws, and a channel with neither id nor signal returns false without
     * touching the table, so the selection always contains at least one of those two columns.
     * Every row matching all the non-null keys gets the full set of values from
     * convEpgChannelToContentValues. The result is true when at least one row changed.
     */
    public boolean updateChannel(EpgChannel channel) {
        if (channel == null) {
            throw new IllegalArgumentException("Null EpgChannel is not allowed");
        } else {
            if (channel.getChannelId() == null && channel.getSignal() == null) {
                return false;
            }
        }
        ContentValues values = convEpgChannelToContentValues(channel);
        String where = getUpdateChannelWhere(channel);
        String[] args = getUpdateSelectionArgs(channel);
        ContentResolver resolver = mContext.getContentResolver();
        int res = resolver.update(getTableUri(), values, where, args);
        return (res != 0) ? true : false;
    }
}
