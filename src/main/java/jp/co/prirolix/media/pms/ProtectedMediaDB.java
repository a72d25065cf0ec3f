package jp.co.prirolix.media.pms;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.prirolix.io.FileUtils;
import jp.co.prirolix.util.Log;

/**
 * ProtectedMediaDB is a helper class for manipulate Protected Media Storage System Database.
 * 
 */
public class ProtectedMediaDB {
    public interface ProtectedMediaDBEvtListener {
        void notifyExternalDbReady();

        void notifyExternalDbGone();
    }

    public enum ExternalDbState {
        READY, GONE
    };

    private static final String TAG = "PmsDB";

    private static final String CONF_PATH = "pms.conf";
    private static final String PROP_MOUNTPOINT = "protectedMediaScanner.storage.REMOVABLE_STORAGE_MOUNTPOINT";
    private static final String PROP_ACTION_MEDIA_EJECT_AND_MOUNTED = "protectedMediaScanner.behavior.ACTION_MEDIA_EJECT_AND_MOUNTED";
    private static final String PROP_EXTERNAL_DB_DIR = "protectedMediaScanner.db.EXTERNAL_DB_DIR";

    private static final String INTERNAL_DATABASE_NAME = "internal.db";
    private static final String EXTERNAL_DATABASE_NAME = "external.db";

    private static final int MEDIA_DB_VERSION = 12;

    /*
     * Database table "protected_video" scheme up to the "lock" column.
     */
    private static final String PROTECTED_VIDEO_DEF_V4 = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_data TEXT NOT NULL,"
            + "_display_name TEXT,"
            + "_size INTEGER,"
            + "mime_type TEXT,"
            + "date_added INTEGER,"
            + "date_modified INTEGER,"
            + "title TEXT,"
            + "duration INTEGER,"
            + "artist TEXT,"
            + "album TEXT,"
            + "resolution TEXT,"
            + "description TEXT,"
            + "datetaken INTEGER,"
            + "rating TEXT,"
            + "channelNr INTEGER," + "channelName TEXT," + "scheduledStartTime INTEGER,"
            + "scheduledEndTime INTEGER," + "aribObjectType TEXT" + ","
            + "longDescription TEXT" + ","
            + "dataProgramInfo INTEGER," + "dataProgramInfoSync INTEGER," + "captionInfo INTEGER,"
            + "multiESInfo INTEGER," + "crypto_type INTEGER," + "chapTimeCount INTEGER,"
            + "chapTime TEXT," + "bookmark TEXT," + "lock INTEGER";

    /*
     * Database table "protected_video" scheme.
     * 
     * Latest version.
     */
    private static final String LATEST_PROTECTED_VIDEO_DEF = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_data TEXT NOT NULL,"
            + "_display_name TEXT,"
            + "_size INTEGER,"
            + "mime_type TEXT,"
            + "date_added INTEGER,"
            + "date_modified INTEGER,"
            + "title TEXT,"
            + "duration INTEGER,"
            + "artist TEXT,"
            + "album TEXT,"
            + "resolution TEXT,"
            + "description TEXT,"
            + "datetaken INTEGER," + "rating TEXT," + "channelNr INTEGER," + "channelName TEXT,"
            + "scheduledStartTime INTEGER," + "scheduledEndTime INTEGER,"
            + "aribObjectType TEXT," + "longDescription TEXT," + "dataProgramInfo INTEGER,"
            + "dataProgramInfoSync INTEGER," + "captionInfo INTEGER," + "multiESInfo INTEGER,"
            + "crypto_type INTEGER," + "chapTimeCount INTEGER," + "chapTime TEXT,"
            + "bookmark TEXT," + "lock INTEGER," + "played INTEGER," + "profile_id TEXT,"
            + "other_param TEXT,"
            + "filepath TEXT, genre TEXT, copy_count INTEGER, first_view_date INTEGER, recent_view_date INTEGER, object_id TEXT, memora_matching_id TEXT, udn TEXT, file_id TEXT, uri TEXT, ratingNr INTEGER, bitrate INTEGER, upnp_description TEXT,"
            // additional columns for third party developers
            + "aml_ex_val_0 TEXT," + "aml_ex_val_1 TEXT," + "aml_ex_val_2 TEXT";

    private static final String EXTERNAL_VOLUME = "external";
    private static final String INTERNAL_VOLUME = "internal";

    private static final String AUTHORITY = "jp.co.prirolix.media.pms.s0005.protectedmediaprovider";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    private static final String EXTERNAL_CONTENT_URI = CONTENT_AUTHORITY_SLASH + EXTERNAL_VOLUME;

    private static final int VIDEO_MEDIA = 200;
    private static final int VIDEO_MEDIA_ID = 201;
    private static final int VIDEO_THUMBNAILS = 202;
    private static final int VIDEO_THUMBNAILS_ID = 203;

