/*
 * Stores each device's app list in a local SQLite table and reads it back as AppInfo objects. The
 * nested helper creates the table, and on upgrade drops and recreates it, so stored rows are lost
 * rather than migrated. replaceApps is the only write method here: it swaps all rows of one device
 * uuid in a single transaction. Every read method hands its cursor to readApps for conversion.
 * toContentValues and searchByName apply the same name normalization, so LIKE searches compare
 * against the stored query column in the same form.
 */
package com.draratro.tvsideview.common.dial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase {
    public static final String TAG = "k";
    public static final String ID_COLUMN = "_id";
    public static final String HIDDEN_COLUMN = "APP_HIDDEN";
    public static final String APP_ID_COLUMN = "APP_ID";
    public static final String APP_NAME_COLUMN = "APP_NAME";
    public static final String APP_NAME_FOR_QUERY_COLUMN = "APP_NAME_FOR_QUERY";
    public static final String ICON_URL_COLUMN = "APP_ICON_URL";
    public static final String UUID_COLUMN = "UUID";
    public static final String TABLE_NAME = "apps";
    public static final String DATABASE_NAME = "apps.db";
    /**
     * Raising this number makes onUpgrade run, which discards every stored app row.
     */
    public static final int DATABASE_VERSION = 5;
    public static class AppsDatabaseHelper extends SQLiteOpenHelper {
        public AppsDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql(TABLE_NAME));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The drop must come first, because create table if not exists would otherwise keep
            // the old table and its schema.
            db.execSQL(dropTableSql(TABLE_NAME));
            db.execSQL(createTableSql(TABLE_NAME));
        }

        public final String createTableSql(String tableName) {
            return new StringBuilder("create table if not exists " + tableName + " (")
                    .append(ID_COLUMN).append(" integer primary key autoincrement, ")
                    .append(APP_ID_COLUMN).append(" text not null, ")
                    .append(HIDDEN_COLUMN).append(" text not null, ")
                    .append(APP_NAME_COLUMN).append(" text not null, ")
                    .append(APP_NAME_FOR_QUERY_COLUMN).append(" text not null, ")
                    .append(ICON_URL_COLUMN).append(" text not null, ")
                    .append(UUID_COLUMN).append(" text not null").append(")")
                    .toString();
        }

        public final String dropTableSql(String tableName) {
            return new StringBuilder("drop table if exists " + tableName)
                    .toString();
        }
    }
    public final AppsDatabaseHelper dbHelper;
    public AppDatabase(Context context) {
        dbHelper = new AppsDatabaseHelper(context);
    }

    public List<AppInfo> getAll() {
        return query(null, null);
    }

    /**
     * An empty or null uuid means no filter and returns the rows of every device.
     */
    public List<AppInfo> getByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return getAll();
        } else {
            String selection = UUID_COLUMN + "=?";
            String[] criteria = new String[] { uuid };
            return query(selection, criteria);
        }
    }
    /**
     * selection uses ? placeholders bound from criteria, and null for both returns every row. The
     * cursor is closed here once readApps has copied its rows.
     */
    public final List<AppInfo> query(String selection, String[] criteria) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, criteria, null, null, null);
        List<AppInfo> result = readApps(cursor);
        cursor.close();
        return result;
    }


    /**
     * A null uuid matches the app id on every device.
     */
    public List<AppInfo> getByAppId(String appId) {
        return queryByAppIdAndUuid(null, appId);
    }


    /**
     * Returns an empty list without querying when appId is empty. The app id always filters, and
     * the uuid adds a second condition only when non-empty, e.g. uuid d1 and appId x give APP_ID=?
     * and UUID=? with {x, d1}.
     */
    public List<AppInfo> queryByAppIdAndUuid(String uuid, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return new ArrayList<AppInfo>();
        }
        String selection = APP_ID_COLUMN + "=?";
        String[] criteria;
        if (!TextUtils.isEmpty(uuid)) {
            selection += " and " + UUID_COLUMN + "=?";
            criteria = new String[] { appId, uuid };
        } else {
            criteria = new String[] { appId };
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, criteria, null, null, null);
        List<AppInfo> result = readApps(cursor);
        cursor.close();
        return result;
    }
    public List<AppInfo> searchByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return new ArrayList<AppInfo>();
        }
        // Applies the normalization that toContentValues writes into APP_NAME_FOR_QUERY, and the %
        // wildcards turn it into a substring match: input x becomes % + normalized x + %.
        String normalizedName = "%" + StringUtil.toJapaneseDisplayText(name) + "%";
        // Hidden apps are excluded by matching the stored text false, and results are sorted by
        // display name.
        String selection = APP_NAME_FOR_QUERY_COLUMN + " LIKE ?"
                +" and " + HIDDEN_COLUMN + " = \"false\"";
        String[] criteria = new String[] { normalizedName };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, criteria, null, null, APP_NAME_COLUMN + " ASC");
        List<AppInfo> result = readApps(cursor);
        cursor.close();
        return result;
    }
    public List<AppInfo> searchByAppId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return new ArrayList<AppInfo>();
        }
        // This is a substring match on the raw id with no normalization, and unlike searchByName
        // it keeps hidden apps and sets no order.
        String normalizedId = "%" + appId + "%";
        String selection = APP_ID_COLUMN + " LIKE ?";
        String[] criteria = new String[] { normalizedId };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, criteria, null, null, null);
        List<AppInfo> result = readApps(cursor);
        cursor.close();
        return result;
    }
    /**
     * Returns an empty list for a null or empty cursor and does not close the cursor; callers
     * close it.
     */
    public final List<AppInfo> readApps(Cursor cursor) {
        List<AppInfo> result = new ArrayList<AppInfo>();
        if (cursor == null || !cursor.moveToFirst())
            return result;
        do {
            String id = cursor.getString(cursor.getColumnIndex(APP_ID_COLUMN));
            String name = cursor.getString(cursor.getColumnIndex(APP_NAME_COLUMN));

            // Rows with the Music Unlimited package ids or display name are left out of every
            // read. continue in a do-while still evaluates moveToNext, so the loop goes on with
            // the next row.
            if (DialAppConstants.PACKAGE_MUSIC_UNLIMITED.equals(id)
                    || DialAppConstants.PACKAGE_MUSIC_UNLIMITED_ALT.equals(id)
                    || DialAppConstants.MUSIC_UNLIMITED_NAME.equals(name)) {
                continue;
            }

            // Boolean.valueOf gives true only for the text true in any case, so anything else,
            // including null, reads as not hidden.
            boolean isHidden = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(HIDDEN_COLUMN)));
            String nameForQuery = cursor.getString(cursor.getColumnIndex(APP_NAME_FOR_QUERY_COLUMN));
            String iconUrl = cursor.getString(cursor.getColumnIndex(ICON_URL_COLUMN));
            String uuid = cursor.getString(cursor.getColumnIndex(UUID_COLUMN));
            AppInfo info = new AppInfo();
            info.setHidden(isHidden);
            info.setId(id);
            info.setName(name);
            info.setDeviceId(nameForQuery);
            info.setIconUrl(iconUrl);
            info.setDeviceUuid(uuid);
            List<ActionType> actions = new ArrayList<ActionType>();
            actions.add(ActionType.start);
            info.setActions(actions);
            result.add(info);
        } while (cursor.moveToNext());
        return result;
    }
    /**
     * Hidden is written as the text true or false, to fit the not-null text column and the filter
     * in searchByName.
     */
    public final ContentValues toContentValues(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        if(appInfo.isHidden()){
        	values.put(HIDDEN_COLUMN, "true");
        }else{
        	values.put(HIDDEN_COLUMN, "false");	
        }
        values.put(APP_ID_COLUMN, appInfo.getId());
        values.put(APP_NAME_COLUMN, appInfo.getName());
        values.put(APP_NAME_FOR_QUERY_COLUMN, StringUtil.toJapaneseDisplayText(appInfo.getName()));
        values.put(ICON_URL_COLUMN, appInfo.getIconUrl());
        values.put(UUID_COLUMN, appInfo.getDeviceUuid());
        return values;
    }

    /**
     * Deletes the rows of uuid, or of every device when uuid is empty, then inserts newApps; a
     * null list makes this a plain delete. Both steps share one transaction, so an exception
     * before setTransactionSuccessful rolls the delete back.
     */
    public void replaceApps(String uuid, List<AppInfo> newApps) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String selection = UUID_COLUMN + "=?";
            String[] criteria = new String[] { uuid };
            if (TextUtils.isEmpty(uuid)) {
                selection = null;
                criteria = null;
            }
            db.delete(TABLE_NAME, selection, criteria);
            if (newApps != null) {
                for (AppInfo appInfo : newApps) {
                    appInfo.getName();
                    // insert returns -1 instead of throwing when a row breaks a not-null column,
                    // so that row is skipped while the others still commit.
                    db.insert(TABLE_NAME, null, toContentValues(appInfo));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
