package download.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 Class for managing transferred content database creation and version management.
 It provides methods to open, create and upgrade a database.
 */
public class TransferredContentDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "sony.tranferredcontent.db";
    /**
     * Raising this runs onUpgrade, which discards every stored resume point.
     */
    public static final int DB_VERSION = 1;
    public static TransferredContentDatabase instance = null;

    // SQL for creating resume table
    public static final String COLUMNS_SQL = TransferredContentColumns.COLUMN_ID +
            " INTEGER DEFAULT -1, " + TransferredContentColumns.COLUMN_STORAGE_INDEX +
            " INTEGER DEFAULT -1, " + TransferredContentColumns.COLUMN_RESUME_POINT +
            " INTEGER DEFAULT 0";

    /**
     * The table has no primary key or unique constraint. Here _id is a caller-supplied id, not a
     * row id, and defaults to -1.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            TransferredContentColumns.TABLE_NAME + "(" + COLUMNS_SQL + ")";

    public TransferredContentDatabase(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized lazy creation; the context of the first caller is the one kept.
     */
    public static synchronized TransferredContentDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new TransferredContentDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Any version change drops the table and recreates it empty.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TransferredContentColumns.TABLE_NAME);

        createTable(db);

        //NOTE: Existing data is discarded when the database is upgraded.
    }

    public final void createTable(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }
}
