/*
 * Meets the sync interface without contacting any device. Each startSync call posts result 0 with
 * a null record to the registered listeners on the main thread.
 */
package app.recording2;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.HashSet;
import java.util.Set;

import app.recording.core.Callbacks.Callback2;
import app.recording.core.RecordingKey;

/**
 * XSRS アクセスを省略するための {@link StorageSyncer} 実装です。
 */
public class RecordListChangeNotifier implements StorageSyncer {
    /**
     * The action name is built from the class's full name plus a fixed suffix.
     */
    public static final String ACTION_LIST_CHANGE = RecordListChangeNotifier.class.getName() + ".LIST_CHANGE_ACTION";

    private static final String TAG = "g";

    private final Context context;
    private boolean syncing;
    private final Handler handler;
    private final Set<Callback2<RecordingKey, DeviceRecord>> listeners = new HashSet<Callback2<RecordingKey, DeviceRecord>>();

    public RecordListChangeNotifier(Context context) {
	this.context = context;
	this.handler = new Handler(context.getMainLooper());

    }

    /**
     * 同期処理は行わず、登録されたリスナーに結果を通知します。
     */
    @Override
    public synchronized void startSync(String deviceId, Callback2<RecordingKey, DeviceRecord> listener) {
	listeners.add(listener);
	if (isPending(deviceId)) {
	    return;
	}

	// syncing is set and cleared within this same locked call, so isPending called from another
	// thread always sees false.
	this.syncing = true;
	finishSync(0);
    }

    @Override
    public synchronized boolean isPending(String deviceId) {
	return syncing;
    }

    private synchronized void finishSync(final int result) {
	this.syncing = false;

	// Listeners are taken and cleared under the lock, then run on the main thread, so each
	// registration is answered once.
	handler.post(new Runnable() {
	    @Override
	    public void run() {
		// Listeners added after the post was queued but before it runs are answered by that post.
		// A later post can then find the set empty and do nothing.
		final Set<Callback2<RecordingKey, DeviceRecord>> targets;
		synchronized (RecordListChangeNotifier.this) {
		    targets = new HashSet<Callback2<RecordingKey, DeviceRecord>>(listeners);
		    listeners.clear();
		}
		for (final Callback2<RecordingKey, DeviceRecord> listener : targets) {
		    listener.onResult(new RecordingKey(result), null);
		}
	    }
	});
    }

}