    private static final GetTableAndWhereOutParameter sGetTableAndWhereParam = new GetTableAndWhereOutParameter();
    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "*/video/media",
                VIDEO_MEDIA);
        URI_MATCHER.addURI(AUTHORITY,
                "*/video/media/#", VIDEO_MEDIA_ID);
        URI_MATCHER.addURI(AUTHORITY, "*/video/thumbnails",
                VIDEO_THUMBNAILS);
        URI_MATCHER.addURI(AUTHORITY,
                "*/video/thumbnails/#", VIDEO_THUMBNAILS_ID);
    }

    private final HashMap<String, PmsDbOpenHelper> mDatabases = new HashMap<String, PmsDbOpenHelper>();
    private final List<ProtectedMediaDBEvtListener> mListeners = new ArrayList<ProtectedMediaDBEvtListener>();
    private final ReentrantLock mInLock = new ReentrantLock();
    private final ReentrantLock mExLock = new ReentrantLock();

    private static ProtectedMediaDB sPmsDb;

    private String mInDbDir; // internal databases directory
    private String mExDbDir; // external databases directory
    private String mMountPoint; // External Storage mount point

    private Context mContext;
    private ExternalDbState mExDbState = ExternalDbState.GONE;

    // Attaches or detaches the external database when the removable storage is mounted or ejected.
    private final BroadcastReceiver mMountReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data URI of the mount intents carries the file path of the storage volume.
            Log.v(TAG, "ON RECEIVE EJECT/MOUNTED MESSAGE START" + System.currentTimeMillis());
            String path = intent.getData().getPath();
            Log.d(TAG, "MEDIA EJECT/MOUNTED:" + path);

            // Events for storage outside the configured mount point are ignored, so only this
            // volume attaches or detaches the external database.
            if (isExternalPath(path)) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    onReceiveMediaEject();
                } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    onReceiveMediaMounted();
                }
                Log.v(TAG, "ON RECEIVE EJECT/MOUNTED MESSAGE DONE" + System.currentTimeMillis());
            }
        }

        private void onReceiveMediaEject() {
            Log.d(TAG, "mountReciever.onReceiveMediaEject() is called.");
            detachVolume(Uri.parse(EXTERNAL_CONTENT_URI));
        }

        private void onReceiveMediaMounted() {
            Log.d(TAG, "mountReciever.onReceiveMediaMounted() is called.");
            attachVolume(EXTERNAL_VOLUME);
        }
    };

    private ProtectedMediaDB(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        mContext = context;

        /* setting data */
        Properties prop = new Properties();
        InputStream in = null;
        try {
            // The pms.conf asset is required. If it cannot be read, the instance is never created.
            in = mContext.getAssets().open(CONF_PATH);
            prop.load(in);
        } catch (IOException e) {
            Log.d(TAG, "prop.load() is failed.");
            throw new RuntimeException();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d(TAG, "close() is failed.");
                }
            }
        }
        String tmpStr = prop.getProperty(PROP_MOUNTPOINT);
        boolean isConf = true;

        // Without a configured mount point, the primary external storage directory is used. isConf
        // then also selects where the external database lives and how the storage state is read.
        if (tmpStr != null) {
            mMountPoint = tmpStr;
        } else {
            mMountPoint = Environment.getExternalStorageDirectory().getAbsolutePath();
            isConf = false;
        }

        // strip trailing slashes from the mount point
        while (mMountPoint.endsWith("/")) {
            mMountPoint = mMountPoint.substring(0, mMountPoint.length() - 1);
        }

        boolean isEjectAndMount = getBooleanSetting(prop, PROP_ACTION_MEDIA_EJECT_AND_MOUNTED);

        Log.v(TAG, "MountPoint:" + mMountPoint + ", eject/mount:" + isEjectAndMount);

        boolean isExDbDirCfg = true;
        tmpStr = prop.getProperty(PROP_EXTERNAL_DB_DIR);
        if (tmpStr != null) {
            mExDbDir = tmpStr;
        } else {
            isExDbDirCfg = false;
            if (!isConf) {
                mExDbDir = mContext.getExternalFilesDir(null) + "/.databases";
            } else {
                File removableStorage = new File(mMountPoint);
                mExDbDir = new File(removableStorage, "Android/data" + mContext.getPackageName()
                        + "/.databases").getAbsolutePath();
            }
        }

        Log.v(TAG, "ExDbDir:" + mExDbDir + ", config:" + isExDbDirCfg);

        mInDbDir = mContext.getApplicationInfo().dataDir + "/databases";

        Log.v(TAG, "InDbDir:" + mInDbDir);

        // open internal volume database
        attachVolume(INTERNAL_VOLUME);

        String storageState = Environment.MEDIA_UNKNOWN;
        if (!isConf) {
            storageState = Environment.getExternalStorageState();
        } else {
            // If the volume state cannot be queried on this platform, the storage is assumed
            // mounted. Any other failure is treated as removed, so the external database is not
            // opened.
            try {
                storageState = FileUtils.getVolumeState(context, mMountPoint);
            } catch (UnsupportedOperationException e) {
                storageState = Environment.MEDIA_MOUNTED;
            } catch (RuntimeException e) {
                Log.d(TAG, "getVolumeState(" + mMountPoint + ") is failed.");
                storageState = Environment.MEDIA_REMOVED;
            }
        }

        // open external volume database
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            attachVolume(EXTERNAL_VOLUME);
        }

        // Without this setting, the external database is attached only once, at construction, and
        // never follows later ejects or mounts.
        if (isEjectAndMount) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addDataScheme("file");

            mContext.registerReceiver(mMountReciever, intentFilter);
        }
    }

    static final class GetTableAndWhereOutParameter {
        public String table;
        public String where;
    }

    /**
     * Execute SQL statements to create a DB or update the structure after changing the database
     * version. This function can be used for both internal and external DBs.
     * 
     * @param db Target database handle
     * @param isInternal For internal database, this flag should be set to true. For external
     *            database, this flag should false.
     * @param from DB from version
     * @param to DB to version
     */
    static void updateDatabase(SQLiteDatabase db, boolean isInternal, int from, int to) {
        Log.d(TAG, "updateDatabase() is called.");

        // Every step below runs whenever its version is above "from", and none checks "to". So
        // "to" must be the latest version, or steps past "to" would still be applied. A downgrade
        // is refused.
        if (to != MEDIA_DB_VERSION) {
            Log.d(TAG, "to: " + to + " is invalid, expected version: " + MEDIA_DB_VERSION);
            throw new IllegalArgumentException();
        }

        if (to < from) {
            Log.d(TAG, "DATABASE_VERSION: " + from + " >> " + to + " can't update.");
            throw new IllegalArgumentException();
        }

        // onCreate passes 0, so a new database is built by creating the version 1 tables and then
        // running every later step. New and upgraded databases end with the same columns in the
        // same order. Tables left from an earlier attempt are dropped first.
        if (from < 1) {
            db.execSQL("DROP TABLE IF EXISTS protected_video");
            db.execSQL("DROP TABLE IF EXISTS videothumbnails");
            // create video and video thumbnail tables of version 1
            db.execSQL("CREATE TABLE IF NOT EXISTS protected_video (_id INTEGER PRIMARY KEY,_data TEXT NOT NULL,_display_name TEXT,_size INTEGER,mime_type TEXT,date_added INTEGER,date_modified INTEGER,title TEXT,duration INTEGER,artist TEXT,album TEXT,resolution TEXT,description TEXT,datetaken INTEGER,rating TEXT,channelNr INTEGER,channelName TEXT,scheduledStartTime INTEGER,scheduledEndTime INTEGER,aribObjectType TEXT,longDescription TEXT,dataProgramInfo INTEGER,dataProgramInfoSync INTEGER,captionInfo INTEGER,multiESInfo INTEGER,crypto_type INTEGER,chapTimeCount INTEGER,chapTime TEXT,bookmark TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS videothumbnails (_id INTEGER PRIMARY KEY,_data TEXT,video_id INTEGER,kind INTEGER,width INTEGER,height INTEGER);");
        }

        if (from < 2) {
            /* for version 2 */
            Log.d(TAG, "ADD COLUMN: lock (INTEGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN lock INTEGER;");
        }

        // The copy uses SELECT *, so the table must have exactly the columns of
        // PROTECTED_VIDEO_DEF_V4, in the same order. That holds only because the version 2 step
        // has already added "lock" as the last column. Any step placed before this one must not
        // add columns.
        if (from < 3) {
            // from version 3, _id is AUTOINCREMENT; rebuild the table.
            String OLD_PROTECTED_VIDEO_TABLE = "video_tmp";
            String NEW_PROTECTED_VIDEO_TABLE = "protected_video";

            // Existing _id values are copied back unchanged. AUTOINCREMENT only affects ids given
            // to rows inserted after the rebuild.
            db.execSQL("CREATE TEMPORARY TABLE " + OLD_PROTECTED_VIDEO_TABLE + " ("
                    + PROTECTED_VIDEO_DEF_V4 + ");");
            // transfer the data
            db.execSQL("INSERT INTO " + OLD_PROTECTED_VIDEO_TABLE + " SELECT * FROM "
                    + NEW_PROTECTED_VIDEO_TABLE);
            // drop old table
            db.execSQL("DROP TABLE " + NEW_PROTECTED_VIDEO_TABLE);
            // create new table
            db.execSQL("CREATE TABLE " + NEW_PROTECTED_VIDEO_TABLE + " ("
                    + PROTECTED_VIDEO_DEF_V4 + ");");
            // transfer the data back
            db.execSQL("INSERT INTO " + NEW_PROTECTED_VIDEO_TABLE + " SELECT * FROM "
                    + OLD_PROTECTED_VIDEO_TABLE);
            // delete tmp table
            db.execSQL("DROP TABLE " + OLD_PROTECTED_VIDEO_TABLE);
        }

        // Each step adds columns to the end of the table in a fixed order. Later steps rely on
        // that order, so a new version needs a new "from < N" block here and a higher
        // MEDIA_DB_VERSION.
        if (from < 5) {
            /* for version 5 */
            Log.d(TAG, "ADD COLUMN: played (INTEGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN played INTEGER;");

            Log.d(TAG, "ADD COLUMN: profile_id (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN profile_id TEXT;");

            Log.d(TAG, "ADD COLUMN: other_param (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN other_param TEXT;");

            Log.d(TAG, "ADD COLUMN: filepath (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN filepath TEXT;");
        }

        // for version 6
        if (from < 6) {
            Log.d(TAG, "ADD COLUMN: genre (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN genre TEXT;");

            Log.d(TAG, "ADD COLUMN: copy_count (INTERGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN copy_count INTEGER;");
        }

        // for version 7
        if (from < 7) {
            Log.d(TAG, "ADD COLUMN: first_view_date (INTEGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN first_view_date INTEGER;");

            Log.d(TAG, "ADD COLUMN: recent_view_date (INTEGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN recent_view_date INTEGER;");
        }

        if (from < 8) {
            Log.d(TAG, "ADD COLUMN: object_id (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN object_id TEXT;");

            Log.d(TAG, "ADD COLUMN: memora_matching_id (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN memora_matching_id TEXT;");
        }

        if (from < 9) {
            Log.d(TAG, "ADD COLUMN: udn (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN udn TEXT;");

            Log.d(TAG, "ADD COLUMN: file_id (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN file_id TEXT;");

            Log.d(TAG, "ADD COLUMN: uri (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN uri TEXT;");
        }

        if (from < 10) {
            Log.d(TAG, "ADD COLUMN: ratingNr (INTEGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN ratingNr INTEGER;");

            // This must run after the ALTER above, because it fills the new ratingNr column from
            // the existing text rating of each row.
            updateRatingNr(db);
        }
        if (from < 11) {
            Log.d(TAG, "ADD COLUMN: bitrate (INTEGER)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN bitrate INTEGER;");
            Log.d(TAG, "ADD COLUMN: upnp_description (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN upnp_description TEXT;");
        }
        // define additional column for third party developers
        if (from < 12) {
            Log.d(TAG, "ADD COLUMN: aml_ex_val_0 (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN aml_ex_val_0 TEXT;");
            Log.d(TAG, "ADD COLUMN: aml_ex_val_1 (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN aml_ex_val_1 TEXT;");
            Log.d(TAG, "ADD COLUMN: aml_ex_val_2 (TEXT)");
            db.execSQL("ALTER TABLE protected_video ADD COLUMN aml_ex_val_2 TEXT;");
        }
    }

    /**
     * Fills ratingNr for every row that has a rating, inside one transaction, so a failure leaves
     * no row half converted. The whereArgs array and the ContentValues are reused for every row,
     * which is why values are cleared each time.
     */
    private static void updateRatingNr(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            Cursor cursor = db.query("protected_video", new String[] {
                    "_id", "rating"
            }, "rating IS NOT NULL", null, null, null, null);
            try {
                int idx = cursor.getColumnIndex("_id");
                int rtnIdx = cursor.getColumnIndex("rating");
                String rating;
                String[] whereArgs = new String[1];
                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    rating = cursor.getString(rtnIdx);
                    whereArgs[0] = cursor.getString(idx);
                    if (rating != null) {
                        values.clear();
                        computeRatingNr(rating, values);
                        db.update("protected_video", values, "_id=?", whereArgs);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses Integer.decode, so "12" gives 12, "0x10" gives 16 and "012" gives 10 (octal). On a null
     * or unparsable rating, ratingNr is not put, and v is left as it was.
     */
    private static void computeRatingNr(String rtn, ContentValues v) {
        try {
            v.put("ratingNr", Integer.decode(rtn));
        } catch (Exception e) {
            Log.d(TAG, "Integer.decode() failed.", e);
        }
    }

    /**
     * Get an instance of a Protected Media Database.
     * 
     * @param context Application context.
     * @return Instance of the database.
     */
    public static synchronized ProtectedMediaDB getInstance(Context context) {
        // Only the first call creates the instance, and its context is kept for the life of the
        // process. Contexts passed on later calls are ignored.
        Log.d(TAG, "getInstance is called");

        if (sPmsDb == null) {
            sPmsDb = new ProtectedMediaDB(context);
        }

        Log.d(TAG, "getInstance end");
        return sPmsDb;
    }

    /**
     * Starts a transaction in EXCLUSIVE mode.
     * 
     * @param uri The URI.
     */
    public void beginTransaction(Uri uri) {
        Log.d(TAG, "beginTransaction(" + uri + ") is called.");
        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        if (dbh == null) {
            throw new IllegalStateException("database is not available.");
        }

        // Internal and external databases have separate locks, so a transaction on one volume does
        // not block the other. The lock stays held from beginTransaction until endTransaction.
        // Being reentrant, each nested begin must be matched by its own end on the same thread.
        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        lock.lock();

        // If beginTransaction throws, the lock is released here, because the caller will not call
        // endTransaction for a transaction that never began.
        try {
            dbh.getWritableDatabase().beginTransaction();
        } catch (Throwable e) {
            lock.unlock();
            throw e;
        }
    }

    /**
     * Marks the current transaction as successful.
     * 
     * @param uri The URI.
     */
    public void setTransactionSuccessful(Uri uri) {
        Log.d(TAG, "setTransactionSuccessful(" + uri + ") is called.");
        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        if (dbh == null) {
            throw new IllegalStateException("database is not available.");
        }

        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        // Data operations are refused unless a transaction has been begun on the same volume's
        // database.
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("transaction is not begun.");
        }

        dbh.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * 
     * Ends a transaction.
     * 
     * @param uri The URI.
     */
    public void endTransaction(Uri uri) {
        Log.d(TAG, "endTransaction(" + uri + ") is called.");
        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        if (dbh == null) {
            throw new IllegalStateException("database is not available.");
        }

        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("transaction is not begun.");
        }

        // The lock is released even when ending the transaction throws, so a failed end does not
        // leave the volume locked.
        try {
            dbh.getWritableDatabase().endTransaction();
        } finally {
            lock.unlock();
        }
    }

    /**
     * This invocation is used for having a chance to know the external DB. If you register your
     * listener object, the {@link ProtectedMediaDBEvtListener#notifyExternalDbReady()} is invoked
     * in case of External DB is opened. You can register more than one listener. You can register
     * the same listener more than once.
     * 
     * @param listener This interface is registered the {@link List}, then be invoked {@link
     *            ProtectedMediaDBEvtListener#notifyExternalDbReady()} when external DB is opened.
     */
    public void addListener(ProtectedMediaDBEvtListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Clear registered listener.
     */
    public void clearListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /**
     * Delete the listener that was registered by the {@link #addListener(ProtectedMediaDB.
     * ProtectedMediaDBEvtListener)}. If you call this method more than once by same listener, you
     * remove the first listener from listener list.
     * 
     * @param listener The listener to be deleted.
     */
    public void removeListener(ProtectedMediaDBEvtListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Inserts a record into data table.
     * 
     * @param uri The content:// style URL for the table
     * @param values A map that maps a column name to the column's value. If key column is not set,
     *            the framework uses default value. If {@code null}, uses the default value for each
     *            column.
     * @return The URI of the inserted row, or {@code null} if the insertion failed
     */
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert() is called.");
        Log.d(TAG, "uri: " + uri);

        // The match is taken before the database lookup. getDatabaseForUri throws for URIs outside
        // the four patterns, so the default case below is reached only if the patterns and that
        // lookup diverge.
        int match = URI_MATCHER.match(uri);

        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        if (dbh == null) {
            throw new IllegalStateException("database is not available.");
        }

        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("transaction is not begun.");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();
        long rowID;
        if (values == null) {
            values = new ContentValues();
        }

        switch (match) {
            case VIDEO_MEDIA: {
                Log.d(TAG, "to VIDEO_MEDIA");

                // Seconds since the epoch, for example 1700000000123 ms gives 1700000000. Any
                // caller-supplied date_added and date_modified are overwritten, so both start
                // equal.
                long value = System.currentTimeMillis() / 1000;
                values.put("date_added", value);
                values.put("date_modified", value);
                // A caller-supplied ratingNr is always dropped when a rating is given, so ratingNr
                // is only ever derived from rating. If the rating does not parse, the row gets no
                // ratingNr at all.
                if (values.containsKey("rating")) {
                    String rtn = values.getAsString("rating");
                    if (values.containsKey("ratingNr")) {
                        values.remove("ratingNr");
                    }
                    computeRatingNr(rtn, values);
                }
                // "artist" is the null-column hack, so an empty ContentValues still inserts a row,
                // with artist set to NULL.
                rowID = db.insert("protected_video", "artist", values);

                break;
            }

            case VIDEO_THUMBNAILS: {
                Log.d(TAG, "to VIDEO_THUMBNAILS");

                rowID = db.insert("videothumbnails", "_data", values);

                break;
            }

            default: {
                throw new IllegalArgumentException(uri + " is invalid.");
            }
        }

        Uri resultUri = null;
        // SQLiteDatabase.insert returns -1 on failure. The appended id uses the caller's URI, for
        // example .../external/video/media plus 7 gives .../external/video/media/7.
        if (rowID > 0) {
            resultUri = ContentUris.withAppendedId(uri, rowID);
        }

        return resultUri;
    }

    /**
     * Delete a record from data table.
     * 
     * @param uri The content:// style URL for the table
     * @param where A filter to apply to rows before deleting, formatted as an SQL WHERE clause
     *            (excluding the WHERE itself)
     * @param args You may include ?s in selection, which will be replaced by the values
     *            from args, in order that they appear in the selection. The values will be
     *            bound as Strings.
     * @return The number of rows deleted
     */
    public int delete(Uri uri, String where, String[] args) {
        Log.d(TAG, "delete() is called.");
        Log.d(TAG, "uri: " + uri + ", selection:" + where + ", args:" + Arrays.toString(args));

        int match = URI_MATCHER.match(uri);

        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        if (dbh == null) {
            throw new IllegalStateException("database is not available.");
        }

        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("transaction is not begun.");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();
        // sGetTableAndWhereParam is one static object shared by all calls and instances. The table
        // and where it holds are only valid while this lock is held, so the delete must run inside
        // the same block.
        synchronized (sGetTableAndWhereParam) {
            getTableAndWhere(uri, match, where, sGetTableAndWhereParam);
            int result = db.delete(sGetTableAndWhereParam.table,
                    sGetTableAndWhereParam.where, args);
            return result;
        }
    }

    /**
     * Queries the data table.
     * 
     * @param uri The content:// style URL for the table
     * @param projection A list of which columns to return. Passing null will return all columns,
     *            which is inefficient.
     * @param selection A filter to apply to rows before returning, formatted as an SQL WHERE clause
     *            (excluding the WHERE itself). Passing null will return all rows for the given URL.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *            from selectionArgs, in order that they appear in the selection. The values will be
     *            bound as Strings.
     * @param sortOrder How to order the rows, formatted as an SQL ORDER BY clause (excluding the
     *            ORDER BY itself). Passing null will use the default sort order, which may be
     *            unordered.
     * @return A Cursor object, which is positioned before the first entry, or {@code null} if the
     *         database is not available
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.d(TAG, "query() is called.");
        Log.d(TAG, "uri: " + uri + ", selection:" + selection + ", args:"
                + Arrays.toString(selectionArgs) + ", sortOrder:" + sortOrder);

        Cursor cursor = null;

        int match = URI_MATCHER.match(uri);

        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        // Unlike insert, update and delete, a volume that is not attached (such as ejected
        // external storage) gives null here rather than an exception.
        if (dbh == null)
            return null;

        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("transaction is not begun.");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // "limit" is passed to SQLite as written. "distinct" only needs to be present, and its
        // value is ignored.
        String limit = uri.getQueryParameter("limit");

        if (uri.getQueryParameter("distinct") != null)
            qb.setDistinct(true);

        Log.d(TAG, "match: " + match);
        switch (match) {
            case VIDEO_MEDIA:
                qb.setTables("protected_video");
                Log.d(TAG, "query for VIDEO_MEDIA");
                break;

            case VIDEO_MEDIA_ID:
                qb.setTables("protected_video");
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(3));
                Log.d(TAG, "query for VIDEO_MEDIA_ID");
                break;

            case VIDEO_THUMBNAILS: {
                qb.setTables("videothumbnails");
                Log.d(TAG, "query for VIDEO_THUMBNAILS");
                break;
            }

            case VIDEO_THUMBNAILS_ID: {
                qb.setTables("videothumbnails");
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(3));
                Log.d(TAG, "query for VIDEO_THUMBNAILS_ID");
                break;
            }

            default: {
                throw new IllegalArgumentException(uri + " is invalid.");
            }
        }

        cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);

        return cursor;
    }

    /**
     * Changes the content of data table.
     * 
     * @param uri The content:// style URL for the table
     * @param values A map that maps a column name to the column's value. If key column is not set,
     *            the framework uses default value. If {@code null}, uses the default value for each
     *            column.
     * @param where A filter to apply to rows before updating, formatted as an SQL WHERE clause
     *            (excluding the WHERE itself)
     * @param args You may include ?s in selection, which will be replaced by the values
     *            from args, in order that they appear in the selection. The values will be
     *            bound as Strings.
     * @return The number of rows updated
     */
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        Log.d(TAG, "update() is called.");
        Log.d(TAG, "uri: " + uri + ", selection:" + where + ", args:" + Arrays.toString(args));

        int match = URI_MATCHER.match(uri);

        PmsDbOpenHelper dbh = getDatabaseForUri(uri);

        if (dbh == null) {
            throw new IllegalStateException("database is not available.");
        }

        ReentrantLock lock = (dbh.isInternal() ? mInLock : mExLock);

        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("transaction is not begun.");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();
        long updatedValue = System.currentTimeMillis() / 1000;

        if (values == null) {
            values = new ContentValues();
        }

        // date_modified is always set to the current time in seconds, even when values is null.
        // The effect is that a null update only touches that column.
        values.put("date_modified", updatedValue);
        if (values.containsKey("rating")) {
            String rtn = values.getAsString("rating");
            if (values.containsKey("ratingNr")) {
                values.remove("ratingNr");
            }
            computeRatingNr(rtn, values);
        }
        synchronized (sGetTableAndWhereParam) {
            getTableAndWhere(uri, match, where, sGetTableAndWhereParam);

            int result = db.update(sGetTableAndWhereParam.table,
                    values, sGetTableAndWhereParam.where, args);

            return result;
        }
    }

    /**
     * Gets an MIME type which the specified content uri returns.
     * 
     * @param uri The content:// style URL for the table
     * @return A MiME type of the record
     */
    public String getType(Uri uri) {
        Log.d(TAG, "getType() is called.");
        Log.d(TAG, "uri: " + uri);

        String mimeType = null;
        int match = URI_MATCHER.match(uri);

        Log.d(TAG, "match: " + match);

        switch (match) {
            case VIDEO_MEDIA:
                mimeType = "vnd.jp.co.alpha.cursor.dir/video";
                break;

            case VIDEO_MEDIA_ID: {
                // This goes through query(), so getType on an item URI also needs a transaction
                // begun on that volume.
                String[] columns = {
                        "_id",
                        "mime_type"
                };

                Cursor cursor = null;
                boolean found = false;

                try {
                    cursor = query(uri, columns, null, null, null);
                    if (cursor != null && cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        mimeType = cursor.getString(cursor.getColumnIndex(columns[1]));
                        found = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // no single matching record
                if (!found) {
                    throw new IllegalArgumentException(uri + " is invalid.");
                }
                break;
            }

            default: {
                throw new IllegalArgumentException(uri + " is invalid.");
            }
        }

        return mimeType;
    }

    public ExternalDbState getExternalDbState() {
        // mExDbState is written only while holding mDatabases, so reading under the same lock sees
        // the value set by attachVolume or detachVolume.
        synchronized (mDatabases) {
            return mExDbState;
        }
    }

    public boolean isExternalUri(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri == null");
        }

        return getVolumeForUri(uri).equals(EXTERNAL_VOLUME);
    }

    /**
     * Only a value that parses as the integer 1 is true. A missing key, "true", "0", "2" or an
     * unparsable value all give false.
     */
    private boolean getBooleanSetting(Properties prop, String key) {
        boolean ret = false;
        String value = prop.getProperty(key);

        if (value != null) {
            try {
                ret = Integer.parseInt(value) == 1;
            } catch (NumberFormatException e) {
                // parsing fails, return false
            }
        }

        return ret;
    }

    /**
     * The "/" keeps a sibling path from matching. With mount point /mnt/sdcard, both /mnt/sdcard
     * and /mnt/sdcard/DCIM match, but /mnt/sdcard2 does not. This relies on the constructor having
     * stripped trailing slashes.
     */
    public boolean isExternalPath(String path) {
        return mMountPoint.equals(path) || path.startsWith(mMountPoint + "/");
    }

    final void attachVolume(String volumeName) {
        PmsDbOpenHelper helper;

        synchronized (mDatabases) {
            // Attaching an already attached volume does nothing, and listeners are not notified
            // again.
            if (mDatabases.get(volumeName) != null) {
                return;
            }

            if (INTERNAL_VOLUME.equals(volumeName)) {
                Log.d(TAG, "###INTERNAL_VOLUME###");
                helper = new PmsDbOpenHelper(mInDbDir,
                        INTERNAL_DATABASE_NAME, true);
            } else if (EXTERNAL_VOLUME.equals(volumeName)) {
                Log.d(TAG, "###EXTERNAL_VOLUME###");
                helper = new PmsDbOpenHelper(mExDbDir, EXTERNAL_DATABASE_NAME, false);
            } else {
                // Unknown volume name
                throw new IllegalArgumentException(volumeName + "is invalid.");
            }

            mDatabases.put(volumeName, helper);
            Log.d(TAG, "attached: " + volumeName);

            if (EXTERNAL_VOLUME.equals(volumeName)) {
                // The state is set to READY before listeners are called, so a listener that calls
                // getExternalDbState sees READY. Listeners run while mDatabases is held, so other
                // threads that look up a database wait until they return.
                mExDbState = ExternalDbState.READY;
                // invoke notifyExternalDbReady() of each ProtectedMediaDBEvtListener.
                synchronized (mListeners) {
                    for (ProtectedMediaDBEvtListener l : mListeners) {
                        l.notifyExternalDbReady();
                    }
                }
                sendBroadcast("ex_ready");
                Log.d(TAG, "EVENT_TYPE_EXTERNAL_READY");
            }
        }
    }

    /**
     * The volume is the first path segment of the URI. For example, EXTERNAL_CONTENT_URI gives
     * "external".
     */
    final void detachVolume(Uri uri) {
        String volumeName = getVolumeForUri(uri);

        synchronized (mDatabases) {
            PmsDbOpenHelper helper = mDatabases.get(volumeName);

            if (helper == null) {
                return;
            }

            // The state becomes GONE and listeners are notified while the helper is still in the
            // map. It is removed and closed only afterwards.
            if (EXTERNAL_VOLUME.equals(volumeName)) {
                Log.d(TAG, "###EXTERNAL_VOLUME###");
                try {
                    // Updates the timestamp of the file (so we know when it was last used)
                    new File(helper.getWritableDatabase().getPath())
                            .setLastModified(System.currentTimeMillis());
                } catch (Exception e) {
                    Log.d(TAG, "failed to touch external.db");
                }
                mExDbState = ExternalDbState.GONE;
                // invoke notifyExternalDbGone() of each ProtectedMediaDBEvtListener.
                synchronized (mListeners) {
                    for (ProtectedMediaDBEvtListener l : mListeners) {
                        l.notifyExternalDbGone();
                    }
                }
                sendBroadcast("ex_gone");
                Log.d(TAG, "EVENT_TYPE_EXTERNAL_GONE");
            }

            mDatabases.remove(volumeName);

            try {
                // A failure to close is only logged, because the helper has already been removed
                // from the map and the volume counts as detached.
                helper.close();
            } catch (Exception e) {
                Log.d(TAG, "db.close() is failed.", e);
            }

            Log.d(TAG, "detached: " + volumeName);
        }

        // notify the change
        mContext.getContentResolver().notifyChange(uri, null);
    }

    private void sendBroadcast(String eventType) {
        Log.d(TAG, "NOTIFY SCANNER EVENT");
        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
        intent.putExtra("eventType", eventType);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns null when the URI is valid but its volume is not attached. A URI that matches none
     * of the patterns throws.
     */
    private PmsDbOpenHelper getDatabaseForUri(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case VIDEO_MEDIA:
            case VIDEO_MEDIA_ID:
            case VIDEO_THUMBNAILS:
            case VIDEO_THUMBNAILS_ID: {
                synchronized (mDatabases) {
                    PmsDbOpenHelper helper = null;

                    if (uri.getPathSegments().size() > 1) {
                        helper = mDatabases.get(getVolumeForUri(uri));
                    }

                    return helper;
                }
            }

            default: {
                throw new IllegalArgumentException(uri + " is invalid.");
            }
        }
    }

    private String getVolumeForUri(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private void getTableAndWhere(Uri uri, int match, String userWhere,
            GetTableAndWhereOutParameter out) {
        String where = null;
        // Item URIs restrict the statement to the id taken from path segment 3. No "?"
        // placeholders are added, so the caller's args bind only to the caller's own where clause.
        switch (match) {
            case VIDEO_MEDIA: {
                out.table = "protected_video";
                break;
            }
            case VIDEO_MEDIA_ID: {
                out.table = "protected_video";
                where = "_id" + " = " + uri.getPathSegments().get(3);
                break;
            }
            case VIDEO_THUMBNAILS: {
                out.table = "videothumbnails";
                break;
            }
            case VIDEO_THUMBNAILS_ID: {
                out.table = "videothumbnails";
                where = "_id" + " = "
                        + uri.getPathSegments().get(3);
                break;
            }
            default: {
                throw new IllegalArgumentException(uri + " is invalid.");
            }
        }

        // The caller's clause is put in parentheses so an OR in it cannot widen the id
        // restriction. For example, "_id = 7" and "played=1 OR lock=1" give "_id = 7 AND (played=1
        // OR lock=1)".
        if (!TextUtils.isEmpty(userWhere)) {
            if (!TextUtils.isEmpty(where)) {
                out.where = where + " AND (" + userWhere + ")";
            } else {
                out.where = userWhere;
            }
        } else {
            out.where = where;
        }
    }

    static final class PmsDbOpenHelper extends PathDbOpenHelper {
        private final boolean mInternal; // true : internal DB, false : external DB
        private final String mName;

        public PmsDbOpenHelper(String directory, String name, boolean internal) {
            super(directory, name, MEDIA_DB_VERSION);
            mInternal = internal;
            mName = name;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            ProtectedMediaDB.updateDatabase(db, mInternal, 0, MEDIA_DB_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // This runs on every open. The CREATE statements only take effect when a table is
            // missing, and existing tables are left as they are.
            Log.d(TAG, db.getPath() + " open.");

            // Recreate the tables if they are missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS protected_video ("
                    + LATEST_PROTECTED_VIDEO_DEF + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS videothumbnails (_id INTEGER PRIMARY KEY,_data TEXT,video_id INTEGER,kind INTEGER,width INTEGER,height INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to) {
            ProtectedMediaDB.updateDatabase(db, mInternal, from, to);
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase db = null;

            // A second SQLiteException is not caught and reaches the caller.
            try {
                db = super.getWritableDatabase();
            } catch (SQLiteException e) {
                // If the first try is failed, try again once.
                Log.d(TAG, "Retry to open " + mName);
                db = super.getWritableDatabase();
            }

            return db;
        }

        public boolean isInternal() {
            return mInternal;
        }
    }
}
