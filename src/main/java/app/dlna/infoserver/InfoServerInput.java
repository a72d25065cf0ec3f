/*
 * Builds the list of selectable inputs for one device and sends a chosen input to playback. The
 * constructor fixes a media server UDN and an object ID from the device record. getInputs then
 * either returns a fixed five-entry list for demo devices, or reads the rows under that object's
 * URI on a worker thread bounded by a timeout. Each row title becomes an InfoServerItem whose
 * index is its row position, and sendInput passes that index, with the same UDN and object ID, to
 * the playback service.
 */
package app.dlna.infoserver;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.infoserver.PlaybackOnInfoServerService;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Class to get input list from InfoServer.<br>
 */
public class InfoServerInput {

    /**
     * Upper bound, 10000 ms, on how long queryInputsAsync blocks its caller; the reachability
     * check and the provider query must both finish inside it.
     */
    public static final int TIMEOUT_MS = 10000;

    public static final String LOG_PREFIX = "[InfoServerInput] ";

    public WeakReference<Context> contextRef;

    public final String udn;

    public final String oid;

    public final boolean supportsInput;

    /**
     * Constructor.
     * 
     * @param context The context.
     * @param deviceRecord The target {@link DeviceRecord}.
     */
    public InfoServerInput(Context context, DeviceRecord deviceRecord)
    {
        // Held weakly so this object does not keep the Context alive; once it is collected
        // getContext yields null and the query and send paths return early.
        contextRef = new WeakReference<Context>(context);

        // True only for demo devices, in which case getInputs never touches the provider.
        supportsInput = deviceRecord.isDemoDevice();
        udn = DeviceRecordUtils.getServiceUrl(deviceRecord, SsdpServiceType.MediaServer);
        // For BDV7G, BDV6G or BDV5G records this becomes "23" (0x17 from StandardIdResolver); for
        // demo or other devices it is "-1".
        oid = new OidSelector(deviceRecord).resolveToString(MediaTypes.TYPE_OID_64);
    }

    public final Context getContext()
    {
        if (contextRef == null) return null;
        return contextRef.get();
    }

    public final InfoServerItem[] defaultInputs()
    {
        // Each default entry carries index -1, unlike rows read by readInputs, which get 0, 1, 2
        // and so on.
        InfoServerItem[] defaultItems = new InfoServerItem[5];
        defaultItems[0] = new InfoServerItem("HDMI1", -1);
        defaultItems[1] = new InfoServerItem("HDMI2", -1);
        defaultItems[2] = new InfoServerItem("TV", -1);
        defaultItems[3] = new InfoServerItem("Bluetooth AUDIO", -1);
        defaultItems[4] = new InfoServerItem("AUDIO", -1);
        return defaultItems;
    }

    public InfoServerItem[] getInputs()
    {
        // Sets default dummy inputs.
        if (supportsInput) return defaultInputs();
        // Queries input list
        return queryInputsAsync();
    }

    /**
     * Returns null when the Context is gone and an empty array when the provider gives no cursor;
     * the cursor is always closed here before returning.
     */
    public final InfoServerItem[] queryInputs(Uri uri)
    {

        // Executes a request.
        Context context = getContext();
        if (context == null) return null;

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return new InfoServerItem[0];

        // A non-zero ErrorNo triggers exactly one retry: respond asks the provider to clear its
        // cache for this UDN, and the second cursor is read whatever its ErrorNo.
        if (cursor.getExtras().getInt("ErrorNo") != 0)
        {
            // try again
            Bundle d = new Bundle();
            d.putString("ClearCacheUDN", udn);
            cursor.respond(d);
            cursor.close();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) return new InfoServerItem[0];
        }
        // converts Cursor into inputs list
        InfoServerItem[] items = readInputs(cursor);

        // closes Cursor
        cursor.close();
        return items;
    }

    public void sendInput(InfoServerItem input)
    {
        Context context = getContext();
        if (context == null) return;

        if (input == null)
        {
            return;
        }

        // Sends intent.
        Intent intent = PlaybackOnInfoServerService.createIntent(context, udn, oid, input.getIndex());
        // The index sent is the item's row position from readInputs, or -1 for a default entry.
        PlaybackOnInfoServerService.startPlayback(context, intent);
    }

    public final InfoServerItem[] queryInputsAsync()
    {
        // A new single-thread executor per call; shutting it down right after submit lets its
        // thread end once the task finishes.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<InfoServerItem[]> future = executorService.submit(new Callable<InfoServerItem[]>() {

            @Override
            public InfoServerItem[] call()
            {
                Context context = getContext();
                if (context == null) return null;

                if (!DlnaCursorUtils.isServerReachable(context, udn))
                {
                    return new InfoServerItem[0];
                }

                Uri objectUri = DlnaCdsStore.getObjectUri(udn, oid);
                return queryInputs(objectUri);
            }
        });
        executorService.shutdown();
        try
        {
            // The result can be null if the Context was collected before the task ran.
            return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e)
        {
            // An empty list is returned below.
        } catch (TimeoutException e)
        {
            // An empty list is returned below.
        } catch (ExecutionException e)
        {
            // An empty list is returned below.
        } finally
        {
            // Interrupts the worker if it is still running after a timeout or interruption.
            if (future != null) future.cancel(true);
        }
        // Interruption, timeout and an exception thrown by the task all end here with an empty
        // array.
        return new InfoServerItem[0];
    }

    public final InfoServerItem[] readInputs(final Cursor cursor)
    {
        // Starting empty means a cursor with no rows or a negative TotalMatches yields a
        // zero-length array rather than null.
        InfoServerItem[] items = new InfoServerItem[0];

        // Gets response information.
        Bundle extra = cursor.getExtras();
        final int itemNum = cursor.getCount();
        final int totalMatches = extra.getInt("TotalMatches");

        // Reads the list only when items were returned and the total is not negative.
        if (itemNum != 0 && totalMatches >= 0)
        {
            items = new InfoServerItem[itemNum];
            // Sets data to each category item.
            int index = 0;
            final int keyInxTitle = cursor.getColumnIndex(DlnaCdsStore.TITLE);
            // From an unmoved cursor, moveToNext reaches the first row first, so three rows give
            // items with indices 0, 1 and 2.
            while (cursor.moveToNext())
            {
                // Gets index.
                String title = cursor.getString(keyInxTitle);
                items[index] = new InfoServerItem(title, index);
                index++;
            }
        }

        return items;
    }

}
