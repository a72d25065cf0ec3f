/*
 * Serves a read-only content provider: query wraps the caller's selection in a DmsCursor and
 * registers the request URI for change notifications. Projection, selection arguments and sort
 * order are ignored. getType reports TYPE_UPNP_LIST for every URI.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.HashMap;

/**
 * A global provider for DLNA. This class is a ContentProvider.
 */
public class DmsProvider extends ContentProvider {
    private static final String TAG = "Huey";

    /**
     * ID.
     */
    public static final String ID                   = "_id";
    /**
     * Name of the DMS.
     */
    public static final String FRIENDLY_NAME        = "FRIENDLY_NAME";

    public static final String AUTHORITY            = "com.draratro.tvsideview.huey.upnp";

    /**
     * Content URI of the DmsProvider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    public static final String[] PROJECTION = new String[] {
                ID, FRIENDLY_NAME
        };

    /**
     * Maps the name title to FRIENDLY_NAME; nothing in this class reads the map.
     */
    public static final HashMap<String, String> COLUMNAME_MAP = new HashMap<String, String>();
    static {
        COLUMNAME_MAP.put("title", FRIENDLY_NAME);
    }

    /**
     * MIME type of the DmsProvider.
     */
    public static final String TYPE_UPNP_LIST = "vnd.android.cursor.dir/vnd.upnp.list";

    @Override
    public boolean onCreate() {
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AbstractCursor cursor = new DmsCursor(getContext(),selection);
        // Observers of this cursor hear notifyChange calls for uri, such as the one insert sends
        // for CONTENT_URI when the URIs match.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing, yet still notifies CONTENT_URI observers and returns null rather than a
        // new row URI.
        Log.e(TAG, "insert not suppreted" );
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Log.e(TAG, "update not suppreted" );
        return 0;
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        Log.e(TAG, "delete not supported" );
        // Unlike insert and update, which only log, delete throws, so callers see an SQLException.
        throw new SQLException("Not supported");
    }

    @Override
    public String getType(Uri uri) {
        return TYPE_UPNP_LIST;
    }
}
