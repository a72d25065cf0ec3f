/*
 * Keeps one process-wide coordinator that queues device UUIDs for pairing, starts
 * RecorderSupportService to pair them, and holds callers back while a lock, toggled by local
 * broadcasts, is set. initialize must come first: it stores the application context and registers
 * a receiver for LOCK_ACTION and UNLOCK_ACTION. release unregisters that receiver, stops the
 * service and clears the context. pairDevice holds a UUID in pendingDeviceIds while the
 * application has no active work, and resumePairing later replays the held UUIDs; with active work
 * it starts the service or device discovery instead. An unlock broadcast clears the lock, wakes
 * threads in awaitUnlock, runs callbacks queued by whenUnlocked and drops the UUID named in its
 * extra from pendingDeviceIds.
 */
package com.draratro.tvsideview.common.recorder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant.StartListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecorderSupportManager {
	/**
	 * Handled only after initialize has registered actionReceiver; it sets locked until the next
	 * UNLOCK_ACTION.
	 */
	public final static String LOCK_ACTION = "com.draratro.tvsideview.common.recorder.RecorderSupportManager.LOCK_ACTION";

	public final static String UNLOCK_ACTION = "com.draratro.tvsideview.common.recorder.RecorderSupportManager.UNLOCK_ACTION";

	/**
	 * Extra read when an unlock arrives; its value is removed from pendingDeviceIds, and a missing
	 * extra leaves the list unchanged.
	 */
	public final static String EXTRA_SUCCESS_UUID = "ARG_SUCCESS_UUID";

	private static RecorderSupportManager instance;

	/**
	 * Application context; null means not initialized, and pairDevice, resumePairing, whenUnlocked
	 * and awaitUnlock throw IllegalStateException while it is null.
	 */
	private Context context;

	/**
	 * True from a lock broadcast until the next unlock broadcast; whenUnlocked reads it to defer
	 * tasks and awaitUnlock reads it to wait.
	 */
	private boolean locked = false;

	/**
	 * Monitor that awaitUnlock waits on and unlock notifies.
	 */
	private final Object lockObject = new Object();

	/**
	 * Upper bound, in milliseconds, on one awaitUnlock wait.
	 */
	private static long waitTimeout = 10000;

	/**
	 * Tasks given to whenUnlocked while locked, run first-in first-out by unlock.
	 */
	private final LinkedList<OnFinishListener> pendingCallbacks = new LinkedList<OnFinishListener>();

	// ペアリングを実行するデバイスのIDリスト
	private List<String> pendingDeviceIds = new ArrayList<String>();

	/**
	 * Set only by setSupportEnabled and reset to false by initialize.
	 */
	private boolean supportEnabled;

	private RecorderSupportManager() {
	}

	public synchronized static RecorderSupportManager getInstance() {
		if (instance == null) {
			instance = new RecorderSupportManager();
		}
		return instance;
	}

	/**
	 * Dereferences the stored context, so initialize must have run. All three conditions must hold
	 * for a true result.
	 */
	public synchronized boolean isPairable(DeviceRecord device) {
		if (device == null) {
			return false;
		}
		// 登録済みのデバイスであること
		// ループバックデバイスは対象外
		// 接続可能であること
		return device.isRemotePlayRegistered()
				&& !TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(device))
				&& ((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper().isRegisteredUuid(device.getUuid());
	}

	/**
	 * Returns the live list, so changes the caller makes alter what pairDevice and startPairing
	 * see.
	 */
	public List<String> getPendingDeviceIds() {
		return pendingDeviceIds;
	}

	private void lock() {
		locked = true;
	}

	/**
	 * Order matters: locked is cleared first, so a callback that calls whenUnlocked runs its task
	 * at once instead of queueing it behind a drain that has ended. Callbacks run outside the
	 * pendingCallbacks monitor, so they may call back into this class.
	 */
	private void unlock(Intent intent) {
		synchronized (pendingCallbacks) {
			locked = false;
		}
		// The waiters in awaitUnlock are woken from a new thread, so this method does not take
		// lockObject itself.
		new Thread() {
			public void run() {
				synchronized (lockObject) {
					lockObject.notifyAll();
				}
			}
		}.start();
		OnFinishListener callback;
		while (true) {
			synchronized (pendingCallbacks) {
				if (pendingCallbacks.isEmpty()) {
					break;
				}
				callback = pendingCallbacks.poll();
			}
			// Skips a null entry, which is present if whenUnlocked was given null while locked.
			if (callback == null) {
				continue;
			}
			callback.onFinish();
		}
		removePending(intent.getStringExtra(EXTRA_SUCCESS_UUID));
	}

	/**
	 * Only the first call after construction or release has any effect; a later call returns at
	 * once while a context is stored.
	 */
	public void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("null input is not allowed");
		}
		if (this.context != null) {
			return;
		}

		// Storing the application context stops the singleton from keeping the caller's own
		// context.
		this.context = context.getApplicationContext();

		this.locked = false;
		this.pendingCallbacks.clear();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LOCK_ACTION);
		filter.addAction(UNLOCK_ACTION);
		LocalBroadcastManager.getInstance(this.context).registerReceiver(actionReceiver, filter);

		// ペンディング中のペアリングを破棄する
		pendingDeviceIds.clear();

		this.supportEnabled = false;
	}

	public boolean isInitialized() {
		return context != null;
	}

	public boolean hasContext() {
		return context != null;
	}

	// ペアリングサポートサービスが起動済みかどうかを判定する
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName componentName;
		// Requests the whole running-service list and matches RecorderSupportService by class
		// name.
		List<ActivityManager.RunningServiceInfo> tasks = manager.getRunningServices(Integer.MAX_VALUE);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo task : tasks) {
			componentName = task.service;
			String targetClassName = RecorderSupportService.class.getName();
			if (componentName.getClassName().equals(targetClassName)) {
				return true;
			}
		}
		return false;
	}

	public boolean getSupportEnabled() {
		return supportEnabled;
	}

	/**
	 * Does nothing before initialize; afterwards initialize can be called again.
	 */
	public void release() {
		if (context == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
		this.locked = false;

		// ペアリングサービスの解除
		Intent intent = new Intent(context, RecorderSupportService.class);
		context.stopService(intent);

		this.context = null;
		this.pendingCallbacks.clear();
	}

	/**
	 * Null is ignored. Only the first match is removed, and pairDevice and startPairing keep the
	 * IDs unique.
	 */
	public void removePending(String uuid) {
		if (uuid != null) {
			pendingDeviceIds.remove(uuid);
		}
	}

	public void setSupportEnabled(boolean enabled) {
		supportEnabled = enabled;
	}

	// ペアリングを実行する
	// Activeな処理中でない場合はIDを保留し、resumePairingで再試行する
	public synchronized void pairDevice(DeviceRecord device) {
		if (context == null) {
			throw new IllegalStateException("not initialized");
		}
		if (device == null) {
			return;
		}
		// With no active work the UUID is only held, once, for resumePairing. Otherwise a pairable
		// device that the connection helper already knows goes to startPairing. For any other
		// pairable device, discovery starts with a listener that ignores both outcomes, and the
		// UUID is not held.
		if (!((TvSideViewApplication) context.getApplicationContext()).hasActiveWork()) {
			// 重複登録はしない
			if (!pendingDeviceIds.contains(device.getUuid())) {
				pendingDeviceIds.add(device.getUuid());
			}
			return;
		}

		// A device that is not pairable is dropped without being held.
		if (isPairable(device)) {
			if (((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper().containsDevice(device.getUuid())) {
				startPairing(device.getUuid());
			} else {
				StartListener listener = new StartListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onError() {
					}

				};
				((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper().startDiscovery(listener);
			}
		}
	}

	// 保留中のペアリング処理を再開します
	public synchronized void resumePairing() {
		if (context == null) {
			throw new IllegalStateException("not initialized");
		}
		// While the service runs, nothing is replayed and the held IDs stay for a later call.
		if (isServiceRunning()) {
			return;
		}

		// The list is copied and then cleared because pairDevice and startPairing add to
		// pendingDeviceIds during the loop. Clearing it also keeps startPairing's duplicate check
		// from skipping these IDs. Example: held [A, B], with only A registered and no active
		// work, leaves [A], and B is dropped.
		List<String> pendings = new ArrayList<String>();
		pendings.addAll(pendingDeviceIds);
		pendingDeviceIds.clear();

		String uuid;
		for (String pending : pendings) {
			uuid = pending;
			if (((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().isRegistered(uuid)) {
				pairDevice(((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getRecord(uuid));
			}
		}
	}

	/**
	 * The UUID is not put into the intent. It is only recorded in pendingDeviceIds, and a UUID
	 * already recorded returns before the service is touched.
	 */
	private void startPairing(String uuid) {
		if (context == null) {
			throw new IllegalStateException("not initialized");
		}
		// 重複登録はしない
		if (!pendingDeviceIds.contains(uuid)) {
			pendingDeviceIds.add(uuid);
		} else {
			return;
		}
		if (!isServiceRunning()) {
			// An IllegalStateException from startService is swallowed, and the UUID stays
			// recorded.
			try {
				Intent intent = new Intent(context, RecorderSupportService.class);
				intent.setAction("com.draratro.tvsideview.common.recorder.RecorderSupportService.START_PAIRING_RECORDER_ACTION");
				context.startService(intent);
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Only sends a local broadcast. The lock and pendingDeviceIds are untouched, and nothing is
	 * sent before initialize.
	 */
	public void stopPairing() {
		if (context == null) {
			return;
		}
		Intent intent = new Intent("com.draratro.tvsideview.common.recorder.RecorderSupportService.STOP_PAIRING_RECORDER_ACTION");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Registered by initialize and unregistered by release; any other action is ignored.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (LOCK_ACTION.equals(action)) {
				lock();
			} else if (UNLOCK_ACTION.equals(action)) {
				unlock(intent);
			}
		}
	};

	// ロックが解除されると実行されるリスナーの登録
	public void whenUnlocked(OnFinishListener task) {
		if (context == null) {
			throw new IllegalStateException("not initialized");
		}

		// The check and the queueing share unlock's monitor, so a task is either queued before
		// unlock drains or run here after locked is cleared. When not locked, it runs on the
		// caller's thread.
		synchronized (pendingCallbacks) {
			if (locked) {
				pendingCallbacks.offer(task);
				return;
			}
		}
		task.onFinish();
	}

	public interface OnFinishListener {
		void onFinish();
	}

	// ロックが解除されるまで(最大waitTimeoutミリ秒)待機する
	public void awaitUnlock() {
		if (context == null) {
			throw new IllegalStateException("not initialized");
		}

		// Returns after a notify, after the timeout, or on interrupt, which is re-asserted on the
		// thread.
		synchronized (lockObject) {
			// Waits only if locked at entry, and at most once, up to waitTimeout. locked is not
			// checked again, so it may still be true on return.
			if (locked) {
				try {
					lockObject.wait(waitTimeout);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
