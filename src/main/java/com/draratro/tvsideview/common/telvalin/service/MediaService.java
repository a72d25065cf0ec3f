/*
 * Unbound background service that deletes downloaded protected media on request. Each start intent
 * with the delete action queues a DeleteMediaTask in taskQueue and submits taskRunnable to a
 * single-thread executor. handleMediaTaskDelete then looks up the row's file path and lock flag
 * through the internal or removable content provider client acquired in onCreate, asks the bound
 * IProtectedMediaScanner to delete the file, and broadcasts the outcome. bindScannerService blocks
 * until serviceConnection is notified. onDestroy shuts down the executor, unbinds and stops the
 * scanner service, and releases both clients.
 */
package com.draratro.tvsideview.common.telvalin.service;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.draratro.tvsideview.dtcpplayer.util.DtcpLog;
import com.draratro.tvsideview.telvalin.MediaStoreUris;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.prirolix.media.pms.api.IProtectedMediaScanner;

public class MediaService extends Service {

    static final String TAG = MediaService.class.getSimpleName();

    IProtectedMediaScanner scanner;

    private ContentProviderClient defaultProviderClient;
    private ContentProviderClient downloadProviderClient;

    /**
     * Pending tasks, added by onStartCommand on the main thread and handed, through this service,
     * to the executor's taskRunnable.
     */
    final LinkedList<MediaTask> taskQueue = new LinkedList<MediaTask>();
    final Runnable taskRunnable = new TaskRunnable(this);

    final ServiceConnection serviceConnection = new ScannerServiceConnection(this);

    ExecutorService executorService;

    @Override
    public void onCreate() {
        DtcpLog.d(TAG, "onCreate");

        // Held for the service's lifetime and released in onDestroy; handleMediaTaskDelete picks
        // one of the two by the task's removable flag.
        defaultProviderClient = getContentResolver().acquireContentProviderClient(MediaStoreUris.INTERNAL_URI);
        downloadProviderClient = getContentResolver().acquireContentProviderClient(MediaStoreUris.REMOVABLE_URI);
    }

    @Override
    public void onDestroy() {
        DtcpLog.d(TAG, "onDestroy");

        if (executorService != null) {
            // shutdownNow interrupts the executor thread if a task is still running.
            executorService.shutdownNow();
        }

        unbindScannerService();

        // Stops the scanner service as well, since binding with BIND_AUTO_CREATE may have created
        // it.
        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SPECIFY");

        intent.setClassName(this, "jp.co.prirolix.media.pms.s0005.ProtectedMediaScannerService");

        stopService(intent);

        defaultProviderClient.release();
        defaultProviderClient = null;

        downloadProviderClient.release();
        downloadProviderClient = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final Runnable stopRunnable = new StopRunnable(this);

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        DtcpLog.d(TAG, "onStartCommand");

        if (intent != null) {
            DtcpLog.d(TAG, "action " + intent.getAction());

            // Other actions are ignored without scheduling anything.
            if (!"com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_CONTENT_REQUEST_ACTION".equals(intent.getAction())) {
                DtcpLog.d(TAG, "invalid action");
                return Service.START_NOT_STICKY;
            }

            boolean removable = intent.getBooleanExtra("EXTRA_REMOVABLE", false);
            // Missing extras default to internal storage and id -1; a -1 id is later rejected by
            // handleMediaTaskDelete with a failed result.
            int id = intent.getIntExtra("EXTRA_DELETE_ID", -1);
            DtcpLog.d(TAG, "id: " + id);

            MediaTask task = new DeleteMediaTask(id, removable);
            taskQueue.offer(task);
        }

        // A shut-down executor cannot accept work, so a new single-thread pool is made; the single
        // thread keeps deletions in order.
        if (executorService == null || executorService.isShutdown()) {
            // ExecutorService新規に作成
            executorService = Executors.newFixedThreadPool(1);
        }
        // Submitted even when the intent was null and nothing new was queued.
        executorService.execute(taskRunnable);

        return Service.START_NOT_STICKY;
    }

    /**
     * Returns whether scanner is set. If it is not yet bound, the method binds and then waits on
     * serviceConnection's monitor until notified. It must therefore run off the main thread, where
     * ServiceConnection callbacks arrive. A failed bindService returns false at once, and an
     * interrupt ends the wait early.
     */
    final boolean bindScannerService() {
        if (scanner != null) {
            DtcpLog.d(TAG, "already binded.");
        } else {
            synchronized (serviceConnection) {
                Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SPECIFY");
                intent.setClassName(this, "jp.co.prirolix.media.pms.s0005.ProtectedMediaScannerService");
                boolean bindResult = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (!bindResult) {
                    return false;
                }
                try {
                    serviceConnection.wait();

                } catch (InterruptedException e) {
                    DtcpLog.e(TAG, e.getClass().getSimpleName());
                    DtcpLog.printStackTrace(e);
                }
            }
        }
        return scanner != null;
    }

