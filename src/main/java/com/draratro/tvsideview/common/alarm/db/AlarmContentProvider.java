/*
 * Exposes the alarm database through a ContentProvider in which the last path segment of each URI
 * names the SQLite table. onCreate builds the AlarmDatabaseHelper that every other method reads,
 * so it must run before any query or write. Insert, update, delete and bulkInsert each run inside
 * a transaction and notify observers of the URI after marking it successful, while query reads
 * without a transaction and sends no notification.
 */
package com.draratro.tvsideview.common.alarm.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.shared.common.lib.alarm.db.AlarmDatabaseHelper;

/**
 * アラーム情報DB
 *
 */
public class AlarmContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.draratro.tvsideview.alarm.db";
    /**
     * The last segment here is "alarm_table", so callers passing this URI reach the table of that
     * name.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm_table");

    public AlarmDatabaseHelper dbHelper;

    /**
     * Returns values.length, not the count from super.bulkInsert, and notifies once more after the
     * per-row notifications from insert.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The base ContentProvider.bulkInsert calls insert for each element, and their
            // transactions nest inside the one opened here, so the rows commit together at
            // endTransaction.
            super.bulkInsert(uri, values);
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the row count from SQLiteDatabase.delete; a null selection removes all rows but
     * reports 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = uri.getLastPathSegment();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, selection, selectionArgs);
            // Without this mark, endTransaction in the finally block rolls the delete back.
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return ret;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * No MIME type is declared for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the caller's URI unchanged rather than one carrying the new row id, or null when
     * db.insert reports -1, in which case no notification is sent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // URI解析し、テーブルを得る
        String tableName = uri.getLastPathSegment();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            long rowId = db.insert(tableName, null, values);
            db.setTransactionSuccessful();
            if (rowId == -1) {
                return null;
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }
        return uri;
    }

    /**
     * Only builds the helper; the database is opened on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new AlarmDatabaseHelper(getContext());
        return true;
    }

    /**
     * No grouping or having is applied and no notification URI is set on the cursor, which the
     * caller must close.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = uri.getLastPathSegment();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the number of rows changed, as reported by db.update.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = uri.getLastPathSegment();
        db.beginTransaction();
        try {
            int ret = db.update(tableName, values, selection, selectionArgs);
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return ret;
        } finally {
            db.endTransaction();
        }
    }
}
