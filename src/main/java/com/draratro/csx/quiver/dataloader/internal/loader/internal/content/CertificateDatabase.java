/*
 * Stores certificates in one SQLite database with one table per name the caller passes. Each row
 * holds the download URL as primary key, the expiry, the Last-Modified text and the PEM. Tables
 * are made on demand through createTableIfNotExists, since onCreate makes none. Each public data
 * method is synchronized and turns SQLException into false or null instead of throwing.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

/**
 * SQLite database of downloaded certificates, one table per loader group, rows keyed by the
 * certificate's download URL.
 */
public class CertificateDatabase extends SQLiteOpenHelper {
    private static final String TAG = "CertificateDatabase";

    private static final String COL_NAME = "name";
    private static final String COL_EXPIRY = "expiry";
    private static final String COL_LAST_MODIFIED = "last_modified";
    private static final String COL_PEM = "pem";

    public CertificateDatabase(@NonNull Context context, @NonNull String groupName) {
        // Every instance opens the same database name and version, so groups differ only by table
        // name.
        super(context, LoaderConstants.Database.Certificate.NAME, null, LoaderConstants.Database.Certificate.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Group tables are created on demand.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Table names hold '-' and '.', so they are quoted. */
    private static String quote(@NonNull String tableName) {
        // Double quotes are stripped before wrapping, so the name stays one quoted identifier;
        // e.g. a"b becomes "ab".
        return "\"" + tableName.replace("\"", "") + "\"";
    }

    public synchronized boolean createTableIfNotExists(@NonNull String tableName) {
        try {
            // Repeat calls still return true, and the primary key allows one row per certificate
            // URL.
            getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + quote(tableName) + " (" + COL_NAME + " TEXT PRIMARY KEY, "
                    + COL_EXPIRY + " INTEGER, " + COL_LAST_MODIFIED + " TEXT, " + COL_PEM + " TEXT)");
            return true;
        } catch (SQLException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to create table: %s", e.toString());
            return false;
        }
    }

    /**
     * Drops the table with all its certificates; a missing table still gives true.
     */
    public synchronized boolean deleteTableIfExists(@NonNull String tableName) {
        try {
            getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + quote(tableName));
            return true;
        } catch (SQLException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to drop table: %s", e.toString());
            return false;
        }
    }

    @Nullable
    public synchronized LoaderCertificate getCertificate(@NonNull String tableName, @NonNull String name) {
        try (Cursor c = getReadableDatabase().query(quote(tableName), new String[]{COL_EXPIRY, COL_LAST_MODIFIED, COL_PEM},
                COL_NAME + " = ?", new String[]{name}, null, null, null)) {
            // Column indexes follow the projection order: 0 expiry, 1 last_modified, 2 pem.
            if (!c.moveToFirst()) {
                return null;
            }
            return new LoaderCertificate()
                    .setDownloadUrl(name)
                    .setExpiryDateEpoch(c.getLong(0))
                    .setLastModified(c.getString(1))
                    .setPemCertificate(c.getString(2));
        } catch (SQLException e) {
            // The group's table does not exist yet.
            return null;
        }
    }

    public synchronized boolean insertCertificate(@NonNull String tableName, @NonNull LoaderCertificate certificate) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, certificate.getDownloadUrl());
        values.put(COL_EXPIRY, certificate.getExpiryDateEpoch());
        values.put(COL_LAST_MODIFIED, certificate.getLastModified());
        values.put(COL_PEM, certificate.getPemCertificate());
        try {
            // CONFLICT_REPLACE overwrites a row with the same name; a result of -1 or a thrown
            // SQLException both give false.
            return getWritableDatabase().insertWithOnConflict(quote(tableName), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (SQLException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to insert certificate: %s", e.toString());
            return false;
        }
    }

    public synchronized boolean deleteCertificate(@NonNull String tableName, @NonNull String name) {
        try {
            // True only when a row was removed; a missing row or table gives false.
            return getWritableDatabase().delete(quote(tableName), COL_NAME + " = ?", new String[]{name}) > 0;
        } catch (SQLException e) {
            return false;
        }
    }
}
