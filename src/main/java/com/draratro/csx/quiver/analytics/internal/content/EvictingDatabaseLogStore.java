/*
 * Keeps log messages in one SQLite table, one row per message with its tag, UTF-8 byte size and
 * creation time. Storing the size lets per-tag totals be summed without re-encoding. add evicts a
 * tag's oldest rows until the new message fits the given byte limit, get reads the oldest rows
 * within count and size limits, and remove deletes a given list of rows. Every public method is
 * synchronized on the store, so calls from different threads run one at a time.
 */
package com.draratro.csx.quiver.analytics.internal.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link AnalyticsLogStore} in an SQLite database. When a tag's messages would grow beyond the
 * allowed size, its oldest messages are evicted first.
 */
public class EvictingDatabaseLogStore extends SQLiteOpenHelper implements AnalyticsLogStore {
    private static final String TAG = EvictingDatabaseLogStore.class.getSimpleName();

    private static final String DATABASE_NAME = "com.draratro.csx.quiver.analytics.logs.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "logs";
    private static final String COL_ID = "_id";
    private static final String COL_TAG = "tag";
    private static final String COL_MESSAGE = "message";
    private static final String COL_SIZE = "size";
    private static final String COL_CREATED = "created";

    public EvictingDatabaseLogStore(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by _id gives insertion order; add evicts and
        // get reads from the lowest id first.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TAG + " TEXT NOT NULL, " + COL_MESSAGE + " TEXT NOT NULL, "
                + COL_SIZE + " INTEGER NOT NULL, " + COL_CREATED + " INTEGER NOT NULL)");
        // The tag index serves the per-tag WHERE clause used by every query.
        db.execSQL("CREATE INDEX idx_" + TABLE + "_" + COL_TAG + " ON " + TABLE + " (" + COL_TAG + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so stored logs are lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private long totalSize(@NonNull SQLiteDatabase db, @NonNull String tag) {
        // SQLite TOTAL returns one row even when the tag has no rows, giving 0.0, which getLong
        // reads as 0.
        try (Cursor c = db.rawQuery("SELECT TOTAL(" + COL_SIZE + ") FROM " + TABLE + " WHERE " + COL_TAG + " = ?", new String[]{tag})) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    @Override
    public synchronized boolean add(@NonNull String tag, @NonNull String message, long sizeMax) {
        long size = message.getBytes(StandardCharsets.UTF_8).length;
        // A message larger than the whole limit could not fit even with the tag emptied, so it is
        // refused before any row is evicted.
        if (size > sizeMax) {
            AnalyticsLogger.getInstance().w(TAG, "Log of %d bytes exceeds the local queue size max (%d). Dropped.", size, sizeMax);
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The size sum, evictions and insert run in one transaction. If an SQLException is thrown,
        // nothing is committed and the tag's stored messages stay as they were.
        db.beginTransaction();
        try {
            // Example with sizeMax 100: stored sizes 40 and 50 give 90, and a new 30-byte message
            // makes 120. The 40-byte row is evicted, 80 fits, and the loop stops.
            long total = totalSize(db, tag);
            // Evict the oldest messages of the tag until the new one fits.
            while (total + size > sizeMax) {
                long oldestId;
                long oldestSize;
                try (Cursor c = db.rawQuery("SELECT " + COL_ID + ", " + COL_SIZE + " FROM " + TABLE + " WHERE " + COL_TAG
                        + " = ? ORDER BY " + COL_ID + " ASC LIMIT 1", new String[]{tag})) {
                    // Ends the loop when the tag has no rows left to evict.
                    if (!c.moveToFirst()) {
                        break;
                    }
                    oldestId = c.getLong(0);
                    oldestSize = c.getLong(1);
                }
                db.delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(oldestId)});
                total -= oldestSize;
                AnalyticsLogger.getInstance().v(TAG, "Evicted log [%d] of tag, [%s].", oldestId, tag);
            }
            ContentValues values = new ContentValues();
            values.put(COL_TAG, tag);
            values.put(COL_MESSAGE, message);
            values.put(COL_SIZE, size);
            values.put(COL_CREATED, System.currentTimeMillis());
            boolean inserted = db.insert(TABLE, null, values) != -1;
            db.setTransactionSuccessful();
            return inserted;
        } catch (SQLException e) {
            AnalyticsLogger.getInstance().w(TAG, "Failed to store log: %s", e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized int count(@NonNull String tag) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + COL_TAG + " = ?", new String[]{tag})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @NonNull
    @Override
    public synchronized List<AnalyticsLog> get(@NonNull String tag, int countMax, long sizeMax) {
        List<AnalyticsLog> logs = new ArrayList<>();
        long total = 0;
        // At most countMax rows come back, oldest first, before the size limit is applied.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + COL_ID + ", " + COL_MESSAGE + ", " + COL_SIZE + ", " + COL_CREATED
                + " FROM " + TABLE + " WHERE " + COL_TAG + " = ? ORDER BY " + COL_ID + " ASC LIMIT ?",
                new String[]{tag, String.valueOf(countMax)})) {
            while (c.moveToNext()) {
                long size = c.getLong(2);
                // The first row is taken whatever its size. After that the scan stops at the first
                // row that would pass sizeMax, without skipping ahead. Example with sizeMax 100
                // and sizes 80, 30, 10: only the 80-byte log is returned, although the 10-byte one
                // would fit.
                if (!logs.isEmpty() && total + size > sizeMax) {
                    break;
                }
                total += size;
                logs.add(new AnalyticsLog(c.getLong(0), tag, c.getString(1), c.getLong(3)));
            }
        }
        return logs;
    }

    @Override
    public synchronized boolean remove(@NonNull List<AnalyticsLog> logs) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes share one transaction, so an SQLException leaves every given log in place
        // and the method returns false.
        db.beginTransaction();
        try {
            for (AnalyticsLog log : logs) {
                db.delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(log.getId())});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            AnalyticsLogger.getInstance().w(TAG, "Failed to remove logs: %s", e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized boolean clear(@NonNull String tag) {
        try {
            // Deletes every row of the tag in one statement; a tag with no rows still returns
            // true.
            getWritableDatabase().delete(TABLE, COL_TAG + " = ?", new String[]{tag});
            return true;
        } catch (SQLException e) {
            AnalyticsLogger.getInstance().w(TAG, "Failed to clear logs of tag, [%s]: %s", tag, e.toString());
            return false;
        }
    }
}
