/*
 * Exposes one SQLite table, feeds_table, through a content provider that never uses the URI
 * argument to pick a table: bulkInsert, delete and query all act on that table, while insert and
 * update throw. The database helper is built once in onCreate, and each call asks it for a
 * readable or writable database. Only bulkInsert notifies observers of the given URI after a
 * change.
 */
package com.draratro.tvsideview.common.sns.feeds.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.draratro.tvsideview.common.util.Logger;

public class FeedsContentProvider extends ContentProvider {

    private static final String TAG = FeedsContentProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.draratro.tvsideview.sns.feeds.db";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Created in onCreate, which the platform runs before any query or write reaches this
     * provider.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new FeedsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int count = 0;
        // An empty array skips the database entirely and returns 0 without a change notification.
        if (valuesArray.length != 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All rows share one transaction, so the batch is all-or-nothing: if any insert fails,
            // the early return skips setTransactionSuccessful, endTransaction in the finally block
            // rolls back the rows already inserted, and the method returns 0 with no notification.
            db.beginTransaction();
            try {
                for (ContentValues values : valuesArray) {
                    long rowId = db.insert("feeds_table", null, values);
                    if (rowId < 0) {
                        Logger.error(TAG, "bulkInsert error: insert failed for ContentValue " + values);
                        return count;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
            // Reaching this point means every insert returned a non-negative row id, so the count
            // is the array length, e.g. 5 values give 5.
            count = valuesArray.length;
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("feeds_table", where, whereArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("feeds_table", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
