/*
 * Syncs one remote device's recorded-title list into the local RecordingDao and reports one final
 * result to every waiting listener. A startSync call either joins the pass already running or
 * starts one. The pass fetches all recordings and queues each batch's write on the single-thread
 * writeExecutor, then checks the device and queries its "HDD" and then "USBHDD" disk info. An
 * error status, missing client or missing record ends the pass early through finishSync, which
 * clears the shared syncing flag and answers all listeners on the main thread. Each batch also
 * sends an interim result 1 through notifySkipped without ending the pass.
 */
package app.recording2;

import android.content.Context;
import android.os.Handler;

import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramsCompletedListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.StatusCompletionListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.devicerecord.RecordingDeviceUtil;
import app.devices.DeviceRecordUtils;
import app.recording.RecordingDao;
import app.recording.core.Callbacks.Callback2;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.XsrsClientProvider;
import app.recording5.RecordingInfo;

/**
 * リモートデバイスのタイトル一覧を同期する {@link StorageSyncer} 実装です。
 */
public class DeviceSyncController implements StorageSyncer {
    private static final String TAG = "i";

    private final Context context;
    private final RecordingDao dataAccessor;
    private final Handler mainHandler;
    private final XsrsClientProvider xsrsClientProvider;
    private final String deviceId;
    /**
     * Callers waiting for the current pass. Because it is a HashSet, a listener registered twice
     * is answered once. It is guarded by this object's lock.
     */
    private final Set<Callback2<RecordingKey, DeviceRecord>> listeners
    = new HashSet<Callback2<RecordingKey, DeviceRecord>>();
    /**
     * One worker thread runs title writes and the device check in submission order. The check
     * queued from onCompleted therefore runs after every batch write queued before it.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * True from startSync until finishSync, and read and written only inside synchronized methods.
     */
    private boolean syncing;
    /**
     * Second stage of the pass: an error status ends the pass with that status value, while
     * completion moves on to the USB disk query.
     */
    private final StatusCompletionListener hddCallback = new StatusCompletionListener() {
	@Override
	public void onStatus(SoapStatus status) {
	    finishSync(new RecordingKey(status.getValue()));
	}

	@Override
	public void onCompleted() {
	    startRemoteSync(deviceId, "USBHDD", usbCallback);
	}
    };
    /**
     * Last stage of the pass: completion ends it with result 0.
     */
    private final StatusCompletionListener usbCallback = new StatusCompletionListener() {

	@Override
	public void onStatus(SoapStatus status) {
	    finishSync(new RecordingKey(status.getValue()));
	}

	@Override
	public void onCompleted() {
	    finishSync(new RecordingKey(0));
	}
    };

