/*
 * Defines and migrates the SQLite database "epg.db" that stores five tables: channels, programs,
 * regions, language mappings and a second channel list. onCreate builds every table with "if not
 * exists" DDL, while onUpgrade runs a chain of version-gated steps keyed on the old version. Those
 * steps rebuild a table by renaming it to a temp table, creating the new shape and copying the
 * rows back, or drop and recreate it, or add one column with ALTER TABLE. Some steps also reset
 * shared preferences or EpgPrefs state. The static deleteUndefinedTvChannels works through the
 * content provider rather than the helper's own database handle.
 */
package com.draratro.txp.data.epg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.tvsideview.common.preference.PreferencesStorage;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.constants.BroadcastingConstants;
import com.draratro.util.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.support.EpgPrefs;

public class EpgDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The table names are package-visible, while the DDL strings below stay private.
     */
    static final String TABLE_NAME_CHANNEL_LIST = "epg_channel_list_table";

    static final String TABLE_NAME_PROGRAM_LIST = "epg_program_list_table";

    static final String TABLE_NAME_EPG_REGION = "epg_region_table";

    static final String TABLE_NAME_LANGUAGE_MAPPING = "epg_channel_language_mapping";

    static final String TABLE_NAME_CHANNEL_PRE_LANG_LIST = "epg_channel_pre_lang_list";

    /**
     * Holds the column list without a CREATE prefix, so one definition serves both the "if not
     * exists" form used on create and the plain form used to rebuild a table during upgrade.
     */
    private static final String CREATE_EPG_CHANNEL_TABLE =
            TABLE_NAME_CHANNEL_LIST + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + "," + "channel_id" + " Text"
                    + ", " + "channel_gnid" + " Text"
                    + ", " + "channel_display_name" + " Text"
                    + ", " + "channel_name" + " Text"
                    + ", " + "channel_search_name" + " Text"
                    + ", " + "image_url" + " Text"
                    + ", " + "channel_number" + " Text"
                    + ", " + "channel_signal" + " Text"
                    + ", " + "channel_favorite" + " INTEGER"
                    + ", " + "channel_playable" + " INTEGER"
                    + ", " + "channel_broadcasting_type" + " Text"
                    + ", " + "channel_tv_uri" + " Text"
                    + ", " + "channel_direct_remote_num" + " INTEGER"
                    + ", " + "channel_service_ids" + " Text"
                    + ", " + "channel_orig_network_id" + " INTEGER"
                    + ", " + "channel_transport_stream_id" + " INTEGER"
                    + ", " + "channel_service_id" + " INTEGER"
                    + ", " + "channel_is_manual_add" + " INTEGER"
                    + ", " + "channel_language_codes" + " Text"
                    + " )";

    private static final String CREATE_EPG_CHANNEL_TABLE_SQL = "CREATE TABLE if not exists "
            + CREATE_EPG_CHANNEL_TABLE;

    /**
     * This form has no "if not exists", so it only runs once the old table has been renamed away;
     * it fails if a table with this name still exists.
     */
    private static final String CREATE_EPG_CHANNEL_TABLE_SQL_UPDATE = "CREATE TABLE "
            + CREATE_EPG_CHANNEL_TABLE;

    private static final String CREATE_EPG_PROGRAM_TABLE_SQL =
            "CREATE TABLE if not exists "+ TABLE_NAME_PROGRAM_LIST +" ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + "," + "program_id" + " Text Not Null"
                    + ", " + "old_program_id" + " Text"
                    + ",  " + "channel_id" + " Text Not Null"
                    + ", " + "channel_signal" + " Text"
                    + ", " + "program_title" + " Text"
                    + ", " + "program_subtitle" + " Text"
                    + ", " + "program_listing" + " Text"
                    + ", " + "program_starttime" + " INTEGER"
                    + ", " + "program_endtime" + " INTEGER"
                    + ", " + "program_duration" + " INTEGER"
                    + ", " + "program_category_id" + " INTEGER"
                    + ", " + "program_subcategory_id" + " INTEGER"
                    + ", " + "program_image_url" + " Text"
                    + ", " + "program_popularity" + " Text"
                    + ", " + "program_ratings" + " Text"
                    + ", " + "channel_broadcasting_type" + " Text"
                    + ")";

    private static final String CREATE_LANG_MAPPING_TABLE =
            TABLE_NAME_LANGUAGE_MAPPING + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + "," + "lang_code" + " Text"
                    + ", " + "lang_domain" + " Text"
                    + ", " + "english_name" + " Text"
                    + ", " + "lang_name" + " Text"
                    + ", " + "channel_ids" + " Text"
                    + ", " + "lang_selected" + " INTEGER"
                    + " )";
    private static final String CREATE_EPG_LANG_MAPPING_SQL = "CREATE TABLE if not exists "
            + CREATE_LANG_MAPPING_TABLE;

    private static final String CREATE_EPG_LANG_MAPPING_SQL_UPDATE = "CREATE TABLE "
            + CREATE_LANG_MAPPING_TABLE;

    private static final String CREATE_EPG_REGION_TABLE =
            TABLE_NAME_EPG_REGION + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + "," + "region_country_code" + " Text Not Null"
                    + ", " + "region_req_zipcode" + " INTEGER"
                    + ", " + "region_zipcode_type" + " Text"
                    + ", " + "region_req_region" + " INTEGER"
                    + ", " + "region_req_provider" + " INTEGER"
                    + ", " + "region_is_channel_sync_supported" + " INTEGER"
                    + ", " + "region_language" + " INTEGER"
                    + " )";
    private static final String CREATE_EPG_REGION_TABLE_SQL = "CREATE TABLE if not exists "
            + CREATE_EPG_REGION_TABLE;
    private static final String CREATE_EPG_REGION_TABLE_SQL_UPDATE = "CREATE TABLE "
            + CREATE_EPG_REGION_TABLE;

    /**
     * Has the same columns as the channel list table, so rows can move between the two with the
     * same column names.
     */
    private static final String CREATE_EPG_CHANNEL_PRE_LANG_TABLE =
            TABLE_NAME_CHANNEL_PRE_LANG_LIST + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + "channel_id" + " Text"
            + ", " + "channel_gnid" + " Text"
            + ", " + "channel_display_name" + " Text"
            + ", " + "channel_name" + " Text"
            + ", " + "channel_search_name" + " Text"
            + ", " + "image_url" + " Text"
            + ", " + "channel_number" + " Text"
            + ", " + "channel_signal" + " Text"
            + ", " + "channel_favorite" + " INTEGER"
            + ", " + "channel_playable" + " INTEGER"
            + ", " + "channel_broadcasting_type" + " Text"
            + ", " + "channel_tv_uri" + " Text"
            + ", " + "channel_direct_remote_num" + " INTEGER"
            + ", " + "channel_service_ids" + " Text"
            + ", " + "channel_orig_network_id" + " INTEGER"
            + ", " + "channel_transport_stream_id" + " INTEGER"
            + ", " + "channel_service_id" + " INTEGER"
            + ", " + "channel_is_manual_add" + " INTEGER"
            + ", " + "channel_language_codes" + " Text"
            + " )";

    private static final String CREATE_EPG_CHANNEL_PRE_LANG_TABLE_SQL = "CREATE TABLE if not exists "
            + CREATE_EPG_CHANNEL_PRE_LANG_TABLE;

    private static final String CREATE_EPG_CHANNEL_PRE_LANG_TABLE_SQL_UPDATE = "CREATE TABLE "
            + CREATE_EPG_CHANNEL_PRE_LANG_TABLE;

    private final Context mContext;

    private static final String DB_NAME = "epg.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as oldVer,
     * so each new schema change needs a matching step there.
     */
    private static final int DB_VER = 15;

    public EpgDatabaseHelper(Context context) {
        // Passes a null cursor factory, so the default cursors are used.
        super(context, DB_NAME, null, DB_VER);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EPG_CHANNEL_TABLE_SQL);
        db.execSQL(CREATE_EPG_PROGRAM_TABLE_SQL);
        db.execSQL(CREATE_EPG_REGION_TABLE_SQL);
        db.execSQL(CREATE_EPG_CHANNEL_PRE_LANG_TABLE_SQL);
        db.execSQL(CREATE_EPG_LANG_MAPPING_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

        // Only databases at version 1 get their TV URI column filled from the channel signal.
        if (oldVer == 1) {
            createTvChannelUriData(db);
        }

        // For versions below 9 the region table keeps only region_country_code; the step for
        // versions below 11 then rebuilds the same table again.
        if (oldVer < 9) {
            upgradeCountryTableCarryingOnlyCountryCode(db);
        }

        if (oldVer < 11) {
            // After the region table is rebuilt, channel-sync info is marked invalid and the
            // network task timestamp is set to 0, both in the "TVC" preferences file.
            upgradeTableCarringData(db,
                    TABLE_NAME_EPG_REGION, CREATE_EPG_REGION_TABLE_SQL_UPDATE);
            PreferencesStorage storage = new PreferencesStorage(
                    mContext.getSharedPreferences("TVC", Context.MODE_PRIVATE));
            storage.setChannelSyncInfoValid(false);
            storage.setEpgNetworkTasksTimestamp(0L);
        }

        if (oldVer < 8) {
            updateChannelTable(db);
        }

        // The Japan flag is read from the channel table before any later step changes the schema.
        // Every oldVer below 12 reaches updateProgramTable through one of these two branches.
        if (oldVer < 7){
            createIsJpSharedPreference(db);
            updateProgramTable(db);
        } else if(oldVer < 12){
            updateProgramTable(db);
        }

        if (oldVer < 12) {
            upgradeTableCarringData(db, TABLE_NAME_CHANNEL_LIST, CREATE_EPG_CHANNEL_TABLE_SQL_UPDATE);
            upgradeTableCarringData(db, TABLE_NAME_EPG_REGION, CREATE_EPG_REGION_TABLE_SQL_UPDATE);
            db.execSQL(CREATE_EPG_LANG_MAPPING_SQL);
            db.execSQL(CREATE_EPG_CHANNEL_PRE_LANG_TABLE_SQL);
            // The early return is needed because, for oldVer below 12, the channel and program
            // tables were just rebuilt from DDL that already has channel_playable, program_ratings
            // and channel_broadcasting_type. Running the ADD COLUMN steps below would then fail on
            // duplicate columns.
            return;
        }

        // Databases at versions 12 to 14 reach these steps in turn; a database at 12, for example,
        // gains all three columns.
        if (oldVer < 13) {
            addColumnToTableOnUpgrade(db, TABLE_NAME_CHANNEL_LIST, "channel_playable", "INTEGER");
        }

        if (oldVer < 14) {
            addColumnToTableOnUpgrade(db, TABLE_NAME_PROGRAM_LIST, "program_ratings", "Text");
        }

        if (oldVer < 15) {
            addColumnToTableOnUpgrade(db, TABLE_NAME_PROGRAM_LIST, "channel_broadcasting_type", "Text");
        }
    }

    /**
     * Builds a statement such as "ALTER TABLE epg_program_list_table ADD COLUMN program_ratings
     * Text". Rows already in the table hold NULL in the new column.
     */
    private void addColumnToTableOnUpgrade(SQLiteDatabase db, final String tableName, final String coulmnName, final String dataType) {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE").append(" ")
                .append(tableName).append(" ")
                .append("ADD COLUMN").append(" ")
                .append(coulmnName).append(" ")
                .append(dataType);

        db.execSQL(builder.toString());
    }

    /**
     * Scans channel_broadcasting_type across the channel table and stops at the first "TERR" or
     * "BS" value. The flag is true only if such a row exists, so an empty table or all-null types
     * store false.
     */
    private void createIsJpSharedPreference(SQLiteDatabase db) {
        boolean isSourceJapan = false;
        String[] projection = new String[] {
                "channel_broadcasting_type"
        };

        Cursor cursor = db.query(TABLE_NAME_CHANNEL_LIST, projection, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String broadcastingType = cursor.getString(cursor.getColumnIndex("channel_broadcasting_type"));
            if (broadcastingType != null && (broadcastingType.equals("TERR") || broadcastingType.equals("BS"))) {
                isSourceJapan = true;
                break;
            }
        }
        cursor.close();

        // The result is saved through EpgPrefs on every call, including false.
        EpgPrefs.setSourceJp(mContext, isSourceJapan);
    }

    /**
     * Works in two passes: it first collects the non-null signal values and closes the cursor,
     * then updates rows. As a result, no cursor is open while the same table is written.
     */
    private void createTvChannelUriData(SQLiteDatabase db) {
        List<String> signals = new ArrayList<String>();
        Cursor cursor = db.query(TABLE_NAME_CHANNEL_LIST, new String[] {
                "channel_signal"
        }, null, null, null, null, null);

        while (cursor.moveToNext()) {
            try {
                String signal = cursor.getString(cursor.getColumnIndex("channel_signal"));
                if (signal != null) {
                    signals.add(signal);
                }
            } catch (NumberFormatException e) {
            }
        }
        cursor.close();

        for (String signal: signals) {

            // Skips the literal string "null" as well as real nulls, since neither is passed to
            // the mapper.
            if (signal == null || signal.equals("null")) {
                continue;
            }
            String[] signalWhereClause = {signal};

            ContentValues values = new ContentValues();
            // If ChannelTypeMapper gives no URI for a signal, the rows with that signal keep their
            // current channel_tv_uri.
            String tvUri = ChannelTypeMapper.toTvUri(signal);
            if (tvUri == null) {
                continue;
            }
            values.put("channel_tv_uri", tvUri);
            // Updates every row that shares this signal. A signal that appears in several rows is
            // listed several times, so the same value is written again on each pass.
            db.update(TABLE_NAME_CHANNEL_LIST, values, "channel_signal" + " = ?", signalWhereClause);
        }
    }

    /**
     * Deletes every channel whose broadcasting type is not in EPG_BROADCASTING_TYPES. It returns 0
     * on success and 12 if SQLite throws.
     */
    public static int deleteUndefinedTvChannels(final Context context) {
        final String[] broadcastingTypes = BroadcastingConstants.EPG_BROADCASTING_TYPES;
        // Builds one "?" per allowed type; with three types the clause reads
        // "epg_channel_list_table.channel_broadcasting_type NOT IN(?, ?, ?)" and the array
        // supplies the bound values.
        final String where = TABLE_NAME_CHANNEL_LIST + ".channel_broadcasting_type" + " NOT IN("
                + Lists.join(", ", Collections.nCopies(broadcastingTypes.length, "?")) + ")";
        try {
            context.getContentResolver().delete(EpgContentProvider.EPG_CHANNELS_CONTENT_URI, where, broadcastingTypes);
            return 0;
        } catch (SQLiteException e) {
            return 12;
        }
    }

    /**
     * Reads column names from a one-row query, because cursor column names come from the statement
     * and not from the rows, so an empty table still reports them. The names are copied into an
     * ArrayList because Arrays.asList is fixed-size and the caller's retainAll would fail when it
     * removes names.
     */
    private static List<String> getColumns(final SQLiteDatabase db, final String tableName) {
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM "+tableName+" LIMIT 1", null);
            if (c != null) {
                return new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    // Copy table data carrying before update on upgradation
    private void updateChannelTable(final SQLiteDatabase db) {
        upgradeTableCarringData(db, TABLE_NAME_CHANNEL_LIST, CREATE_EPG_CHANNEL_TABLE_SQL_UPDATE);
    }

    // Upgrade Command without copying data (it looses data)
    private void updateProgramTable(final SQLiteDatabase db) {
        // Any rows still in the program table are dropped here.
        db.execSQL("DROP TABLE if exists " + TABLE_NAME_PROGRAM_LIST);
        db.execSQL(CREATE_EPG_PROGRAM_TABLE_SQL);
        // Resets the last-update time kept in EpgPrefs, because the program rows it described are
        // gone.
        EpgPrefs.clearLastUpdateTime(mContext);
    }

    /**
     * Rebuilds the region table and keeps only each row's country code. Every other region column
     * in the copied rows takes its default, which is NULL here.
     */
    private void upgradeCountryTableCarryingOnlyCountryCode (final SQLiteDatabase db) {
        final String tempTableName = "temp_"+TABLE_NAME_EPG_REGION;
        final String commonColumnName = "region_country_code";

        db.execSQL("ALTER TABLE " + TABLE_NAME_EPG_REGION + " RENAME TO " + tempTableName);
        db.execSQL(CREATE_EPG_REGION_TABLE_SQL_UPDATE);

        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from %s",
                TABLE_NAME_EPG_REGION, commonColumnName, commonColumnName, tempTableName));

        db.execSQL("DROP TABLE " + tempTableName);
    }

    /**
     * Generic rebuild: rename the table, create it from createSQL, copy the shared columns, then
     * drop the temp table. The createSQL should be one of the plain CREATE forms, and it must
     * create a table named tableName.
     */
    private void upgradeTableCarringData(final SQLiteDatabase db, final String tableName, final String createSQL) {

        // The old column list must be read before the rename, because afterwards tableName refers
        // to the new table.
        List<String> tempColumns = getColumns(db, tableName);

        String tempTableName = "temp_"+tableName;

        // Temp table creation
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);

        // New Table Creation
        db.execSQL(createSQL);

        List<String> commonColumns = getColumns(db, tableName);
        // Matches columns by name. For example, old columns (a, b, c) and new columns (a, c, d)
        // leave (a, c) to copy; b is lost and d stays NULL.
        tempColumns.retainAll(commonColumns);

        // Only columns present in both the old and the new table are copied
        StringBuilder cols = new StringBuilder();
        String prefix = "";
        for (String col : tempColumns) {
            cols.append(prefix); prefix=",";
            cols.append(col);
        }
        // The same column list is used on both sides, so each value lands in the column of the
        // same name whatever order the new table uses.
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from %s", tableName, cols.toString(), cols.toString(), tempTableName));
        db.execSQL("DROP TABLE " + tempTableName);
    }

}
