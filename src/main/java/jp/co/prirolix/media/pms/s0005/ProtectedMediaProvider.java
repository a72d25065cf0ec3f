/*
 * Serves the protected media tables through a content provider that hands all storage work to
 * ProtectedMediaDB, wrapping each call in begin/endTransaction for the request URI. Insert, update
 * and delete also send a SERVICE_NOTIFY broadcast describing the affected content. They also
 * notify observers of the URI when rows changed. Update also forwards bookmark and view-date
 * values to ProtectedMediaInfoMetadata for the matched file path. Events are collected while the
 * transaction is open and broadcast only after it ends; onCreate must run first because it sets
 * both helpers.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.media.pms.MediaInfo;
import jp.co.prirolix.media.pms.ProtectedMediaDB;
import jp.co.prirolix.media.pms.ProtectedMediaInfoMetadata;
import jp.co.prirolix.media.pms.api.ProtectedMediaStore;
import jp.co.prirolix.util.Log;

public class ProtectedMediaProvider extends ContentProvider {
    private static final String TAG = "PmsProv";

    /**
     * Just the columns needed to describe a row in an event: id, file path and MIME type.
     */
    private static final String[] evt_proj = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE
    };

    private ProtectedMediaDB mPmsDb;
    private ProtectedMediaInfoMetadata mPmInfoMetadata;

    /**
     * Holds one event, built inside the transaction and broadcast after it ends.
     */
    static final class EventExtra {
        public final String mEvtType;
        public final String mData;
        public final String mMimeType;
        public final boolean mRemovable;

        public EventExtra(String evtType, String data, String mimeType, boolean removable) {
            this.mEvtType = evtType;
            this.mData = data;
            this.mMimeType = mimeType;
            this.mRemovable = removable;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri + ")" + " is called.");
        List<EventExtra> events = new ArrayList<>();
        // Computed before the transaction from the URI alone; it becomes the removable extra (1 or
        // 0) of every event this call sends.
        boolean isRamovable = mPmsDb.isExternalUri(uri);

        int n;
        mPmsDb.beginTransaction(uri);
        try {
            // Path and MIME type must be read before the delete because they are gone afterwards.
            // Only the first matching row is described, so a delete that removes three rows still
            // broadcasts one event.
            Cursor cursor = mPmsDb.query(uri, evt_proj, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor
                        .getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String mimeType = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                events.add(new EventExtra("content_deleted", path,
                        mimeType, isRamovable));
            }
            // Closed before the delete runs, whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
            n = mPmsDb.delete(uri, selection, selectionArgs);
            mPmsDb.setTransactionSuccessful(uri);
        } finally {
            mPmsDb.endTransaction(uri);
        }

        // Sent only after endTransaction, and only if the delete did not throw, since an exception
        // leaves this method first.
        for (EventExtra e : events) {
            sendBroadcast(e);
            Log.d(TAG, "EVENT_TYPE_CONTENT_DELETED(path:" + e.mData + ")");
        }

        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType(" + uri + ")" + " is called.");
        // The finally block ends the transaction even though the try returns directly.
        mPmsDb.beginTransaction(uri);
        try {
            return mPmsDb.getType(uri);
        } finally {
            mPmsDb.endTransaction(uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert(" + uri + ")" + " is called.");

        boolean isRamovable = mPmsDb.isExternalUri(uri);

        Uri r;
        mPmsDb.beginTransaction(uri);
        try {
            r = mPmsDb.insert(uri, values);
            mPmsDb.setTransactionSuccessful(uri);
        } finally {
            mPmsDb.endTransaction(uri);
        }

        // A null result means nothing was inserted, so no broadcast and no change notification
        // follow. The event's path and MIME type come from the caller's values, not from the
        // database, and are null if those keys were absent.
        if (r != null) {
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            String mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            sendBroadcast(new EventExtra("content_added", path,
                    mimeType, isRamovable));
            Log.d(TAG, "EVENT_TYPE_CONTENT_ADDED(path:" + path + ")");
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return r;
    }

    @Override
    public boolean onCreate() {
        mPmsDb = ProtectedMediaDB.getInstance(getContext());
        mPmInfoMetadata = new ProtectedMediaInfoMetadata(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.d(TAG, "query(" + uri + ")" + " is called.");

        // Returns null rather than throwing when the transaction cannot begin or when the query or
        // setNotificationUri throws. That includes a null cursor, which fails at
        // setNotificationUri.
        Cursor c = null;
        try {
            // Begun outside the main try so that a failed begin returns early without calling
            // endTransaction.
            mPmsDb.beginTransaction(uri);
        } catch (IllegalStateException | SQLiteException e) {
            return c;
        }

        try {
            c = mPmsDb.query(uri, projection, selection, selectionArgs, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            c = null;
        } finally {
            mPmsDb.endTransaction(uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update(" + uri + ")" + " is called.");
        String bookmark = null;
        Long first = null;
        Long recent = null;

        boolean is_bookmark = false;
        boolean is_first_view_date = false;
        boolean is_recent_view_date = false;
        boolean is_update_info = false;

        // Presence of the key, not its value, sets each flag, so a key put with null still counts;
        // a null view date later becomes -1L (for example, FIRST_VIEW_DATE=null calls
        // setFirstViewDate(-1)).
        if (values.containsKey(ProtectedMediaStore.Video.Media.BOOKMARK)) {
            is_bookmark = true;
            bookmark = values.getAsString(ProtectedMediaStore.Video.Media.BOOKMARK);
        }

        if (values.containsKey(ProtectedMediaStore.Video.Media.FIRST_VIEW_DATE)) {
            is_first_view_date = true;
            first = values.getAsLong(ProtectedMediaStore.Video.Media.FIRST_VIEW_DATE);
        }

        if (values.containsKey(ProtectedMediaStore.Video.Media.RECENT_VIEW_DATE)) {
            is_recent_view_date = true;
            recent = values.getAsLong(ProtectedMediaStore.Video.Media.RECENT_VIEW_DATE);
        }

        is_update_info = is_bookmark || is_first_view_date || is_recent_view_date;

        List<EventExtra> events = new ArrayList<>();
        boolean isRamovable = mPmsDb.isExternalUri(uri);

        int n;
        mPmsDb.beginTransaction(uri);
        try {
            Cursor cursor = mPmsDb.query(uri, evt_proj, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor
                        .getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String mimeType = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                events.add(new EventExtra("content_updated", path,
                        mimeType, isRamovable));

                // Metadata is written only for the first matched row's path, and only when at
                // least one of the three keys was supplied.
                if (is_update_info) {
                    MediaInfo info = new MediaInfo();

                    if (is_bookmark) {
                        info.setBookMark(bookmark);
                    }

                    if (is_first_view_date) {
                        info.setFirstViewDate(first != null ? first : -1L);
                    }

                    if (is_recent_view_date) {
                        info.setRecentViewDate(recent != null ? recent : -1L);
                    }

                    // A metadata failure is logged and swallowed so the database update below
                    // still runs.
                    try {
                        mPmInfoMetadata.updateInfo(path, info);
                    } catch (Exception ex) {
                        Log.d(TAG, "updateInfo() is failed.", ex);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // The full values, including bookmark and view-date keys, are also passed to the
            // database update.
            n = mPmsDb.update(uri, values, selection, selectionArgs);
            mPmsDb.setTransactionSuccessful(uri);
        } finally {
            mPmsDb.endTransaction(uri);
        }

        // Broadcast after the transaction ends, one event at most per call, since only the first
        // row was described.
        for (EventExtra e : events) {
            sendBroadcast(e);
            Log.d(TAG, "EVENT_TYPE_CONTENT_UPDATED(path:" + e.mData + ")");
        }

        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /**
     * Notify the event
     *
     * @param extra the event to broadcast
     */
    private void sendBroadcast(EventExtra extra) {
        Log.d(TAG, "NOTIFY SCANNER EVENT");

        // Receivers read eventType ("content_added", "content_updated" or "content_deleted"),
        // data, mimeType and removable, which is sent as int 1 or 0 rather than a boolean.
        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
        intent.putExtra("eventType", extra.mEvtType);
        intent.putExtra("data", extra.mData);
        intent.putExtra("mimeType", extra.mMimeType);
        intent.putExtra("removable", extra.mRemovable ? 1 : 0);

        getContext().sendBroadcast(intent);
    }
}
