/*
 * Serves media-server content through a read-only ContentProvider: query hands the URI and its
 * arguments to a new CdsCursor, getType picks a MIME type constant from the URI's trailing option
 * segment, and insert, update and delete log an error and throw SQLException, so nothing is ever
 * written through it.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.List;

/**
 * The ContentDirectory provider of the DLNA library: a query on a DlnaCdsStore URI
 * (content://AUTHORITY/udn/objectId[/option]) browses, reads the metadata of, or searches that
 * object of that media server through a CdsCursor.
 */
public class DlnaCds extends ContentProvider {
    private static final String TAG = "Huey";

    /**
     * Returns true without any setup, since each query builds its own cursor.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new CdsCursor(uri, projection, selection, selectionArgs, sortOrder, this);
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only a third or later segment counts as an option: udn/objectId alone has two, so option
        // stays null and the type falls through to TYPE_OBJECT, as it does for an unrecognised
        // option.
        String option = segments.size() > 2 ? segments.get(segments.size() - 1) : null;
        if (DlnaCdsStore.OPTION_METADATA.equals(option)) {
            return DlnaCdsStore.TYPE_METADATA;
        } else if (DlnaCdsStore.OPTION_SEARCH.equals(option)) {
            return DlnaCdsStore.TYPE_SEARCH;
        }
        return DlnaCdsStore.TYPE_OBJECT;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.e(TAG, "insert not supported");
        throw new SQLException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.e(TAG, "update not supported");
        throw new SQLException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.e(TAG, "delete not supported");
        throw new SQLException("Not supported");
    }
}
