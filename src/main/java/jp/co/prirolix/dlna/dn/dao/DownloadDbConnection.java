/*
 * Opens the download database as one process-wide SQLiteOpenHelper and owns its schema of job,
 * task, file and settings tables. Creation and every open run the same table builder, which adds
 * any missing table and seeds the settings table with a default row when it is empty. An upgrade
 * to a newer DB_VERSION instead drops all four tables and rebuilds them empty. Writable handles
 * are opened with one retry after an SQLite failure.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.prirolix.util.Log;

public class DownloadDbConnection extends SQLiteOpenHelper {

    private static final String TAG = "DownloadManager";
    private static final String DB_NAME = "download.db";
    /**
     * Taken from DatabaseConstants; raising it triggers onUpgrade on the next open, which discards
     * all stored rows.
     */
    private static final int DB_VERSION = DatabaseConstants.DB_VERSION;
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first callers still
     * share one helper.
     */
    private static DownloadDbConnection dbConnection;

    /**
     * Later calls ignore their context and return the helper built with the first one.
     */
    public static synchronized DownloadDbConnection getInstance(Context context) {
        if (dbConnection == null) {
            dbConnection = new DownloadDbConnection(context);
        }
        return dbConnection;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private DownloadDbConnection(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are not migrated: all four tables are dropped, and createTable rebuilds them empty
        // with a fresh default settings row.
        db.execSQL("DROP TABLE IF EXISTS download_job");
        db.execSQL("DROP TABLE IF EXISTS download_task");
        db.execSQL("DROP TABLE IF EXISTS " + DownloadFileColumns.DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS download_settings");
        createTable(db);
    }

    /**
     * Running after onCreate adds nothing, because every CREATE uses IF NOT EXISTS and the
     * settings row is inserted only into an empty table.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // 既存のDBに不足しているテーブルがあれば作成する
        createTable(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db;
        // A first SQLiteException is logged and the open is tried once more; if the second attempt
        // also throws, that exception reaches the caller.
        try {
            db = super.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.d(TAG, "Retry to open " + DB_NAME, e);
            db = super.getWritableDatabase();
        }
        return db;
    }

    /**
     * Each statement is IF NOT EXISTS, so the method only fills in missing tables and never
     * changes the columns of a table that already exists.
     */
    private void createTable(SQLiteDatabase db) {
        // The ex0 to ex2 columns have no declared type, so SQLite gives them no type affinity and
        // keeps whatever value type is written.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_job(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "dnType INTEGER NOT NULL, "
                + "status INTEGER NOT NULL, "
                + "lastmod BIGINT NOT NULL, "
                + "syncId TEXT, "
                + "syncSessionId INTEGER, "
                + "successCount INTEGER, "
                + "errorCount INTEGER, "
                + "totalCount INTEGER NOT NULL, "
                + "ex0, "
                + "ex1, "
                + "ex2);");

        // download_file rows point at these rows through taskId, and
        // DownloadFileDao.updateIncompleteFileStatusByJobId selects task _id values by this
        // table's jobId.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_task(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contentType INTEGER NOT NULL, "
                + "udn TEXT NOT NULL, "
                + "metadata TEXT NOT NULL, "
                + "status INTEGER NOT NULL, "
                + "dirpath TEXT NOT NULL, "
                + "jobId INTEGER NOT NULL, "
                + "totalSize BIGINT, "
                + "downloadedSize BIGINT, "
                + "lastmod BIGINT NOT NULL, "
                + "failedCount INTEGER, "
                + "contentUri TEXT, "
                + "mimeType TEXT, "
                + "containerId TEXT, "
                + "itemId TEXT, "
                + "arib INTEGER, "
                + "visibility INTEGER, "
                + "title TEXT, "
                + "filepath TEXT, "
                + "ex0, "
                + "ex1, "
                + "ex2, "
                + "chapTimeCount INTEGER, "
                + "chapTime TEXT, "
                + "chapInfo TEXT, "
                + "bufsize INTEGER, "
                + "waittime INTEGER, "
                + "storeType TEXT, "
                + "enableResume INTERGER, "
                + "interruptReason INTERGER, "
                + "enableSeek INTERGER, "
                + "rating INTERGER, "
                + "aribObjectType TEXT);");

        // Column names come from DownloadFileColumns, the same constants DownloadFileDao reads and
        // writes; storeType holds a StoreType name and may not be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadFileColumns.DB_TABLE + "(" + DownloadFileColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + DownloadFileColumns.COLUMN_TASK_ID + " INTEGER NOT NULL, "
                + DownloadFileColumns.COLUMN_URI + " TEXT NOT NULL, "
                + DownloadFileColumns.COLUMN_FILEPATH + " TEXT NOT NULL, "
                + DownloadFileColumns.COLUMN_STATUS + " INTEGER NOT NULL, "
                + DownloadFileColumns.COLUMN_TOTAL_SIZE + " BIGINT, "
                + DownloadFileColumns.COLUMN_DOWNLOADED_SIZE + " BIGINT, "
                + DownloadFileColumns.COLUMN_FILE_TYPE + " INTEGER NOT NULL, "
                + DownloadFileColumns.COLUMN_INDEX + " INTEGER, "
                + DownloadFileColumns.COLUMN_MIME_TYPE + " TEXT, "
                + DownloadFileColumns.COLUMN_STORE_TYPE + " TEXT NOT NULL, "
                + DownloadFileColumns.COLUMN_COPY_COUNT + " INTEGER, "
                + DownloadFileColumns.COLUMN_FORMAT_TYPE + " TEXT, "
                + DownloadFileColumns.COLUMN_FILE_ID + " TEXT);");

        // Gets one default row below, with nw_if_index set to -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "nw_if_index INTERGER, "
                + "nw_if_name TEXT);");

        // The default row is inserted only when the query finds no rows, so repeated calls from
        // onCreate and onOpen never add a second default row.
        Cursor cursor = null;
        try {
            cursor = db.query("download_settings", null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("nw_if_index", -1);
                db.insert("download_settings", null, values);
            }
        } finally {
            // Closed in finally, so the cursor is released even if insert throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
