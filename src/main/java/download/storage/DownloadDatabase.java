/*
 * Defines and opens the SQLite database that holds download tasks, one row per task in a single
 * table whose columns come from DownloadTaskColumns. Callers share one helper through the
 * synchronized getInstance. SQLiteOpenHelper calls onCreate on first open and onUpgrade when
 * DB_VERSION rises. onCreate also seeds the AUTOINCREMENT counter so task ids start above
 * TASK_START_SEQUENCE. onUpgrade drops and rebuilds the table.
 */
package download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 Class for managing download task database creation and version management.
 It provides methods to open, create and upgrade a database.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    public static final int NO_VERSION = 0;
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
     * the table and recreates it empty.
     */
    public static final int TASK_DB_VERSION = 1;
    public static final String DB_NAME = "sony.download.db";
    public static final int DB_VERSION = TASK_DB_VERSION;
    /**
     * Shared helper set lazily by getInstance; it stays null until the first call.
     */
    public static DownloadDatabase instance = null;

    // SQL for creating task table
    public static final String TASK_COLUMNS_SQL = DownloadTaskColumns.COLUMN_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + DownloadTaskColumns.COLUMN_UDN +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_ITEM_ID +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_STATUS +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_TITLE +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_RECORDING_DATE +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_DURATION +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_CHANNEL_NAME +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_DEVICE_NAME +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_DOWNLOADED_SIZE +
            " BIGINT DEFAULT -1, " + DownloadTaskColumns.COLUMN_TOTAL_SIZE +
            " BIGINT DEFAULT -1, " + DownloadTaskColumns.COLUMN_METADATA +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_SUMMARY +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_DETAIL_INFO +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_SRC_ID +
            " INTEGER DEFAULT -1, " + DownloadTaskColumns.COLUMN_CHANNEL_ID +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_RECORD_START_DATE +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_EDIT_COUNT +
            " INTEGER DEFAULT -1, " + DownloadTaskColumns.COLUMN_DEVICE_TYPE +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_IS_HD_TRANSFER +
            " INTEGER DEFAULT 0, " + DownloadTaskColumns.COLUMN_TARGET_URI +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_STORAGE_PATH +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_TRANSFERRED_FILE_NAME +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_TRANSFERRED_MIME_TYPE +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_GENRE +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_DTCP1_HOST_PARAM +
            " TEXT DEFAULT null, " + DownloadTaskColumns.COLUMN_DTCP1_PORT_PARAM +
            " INTEGER DEFAULT -1, " + DownloadTaskColumns.COLUMN_CHAPTER_TIME +
            " TEXT DEFAULT null";

    /**
     * IF NOT EXISTS lets createTable run on a database that already has the table without failing.
     * The column names and order match DownloadTaskColumns.ALL_COLUMNS, which the DAO uses as its
     * query projection. Text columns default to null, numeric columns to -1, and is_hd_transfer to
     * 0.
     */
    public static final String CREATE_TASK_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + DownloadTaskColumns.TABLE_NAME + "(" + TASK_COLUMNS_SQL + ")";

    /**
     * Only stores the name and version; SQLiteOpenHelper opens or creates the file on the first
     * getWritableDatabase call.
     */
    public DownloadDatabase(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still build a single helper. Only the Context
     * from the first call is kept; later Context arguments are ignored.
     */
    public static synchronized DownloadDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table must exist first, because AUTOINCREMENT is what makes SQLite keep a
        // SQLITE_SEQUENCE row for it.
        createTable(db);

        //Set task id start sequence number from taskid 20000
        final ContentValues cv = new ContentValues();
        cv.put("name", DownloadTaskColumns.TABLE_NAME);
        cv.put("seq", DownloadTaskColumns.TASK_START_SEQUENCE);
        // Removing any existing row for this table first leaves exactly one sequence row once the
        // insert below runs.
        db.delete("SQLITE_SEQUENCE", "name = ?", new String[]{
                DownloadTaskColumns.TABLE_NAME
        });
        // SQLite gives the next AUTOINCREMENT row the stored seq plus one, so the first task
        // inserted gets _id 20001.
        db.insert("SQLITE_SEQUENCE", null, cv);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only createTable follows, so the SQLITE_SEQUENCE seeding that onCreate performs is not
        // repeated here.
        db.execSQL("DROP TABLE IF EXISTS " + DownloadTaskColumns.TABLE_NAME);

        // Create tables again
        createTable(db);

        //NOTE: Existing data is discarded when the database is upgraded.
    }

    /**
     * Shared by onCreate and onUpgrade so that both build the same schema from
     * CREATE_TASK_TABLE_SQL.
     */
    public final void createTable(final SQLiteDatabase db) {
        //Create tasks table
        db.execSQL(CREATE_TASK_TABLE_SQL);
    }
}
