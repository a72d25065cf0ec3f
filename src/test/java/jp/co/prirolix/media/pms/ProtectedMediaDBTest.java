/*
 * Runs PmsDbOpenHelper.onOpen on an empty in-memory database and inserts a row that uses an extra
 * value column, so the recreated video table is proved to have it.
 */
package jp.co.prirolix.media.pms;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video table that onOpen recreates when it is missing has the extra value columns. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedMediaDBTest {

    @Test
    public void recreatedVideoTableHasTheExtraValueColumns() {
        // A database created with a null path lives in memory and has no tables, so onOpen finds
        // protected_video missing.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            new ProtectedMediaDB.PmsDbOpenHelper("unused", "internal.db", true).onOpen(db);

            ContentValues values = new ContentValues();
            values.put("_data", "/video/a.m2ts");
            values.put("aml_ex_val_2", "extra");
            // insertOrThrow throws if aml_ex_val_2 is not a column, and a positive row id shows
            // the insert went through.
            assertTrue(db.insertOrThrow("protected_video", null, values) > 0);
        } finally {
            db.close();
        }
    }
}
