/*
 * Wraps one SQLiteDatabase handle and reports results as integer codes instead of exceptions.
 * openDatabase must succeed before simpleExec, insert or columnCount; otherwise they log a warning
 * and fail. SQL errors are caught and logged. Besides the handle, the only shared state is the
 * padding counter used by columnCount, and close releases the handle so a later open can follow.
 */
package com.draratro.huey.dlna;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

public class DbAccessCallback {

    private static final String TAG = "DbAccessCallback ";
    private static final boolean DEBUG = false;
    private static final int DEFAULT_SQL_CACHE_SIZE_inAndroidFramework = 25;
    /**
     * Counter that cycles through 1 to 25 and then 0; columnCount adds it as trailing spaces, so
     * consecutive query strings differ in length.
     */
    private int mToEvictCachedSqlStatements = 0;
    private SQLiteDatabase mDb = null;

    public DbAccessCallback() {
    }

    /**
     * Returns 0 only when this call opened or created the file. A second call while a handle is
     * open returns -1 and keeps the first handle, even if the path is different.
     */
    public int openDatabase(String db_full_path_name) {

        if (mDb == null) {
            try {
                mDb = SQLiteDatabase.openOrCreateDatabase(db_full_path_name, null);

                return 0;
            } catch (SQLException e) {
                Log.w(TAG, "Exception: " + e.getMessage());
            }
        } else {
            Log.w(TAG, "Database already opened");
        }

        return -1;
    }

    /**
     * Setting mDb to null after closing lets a later openDatabase call succeed.
     */
    public int close() {

        if (mDb != null) {
            mDb.close();
            mDb = null;

            return 0;
        } else {
            Log.w(TAG, "Database already closed");
        }

        return 0;
    }

    public int simpleExec(String sql_statement) {

        if (mDb != null) {
            try {
                mDb.execSQL(sql_statement);

                return 0;
            } catch (SQLException e) {
                Log.w(TAG, "Exception: " + e.getMessage());
            }
        } else {
            Log.w(TAG, "Database not opened");
        }

        return -1;
    }

    /**
     * The compiled statement is closed in finally on both success and failure. The row id from
     * executeInsert is discarded, so callers only ever see 0 or -1.
     */
    public int insert(String insert_sql_statement) {

        if (mDb != null) {
            SQLiteStatement statement = null;
            try {
                statement = mDb.compileStatement(insert_sql_statement);
                statement.executeInsert();
            } catch (SQLException e) {
                Log.w(TAG, "Exception: " + e.getMessage());
                return -1;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }

            return 0;
        } else {
            Log.w(TAG, "Database not opened");
        }

        return -1;
    }

    /**
     * Returns 1 when the query's first row has a column named exactly column_name. Returns 0 when
     * no such column is found, when either argument is null, when the query throws, or when it
     * yields no rows. Returns -1 when no database is open.
     */
    public int columnCount(String sql_statement, String column_name) {

        int index;
        int column_count;
        int return_value = 0;
        String trimmed_sql_statement;
        String padded_sql_statement;

        if (mDb != null) {
            if ((sql_statement != null) && (column_name != null)) {
                trimmed_sql_statement = sql_statement;

                if (trimmed_sql_statement != null) {
                    // beat the statement cache by padding the statement to a length that changes on each call
                    if (++mToEvictCachedSqlStatements > DEFAULT_SQL_CACHE_SIZE_inAndroidFramework) {
                        mToEvictCachedSqlStatements = 0;
                    }

                    // The left-justified format pads with spaces up to the given width. For
                    // example, a 15-character statement with counter 3 gets width 18, so three
                    // spaces and then the semicolon, 19 characters in all.
                    padded_sql_statement = String.format("%1$-" + (trimmed_sql_statement.length() + mToEvictCachedSqlStatements) + "s", trimmed_sql_statement/*Padding*/);
                    trimmed_sql_statement = padded_sql_statement + ";";

                    Cursor cursor = null;

                    try {
                        cursor = mDb.rawQuery(trimmed_sql_statement, null);
                    } catch (SQLiteDoneException e) {
                        Log.w(TAG, "Exception: " + e.getMessage());
                    } catch (SQLException e) {
                        Log.w(TAG, "Exception: " + e.getMessage());
                    }

                    if (cursor != null) {
                        // Column names are checked only after moveToFirst succeeds, so an empty
                        // result reports 0 even when the column exists.
                        if (cursor.moveToFirst()) {
                            column_count = cursor.getColumnCount();

                            for (index = 0; index < column_count; ++index) {
                                if (cursor.getColumnName(index).contentEquals(column_name)) {
                                    return_value = 1;
                                    break;
                                }
                            }
                        }

                        cursor.close();
                    }
                }
            }
        } else {
            Log.w(TAG, "Database not opened");
            return_value = -1;
        }

        return return_value;
    }
}
