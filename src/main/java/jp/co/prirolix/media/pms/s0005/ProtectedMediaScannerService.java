/*
 * Runs the protected media scanner as an Android service. onCreate loads pms.conf from assets,
 * resolves the mount point and the content directories handed to the scanner, optionally listens
 * for shutdown, and rewrites the status of tasks left from an earlier run. It then starts the
 * scanner, subscribes to database external-storage events, optionally runs an initial scan and
 * registers one receiver for the scan actions. The listener, binder and receivers share the
 * package-private fields: mExternalReady under mExternalLock, mScanOnMount, mScanner, mDB, mTaskDB
 * and mPmsFac. onDestroy unregisters the receivers, stops and finishes the scanner, and drops
 * every reference.
 */
package jp.co.prirolix.media.pms.s0005;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.prirolix.media.pms.PmsFileFactory;
import jp.co.prirolix.media.pms.PmsTask;
import jp.co.prirolix.media.pms.PmsTaskDB;
import jp.co.prirolix.media.pms.ProtectedMediaDB;

import jp.co.prirolix.media.pms.ProtectedMediaDB;
import jp.co.prirolix.media.pms.api.IProtectedMediaScanner;
import jp.co.prirolix.media.pms.api.MediaIndicator;
import jp.co.prirolix.util.Environment;
import jp.co.prirolix.util.Log;

public class ProtectedMediaScannerService  extends Service{
	private static final String TAG = "ProtecedMediaScannerService";
	private static final String TMP_PREFIX = ".";
	private static final long MOVE_FREESPACE_BUFF = 512*1024;
	private static final String TMP_SUFFIX = ".tmp";

	private static final String AFS_SCHEMA = "afs://";
	private static final String EXT = ".pafs";


	private static final String CONF_PATH = "pms.conf";
	private static final String PROP_MOUNTPOINT = "protectedMediaScanner.storage.REMOVABLE_STORAGE_MOUNTPOINT";

	private static final String PROP_AUTO_SCAN_INITIAL = "protectedMediaScanner.behavior.AUTO_SCAN_INITIAL";
	private static final String PROP_AUTO_SCAN_MOUNT = "protectedMediaScanner.behavior.AUTO_SCAN_MOUNT";
	private static final String PROP_ACTION_SHUTDOWN = "proptectedMediaScanner.behavior.ACTION_SHUTDOWN";
	private static final String PROP_CONTENTS_DIR_PREFIX = "protectedMediaScanner.storage.CONTENTS_DIR_";

	private static final String CONTENTS_DIR_WILD_PREFIX_EX_FILES_DIR = "#exFilesDir";
	private static final String CONTENTS_DIR_WILD_PREFIX_EX_STORAGE_DIR = "#exStorageDir";

	private static final int CONF_VALUE_ON = 1;

	/**
	 * The database listener changes this under mExternalLock; onCreate sets its first value from
	 * the database state and passes it to the initial scan.
	 */
	boolean mExternalReady = false;// false: external is removed.
	Object mExternalLock = new Object();

	ProtectedMediaScannerService$ProtecedMediaScanner mScanner = null;

	private BroadcastReceiver mShutdownActionReceiver = null;
	private BroadcastReceiver mScanActionReceiver = null;

	String mMountPoint = null;
	/**
	 * This becomes true only when AUTO_SCAN_MOUNT parses to 1, and the listener then scans
	 * whenever the external database becomes ready.
	 */
	boolean mScanOnMount = false;

	private Properties mProp = new Properties();

	ProtectedMediaDB mDB = null;
	/**
	 * Built with this service at construction and registered with mDB in onCreate.
	 */
	private ProtectedMediaDB.ProtectedMediaDBEvtListener mDbEvtListener = new ProtectedMediaScannerService$DBEventListenerImpl(this);

	PmsTaskDB mTaskDB = null;
	PmsFileFactory mPmsFac = null;

	private IProtectedMediaScanner.Stub mBinder = new ProtectedMediaScannerService$ScannerBinder(this);

	@Override
	public IBinder onBind(Intent intent) {

		IBinder ret = null;
		// Any other action gets null, so binding fails and only the SPECIFY action reaches the
		// binder.
		if ("jp.co.prirolix.media.pms.api.s0005.action.SPECIFY".equals(intent.getAction())) {
			ret = mBinder;
			Log.v(TAG,"Success onBind()");
		} else {
			Log.v(TAG,"Failed onBind()");
		}

		return ret;
	}


