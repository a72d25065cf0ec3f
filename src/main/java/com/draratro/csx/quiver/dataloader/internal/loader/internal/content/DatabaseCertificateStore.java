/*
 * Stores, looks up and deletes certificates for one group by passing calls to a
 * CertificateDatabase built for that group, always naming the group's table from a fixed prefix
 * plus the group name. Every public method is synchronized on the store, so calls on one instance
 * run one at a time.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;

/**
 * The loader certificate store implementation for a specific group name using
 * certificate database.
 */
public class DatabaseCertificateStore implements GroupedLoaderCertificateStore {

    private static final String LOADER_GROUP_TABLE_NAME_PREFIX = "table_certificate_";
    private static final String TAG = "DatabaseCertificateStore";

    private final CertificateDatabase mCertDb;
    private final String mGroupName;

    public DatabaseCertificateStore(@NonNull final Context context, @NonNull final String groupName) {
        mGroupName = groupName;
        mCertDb = new CertificateDatabase(context, groupName);
    }

    @NonNull
    private String getTableName(@NonNull String groupName) {
        // For example, group "news" maps to table "table_certificate_news".
        return LOADER_GROUP_TABLE_NAME_PREFIX + groupName;
    }

    @Override
    public synchronized boolean clear() {
        // Asks the database to drop the group's whole table rather than delete rows; a later put
        // recreates it.
        return mCertDb.deleteTableIfExists(getTableName(mGroupName));
    }

    @Nullable
    @Override
    public synchronized LoaderCertificate get(@NonNull String name) {
        return mCertDb.getCertificate(getTableName(mGroupName), name);
    }

    @Override
    public synchronized boolean put(@NonNull LoaderCertificate certificate) {
        final String tableName = getTableName(mGroupName);

        // The table is created on demand; if that fails, a warning is logged and false is returned
        // without trying the insert.
        if (!mCertDb.createTableIfNotExists(tableName)) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to create certificate group table for loader group[%s].", mGroupName);
            return false;
        }

        return mCertDb.insertCertificate(tableName, certificate);
    }

    @Override
    public synchronized boolean remove(@NonNull String name) {
        return mCertDb.deleteCertificate(getTableName(mGroupName), name);
    }
}
