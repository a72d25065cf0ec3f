/*
 * Serves rows from the database opened by DatabaseHelper and passes insert, query, update and
 * delete straight through, taking the URI's last path segment as the table name. bulkInsert runs
 * the default one-row-at-a-time insertion inside a single transaction.
 */
package com.draratro.tvsideview.common.sns.likelist.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.core.main.common.likelist.storage.db.DatabaseHelper;

public class LikeListContentProvider extends ContentProvider {

    public static final String authority = "com.draratro.tvsideview.sns.favorite.db";

    public static final Uri baseUri = Uri.parse("content://" + authority);

    /**
     * Its last segment, like_list_table, is the table name that every operation below uses for
     * this URI.
     */
    public static final Uri likeListUri = Uri.parse(baseUri + "/like_list_table");


    public DatabaseHelper database;

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI under this authority is accepted, and its last segment names the table, so
        // likeListUri writes to like_list_table.
        String path = uri.getLastPathSegment();
        // The request URI is returned as given, not one that names the new row.
        database.getWritableDatabase().insert(path, null, values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        // No groupBy or having clause is passed, so callers can only filter, project and sort.
        Cursor cursor = database.getReadableDatabase().query(path, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        int result = database.getWritableDatabase().delete(path, selection, selectionArgs);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        int ret = database.getWritableDatabase().update(path, values, selection, selectionArgs);
        return ret;
    }

    @Override
    public int bulkInsert(Uri uri, final ContentValues[] values) {
        SQLiteDatabase db = database.getWritableDatabase();

        db.beginTransaction();

        try {
            // The default bulkInsert calls this provider's insert once for each ContentValues, so
            // all rows land in one transaction, and endTransaction commits them only if
            // setTransactionSuccessful was reached.
            super.bulkInsert(uri, values);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // This is the number of values passed in, not a count of rows actually stored.
        return values.length;
    }
}
