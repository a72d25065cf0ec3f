/*
 * Serves a SQLite database of recording data (timers, errors, resume points, recorded titles and a
 * title-to-genre map) as a ContentProvider, picking the table from the last segment of the content
 * URI and checking it against a fixed set. The nested DatabaseHelper creates the schema and walks
 * old databases forward one version step at a time. It moves legacy title tables into
 * rec_title_master and rebuilds tables by copying the columns that the old and new layouts share.
 * insert, update, delete and applyBatch are synchronized. applyBatch runs a whole batch in one
 * transaction with suppressNotify set, so per-row notifications are skipped and each distinct URI
 * is notified once at the end. uriMatcher gives two rec_title_master URIs special handling:
 * deleting titles also removes their genre rows, and querying the genre_map sub-path joins genre
 * rows to titles with optional genre filtering and grouping.
 */
package com.draratro.tvsideview.common.recording.db;

import app.recording.query.GenreTabs;
import app.recording.query.TtGroupUtil;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.tvsideview.common.recording.GenreTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecDataContentProvider extends ContentProvider {
    public static final String TAG = "RecDataContentProvider";

    public static final String AUTHORITY = "com.draratro.tvsideview.recording.db";

    public static final String PATH_TIMER = "timer";
    public static final String PATH_ERROR = "error";
    /**
     * title and xsrs_title name legacy tables that only the upgrade code reads. They are left out
     * of TABLE_NAMES, so tableOf rejects a URI ending in either one.
     */
    public static final String PATH_TITLE = "title";
    public static final String PATH_XSRS_TITLE = "xsrs_title";
    public static final String PATH_XSRS_RESUME_POINT = "xsrs_resume_point";
    public static final String PATH_REC_TITLE_MASTER = "rec_title_master";
    public static final String PATH_GENRE_MAP = "genre_map";
    public static final Uri TIMER_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_TIMER);
    public static final Uri ERROR_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_ERROR);
    public static final Uri XSRS_RESUME_POINT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_XSRS_RESUME_POINT);
    public static final Uri REC_TITLE_MASTER_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_REC_TITLE_MASTER);
    /**
     * Its last segment is genre_map, but uriMatcher maps it to MATCH_GENRE_MAP. query therefore
     * turns it into the genre/title join instead of reading the plain genre_map table.
     */
    public static final Uri REC_TITLE_MASTER_GENRE_MAP_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_REC_TITLE_MASTER + "/" + PATH_GENRE_MAP);
    public static final Uri GENRE_MAP_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_GENRE_MAP);

    public static final int FIRST_MATCH_CODE = 1;
    public static final int MATCH_NONE = 0;
    /**
     * These codes exist only for uriMatcher. Any URI that is not registered returns
     * UriMatcher.NO_MATCH and is resolved by tableOf.
     */
    public static final int MATCH_REC_TITLE_MASTER = 1;
    public static final int MATCH_GENRE_MAP = 2;

    /**
     * Whitelist that tableOf checks. It holds the five tables a URI may address directly.
     */
    private static final Set<String> TABLE_NAMES = new HashSet<String>(Arrays.asList(
            PATH_TIMER, PATH_ERROR, PATH_XSRS_RESUME_POINT, PATH_REC_TITLE_MASTER, PATH_GENRE_MAP));

    public static UriMatcher uriMatcher;

    static {
        // Add some URIs that need special behavior to our matcher
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the two rec_title_master paths are registered. Every other path under AUTHORITY
        // takes the NO_MATCH or default branch.
        uriMatcher.addURI(AUTHORITY, PATH_REC_TITLE_MASTER, MATCH_REC_TITLE_MASTER);
        uriMatcher.addURI(AUTHORITY, PATH_REC_TITLE_MASTER + "/" + PATH_GENRE_MAP, MATCH_GENRE_MAP);
    }

    public DatabaseHelper dbHelper;
    /**
     * Set only while applyBatch runs, so insert, update and delete called from inside the batch
     * skip notifyChange. bulkInsert and query never read it.
     */
    public boolean suppressNotify = false;

    public static String getTag() {
        return TAG;
    }

    private static String tableOf(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!TABLE_NAMES.contains(table)) {
            throw new SQLiteException("no such table: " + table);
        }
        return table;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "recording.db";
        /**
         * When this number is above the version stored in the file, SQLiteOpenHelper calls
         * onUpgrade with the stored value. A schema change at a new version needs its own oldVer <
         * N block there.
         */
        public static final int DATABASE_VERSION = 16;
        /**
         * Used by onCreate, the version 2 rebuild and the version 13 recreateTableWithSql call.
         * recreateTimerTable repeats the same column list inline.
         */
        public static final String CREATE_TIMER_TABLE =
                "CREATE TABLE timer ("
                        + " id TEXT PRIMARY KEY,"
                        + " title TEXT,"
                        + " originaltitle TEXT,"
                        + " type TEXT,"
                        + " uri TEXT,"
                        + " channelname TEXT,"
                        + " starttime TEXT,"
                        + " duration TEXT,"
                        + " repetation TEXT,"
                        + " recordingstatus TEXT,"
                        + " overlapstatus TEXT,"
                        + " quality INTEGER,"
                        + " uuid TEXT,"
                        + " devicetype INTEGER,"
                        + " omakase TEXT,"
                        + " undeletable TEXT,"
                        + " dvrid TEXT,"
                        + " itemid TEXT,"
                        + " eventid TEXT,"
                        + " category INTEGER,"
                        + " serviceid INTEGER,"
                        + " destination TEXT,"
                        + " portabletarget TEXT,"
                        + " portablettransfer TEXT,"
                        + " overwrite TEXT,"
                        + " autoremove TEXT,"
                        + " markingid TEXT"
                        + " )";

        public static final String CREATE_ERROR_TABLE =
                "CREATE TABLE error ("
                        + " id TEXT PRIMARY KEY,"
                        + " title TEXT,"
                        + " channelname TEXT,"
                        + " starttime TEXT,"
                        + " duration TEXT,"
                        + " reasonid TEXT,"
                        + " reasonmsg TEXT,"
                        + " uuid TEXT"
                        + " )";

        /**
         * Created by onCreate and again by the version 3 upgrade step, right after any old copy is
         * dropped.
         */
        public static final String CREATE_XSRS_RESUME_POINT_TABLE =
                "CREATE TABLE xsrs_resume_point ("
                        + " id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " dms_uuid TEXT,"
                        + "title_id TEXT,"
                        + "resume_point INTGER,"
                        + "time INTEGER"
                        + ")";

        /**
         * Column definitions only, without CREATE TABLE. onCreate wraps them in
         * CREATE_REC_TITLE_MASTER_TABLE, and the version 10 to 16 upgrade steps hand them to
         * recreateTable, which wraps them around a temporary table name. There is no genre_name
         * column here; from version 10 on, genre data lives in genre_map.
         */
        public static final String XSRS_TITLE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " scalar_id TEXT DEFAULT -1,"
                + " fileuri TEXT,"
                + " filesize INTEGER,"
                + " xsrs_title_id TEXT,"
                + " channel_id TEXT,"
                + " broadcasting_type INTEGER,"
                + " genre_id TEXT,"
                + " genre_type INTEGER,"
                + " transfer_id TEXT DEFAULT -1,"
                + " description TEXT,"
                + " long_description TEXT,"
                + " title TEXT,"
                + " title_name_group TEXT,"
                + " title_group TEXT,"
                + " channelname TEXT,"
                + " starttime TEXT,"
                + " duration INTEGER,"
                + " protection INTEGER,"
                + " alreadyplayed INTEGER,"
                + " move TEXT DEFAULT WM,"
                + " creator_id TEXT DEFAULT 9900,"
                + " recording_flag INTEGER,"
                + " titlequery TEXT,"
                + " uuid TEXT,"
                + " destination TEXT ,"
                + "detail_record_start_date TEXT ,"
                + "edit_count INTEGER ,"
                + "device_type TEXT ,"
                + "transfer_is_hd INTEGER ,"
                + "transfer_storage_index INTEGER DEFAULT -1 ,"
                + "transferred_date INTEGER DEFAULT 0 ,"
                + "transferred_by_sony INTEGER DEFAULT 0,"
                + " transfer_file_name TEXT DEFAULT null,"
                + " transferred_mime_type TEXT DEFAULT null,"
                + " transferred_chapter_time TEXT DEFAULT null,"
                + " hevc_flag INTEGER DEFAULT 0,"
                + " marking_id TEXT DEFAULT null";

        public static final String CREATE_REC_TITLE_MASTER_TABLE =
                "CREATE TABLE rec_title_master("
                        + XSRS_TITLE_COLUMNS
                        + ")";

        /**
         * Layout used by the version 5, 6, 7 and 9 upgrade steps. Its extra genre_name column is
         * read by populateGenreMap in the version 10 step, just before recreateTable drops it.
         */
        public static final String CREATE_REC_TITLE_MASTER_WITH_GENRE_TABLE =
                "CREATE TABLE rec_title_master("
                        + XSRS_TITLE_COLUMNS
                        + ", genre_name TEXT DEFAULT ジャンルなし"
                        + " )";

        /**
         * One row per title/genre pair, tied to rec_title_master._id through rec_title_master_id.
         * deleteTitleMaster and the MATCH_GENRE_MAP query both join on that link.
         */
        public static final String CREATE_GENRE_MAP_TABLE = "CREATE TABLE genre_map (rec_genre_id INTEGER PRIMARY KEY AUTOINCREMENT,rec_title_master_id INTEGER,rec_genre_type INTEGER) ";

        /**
         * Kept only so populateGenreMap can pass it to GenreTabs.getGenreType.
         */
        public final Context context;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * LIMIT 1 reads at most one row. The column names come from the statement, so they are
         * returned even for an empty table. The result is a new ArrayList, so callers can call
         * retainAll on it. It is null only if rawQuery returns null.
         */
        public static List<String> queryColumnNames(SQLiteDatabase db, String tableName) {
            List<String> columns = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
                if (cursor != null) {
                    columns = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return columns;
        }

        public final boolean tableExists(SQLiteDatabase db, String tableName) {
            // Counts sqlite_master entries of type table with exactly this name, so a count of 0
            // means absent and 1 means present.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name = '" + tableName + "'", null);
            cursor.moveToFirst();
            // Starts as true, so a count that cannot be parsed leaves the table treated as
            // existing.
            boolean result = true;
            try {
                result = (Integer.parseInt(cursor.getString(0)) != 0);
            } catch (NumberFormatException e) {
                // 数値として読めなければ存在するものとみなす
            } finally {
                cursor.close();
            }
            return result;
        }

        /**
         * Rebuilds tableName from the column definitions in createSql and keeps the data of every
         * column shared by both layouts. Example: old columns _id,title,genre_name and new columns
         * _id,title,hevc_flag copy _id and title, fill hevc_flag with its DEFAULT 0 and drop
         * genre_name.
         */
        public final void recreateTable(SQLiteDatabase db, String tableName, String createSql) {
            String tempTableName = tableName + "UPDATE_TEMP";

            // 用意しているCreate*Tableはどのバージョンでも最新なのでバージョンアップ前にある要素を取得しておく。
            List<String> oldColumns = queryColumnNames(db, tableName);

            // リネームして用意しておく。
            String sql = "ALTER TABLE " + tableName + " RENAME TO temp_" + tableName;
            // The old column list had to be read before this rename, while the table still had its
            // name. The rename frees that name for the final rename at the end.
            db.execSQL(sql);
            db.execSQL("CREATE TABLE " + tempTableName + "(" + createSql + ")");
            List<String> columns = queryColumnNames(db, tempTableName);
            // Intersection kept in the new table's column order. The same list is used on both
            // sides of the INSERT, so each value lands in the column of the same name.
            columns.retainAll(oldColumns);

            StringBuilder builder = new StringBuilder();
            boolean needComma = false;
            for (String column : columns) {
                if (needComma) {
                    builder.append(",");
                }
                needComma = true;
                builder.append(column);
            }
            String insertColumnsStr = builder.toString();

            sql = String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tempTableName,
                    insertColumnsStr,
                    insertColumnsStr,
                    tableName);
            db.execSQL(sql);

            db.execSQL("DROP TABLE temp_" + tableName);

            // Gives the rebuilt table the original name. temp_ + tableName has already been
            // dropped, so on success only tableName remains.
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + tableName);
        }

        /**
         * Same shared-column rebuild as recreateTable, but columnsStr is a complete CREATE TABLE
         * statement. It runs after the rename, so it must itself create a table named tableName
         * for the copy and later reads to find; no final rename follows.
         */
        public final void recreateTableWithSql(SQLiteDatabase db, String tableName, String columnsStr) {
            List<String> oldColumns = queryColumnNames(db, tableName);

            db.execSQL("ALTER TABLE " + tableName + " RENAME TO temp_" + tableName);
            db.execSQL(columnsStr);

            // Reads the freshly created table, because the old data now sits under temp_ +
            // tableName.
            List<String> columns = queryColumnNames(db, tableName);
            columns.retainAll(oldColumns);

            StringBuilder builder = new StringBuilder();
            boolean needDelim = false;
            for (String column : columns) {
                if (needDelim) {
                    builder.append(",");
                }
                needDelim = true;
                builder.append(column);
            }

            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, builder.toString(), builder.toString(), tableName));
            db.execSQL("DROP TABLE temp_" + tableName);
        }

        /**
         * Used by the version 4 and version 15 upgrade steps. Existing timer rows are carried over
         * through recreateTableWithSql.
         */
        public final void recreateTimerTable(SQLiteDatabase db) {

            recreateTableWithSql(db, PATH_TIMER,
                    "CREATE TABLE timer ("
                            + " id TEXT PRIMARY KEY,"
                            + " title TEXT,"
                            + " originaltitle TEXT,"
                            + " type TEXT,"
                            + " uri TEXT,"
                            + " channelname TEXT,"
                            + " starttime TEXT,"
                            + " duration TEXT,"
                            + " repetation TEXT,"
                            + " recordingstatus TEXT,"
                            + " overlapstatus TEXT,"
                            + " quality INTEGER,"
                            + " uuid TEXT,"
                            + " devicetype INTEGER,"
                            + " omakase TEXT,"
                            + " undeletable TEXT,"
                            + " dvrid TEXT,"
                            + " itemid TEXT,"
                            + " eventid TEXT,"
                            + " category INTEGER,"
                            + " serviceid INTEGER,"
                            + " destination TEXT,"
                            + " portabletarget TEXT,"
                            + " portablettransfer TEXT,"
                            + " overwrite TEXT,"
                            + " autoremove TEXT,"
                            + " markingid TEXT"
                    + " )");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TIMER_TABLE);
                db.execSQL(CREATE_ERROR_TABLE);
                db.execSQL(CREATE_XSRS_RESUME_POINT_TABLE);
                db.execSQL(CREATE_REC_TITLE_MASTER_TABLE);
                db.execSQL(CREATE_GENRE_MAP_TABLE);
            } catch (SQLiteException e) {
                RecDataContentProvider.getTag();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            try {
                RecDataContentProvider.getTag();
                // For version 1 the timer and error tables are rebuilt empty and title is dropped.
                // As a result, the version 5 step can only find title in databases from versions 2
                // to 4.
                if (oldVer < 2) {
                    db.execSQL("DROP TABLE if exists timer");
                    db.execSQL("DROP TABLE if exists error");
                    db.execSQL("DROP TABLE if exists title");
                    db.execSQL(CREATE_TIMER_TABLE);
                    db.execSQL(CREATE_ERROR_TABLE);
                }
                // xsrs_title is dropped for databases older than 3, which is why the version 5
                // step only looks for it when oldVer > 2.
                if (oldVer < 3) {
                    db.execSQL("DROP TABLE if exists xsrs_title");
                    db.execSQL("DROP TABLE if exists xsrs_resume_point");
                    db.execSQL(CREATE_XSRS_RESUME_POINT_TABLE);
                }

                if (oldVer < 4) {
                    recreateTimerTable(db);
                }

                // rec_title_master is created before either migration because both insert into it.
                // It is created with genre_name, and the version 4 xsrs_title list maps a column
                // into it.
                if (oldVer < 5) {
                    db.execSQL(CREATE_REC_TITLE_MASTER_WITH_GENRE_TABLE);

                    // 移行対象のテーブルが無ければそのままでよい
                    if (tableExists(db, PATH_TITLE)) {
                        migrateTitleTable(db);
                    }

                    // 移行対象のテーブルが無ければそのままでよい
                    if (oldVer > 2 && tableExists(db, PATH_XSRS_TITLE)) {
                        // 旧バージョンによって移行先のカラムが異なる
                        String selectColumnsStr;
                        // Target lists are positional. migrateXsrsTitleTable selects the old
                        // columns other than _id in table order, so these names must line up one
                        // for one: 10 names for version 3 and 16 for version 4.
                        if (oldVer == 3) {
                            selectColumnsStr = "xsrs_title_id,title,channel_id,broadcasting_type,starttime,duration,protection,alreadyplayed,titlequery,uuid";
                        } else {
                            selectColumnsStr = "xsrs_title_id,title,channel_id,broadcasting_type,starttime,duration,protection,alreadyplayed,move,genre_name,genre_id,genre_type,creator_id,recording_flag,titlequery,uuid";
                        }
                        migrateXsrsTitleTable(db, selectColumnsStr);
                    }
                }

                // Steps 6, 7 and 9 all rebuild to the same genre_name layout. Each pass adds any
                // column of that layout the table lacks, filled with its DEFAULT, and keeps the
                // shared ones.
                if (oldVer < 6) {
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTableWithSql(db, PATH_REC_TITLE_MASTER, CREATE_REC_TITLE_MASTER_WITH_GENRE_TABLE);
                    }
                }

                if (oldVer < 7) {
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTableWithSql(db, PATH_REC_TITLE_MASTER, CREATE_REC_TITLE_MASTER_WITH_GENRE_TABLE);
                    }
                }

                if (oldVer < 9) {
                    RecDataContentProvider.getTag();
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTableWithSql(db, PATH_REC_TITLE_MASTER, CREATE_REC_TITLE_MASTER_WITH_GENRE_TABLE);
                        // Sets transfer_storage_index to 0 only for rows whose uuid equals the
                        // fixed string below. Other rows keep what the rebuild left, which is
                        // DEFAULT -1 if the column did not exist before.
                        String updateSql = String.format("UPDATE %s SET %s=%s WHERE %s='%s'",
                                PATH_REC_TITLE_MASTER,
                                "transfer_storage_index",
                                Integer.toString(0),
                                "uuid",
                                "00000000-0000-0000-0000-000000000000");
                        db.execSQL(updateSql);
                    }
                }

                // Order matters here. genre_map must exist before populateGenreMap fills it from
                // rec_title_master.genre_name, and only afterwards does recreateTable rebuild with
                // XSRS_TITLE_COLUMNS, which drops genre_name.
                if (oldVer < 10) {
                    // テーブルは無ければそのままでよい
                    db.execSQL(CREATE_GENRE_MAP_TABLE);
                    populateGenreMap(db);
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                    }
                }

                if (oldVer < 11) {
                    // テーブルは無ければそのままでよい
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                        // Runs after recreateTable so that title_name_group and title_group are
                        // sure to exist before they are written.
                        fillTitleGroups(db);
                    }
                }

                if (oldVer < 12) {
                    // テーブルは無ければそのままでよい
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                    }
                }

                if (oldVer < 13) {
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                    }
                    // Rebuilds timer from CREATE_TIMER_TABLE through recreateTableWithSql, keeping
                    // the rows of the columns both layouts share.
                    if (tableExists(db, PATH_TIMER)) {
                        recreateTableWithSql(db, PATH_TIMER, CREATE_TIMER_TABLE);
                    }
                }

                if (oldVer < 14) {
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                    }
                }
                if (oldVer < 15) {
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                        // Runs after the rebuild, so alreadyplayed is read from the final layout.
                        // A second run would flip the values back; the oldVer < 15 guard keeps it
                        // to one run, because a finished upgrade stores the new version.
                        invertAlreadyPlayed(db);
                    }

                    if (tableExists(db, PATH_TIMER)) {
                        recreateTimerTable(db);
                    }
                }

                // Only rebuilds rec_title_master, so it picks up the current XSRS_TITLE_COLUMNS
                // layout and keeps the shared data.
                if (oldVer < 16) {
                    if (tableExists(db, PATH_REC_TITLE_MASTER)) {
                        recreateTable(db, PATH_REC_TITLE_MASTER, XSRS_TITLE_COLUMNS);
                    }
                }
            } catch (SQLiteException e) {
                RecDataContentProvider.getTag();
                throw e;
            }
        }

        /**
         * Copies every row of the legacy title table into rec_title_master and then drops title.
         * All of title's columns are selected in table order and matched by position to the 11
         * names in selectColumnStr, so SQLite rejects the INSERT unless the counts match. Other
         * rec_title_master columns take their defaults.
         */
        public final void migrateTitleTable(SQLiteDatabase db) {
            RecDataContentProvider.getTag();
            String selectColumnStr = "scalar_id,fileuri,title,channelname,starttime,duration,filesize,protection,alreadyplayed,titlequery,uuid";
            List<String> columns = queryColumnNames(db, PATH_TITLE);
            StringBuilder builder = new StringBuilder();
            boolean needDelim = false;
            for (String col : columns) {
                if (needDelim) {
                    builder.append(",");
                }
                needDelim = true;
                builder.append(col);
            }
            String oldSelectColumnStr = builder.toString();

            String sql = String.format("INSERT INTO %s (%s) SELECT %s from %s", PATH_REC_TITLE_MASTER, selectColumnStr, oldSelectColumnStr, PATH_TITLE);
            db.execSQL(sql);
            sql = "DROP TABLE" + " " + PATH_TITLE;
            db.execSQL(sql);
        }

        /**
         * Same positional copy as migrateTitleTable, but from xsrs_title with _id left out.
         * rec_title_master therefore assigns new AUTOINCREMENT ids instead of carrying the old
         * ones over.
         */
        public final void migrateXsrsTitleTable(SQLiteDatabase db, String selectColumnStr) {
            RecDataContentProvider.getTag();
            List<String> columns = queryColumnNames(db, PATH_XSRS_TITLE);
            StringBuilder builder = new StringBuilder();
            boolean needDelim = false;
            for (String col : columns) {
                // Skipping _id means selectColumnStr must list one name for each remaining column.
                if (!col.equals("_id")) { // _id は移行しない
                    if (needDelim) {
                        builder.append(",");
                    }
                    needDelim = true;
                    builder.append(col);
                }
            }
            String oldSelectColumnStr = builder.toString();

            String sql = String.format("INSERT INTO %s (%s) SELECT %s from %s", PATH_REC_TITLE_MASTER, selectColumnStr, oldSelectColumnStr, PATH_XSRS_TITLE);
            db.execSQL(sql);
            sql = "DROP TABLE" + " " + PATH_XSRS_TITLE;
            db.execSQL(sql);
        }

        /**
         * Flips alreadyplayed row by row: 0 becomes 1 and any other value becomes 0, so 1 → 0 and
         * 2 → 0. One compiled UPDATE is rebound and rerun for each row and matched by _id.
         */
        public final void invertAlreadyPlayed(SQLiteDatabase db) {
            final String column_id = "_id";
            final String column_alreadyplayed = "alreadyplayed";
            String[] columns = {
                    column_id,
                    column_alreadyplayed,
            };

            Cursor cursor = null;
            SQLiteStatement stmt = null;
            try {
                cursor = db.query(PATH_REC_TITLE_MASTER, columns, null, null, null, null, null);
                if(cursor != null) {
                    stmt = db.compileStatement("UPDATE " + PATH_REC_TITLE_MASTER + " SET " + column_alreadyplayed + "=? WHERE " + column_id + "=?");
                    while(cursor.moveToNext()) {
                        stmt.bindLong(1, cursor.getInt(cursor.getColumnIndex(column_alreadyplayed))==0 ? 1 : 0);
                        stmt.bindLong(2, cursor.getInt(cursor.getColumnIndex(column_id)));
                        stmt.executeUpdateDelete();
                    }
                }
            } finally {
                if(stmt != null) {
                    stmt.close();
                }
                if(cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * For each row, passes title to TtGroupUtil.splitTtGroupOutput and stores element 0 in
         * title_name_group and element 1 in title_group. A single compiled UPDATE keyed by _id is
         * reused for every row.
         */
        public final void fillTitleGroups(SQLiteDatabase db) {
            final String column_id = "_id";
            final String column_title = "title";
            final String column_title_name_group = "title_name_group";
            final String column_title_group = "title_group";
            String[] columns = {
                    column_id,
                    column_title,
            };

            Cursor cursor = null;
            SQLiteStatement stmt = null;
            try {
                cursor = db.query(PATH_REC_TITLE_MASTER, columns, null, null, null, null, null);
                if (cursor != null) {
                    stmt = db.compileStatement("UPDATE " + PATH_REC_TITLE_MASTER + " SET " + column_title_name_group + "=?," + column_title_group + "=? WHERE " + column_id + "=?");
                    while (cursor.moveToNext()) {
                        String[] titles = TtGroupUtil.splitTtGroupOutput(cursor.getString(cursor.getColumnIndex(column_title)));
                        stmt.bindString(1, titles[0]);
                        stmt.bindString(2, titles[1]);
                        stmt.bindLong(3, cursor.getInt(cursor.getColumnIndex(column_id)));
                        stmt.executeUpdateDelete();
                    }
                }
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Inserts one genre_map row for each rec_title_master row, with the type
         * GenreTabs.getGenreType returns for its genre_name; rec_genre_id is assigned by
         * AUTOINCREMENT. Values are read at positions 0 and 1, which depends on the order of the
         * columns array.
         */
        public final void populateGenreMap(SQLiteDatabase db) {
            final String column_id = "_id";
            final String column_genre_name = "genre_name";
            String[] columns = {
                    column_id,
                    column_genre_name,
            };

            Cursor cursor = null;
            SQLiteStatement stmt = null;
            try {
                cursor = db.query(PATH_REC_TITLE_MASTER, columns, null, null, null, null, null);
                if(cursor != null) {
                    stmt = db.compileStatement("INSERT INTO " + PATH_GENRE_MAP +
                            " ( rec_title_master_id , rec_genre_type )" +
                            "  VALUES ( ?, ? )");
                    while(cursor.moveToNext()) {
                        stmt.bindLong(1, cursor.getLong(0)); // id
                        int genreType = GenreTabs.getGenreType(this.context, cursor.getString(1)); // genre_name
                        stmt.bindLong(2, genreType);
                        stmt.executeInsert();
                    }
                }
            } finally {
                if(stmt != null) {
                    stmt.close();
                }
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * super.applyBatch calls this provider's insert, update and delete for each operation. These
     * run on this thread inside the open transaction, so they commit or roll back together. They
     * are synchronized like this method, and Java monitors are reentrant, so the nested calls do
     * not block.
     */
    @NonNull
    @Override
    public synchronized ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // transaction 中に呼ばれる変更通知を抑止する
        this.suppressNotify = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // If a SQLiteException is caught, this array of null entries is what gets returned. Its
        // length is operations.size(), so the notification below still runs for any non-empty
        // batch.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()]; //念のためサイズは確保
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // 失敗時はロールバックされる
        } finally {
            try {
                // Cleared in finally, so the flag is reset even when endTransaction throws. It is
                // also reset when the batch throws OperationApplicationException; that exception
                // is not caught here, and the transaction, never marked successful, rolls back.
                this.suppressNotify = false;
                db.endTransaction();
            } catch (SQLiteException e) {
                // 終了時の失敗は無視する
            }
        }

        // Notifications go out only after endTransaction, so observers that re-query see the
        // finished state.
        if (results.length > 0) {
            notifyBatchChanges(operations);
        }

        return results;
    }

    /**
     * Genre rows must be deleted first, while the matching title rows still exist for the EXISTS
     * subquery; reversing the two deletes would leave genre_map rows pointing at titles that are
     * gone. An empty selection becomes an always-true condition in the subquery, because the join
     * condition is appended with AND after the WHERE clause that buildQuery produces. The same selectionArgs serve both statements because
     * the subquery embeds the same selection.
     */
    public final int deleteTitleMaster(SQLiteDatabase db, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(PATH_REC_TITLE_MASTER);
        // With selection "uuid=?", the subquery selects the rec_title_master rows matching uuid=?.
        // The condition appended below ties each of those rows to the genre_map row being tested.
        String subQuery = queryBuilder.buildQuery(null, TextUtils.isEmpty(selection) ? "1=1" : selection, null, null, null, null);
        String whereClause = "EXISTS (" + subQuery + " AND " + PATH_REC_TITLE_MASTER + "._id" + " = " + PATH_GENRE_MAP + ".rec_title_master_id" + ")";
        db.delete(PATH_GENRE_MAP, whereClause, selectionArgs);

        // Returns only the number of rec_title_master rows removed; the genre_map rows deleted
        // just before are not counted.
        return db.delete(PATH_REC_TITLE_MASTER, selection, selectionArgs);
    }

    /**
     * Gathers the operations' URIs into a set so each distinct URI is notified once. A batch of
     * ten inserts on TIMER_URI plus one update on ERROR_URI sends two notifications.
     */
    public final void notifyBatchChanges(ArrayList<ContentProviderOperation> operations) {
        Set<Uri> uris = new HashSet<Uri>();
        for (ContentProviderOperation op : operations) {
            uris.add(op.getUri());
        }

        if (getContext() != null) {
            for (Uri notifyUri : uris) {
                getContext().getContentResolver().notifyChange(notifyUri, null);
            }
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int inserted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // tableOf runs inside the try, so an unknown path writes nothing and returns 0.
            String table = tableOf(uri);
            int len = values.length;
            for (int i = 0; i < len; i++) {
                long rowId = db.insert(table, null, values[i]);
                // SQLiteDatabase.insert reports a failed row as -1 instead of throwing. Such a row
                // is simply not counted, and the others still commit.
                if (rowId > 0) {
                    inserted++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // 失敗時はロールバックされる
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteException e) {
                // 終了時の失敗は無視する
            }
        }
        if (inserted > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return inserted;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int num = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int match = uriMatcher.match(uri);
            switch (match) {
                case MATCH_REC_TITLE_MASTER:
                    // Title deletes go through deleteTitleMaster so the matching genre_map rows
                    // are removed as well.
                    num = deleteTitleMaster(db, selection, selectionArgs);
                    break;
                case UriMatcher.NO_MATCH:
                    num = db.delete(tableOf(uri), selection, selectionArgs);
                    break;
            }

            if (num > 0 && !this.suppressNotify && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SQLiteException e) {
            num = 0;
        }

        return num;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        try {
            String table = tableOf(uri);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert(table, null, values);
            if (rowId > 0) {
                Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                if (!suppressNotify && getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowUri;
            }
        } catch (SQLiteException e) {
            // 失敗時は渡された uri を返す
        }

        return uri;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. SQLiteOpenHelper creates or upgrades the file on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            int match = uriMatcher.match(uri);
            switch (match) {
                case MATCH_GENRE_MAP:
                    // The genre filter comes from the URI's query string, e.g.
                    // .../rec_title_master/genre_map?rec_genre_type=3.
                    String genreType = uri.getQueryParameter("rec_genre_type");
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    // Without a filter, each genre_map row yields one joined row, so a title with
                    // several genres appears several times.
                    if (TextUtils.isEmpty(genreType)) {
                        qb.setTables(PATH_GENRE_MAP +
                                " left join " + PATH_REC_TITLE_MASTER +
                                " on " + PATH_GENRE_MAP + ".rec_title_master_id" + " = " + PATH_REC_TITLE_MASTER + "._id");
                    } else if (TextUtils.equals(genreType, String.valueOf(GenreTab.ALL.getType()))) {
                        // For the ALL tab, the subquery keeps one genre_map row per
                        // rec_title_master_id, so each mapped title appears once.
                        qb.setTables(" ( select * from " + PATH_GENRE_MAP + " group by rec_title_master_id" + " ) " +
                                " left join " + PATH_REC_TITLE_MASTER +
                                " on rec_title_master_id" + " = " + PATH_REC_TITLE_MASTER + "._id");
                    } else {
                        qb.setTables(PATH_GENRE_MAP +
                                " left join " + PATH_REC_TITLE_MASTER +
                                " on " + PATH_GENRE_MAP + ".rec_title_master_id" + " = " + PATH_REC_TITLE_MASTER + "._id");
                        // appendWhereEscapeString adds the parameter as a quoted SQL string
                        // literal. The builder ANDs the caller's selection onto this condition.
                        qb.appendWhere(PATH_GENRE_MAP + ".rec_genre_type" + " = ");
                        qb.appendWhereEscapeString(genreType);
                    }
                    if (projection != null) {
                        for (String proj : projection) {
                            // A projection holding exactly the text COUNT(title_group) switches to
                            // grouped results, one row per title_group. The HAVING clause drops
                            // the null title_group group, whose count is 0. For example,
                            // projection {title_group, COUNT(title_group)} returns each group with
                            // its size.
                            if (proj.equals("COUNT(title_group)")) {
                                cursor = qb.query(db, projection, selection, selectionArgs, "title_group", "COUNT(title_group) > 0", sortOrder);
                                return cursor;
                            }
                        }
                    }
                    cursor = qb.query(db, projection, selection, selectionArgs, null /*groupBy*/, null /*having*/, sortOrder);
                    break;
                default:
                    // Also handles MATCH_REC_TITLE_MASTER, which tableOf resolves to the plain
                    // rec_title_master table.
                    cursor = db.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
                    break;
            }
        } catch (SQLiteException e) {
            cursor = null;
        }

        return cursor;
    }

    @Override
    public void shutdown() {
        dbHelper.close();
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int num;
        try {
            String table = tableOf(uri);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            num = db.update(table, values, selection, selectionArgs);
            if (num > 0 && !this.suppressNotify && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SQLiteException e) {
            num = 0;
        }

        return num;
    }
}
