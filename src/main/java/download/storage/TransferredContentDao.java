/*
 * Reads and writes a saved resume point for each pair of content id and storage index in the
 * transferred content database. getResumePoint falls back to 0 when no row exists. saveResumePoint
 * updates the row if there is one and inserts it otherwise.
 */
package download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TransferredContentDao {

    /**
     * Static, so every DAO instance uses the helper set by the first constructor.
     */
    public static TransferredContentDatabase database;

    public static final String TAG = TransferredContentDao.class.getSimpleName();

    public TransferredContentDao(final Context context) {
        if (database == null) {
            database = TransferredContentDatabase.getInstance(context);
        }
    }

    /**
     * Selects on both the id and the storage index, so the same id under two storage indexes keeps
     * two separate points. Returns 0 when no row matches.
     */
    public int getResumePoint(final int storageIndex, final int id) {

        SQLiteDatabase db = database.getWritableDatabase();
        final Cursor c = db.query(TransferredContentColumns.TABLE_NAME,
                TransferredContentColumns.ALL_COLUMNS,
                String.format("%s = ? AND %s = ?",
                        TransferredContentColumns.COLUMN_ID, TransferredContentColumns.COLUMN_STORAGE_INDEX),
                new String[] {
            Integer.toString(id), Integer.toString(storageIndex)
        }, null, null, null);

        if (c != null) {
            try {
                // Only the first matching row is read; any further matches are ignored.
                if (c.moveToNext()) {
                    return c.getInt(c.getColumnIndex(TransferredContentColumns.COLUMN_RESUME_POINT));
                }
            } finally {
                c.close();
            }
        }
        return 0;
    }

    /**
     * The table has no key or unique constraint, so keeping one row per id and storage index pair
     * depends on trying the update before the insert.
     */
    public void saveResumePoint(final int storageIndex, final int id, final int resumePoint) {

        String whereClause = String.format("%s = ? AND %s = ?",
                TransferredContentColumns.COLUMN_ID, TransferredContentColumns.COLUMN_STORAGE_INDEX);
        String[] whereArgs = new String[] {
            Integer.toString(id), Integer.toString(storageIndex)
        };

        ContentValues values = new ContentValues();
        values.put(TransferredContentColumns.COLUMN_RESUME_POINT, resumePoint);

        SQLiteDatabase db = database.getWritableDatabase();

        int rows = db.update(TransferredContentColumns.TABLE_NAME, values, whereClause, whereArgs);
        if (rows == 0) {
            // The update only needed the resume point. The insert also needs the two key columns,
            // or they would fall back to their default of -1.
            values.put(TransferredContentColumns.COLUMN_ID, id);
            values.put(TransferredContentColumns.COLUMN_STORAGE_INDEX, storageIndex);
            db.insert(TransferredContentColumns.TABLE_NAME, null, values);
        }
    }
}
