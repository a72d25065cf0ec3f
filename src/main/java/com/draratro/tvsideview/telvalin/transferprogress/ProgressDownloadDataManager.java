/*
 * Listens for three download broadcast actions and reads download tasks from a DownloadTaskDao on
 * behalf of a single ChangeListener. Call register first. It sets up the handler and content
 * resolver, registers the receiver and clears any listener, so setListener must come after it. The
 * query methods check that register has run and then read from the DAO. Each matching broadcast
 * calls the listener's onChanged, and unregister drops the listener and removes the receiver.
 */
package com.draratro.tvsideview.telvalin.transferprogress;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import download.storage.DownloadTaskDao;

import java.util.List;

public class ProgressDownloadDataManager {
    public static final String TAG = "ProgressDownloadDataManager";
    public final DownloadTaskDao database;
    public Context context;
    public ContentResolver contentResolver;
    public Handler handler;
    public ChangeListener listener;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the field into a local once, so a listener cleared between the check and the
            // call is never called through a null reference.
            ChangeListener changeListener = listener;
            if (changeListener == null) {
                return;
            }
            changeListener.onChanged();
        }
    };

    public ProgressDownloadDataManager(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null.");
        this.context = context;
        // Builds the DAO from the application context, so the DAO does not keep the context that
        // was passed in.
        database = new DownloadTaskDao(context.getApplicationContext());
    }

    public final void checkInitialized() {
        // contentResolver is set only by register and is never cleared, so this check passes at
        // any time after register, even after unregister.
        if (contentResolver == null) {
            throw new IllegalStateException("not initialized.");
        }
    }

    public void notifyIfUnknownError() {
        // Deletes every task stored with UnknownError status through a separate DAO, without the
        // register check, and notifies the listener only when at least one row was removed.
        DownloadTaskDao dbHelper = new DownloadTaskDao(context.getApplicationContext());
        if (0 != dbHelper.deleteByStatus(ProgressData.DownloadStatus.UnknownError.name())) {
            if (listener != null) listener.onChanged();
        }
    }

    public ProgressData findProgressData(String programId, String outputPath) {
        checkInitialized();
        // Null or empty keys return null without reading the DAO.
        if (TextUtils.isEmpty(programId) || TextUtils.isEmpty(outputPath)) {
            return null;
        }
        List<ProgressData> datas = getAllData();
        for (ProgressData pd : datas) {
            // Compares outputPath with each task's filePath field, not its outputPath, and returns
            // the first match in a linear scan of all active tasks.
            if (outputPath.equals(pd.getFilePath()) && programId.equals(pd.getProgramId())) {
                return pd;
            }
        }
        return null;
    }

    public List<ProgressData> getAllData() {
        checkInitialized();
        return database.getActiveTasks();
    }

    public List<ProgressData> getErrorData() {
        checkInitialized();
        return database.getByStatus(ProgressData.DownloadStatus.UnknownError.name());
    }

    public void register() {
        // Clears any earlier listener, so setListener has to be called after register for
        // broadcasts to reach it.
        listener = null;

        handler = new Handler(context.getMainLooper());
        contentResolver = context.getContentResolver();
        IntentFilter filter = new IntentFilter() {
            {
                addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY");
                addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
                addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
            }
        };

        // From Android 13 a dynamically registered receiver must state whether it is exported; the
        // not-exported flag keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public boolean isInitialized() {
        return contentResolver != null;
    }

    public void unregister() {
        listener = null;

        // Call this once for each register: the check only proves register ran at some point, and
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not currently
        // registered.
        checkInitialized();
        if (context == null) return;
        context.unregisterReceiver(receiver);
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public interface ChangeListener {
        void onChanged();
    }
}
