/*
 * Reads one text column of one protected_video row, matched by _id, from one of two read-only
 * SQLite files chosen by dbVersion. setContext must be called first: every getter returns null
 * until a Context is set, and getDatabase builds paths from it. Opened databases are cached in
 * static fields and reused by later lookups; this class does not close them. An unknown version, a
 * file that cannot be opened, or no matching row gives null.
 */
package app.media2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public class ProtectedVideoDb {
    public static Context context;
    public static String tag = "a";
    public static SQLiteDatabase externalDb;
    public static SQLiteDatabase internalDb;
    public static final String externalDbName = "external.db";
    public static final String internalDbName = "internal.db";

    public static String getChapTime(int dbVersion, int videoId) {
        if (!isContextSet()) {
            return null;
        }
        return queryColumn(dbVersion, videoId, "chapTime");
    }

    public static String getFilePath(int dbVersion, int videoId) {
        if (!isContextSet()) {
            return null;
        }
        return queryColumn(dbVersion, videoId, "filepath");
    }

    public static String getMimeType(int dbVersion, int videoId) {
        if (!isContextSet()) {
            return null;
        }
        return queryColumn(dbVersion, videoId, "mime_type");
    }

    public static String getBookmark(int dbVersion, int videoId) {
        if (!isContextSet()) {
            return null;
        }
        return queryColumn(dbVersion, videoId, "bookmark");
    }

    // dbVersion 0 opens the external database, 1 the internal one; any other value gives null
    public static SQLiteDatabase getDatabase(int dbVersion) {
        String path;
        // A cached handle wins; a failed open is not cached, so the next call tries the file
        // again.
        if (dbVersion == 0 && externalDb != null) {
            return externalDb;
        }
        if (dbVersion == 1 && internalDb != null) {
            return internalDb;
        }
        if (dbVersion == 0) {
            // String.valueOf turns a null external files directory into "null", giving
            // "null/.databases/external.db", so the open fails and null is returned.
            path = new File(new StringBuilder(String.valueOf(context.getExternalFilesDir(null)))
                    .append("/.databases").toString(), externalDbName).getAbsolutePath();
        } else if (dbVersion == 1) {
            // Path is the app's data directory plus /databases/internal.db.
            path = new File(new StringBuilder(String.valueOf(context.getApplicationInfo().dataDir))
                    .append("/databases").toString(), internalDbName).getAbsolutePath();
        } else {
            return null;
        }
        SQLiteDatabase db;
        try {
            // Opened read-only; nothing in this class writes to either file.
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            return null;
        }
        if (dbVersion == 0) {
            externalDb = db;
            return externalDb;
        }
        internalDb = db;
        return internalDb;
    }

    public static String queryColumn(int dbVersion, int videoId, String columnName) {
        SQLiteDatabase db = getDatabase(dbVersion);
        if (db == null) {
            return null;
        }
        // videoId is passed as a bound selection argument for the placeholder.
        Cursor cursor = db.query("protected_video", new String[]{columnName},
                "_id = ?", new String[]{String.valueOf(videoId)}, null, null, null);
        // Only the first matching row is read, and the cursor is closed on both the empty and
        // found paths.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        // A NULL value in the column comes back as null.
        String value = cursor.getString(cursor.getColumnIndex(columnName));
        cursor.close();
        return value;
    }

    public static void setContext(Context context) {
        ProtectedVideoDb.context = context;
    }

    public static boolean isContextSet() {
        return context != null;
    }
}
