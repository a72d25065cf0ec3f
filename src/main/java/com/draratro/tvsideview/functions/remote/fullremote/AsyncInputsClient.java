/*
 * Loads the input list of the current remote device in the background and turns each returned
 * entry into a clickable InputItem. loadInputs builds an InfoServerInput for the device record
 * held by RemoteManager and fetches its inputs on a pool thread. Back on the UI thread it replaces
 * the shared items list and notifies the listener. Each item's click sends that same entry back
 * through the same InfoServerInput.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import app.dlna.infoserver.InfoServerInput;
import app.dlna.infoserver.InfoServerItem;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.util.ThreadPoolExecutorWrapper;

public class AsyncInputsClient extends InputsClient {

    public final static String TAG = "d";

    public AsyncInputsClient(final Context context) {
        super(context);
    }

    @Override
    public void loadInputs() {
        final DeviceRecord deviceRecord = RemoteManager.getRemoteManager(context).getDeviceRecord();
        final InfoServerInput input = new InfoServerInput(context, deviceRecord);
        final AsyncTask<Void, Void, InfoServerItem[]> task = new AsyncTask<Void, Void, InfoServerItem[]>() {
            
            @Override
            public InfoServerItem[] doInBackground(final Void... params) {
                // After release() items is null, so the fetch is skipped and null is returned;
                // onPostExecute then exits on its own null check.
                if (items == null) {
                    return null;
                }
                return input.getInputs();
            }

            @Override
            public void onPostExecute(final InfoServerItem[] result) {
                if (context == null || items == null) {
                    return;
                }
                // Cleared here on the UI thread, which also reads the list, so results replace
                // earlier ones.
                items.clear();
                // A null or empty result leaves the list empty and skips notifyListener, so the
                // listener keeps whatever list it was last given.
                if (result == null || result.length == 0) {
                    return;
                }
                addItems(input, result);
                notifyListener();
            }
        };
        // Runs on ThreadPoolExecutorWrapper.EXECUTOR rather than the default executor that
        // execute() would use.
        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Appends one InputItem per entry, in array order, without clearing items. The icon comes from
     * matching the entry name against the InputCategory strings, with the default icon when
     * nothing matches.
     */
    public final void addItems(final InfoServerInput input, final InfoServerItem[] itemInfos) {
        for (final InfoServerItem item : itemInfos) {
            final int id = InputCategory.getDrawableId(item.getName());
            final InputItem inputItem = new InputItem(item.getName(), id, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The listener captures both input and item, so a click sends exactly this
                        // entry through the InfoServerInput that listed it.
                        input.sendInput(item);
                    }
                });
            items.add(inputItem);
        }
    }

}
