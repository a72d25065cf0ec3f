/*
 * Keeps one process-wide object, created by the first initialize call and returned by every later
 * one, that answers questions about the running package through the package manager. Each package
 * query looks up the package info again and turns an unknown package into "" or null instead of an
 * exception. The client ID lives in a private preferences file: getClientId creates and stores a
 * random UUID whenever it finds none, and deletePrefXml empties and removes that file, so the next
 * getClientId call makes a new ID. deleteInternalStorage removes one named directory under the
 * app's files directory.
 */
package com.draratro.csx.bda.actionlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.actionlog.internal.util.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * What the action log client knows about the app it runs in: the application context, the
 * package's name, version and install times, and the client ID, a random ID made once and kept
 * in the client's preferences until they are purged.
 */
public final class ActionLogBdaClientCoreApp {
    private static final String TAG = "ActionLogBdaClientCoreApp";

    /**
     * Name of the private SharedPreferences file that holds the client ID; deletePrefXml clears
     * and deletes this same file.
     */
    private static final String PREF_FILE_KEY = "com.draratro.csx.bda.actionlog.pref";
    private static final String KEY_CLIENT_ID = "client_id";

    /**
     * Set by the first initialize call only; later calls return it and ignore the context they
     * pass.
     */
    private static ActionLogBdaClientCoreApp sInstance;

    private final Context mApplicationContext;

    private ActionLogBdaClientCoreApp(@NonNull Context context) {
        // Keeping the application context rather than the given one keeps the singleton from
        // holding a short-lived component; the given context is used only when it has no
        // application context.
        mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls all get the same instance; a null context is
     * rejected before anything is created.
     */
    public static synchronized ActionLogBdaClientCoreApp initialize(@NonNull Context context) {
        CheckUtils.checkNotNullArgument(context, "ApplicationContext");
        if (sInstance == null) {
            sInstance = new ActionLogBdaClientCoreApp(context);
        }
        return sInstance;
    }

    @NonNull
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    private SharedPreferences preferences() {
        return mApplicationContext.getSharedPreferences(PREF_FILE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Null when the package manager does not know the app's own package; the getters below map
     * that to "" or null.
     */
    private PackageInfo packageInfo() {
        try {
            return mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ActionLogUtilLogger.getLogger().w(TAG, "Package info not found", e);
            return null;
        }
    }

    @NonNull
    public String getAppName() {
        ApplicationInfo info = mApplicationContext.getApplicationInfo();
        // The label as the package manager resolves it; without application info, or with no
        // label, the name is "".
        CharSequence label = info != null ? mApplicationContext.getPackageManager().getApplicationLabel(info) : null;
        return label != null ? label.toString() : "";
    }

    @NonNull
    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * Boxed so that an unknown package is reported as null rather than as a time of 0.
     */
    public Long getFirstInstallTime() {
        PackageInfo info = packageInfo();
        return info != null ? info.firstInstallTime : null;
    }

    public Long getLastUpdateTime() {
        PackageInfo info = packageInfo();
        return info != null ? info.lastUpdateTime : null;
    }

    /**
     * The client ID, made on first use.
     */
    public synchronized String getClientId() {
        // The read and the write happen under the instance lock, so two first calls cannot each
        // store a different UUID; apply updates the in-memory preferences at once, so the next
        // call reads the same ID.
        String clientId = preferences().getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    /**
     * Deletes the client's preferences (config paths and client ID).
     */
    public synchronized boolean deletePrefXml() {
        // The commit empties the file synchronously first; only the result of
        // deleteSharedPreferences is returned.
        preferences().edit().clear().commit();
        return mApplicationContext.deleteSharedPreferences(PREF_FILE_KEY);
    }

    /**
     * Deletes the directory of the given name in the app's internal storage.
     */
    public boolean deleteInternalStorage(@NonNull String logId) {
        File dir = new File(mApplicationContext.getFilesDir(), logId);
        // A directory that does not exist counts as deleted and gives true; otherwise the result
        // of FileUtils.delete is returned.
        return !dir.exists() || FileUtils.delete(dir, null);
    }
}
