/*
 * Exposes the EPG SQLite database as a ContentProvider in which the last path segment of each URI
 * is used directly as the table name, so each public URI constant selects the table of the same
 * name. onCreate creates the database helper, and every other method opens the database through
 * it. applyBatch and bulkInsert wrap their writes in a transaction. The single-call insert,
 * update, delete and query go straight to the database. Only bulkInsert sends a change
 * notification.
 */
package com.draratro.txp.data.epg.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class EpgContentProvider extends ContentProvider {

    // The authority is the symbolic name for the provider class
    private static final String CONTENT_AUTHORITY = "com.draratro.tvsideview.epg.db";

    private static final String TAG = "EpgContentProvider";

    public static final Uri EPG_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final Uri EPG_CHANNELS_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + "epg_channel_list_table");
    public static final Uri EPG_LANG_MAPPING_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + "epg_channel_language_mapping");
    public static final Uri EPG_PRE_LANG_CHANNELS_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + "epg_channel_pre_lang_list");
    public static final Uri EPG_PROGRAMS_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + "epg_program_list_table");
    public static final Uri EPG_REGION_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + "epg_region_table");

    private EpgDatabaseHelper mDbHelper;

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Transactionを実行
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Every operation runs in one transaction. An exception from any of them skips
        // setTransactionSuccessful, so endTransaction rolls back all of them. Passing result and i
        // lets later operations use back-references to earlier results.
        db.beginTransaction();
        try {
            final int ope_size = operations.size();
            final ContentProviderResult[] result = new ContentProviderResult[ope_size];
            for (int i = 0; i < ope_size; ++i) {
                result[i] = operations.get(i).apply(this, result, i);
            }
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // An empty array returns before the database is opened.
        if (values.length == 0) {
            return 0;
        }

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final String table = uri.getLastPathSegment();
        db.beginTransaction();
        try {
            for (ContentValues val : values) {
                // insert returns -1 on failure. Returning from inside the try skips
                // setTransactionSuccessful, so the finally block rolls back the rows already
                // inserted, and no notification is sent.
                if (db.insert(table, null, val) < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers hear about this URI only after a committed bulk insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Open the database
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Same URI-to-table rule as the other methods. A null selection removes every row, which
        // is how the cache clears tables.
        String tableName = uri.getLastPathSegment();

        // Try to delete from the table
        int numRows = db.delete(tableName, selection, selectionArgs);

        // Return the number of rows deleted
        return numRows;
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Type情報が無くて良いのか調べる
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Open your database
        String tableName = uri.getLastPathSegment();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Insert the values into the table and return the given URI
        db.insert(tableName, null, values);
        // The result of db.insert is ignored, and the caller gets the same URI back rather than
        // one carrying the new row ID.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Create instance of the helper to access the database
        mDbHelper = new EpgDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String tableName = uri.getLastPathSegment();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The cursor is returned open; the caller must close it, as loadToMapping does in its
        // finally block.
        Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = uri.getLastPathSegment();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Returns the number of rows SQLite reports as changed; no notification is sent.
        int count = db.update(tableName, values, selection, selectionArgs);

        return count;
    }
}
