/*
 * Handles media broadcasts by first handing the same context and intent to the app.content2
 * receiver, then refreshing the shared storage paths.
 */
package app.storage2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaMountReceiver extends BroadcastReceiver {

    public static final String TAG = "a";

    public final String threadName = MediaMountReceiver.class.getSimpleName() + "Thread";

    public String getThreadName() {
        return threadName;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Thread.currentThread().getName();
        // forward the broadcast, then refresh the storage paths
        new app.content2.MediaMountReceiver().onReceive(context, intent);
        // The intent's data URI becomes the card fallback only for a mounted action.
        ExternalStorageResolver.handleMediaEvent(context, intent.getData(), intent.getAction());

    }
}
