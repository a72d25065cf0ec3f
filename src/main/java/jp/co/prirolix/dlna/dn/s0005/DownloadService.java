/*
 * Android Service that builds and tears down the downloader's helpers. onCreate reads Config,
 * links DownloadStateManager with RmsmWrapper, the config, the storage path and the network
 * interface, and starts the canceller and mount threads. It then queues task IDs awaiting
 * cancellation, reports the current storage state, and registers receivers for media, phone, Wi-Fi
 * and shutdown broadcasts as Config allows. onDestroy unregisters receivers, releases the
 * RmsmWrapper, and then stops and joins threads. SQLite errors are mapped to status codes and
 * broadcast as SERVICE_NOTIFY intents.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.co.prirolix.dlna.dn.Config;
import jp.co.prirolix.dlna.dn.DnFileUtils;
import jp.co.prirolix.dlna.dn.DnSettings;
import jp.co.prirolix.dlna.dn.DownloadStateManager;
import jp.co.prirolix.dlna.dn.LoggerWrapper;
import jp.co.prirolix.dlna.dn.RmsmWrapper;
import jp.co.prirolix.dlna.dn.api.DownloadInfo;
import jp.co.prirolix.dlna.dn.api.DownloadJob;
import jp.co.prirolix.dlna.dn.api.IDownloader;
import jp.co.prirolix.io.FileUtils;
import jp.co.prirolix.util.Environment;
import jp.co.prirolix.util.Log;

public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	/**
	 * Timeout handed to the RmsmWrapper constructor in onCreate.
	 */
	private static final int RMSM_BIND_TIMEOUT = 3000;

	// cprmが使用可能になるまでの間隔
	private static final long CPRM_TRY_INTERVAL = 1000 * 60 * 5;
	
	DownloadStateManager mMgr;
	RmsmWrapper mRmsmWrapper;

	/**
	 * Held in onCreate while the initial call state is read into mCurrentPhoneState.
	 */
	Object mCurrentInfoLock = new Object();
	Object mWaitDownloadLock = new Object();
	DownloadJob  mCurrentJob = null;
	DownloadInfo mCurrentTask = null;
	DownloadService$fileInfo	 mCurrentFile = null;
	int			 mCurrentPhoneState = TelephonyManager.CALL_STATE_IDLE;

	private ShutdownIntentReceiver mShutdownReceiver = null;
	private DownloadService$MediaEjectIntentReceiver mMediaEjectIntentReceiver = null;
	private DownloadService$MediaMountIntentReceiver mMediaMountIntentReceiver = null;
	private DownloadService$PhoneStateIntentReceiver mPhoneStateIntentReceiver = null;
	private WifiStateIntentReceiver mWifiStateIntentReceiver = null;
	/**
	 * Set to the current time as the last step of onCreate.
	 */
	long mCPRMTryableTime = 0;

	DownloadService$MountStateManager mExternalMountMgr = null;
	AsyncTaskCanceller mTaskCanceller = null;
	DownloadService$WorkerThreadManager mWorkerMgr = null;
	WifiStateManager mWifiMgr = null;
	Config mConf = null;
	DnSettings.NetworkInterface mNi = null; // NetworkInterface情報
	
	boolean mIpAddrObtained = false; // IPアドレスの取得の完了（もしくは失敗）を受信
	
	private IDownloader.Stub mBinder = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binds with any other action get a null binder.
		if ("jp.co.prirolix.dlna.dn.api.s0005.action.SPECIFY".equals(intent.getAction())) {
			Log.v(TAG, "Success onBind()");
			return mBinder;
		} else {
			Log.v(TAG, "Failed onBind()");
			return null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "SERVICE CREATE");

		LoggerWrapper.getInstance().init(this);
		Environment.getInstance().init(getApplicationContext());
		
		mBinder = new DownloadService$DonwloadServiceBinder(this);
		
		String removableStorage = null;
		boolean    autoDetermineMountPoint = false;
		try {
			mConf = new Config(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If Config throws IOException, mConf stays null and every step guarded by mConf is
		// skipped: no receivers are registered, and the worker and Wi-Fi threads start
		// unconditionally.
		removableStorage = (mConf != null) ? mConf.getStorageMountPoint() : null;
		// With a configured mount point, its state is later queried through
		// FileUtils.getVolumeState; otherwise the primary external storage path and state are
		// used.
		autoDetermineMountPoint = (removableStorage != null);
		if (! autoDetermineMountPoint) {
			removableStorage = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		Log.d(TAG, "REMOVABLE_STORAGE: " + removableStorage + ", config: " + autoDetermineMountPoint);

		mMgr = DownloadStateManager.getInstance(getApplicationContext());
		mRmsmWrapper = new RmsmWrapper(getApplicationContext(), RMSM_BIND_TIMEOUT);
		mMgr.setRmsmWrapper(mRmsmWrapper);
		DnSettings settings = mMgr.getDnSettings();
		mNi = null;
		if (settings != null)
			mNi = settings.getNetworkInterface();
		// Falls back to an interface of (null, -1), so setNetworkInterface always gets a non-null
		// value.
		if (mNi == null)
			mNi = new DnSettings.NetworkInterface(null, -1);
		if (mConf != null)
			mMgr.setConfigInfo(mConf, removableStorage);
		mMgr.setNetworkInterface(mNi);

		mWorkerMgr = new DownloadService$WorkerThreadManager(this, getApplicationContext());

		// The canceller is started before stored tasks are cancelled and pending IDs are queued,
		// so the queued lists are picked up at once.
		mTaskCanceller = new AsyncTaskCanceller(this);
		mTaskCanceller.start();
		
		Log.d(TAG, "CANCEL_STORED_TASK: " 
			+ (mConf != null && mConf.isCancelStoredTask()));
		if (mConf != null && mConf.isCancelStoredTask() == true) {
			mMgr.cancelStoredTask();
		}

		List<Long> taskList = mMgr.getWaitForCancelTaskIds();
		if (taskList != null && taskList.size() > 0) {
			mTaskCanceller.AddTaskList(taskList);
		}

		mExternalMountMgr = new DownloadService$MountStateManager(this, true);
		mExternalMountMgr.start();

		// MEDIA_REMOVED stays in place if getVolumeState throws any other RuntimeException, which
		// leads to notifyEject; UnsupportedOperationException is taken as mounted.
		String storageState = android.os.Environment.MEDIA_REMOVED;
		if (autoDetermineMountPoint) {
			try {
				storageState = FileUtils.getVolumeState(this, removableStorage);
			} catch (UnsupportedOperationException e) {
				storageState = android.os.Environment.MEDIA_MOUNTED;
			} catch (RuntimeException e) {
				Log.d(TAG, "getVolumeState(" + removableStorage + ") is failed.");
			}
		} else {
			storageState = android.os.Environment.getExternalStorageState();
		}
		LoggerWrapper.getInstance().getLogger().i("Downloader", "mount point = " + removableStorage + " state = " + storageState);
		// Exactly one of notifyMount or notifyEject is called, so the mount manager always
		// receives an initial state.
		if (android.os.Environment.MEDIA_MOUNTED.equals(storageState) == true) {
			mExternalMountMgr.notifyMount();
		} else {
			mExternalMountMgr.notifyEject();
		}

        // mount/eject
		if (mConf != null && mConf.isRcvMediaEjectAndMounted() == true) {
			mMediaEjectIntentReceiver = new DownloadService$MediaEjectIntentReceiver(this, removableStorage);
			IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file: data URI, so without this scheme the filter would not
			// match them.
			ejectFilter.addDataScheme("file");
			registerReceiver(mMediaEjectIntentReceiver, ejectFilter);
	
			mMediaMountIntentReceiver = new DownloadService$MediaMountIntentReceiver(this, removableStorage);
			IntentFilter mountFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			mountFilter.addDataScheme("file");
			registerReceiver(mMediaMountIntentReceiver, mountFilter);
		}
		
        // phone state
        if (mConf != null && mConf.isRcvPhoneStateChanged() == true) {
        	TelephonyManager tmr = null;
        	// The receiver only sees later changes, so a call already off-hook at start must
        	// suppress download speed here.
        	synchronized (mCurrentInfoLock) {
        		tmr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        		mCurrentPhoneState = tmr.getCallState();
        		if (mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
        			mWorkerMgr.suppressDownloadSpeed();
        		}
			}
        	mPhoneStateIntentReceiver = new DownloadService$PhoneStateIntentReceiver(this);
        	IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        	registerReceiver(mPhoneStateIntentReceiver, phoneStateFilter);
        }

        mWifiMgr = new WifiStateManager(this);
        // With Wi-Fi tracking on, the worker starts only if Wi-Fi is enabled now, and
        // WifiStateManager gets its initial state right after it starts.
        if (mConf != null && mConf.isRcvWifiStateChanged() == true) {
        	
        	//Wifiの状態取得
			boolean isWifiEnabled = false;
	        WifiManager wmgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        isWifiEnabled = wmgr.isWifiEnabled();
	        
	        //Wifiがオンなら即時ダウンロード再開
	        if (isWifiEnabled == true) {
	        	mWorkerMgr.start();
	        }
	        
	        mWifiMgr.start();
        	if (isWifiEnabled == true) {
        		mWifiMgr.notifyWifiEnabled();
        	} else {
        		mWifiMgr.notifyWifiDisabled();
        	}
        	
        	mWifiStateIntentReceiver = new WifiStateIntentReceiver(this);
        	IntentFilter wifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        	registerReceiver(mWifiStateIntentReceiver, wifiStateFilter);
        } else {
        	//Workerスレッドはここで立ち上げておく
        	mWorkerMgr.start();
        	// Without Wi-Fi tracking, WifiStateManager is started but never sent an enabled or
        	// disabled notice from here.
        	mWifiMgr.start();
        }

        // shutdown
        if (mConf != null && mConf.isRcvShutdown() == true) {
        	mShutdownReceiver = new ShutdownIntentReceiver(this);
        	IntentFilter shutdownFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        	// In an ordered broadcast, higher priority receivers run earlier.
        	shutdownFilter.setPriority(90);
        	registerReceiver(mShutdownReceiver, shutdownFilter);
        }

		mCPRMTryableTime = System.currentTimeMillis();

        Log.d(TAG, "SERVICE CREATED");
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Asks the system to recreate the service after its process is killed, without a promise
		// that onStartCommand is called again.
		return START_STICKY_COMPATIBILITY;
	}

    @Override
    public void onDestroy() {
	
    	// Receivers are unregistered before threads stop, so no further broadcasts reach threads
    	// being shut down.
    	Log.d(TAG, "SERVICE DESTROY");
		
		Log.d(TAG, "Destroy start Time (Millis):" + System.currentTimeMillis());

    	// stop threads
    	// receivers
    	unregisterReceivers();
    	
    	// RMSM
    	mRmsmWrapper.release();

    	// threads
    	// "No orphan"
    	finThreads();
    	
    	// Cleared only after finThreads has joined the threads that use these objects.
    	mNi = null;
    	mMgr = null;
    	mConf = null;
    	mBinder = null;
    	mRmsmWrapper = null;

    	// 基底の処理
    	super.onDestroy();
    	
		Log.d(TAG, "Destroy end Time (Millis):" + System.currentTimeMillis());
        Log.d(TAG, "SERVICE DESTROYED");
    }

	/**
	 * Each receiver is unregistered only if it was registered, and its field is then cleared, so a
	 * second call does nothing.
	 */
	final void unregisterReceivers() {
    	if (mShutdownReceiver != null) {
    		unregisterReceiver(mShutdownReceiver);
    		mShutdownReceiver = null;
    	}
    	
    	if (mMediaEjectIntentReceiver != null) {
    		unregisterReceiver(mMediaEjectIntentReceiver);
    		mMediaEjectIntentReceiver = null;
    	}
    	
    	if (mMediaMountIntentReceiver != null) {
    		unregisterReceiver(mMediaMountIntentReceiver);
    		mMediaMountIntentReceiver = null;
    	}

    	if (mPhoneStateIntentReceiver != null) {
    		unregisterReceiver(mPhoneStateIntentReceiver);
    		mPhoneStateIntentReceiver = null;
    	}
    	
    	if (mWifiStateIntentReceiver != null) {
    		unregisterReceiver(mWifiStateIntentReceiver);
    		mWifiStateIntentReceiver = null;
    	}
	}

	/**
	 * Interrupts and joins the mount manager, canceller and Wi-Fi manager in turn, so none
	 * outlives the service, then stops the worker manager with stop(false). If a join throws
	 * InterruptedException, the trace is printed and the field is still cleared.
	 */
	final void finThreads() {
		mExternalMountMgr.interrupt();
    	try {
			mExternalMountMgr.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	mExternalMountMgr = null;
    	
    	mTaskCanceller.interrupt();
    	try {
    		mTaskCanceller.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	mTaskCanceller = null;

    	mWifiMgr.interrupt();
    	try {
			mWifiMgr.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	mWifiMgr = null;
    	
    	mWorkerMgr.stop(false);
    	mWorkerMgr = null;
	}

	/**
	 * ダウンロード中に呼び出された ときのdbエラー処理用
	 * @param e
	 */
	final void handleSQLiteExceptionInThread(SQLiteException e) {
		// Sends a "halt" notice and then rethrows the same exception, so the calling thread still
		// fails.
		handleSQLiteException(e, "halt");

		throw e;
	}

	final void handleSQLiteException(SQLiteException e, String eventType) {
		Log.d(TAG, "database error is occured: ", e);
		// 701 is used for SQLiteFullException, or for SQLiteDiskIOException when getFilesDir has
		// under 524288 bytes free; all else gives 799. Example: a disk I/O error with 100000 bytes
		// free gives 701, and with 1000000 bytes gives 799. If getAvailableStorageSize throws,
		// size stays 0, which gives 701.
		int status = 799;
		if (e instanceof SQLiteFullException) {
			status = 701;
		} else if (e instanceof SQLiteDiskIOException) {
			long size = 0;
			try {
				File f = getFilesDir();
				if (f != null && f.getAbsolutePath() != null) {
					size = DnFileUtils.getAvailableStorageSize(
						f.getAbsolutePath());
				}
			} catch (FileNotFoundException e1) {
				Log.d(TAG, "getAvailableStorageSize() is failed.", e1);
			}
			Log.d(TAG, size + " bytes available.");
			// 512KiB未満なら容量不足とみなす
			if (size < 524288L) {
				status = 701;
			} else {
				status = 799;
			}
		} else {
			status = 799;
		}
		sendServiceNotify(eventType, status);
	}

	/**
	 * 
	 * @param evt イベント種別
	 * @param error errostatus
	 */
	private void sendServiceNotify(String evt, int error) {
		Log.d(TAG, "NOTIFY SERVICE EVENT");
		// Locale.US keeps the upper-cased event name the same on every device locale.
		Log.d(TAG, "EVENT_TYPE_" + evt.toUpperCase(Locale.US)
				+ "(status:" + error + ")");
		
		// Receivers get the event type and status as the extras eventType and errorCode.
		Intent notify = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.SERVICE_NOTIFY");
		notify.putExtra("eventType", evt);
		notify.putExtra("errorCode", error);
		sendBroadcast(notify);
	}
}