	@Override
	public void onCreate() {
		Log.v(TAG,"START onCreate");

		Environment.getInstance().init(this.getApplicationContext());

		mScanner = new ProtectedMediaScannerService$ProtecedMediaScanner(this, this.getApplicationContext());

		AssetManager am = getAssets();
		mDB = ProtectedMediaDB.getInstance(this.getApplicationContext());
		mTaskDB = PmsTaskDB.getInstance(this.getApplicationContext());
		mPmsFac = new PmsFileFactory(this.getApplicationContext());

		// A missing or unreadable conf file aborts creation with a RuntimeException. The stream is
		// closed in the finally block even if load throws.
		try {
			InputStream in = am.open(CONF_PATH);
			try {
				mProp.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}

		mMountPoint = mProp.getProperty(PROP_MOUNTPOINT);
		// With no mount point configured, the external storage directory is used.
		if (mMountPoint == null) {
			mMountPoint = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		// Trailing slashes are stripped so later path comparisons match, for example
		// "/mnt/sdcard//" becomes "/mnt/sdcard".
		while(mMountPoint.endsWith("/")) {
			mMountPoint = mMountPoint.substring(0, mMountPoint.length() - 1);
		}

		Log.v(TAG,"MountPoint:" + mMountPoint);

		File files = this.getExternalFilesDir(null);
		File storage = android.os.Environment.getExternalStorageDirectory();
		// Keys are read as CONTENTS_DIR_0, CONTENTS_DIR_1 and so on until the first missing index.
		// With keys 0, 1 and 3, only 0 and 1 are added.
		for (int i = 0; ; i++) {
			String target = null;
			String prop = mProp.getProperty(PROP_CONTENTS_DIR_PREFIX + i);
			if (prop == null) {
				break;
			}

			// The "#exFilesDir" prefix is replaced by the app's external files directory, so
			// "#exFilesDir/movies" becomes that directory plus "/movies". When the directory is
			// unavailable the entry is skipped rather than stopping the loop.
			if (prop.startsWith(CONTENTS_DIR_WILD_PREFIX_EX_FILES_DIR)) {
				if (files == null) {
					continue;
				}
				target = new File (
						files.toString() + prop.substring(CONTENTS_DIR_WILD_PREFIX_EX_FILES_DIR.length()))
					.getAbsolutePath();
			} else if (prop.startsWith(CONTENTS_DIR_WILD_PREFIX_EX_STORAGE_DIR)){
				if (storage == null) {
					continue;
				}
				target = new File (
						storage.toString() + prop.substring(CONTENTS_DIR_WILD_PREFIX_EX_STORAGE_DIR.length()))
					.getAbsolutePath();
			} else {
				// Values without a known prefix are passed to the scanner unchanged.
				target = prop;
			}

			Log.v(TAG,"scan target dir:" + target);

			mScanner.addDir(target);
		}

		String shutdown = mProp.getProperty(PROP_ACTION_SHUTDOWN);
		// Only a value that parses to 1 registers the receiver; a non-numeric value is caught and
		// logged.
		if (shutdown != null) {
			try {
				if (Integer.parseInt(shutdown) == CONF_VALUE_ON) {
					// 設定に従って、シャットダウン通知のレシーバーを登録する。
					mShutdownActionReceiver = new ProtectedMediaScannerService$ShutdownActionReceiver(this);

					IntentFilter shutdownActionFilter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
					shutdownActionFilter.setPriority(90);
	   				this.registerReceiver(mShutdownActionReceiver, shutdownActionFilter);
					Log.v(TAG,"Registered ACTION_SHUTDOWN");
				}
			}  catch(Exception e) {
				Log.v(TAG,"invalid shutdown setting.");
			}
		}

		// 起動時に、前回から残っているタスクの状態を更新する。
		mTaskDB.beginTransaction();
		try {
			// Every task in status 1000 is set to 3010 without looking at its output.
			for (PmsTask task : mTaskDB.getPmsTask(0, 1000)) {
				mTaskDB.updateStatus(task.getTaskId(), 3010);
			}

			for (PmsTask task : mTaskDB.getPmsTask(0, 2000)) {
				MediaIndicator indicator = task.getOutMediaIndicator();

				if (!(indicator.getFileType() == 100 && indicator.getFileName() != null)) {
					mTaskDB.updateStatus(task.getTaskId(), 3010);
					continue;
				}

				if (indicator.getFileName().endsWith(EXT + TMP_SUFFIX)) {
					try {
						mPmsFac.delete(AFS_SCHEMA + (new File(indicator.getDirPath(), indicator.getFileName()).getAbsolutePath()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					mTaskDB.updateStatus(task.getTaskId(), 3010);
				} else {
					mTaskDB.updateStatus(task.getTaskId(), 3000);
				}
			}

			// Status 2010 tasks follow the same rules as status 2000 above.
			for (PmsTask task : mTaskDB.getPmsTask(0, 2010)) {
				MediaIndicator indicator = task.getOutMediaIndicator();

				if (!(indicator.getFileType() == 100 && indicator.getFileName() != null)) {
					mTaskDB.updateStatus(task.getTaskId(), 3010);
					continue;
				}

				if (indicator.getFileName().endsWith(EXT + TMP_SUFFIX)) {
					try {
						mPmsFac.delete(AFS_SCHEMA + (new File(indicator.getDirPath(), indicator.getFileName()).getAbsolutePath()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					mTaskDB.updateStatus(task.getTaskId(), 3010);
				} else {
					mTaskDB.updateStatus(task.getTaskId(), 3000);
				}
			}

			// All status changes are committed together, and only when no exception leaves the
			// loops.
			mTaskDB.setTransactionSuccessful();
		} finally {
			mTaskDB.endTransaction();
		}


		// mScanOnMount is set before the listener is added, so a ready event arriving right after
		// registration already sees it.
		String auto = mProp.getProperty(PROP_AUTO_SCAN_MOUNT);
		if (auto != null) {
			try {
				if (Integer.parseInt(auto) == CONF_VALUE_ON) {
					mScanOnMount = true;
				}
			}  catch(Exception e) {
				Log.v(TAG,"invalid auto scan mount setting.");
			}
		}
		mScanner.start();
		// The listener is added before the current state is read, so a change after this read
		// still reaches the listener.
		mDB.addListener(mDbEvtListener);
		mExternalReady = mDB.getExternalDbState().equals(ProtectedMediaDB.ExternalDbState.READY);

		auto = mProp.getProperty(PROP_AUTO_SCAN_INITIAL);
		if (auto != null) {
			try {
				if (Integer.parseInt(auto) == CONF_VALUE_ON) {
					// The initial scan gets the external readiness read just above as its second
					// argument.
					mScanner.invoke(true, mExternalReady, true, false);
				}
			}  catch(Exception e) {
				Log.v(TAG,"invalid auto scan initial setting.");
			}
		}

		// One receiver instance is registered for seven actions; fin unregisters it once, which
		// removes all of its filters.
		mScanActionReceiver = new ProtectedMediaScannerService$ScanActionReceiver(this);

		// インテント登録
		IntentFilter cancelFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.CANCEL_SCAN");
		this.registerReceiver(mScanActionReceiver, cancelFilter);
		Log.v(TAG,"Registered ACTION_SCAN");

		IntentFilter startFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.SCAN");
		this.registerReceiver(mScanActionReceiver, startFilter);
		Log.v(TAG,"Registered ACTION_SCAN");

		IntentFilter clrTmpPmsFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP");
		this.registerReceiver(mScanActionReceiver, clrTmpPmsFilter);
		Log.v(TAG,"Registered ACTION_CLR_TEMP_PROTECTEDMEDIA");

		IntentFilter cnclTmpPmsFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.CANCEL_CLR_TEMP");
		this.registerReceiver(mScanActionReceiver, cnclTmpPmsFilter);
		Log.v(TAG,"Registered ACTION_CANCEL_CLR_TEMP_PROTECTEDMEDIA");

		IntentFilter scanNoClrFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.SCAN_NO_CLR_TEMP");
		this.registerReceiver(mScanActionReceiver, scanNoClrFilter);
		Log.v(TAG,"Registered ACTION_SCAN_PROTECTEDMEDIA_NO_CLR_TEMP");

		IntentFilter scanWithTrgtFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.SCAN_WITH_TARGET");
		this.registerReceiver(mScanActionReceiver, scanWithTrgtFilter);
		Log.v(TAG,"Registered ACTION_SCAN_PROTECTEDMEDIA_WITH_TARGET");

		IntentFilter scanWithTrgtNoClrFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.SCAN_WITH_TARGET_NO_CLR_TEMP");
		this.registerReceiver(mScanActionReceiver, scanWithTrgtNoClrFilter);
		Log.v(TAG,"Registered ACTION_SCAN_PROTECTEDMEDIA_WITH_TARGET_NO_CLR_TEMP");

		IntentFilter clrTmpWithTrgtFilter = new IntentFilter("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_WITH_TARGET");
		this.registerReceiver(mScanActionReceiver, clrTmpWithTrgtFilter);
		Log.v(TAG,"Registered ACTION_CLR_TEMP_PROTECTEDMEDIA_WITH_TARGET");


		Log.v(TAG,"END Create");
	}

    @Override
    public void onDestroy() {

        Log.v(TAG,"START onDestroy()");

		// The shutdown receiver is removed first; fin then removes the scan receiver and stops the
		// scanner before the references are dropped.
		if (mShutdownActionReceiver != null) {
			Log.v(TAG,"Unregister SHUTDOWN Receiver()");
			this.unregisterReceiver(mShutdownActionReceiver);
			mShutdownActionReceiver = null;
		}

		fin();

		mDB.clearListener();
		mExternalLock = null;
		mScanner.fin();
		mScanner = null;
        mShutdownActionReceiver = null;
        mScanActionReceiver = null;
		mMountPoint = null;
		mProp = null;
		mDB = null;
		mDbEvtListener = null;
		mTaskDB = null;
		mBinder = null;

        super.onDestroy();

        Log.v(TAG,"END onDestroy()");
    }

	/**
	 * スキャン処理を停止します。
	 */
	final void fin() {
        // The null check means a repeated call skips the unregister, but mScanner.stop() runs on
        // every call.
        Log.v(TAG,"START fin.");

		if (mScanActionReceiver != null) {
			Log.v(TAG,"Unregister SCAN intent Receiver()");
			this.unregisterReceiver(mScanActionReceiver);
			mScanActionReceiver = null;
		}

		mScanner.stop();

        Log.v(TAG,"START fin.");
	}

}