    final void startTaskThread() {

        new TaskThread(this).start();
    }

    /**
     * Each return path sends exactly one result broadcast. The result is false for a negative id,
     * an unknown or unreadable row, a locked row or a failed delete, and true only after
     * deleteContent returns.
     */
    final void handleMediaTaskDelete(DeleteMediaTask task) {
        DtcpLog.e(TAG, "onHandleMediaTaskDelete");

        if (task.getId() < 0) {
            DtcpLog.d(TAG, "invalid args");
            Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_CONTENT_RESULT_ACTION");
            intent.putExtra("EXTRA_DELETE_RESULT", false);  // remove failed.
            sendBroadcast(intent);
            return;
        }

        Cursor cursor = null;

        // retrieve path and lock state.
        final String[] projection = new String[] { "_data", "lock" };
        final String selection = BaseColumns._ID + " = ?";
        final String[] selectionArgs = new String[] { String.valueOf(task.getId()) };
        Uri uri;
        ContentProviderClient provider;
        if (task.isRemovable()) {
            uri = MediaStoreUris.REMOVABLE_URI;
            provider = downloadProviderClient;
        } else {
            uri = MediaStoreUris.INTERNAL_URI;
            provider = defaultProviderClient;
        }

        String data = null;
        boolean locked = false;
        try {
            cursor = provider.query(uri, projection, selection, selectionArgs, null);
            // Only the first matching row is read; a lock value of 1 or any other nonzero value
            // counts as locked. A RemoteException leaves data null, so it is reported like a
            // missing row.
            if (cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex("_data");
                data = cursor.getString(dataColumn);
                int lockColumn = cursor.getColumnIndex("lock");
                int lockValue = cursor.getInt(lockColumn);
                locked = lockValue != 0;
            }
        } catch (RemoteException e) {
            DtcpLog.e(TAG, e.getClass().getSimpleName());
            DtcpLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (data == null) {
            // 該当なし(終了）
            DtcpLog.e(TAG, "not find target.");
            Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_CONTENT_RESULT_ACTION");
            intent.putExtra("EXTRA_DELETE_RESULT", false);  // remove failed.
            sendBroadcast(intent);
            return;
        }

        if (locked) {
            // This content is locked and cannot perform deleteContent() at this time
            DtcpLog.e(TAG, "content protected.");
            Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_CONTENT_RESULT_ACTION");
            intent.putExtra("EXTRA_DELETE_RESULT", false);  // remove failed.
            sendBroadcast(intent);
            return;
        }

        // delete media.
        boolean deleteResult;

        DtcpLog.d(TAG, "data:" + data);
        DtcpLog.d(TAG, "uri:" + uri);
        try {
            // false maps to 0 and the internal URI; true takes the default branch and the
            // removable URI.
            switch (task.isRemovable() ? 1 : 0) {
                case 0:
                    // scanner must already be bound; only RemoteException and
                    // IllegalArgumentException are turned into a failed result.
                    scanner.deleteContent(data, MediaStoreUris.INTERNAL_URI);
                    break;
                default:
                    scanner.deleteContent(data, MediaStoreUris.REMOVABLE_URI);
                    break;
            }
            deleteResult = true;

        } catch (RemoteException e) {
            DtcpLog.e(TAG, e.getClass().getSimpleName());
            DtcpLog.printStackTrace(e);
            deleteResult = false;
        } catch (IllegalArgumentException e) {
            DtcpLog.e(TAG, e.getClass().getSimpleName());
            DtcpLog.printStackTrace(e);
            deleteResult = false;
        }

        Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_CONTENT_RESULT_ACTION");
        if (deleteResult) {
            intent.putExtra("EXTRA_DELETE_RESULT", true);  // remove success.
        } else {
            intent.putExtra("EXTRA_DELETE_RESULT", false);  // remove failed.
        }
        sendBroadcast(intent);
    }

    private void unbindScannerService() {
        // Clearing scanner makes the next bindScannerService bind again instead of reporting that
        // it is already bound.
        if (scanner != null) {
            unbindService(serviceConnection);
            scanner = null;
        }
    }
}