    public DeviceSyncController(Context context, String deviceId, XsrsClientProvider xsrsClientProvider) {
	this.context = context;
	this.dataAccessor = new RecordingDao(context);
	this.deviceId = deviceId;
	this.xsrsClientProvider = xsrsClientProvider;
	// Results are posted through this handler, so they arrive on the main thread whatever thread
	// finished the pass.
	this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Returns null instead of throwing when the manager rejects the id with
     * IllegalArgumentException. Callers then report -1 or hand listeners a null record.
     */
    private DeviceRecord findDeviceRecord() {
	RemoteClientManager manager = ((TvSideViewApplication) context.getApplicationContext())
		.getRemoteClientManager();

	try {
	    return manager.getRecord(deviceId);
	} catch (IllegalArgumentException e) {
	    RecordingLog.logDebug(TAG, e.getMessage());
	    return null;
	}
    }

    private void startSync() {
	RecordingLog.logDebug(TAG, "Start to sync. uuid=" + deviceId);

	XsrsClient client = xsrsClientProvider.getXsrsClient(deviceId);
	if (client == null) {
	    finishSync(new RecordingKey(-1));
	    return;
	}

	client.getAllRecordings(new ProgramsCompletedListener() {
	    // This flag is true for the first onPrograms call only and false for every later batch. It
	    // is passed to the DAO as the first-write flag.
	    boolean isFirstBatch = true;

	    @Override
	    public void onStatus(SoapStatus status) {
		// On a socket timeout the device is also removed from the connection helper before the
		// pass ends with the status value.
		if (status == SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT) {
		    ((TvSideViewApplication) context
			    .getApplicationContext())
			    .getConnectionHelper()
			    .removeDevice(
				    deviceId);
		}
		finishSync(new RecordingKey(status.getValue()));
	    }

	    @Override
	    public void onPrograms(List<RecordingInfo> programList) {
		applyTitles(programList, 0, isFirstBatch);
		isFirstBatch = false;
	    }

	    @Override
	    public void onCompleted() {
		// Queues the device check behind the batch writes already waiting on writeExecutor.
		checkHdd();
	    }
	});
    }

    @Override
    public synchronized void startSync(String deviceId, Callback2<RecordingKey, DeviceRecord> listener) {
	listeners.add(listener);
	// isPending ignores its argument. While any pass runs, a new listener waits for that pass's
	// result instead of starting a second pass.
	if (isPending(deviceId)) {
	    return;
	}

	syncing = true;
	startSync();
    }

    @Override
    public synchronized boolean isPending(String deviceId) {
	return syncing;
    }

    private void startRemoteSync(String deviceId, String hddType,
	    StatusCompletionListener callback) {
	// The deviceId parameter is not read here; both the client and the record come from the
	// controller's own field.
	XsrsClient client = xsrsClientProvider.getXsrsClient(this.deviceId);
	if (client == null) {
	    finishSync(new RecordingKey(-1));
	    return;
	}
	DeviceRecord rec = DeviceRecordUtils.findRecordByUuid(context, this.deviceId);
	client.getHddInfo(rec, hddType, callback);
    }

    private void checkHdd() {
	writeExecutor.execute(new Runnable() {
	    @Override
	    public void run() {
		DeviceRecord record = findDeviceRecord();
		if (record == null) {
		    finishSync(new RecordingKey(-1));
		    return;
		}

		// A device that is not available for recording ends the pass with 0, and neither disk
		// query is sent.
		if (!RecordingDeviceUtil.isAvailableForRecording(record, context)) {
		    finishSync(new RecordingKey(0));
		} else {
		    startRemoteSync(deviceId, "HDD", hddCallback);
		}
	    }
	});
    }

    /**
     * syncing is cleared before the post, and the current listeners are taken and cleared before
     * they are notified on the main thread.
     */
    private synchronized void finishSync(final RecordingKey result) {
	syncing = false;
	final Set<Callback2<RecordingKey, DeviceRecord>> targets
	= new HashSet<Callback2<RecordingKey, DeviceRecord>>(listeners);
	listeners.clear();
	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
		// The record is looked up again when the post runs, so listeners get the record as it is
		// at delivery time, or null.
		DeviceRecord record = findDeviceRecord();
		for (Callback2<RecordingKey, DeviceRecord> listener : targets) {
		    listener.onResult(result, record);
		}
	    }
	});
    }

    /**
     * Unlike finishSync, this leaves listeners registered and syncing unchanged. Listeners can
     * therefore hear 1 once per batch and then the final result.
     */
    private synchronized void notifySkipped() {
	final Set<Callback2<RecordingKey, DeviceRecord>> targets
	= new HashSet<Callback2<RecordingKey, DeviceRecord>>(listeners);
	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
		DeviceRecord record = findDeviceRecord();
		for (Callback2<RecordingKey, DeviceRecord> listener : targets) {
		    listener.onResult(new RecordingKey(1),
			    record);
		}
	    }
	});
    }

    private void applyTitles(final List<RecordingInfo> titles, final int batchIndex,
	    final boolean isFirstTime) {
	RemoteClientManager manager = ((TvSideViewApplication) context.getApplicationContext())
		.getRemoteClientManager();

	DeviceRecord record = null;
	try {
	    record = manager.getRecord(deviceId);
	} catch (IllegalArgumentException e) {
	    notifySkipped();
	    return;
	}

	// Titles from a record that fails CommonRecordingUtil's device check are not written, and
	// listeners just get result 1.
	if (!CommonRecordingUtil.isJapanOrNonBraviaDevice(record)) {
	    notifySkipped();
	    return;
	}
	writeExecutor.execute(new Runnable() {

	    @Override
	    public void run() {
		// Callers here always pass 0. A null list clears every stored title of the device instead
		// of replacing them.
		if (batchIndex == 0) {
		    if (titles != null) {
			dataAccessor.replaceXsrsContents(deviceId, titles, isFirstTime);
			updateRecordSyncStatus(deviceId);

		    } else {
			dataAccessor.deleteAllForDevice(deviceId);
			updateRecordSyncStatus(deviceId);
		    }
		    notifySkipped();
		}
	    }

	});
    }

    private void updateRecordSyncStatus(String deviceId) {
	TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
	RemoteClientManager manager = app.getRemoteClientManager();
	// Only a registered device gets its recording-list data version set to 6 and saved
	// asynchronously; otherwise nothing changes.
	if (manager.isRegistered(deviceId)) {
	    DeviceRecord record = manager.getRecord(deviceId);
	    record.setRecordingListDataVersion(6);
	    DeviceDbAccessor.getInstance().updateAsync(record);
	}
    }
}
