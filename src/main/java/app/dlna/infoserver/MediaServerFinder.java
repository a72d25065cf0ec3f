package app.dlna.infoserver;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility class to get the UDN of the media server of a device.
 * 
 */
public class MediaServerFinder {

    // -------------------------------------------------------------------------
    // UdnCallback

    public static interface UdnCallback {

        void onResult(String udn, boolean isSupported);

    }

    // -------------------------------------------------------------------------
    // SearchTask

    public class SearchTask implements Runnable {

        public final String host;

        public UdnCallback callback;

        /**
         * Constructor
         * 
         * @param host The host of the target {@link DeviceRecord}.
         * @param callback The callback.
         */
        public SearchTask(String host, UdnCallback callback)
        {
            this.host = host;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            // A fresh executor per run gives a worker that can be abandoned on timeout without
            // affecting other searches.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<String> future = executorService.submit(new Callable<String>() {

                @Override
                public String call() throws Exception
                {
                    // Polls until the host appears, at one-second intervals. With a 5000 ms limit
                    // that is about five attempts before giving up.
                    while (true)
                    {

                        String udn = findUdnForHost(host);
                        if (udn != null) return udn;
                        Thread.sleep(POLL_INTERVAL_MS);
                    }
                }
            });
            // Only stops new submissions. The polling loop is stopped by the cancel in the finally
            // block.
            executorService.shutdown();
            String udn = null;
            try
            {
                // A timeout, a failure or an interrupt leaves udn null, so the callback reports
                // false.
                udn = future.get(CANCEL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e)
            {
                // No callback because SearchTask was interrupted
                callback = null;
            } catch (TimeoutException e)
            {
                // No matching DeviceRecord was found.
            } catch (Exception e)
            {
                // Failed to execute the search task.
            } finally
            {
                // The entry was registered under this same thread's ID in startSearchThread.
                threads.remove(Thread.currentThread().getId());
                // Interrupts the poller's sleep so the worker thread ends even after a timeout.
                future.cancel(true);

                // Callback
                if (callback != null) callback.onResult(udn, !TextUtils.isEmpty(udn));
            }
        }

    }

    public static final long POLL_INTERVAL_MS = 1000;

    public static final long CANCEL_TIMEOUT_MS = 5000;

    public final static String LOG_PREFIX = MediaServerFinder.class.getSimpleName() + " ";

    public final HashMap<Long, Thread> threads = new HashMap<Long, Thread>();

    public final Context context;

    /**
     * Constructor
     * 
     * @param context The context.
     */
    public MediaServerFinder(Context context)
    {
        this.context = context;
    }

    /**
     * Returns false for unknown or finished IDs. The interrupted search then skips its callback.
     */
    public boolean cancelThread(long id)
    {
        if (!threads.containsKey(id)) return false;

        // Cancel a thread.
        Thread thread = threads.get(id);
        thread.interrupt();

        // Remove the thread instance
        threads.remove(id);

        return true;
    }

    /**
     * Finds an UDN corresponding to the {@link DeviceRecord} specified.<br>
     * <P>
     * When the {@link DeviceRecord} specified does not have an UDN, it waits until discovering the {@link DeviceRecord}.
     * 
     * @param deviceRecord The target {@link DeviceRecord}.
     * @param callback The callback.
     */
    public void resolveMediaServer(final DeviceRecord deviceRecord, final UdnCallback callback)
    {
        // A null callback is not checked here and fails on the first result.
        if (deviceRecord == null) throw new IllegalArgumentException("DeviceRecord must not null.");

        // A stored media server URL is reported at once, on the caller's thread, with no search.
        if (DeviceRecordUtils.hasServiceType(deviceRecord, SsdpServiceType.MediaServer))
        {
            // DeviceRecord has a UDN.
            callback.onResult(DeviceRecordUtils.getServiceUrl(deviceRecord, SsdpServiceType.MediaServer), true);
            return;
        }
        // Otherwise the result arrives later, on the search thread.
        long threadId = startSearchThread(DeviceRecordUtils.getServerUrl(deviceRecord), new UdnCallback() {

            @Override
            public void onResult(String udn, boolean isSuccess)
            {
                if (isSuccess)
                {
                    // Rechecked because the record may have gained the service while the search
                    // ran. Without this, a newer value would be overwritten.
                    if (!DeviceRecordUtils.hasServiceType(deviceRecord, SsdpServiceType.MediaServer))
                    {
                        // Updates a DeviceRecord
                        DeviceRecordUtils.putServiceUrl(deviceRecord, SsdpServiceType.MediaServer, udn);
                        DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
                    }
                }
                if (callback != null) callback.onResult(udn, isSuccess);
            }
        });

        // Error handling.
        if (threadId == -1) callback.onResult(null, false);
    }

    /**
     * Starts a thread to get the UDN.
     * 
     * @param host The host.
     * @param callback The callback.
     * @return The thread ID.
     */
    public long startSearchThread(String host, UdnCallback callback)
    {
        // -1 tells the caller that no thread was started and no callback will follow.
        if (callback == null) return -1;
        if (TextUtils.isEmpty(host)) return -1;

        SearchTask searchTask = new SearchTask(host, callback);
        Thread thread = new Thread(searchTask);
        long id = thread.getId();
        // Registered before start so the task's finally block always finds its own entry to
        // remove.
        threads.put(id, thread);
        thread.start();
        return id;
    }

    /**
     * Finds the UDN corresponding to the host.
     * 
     * @param host The host.
     * @return The UDN, or null when the host was not discovered.
     */
    public final String findUdnForHost(String host)
    {
        // Executes a request.
        Cursor cursor = this.context.getContentResolver().query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION,
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_SERVER + ":%'", null, null);

        // Column indexes.
        int hostIndex = cursor.getColumnIndex(UpnpServiceCp.HOST);
        // Only media server rows are returned by the query. Host and UDN are read by column index
        // from these rows.
        int udnIndex = cursor.getColumnIndex(UpnpServiceCp.UDN);

        // Load
        if (cursor.moveToFirst())
        {
            do
            {
                String currentHost = cursor.getString(hostIndex);
                // In a do-while, continue jumps to moveToNext, so non-matching rows are skipped,
                // not re-read.
                if (!host.equals(currentHost)) continue;

                // Get UDN
                String udn = cursor.getString(udnIndex);
                // A row with a matching host but no local render is skipped. Scanning continues
                // for a later matching row.
                if (DlnaCursorUtils.isLocalRender(cursor))
                {
                    cursor.close();
                    return udn;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return null;
    }

}
