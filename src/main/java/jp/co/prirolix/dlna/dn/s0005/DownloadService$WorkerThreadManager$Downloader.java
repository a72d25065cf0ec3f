/*
 * Runs the service's download worker: it waits for a usable network interface, then repeatedly
 * takes the next job from the manager, runs each of that job's tasks and each task's files in
 * turn, and writes status and counters back through the manager after every step. Each file is
 * transferred by its own AsyncDownloadProcessor, which this thread starts and then joins. Its
 * result is mapped to a file status, then folded into the task's failed count and status, and from
 * there into the job's success or error count. The service's current job, task and file are shared
 * with other threads and are read and changed under mCurrentInfoLock. Other threads call the
 * cancel and speed-control methods to set the volatile flags and wake this thread from its waits.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import jp.co.prirolix.dlna.dn.DnSettings;
import jp.co.prirolix.dlna.dn.DownloadFile;
import jp.co.prirolix.dlna.dn.DownloadProcessor;
import jp.co.prirolix.dlna.dn.DownloadStatusInfo;
import jp.co.prirolix.dlna.dn.InvalidStoreTypeException;
import jp.co.prirolix.dlna.dn.LoggerWrapper;
import jp.co.prirolix.dlna.dn.api.DownloadInfo;
import jp.co.prirolix.dlna.dn.api.DownloadJob;
import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.io.UnsupportedFileFormatException;
import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.security.CcmServiceLimitException;
import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.dtcp.DeviceCertificateException;
import jp.co.prirolix.security.dtcp.DtcpipServiceLimitException;
import jp.co.prirolix.security.dtcp.DtcpipServiceNotRunningException;
import jp.co.prirolix.security.dtcp.RevocationListUnusableException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.security.dtcp.UnsupportedDtcpOperationException;
import jp.co.prirolix.security.rmsm.RemoteAccessRegisterException;
import jp.co.prirolix.util.Log;

/**
 * The worker thread for main download operation.
 */
class DownloadService$WorkerThreadManager$Downloader implements Runnable {
	
	// IP address check try interval
	private static final long IPADDR_TRY_INTERVAL = 5000L;	// milli-sec
	
	/**
	 * Owning manager; the service itself is reached through its this$0, and most shared state
	 * lives there.
	 */
	final DownloadService$WorkerThreadManager this$1;
	private Context mContext;
	/**
	 * Cancellation flags for three nested levels. Each is cleared only when that level starts its
	 * next unit: the job flag when a job is taken, the task flag per task, and the download flag
	 * per file.
	 */
	private volatile boolean mJobInterrupted;
	private volatile boolean mTaskInterrupted;
	private volatile boolean mDownloadInterrupted;
	/**
	 * Monitor for the wait between failed file attempts in processTask, so cancelCurrentTask can
	 * cut that wait short.
	 */
	private Object mDownloadErrIntervalLock;
	/**
	 * Processor of the file now downloading. It is null between files, which isFileDownloading and
	 * the speed-control methods rely on.
	 */
	private AsyncDownloadProcessor mCurrentDownloadProcessor;
	/**
	 * Normal transfer pair, overwritten from each task's own buffer size and wait time when the
	 * task starts; mSuppressedParam is the pair used while suppression is active.
	 */
	private DownloadService$DownloadParam mDownloadParam;
	private DownloadService$DownloadParam mSuppressedParam;
	/**
	 * Nesting count of suppressDownloadSpeed calls not yet matched by restituteDownloadSpeed;
	 * suppression is active while it is above zero.
	 */
	private int mSuppressor;
	/**
	 * Single progress listener handed to every processor this worker creates.
	 */
	private DownloadProcessor.DownloadProgressListener mDnProgLstnr;

	/**
	 * @param manager The owning worker thread manager.
	 * @param context The application context.
	 */
	public DownloadService$WorkerThreadManager$Downloader(DownloadService$WorkerThreadManager manager, Context context) {
		this$1 = manager;
		mContext = null;
		mJobInterrupted = false;
		mTaskInterrupted = false;
		mDownloadInterrupted = false;
		mDownloadErrIntervalLock = new Object();
		mCurrentDownloadProcessor = null;
		mDownloadParam = null;
		mSuppressedParam = null;
		mSuppressor = 0;
		// The listener is built with this worker so its callbacks can reach the current processor
		// and file state.
		mDnProgLstnr = new ProgressListener(this);
		
		// keep context
		mContext = context;
		
		// prepare download parameter
		mDownloadParam = new DownloadService$DownloadParam(100, 0);
		// Default normal and suppressed transfer pairs; processJob replaces the normal pair per
		// task, and setDownloadParam may change it at any time.
		mSuppressedParam = new DownloadService$DownloadParam(1, 50);
	}

	/**
	 * Notify "Cancel current job" internal notification to all related
	 * methods.
	 * 
	 * @param fromUser
	 *            true if the job is cancelled from user/false from system.
	 */
	public void cancelCurrentJob(boolean fromUser) {
		// Cancels the current job and everything below it. processJob sees the flag after the
		// current task and stops taking further tasks.
		mJobInterrupted = true;
		cancelCurrentTask(fromUser);
	}

	/**
	 * Notify "Cancel current task" internal notification to all related
	 * methods.
	 * 
	 * @param fromUser
	 *            true if the task is cancelled from user/false from system.
	 */
	public void cancelCurrentTask(boolean fromUser) {
		// The flag is set before cancelling the download, so processTask does not start another
		// file once the current one ends.
		mTaskInterrupted = true;
		cancelCurrentDownload(fromUser);
		synchronized (mDownloadErrIntervalLock) {
			// Setting the flag again under the monitor and notifying means processTask either sees
			// it before its retry wait or is woken from that wait. Without this, a cancel could
			// sit out a full retry interval.
			mTaskInterrupted = true;
			mDownloadErrIntervalLock.notifyAll();
		}
	}
	
	/**
	 * Notify "Cancel current file download" internal notification to all
	 * related methods.
	 * 
	 * @param fromUser
	 *            true if the file download is cancelled from user/false
	 *            from system.
	 */
	public void cancelCurrentDownload(boolean fromUser) {
		// The flag is set first so that a file not yet handed to a processor is marked interrupted
		// by processFileDownload instead of being started.
		mDownloadInterrupted = true;
		if(mCurrentDownloadProcessor != null){
			mCurrentDownloadProcessor.interrupt(fromUser);
		}
		// The IP-address wait and the CPRM wait both test mDownloadInterrupted under
		// mWaitDownloadLock before waiting. Setting and notifying under the same lock wakes or
		// pre-empts either wait.
		synchronized(this$1.this$0.mWaitDownloadLock){
			mDownloadInterrupted = true;
			this$1.this$0.mWaitDownloadLock.notifyAll();
		}
	}
	
	/**
	 * Suppress file download speed up.
	 */
	public void suppressDownloadSpeed() {
		// Calls nest. Only the step from 0 to 1 reconfigures the running processor; for example
		// two suppress calls give a count of 2, and speed is restored only after two restitute
		// calls.
		mSuppressor++;
		Log.d("DownloadService", "DOWNLOAD SPEED SUPPRESSOR:" + mSuppressor);
		// With no active processor, only the count changes. processFileDownload reads the count
		// when it builds the next processor.
		if (null == mCurrentDownloadProcessor) {
			return;
		}
		if (1 == mSuppressor) {
			Log.d("DownloadService", "SUPPRESS DOWNLOAD SPEED: bufsize=" + mSuppressedParam.mBufSize
					+ ", waitTime=" + mSuppressedParam.mWaitTime);
			mCurrentDownloadProcessor.transferControl(mSuppressedParam.mBufSize, mSuppressedParam.mWaitTime);
		}
	}
	
	/**
	 * Restitute file download speed.
	 */
	public void restituteDownloadSpeed() {
		// Only the step back to 0 applies the normal pair again. Any higher count keeps the
		// suppressed pair in force.
		mSuppressor--;
		Log.d("DownloadService", "DOWNLOAD SPEED SUPPRESSOR:" + mSuppressor);
		if (null == mCurrentDownloadProcessor) {
			return;
		}
		if (0 == mSuppressor) {
			mCurrentDownloadProcessor.transferControl(mDownloadParam.mBufSize, mDownloadParam.mWaitTime);
			Log.d("DownloadService", "RESTITUTE DOWNLOAD SPEED: bufsize=" + mDownloadParam.mBufSize
					+ ", waitTime=" + mDownloadParam.mWaitTime);
		}
	}
	
	/**
	 * Set download control parameter.
	 * @param bufSize
	 * 			buffer size
	 * @param waitTime
	 * 			wait time
	 */
	public void setDownloadParam(int bufSize, int waitTime) {
		// The new values are always stored. They reach the running transfer at once only when not
		// suppressed; otherwise they take effect at the restitute that brings the count to 0.
		mDownloadParam.mBufSize = bufSize;
		mDownloadParam.mWaitTime = waitTime;
		if (null == mCurrentDownloadProcessor) {
			return;
		}
		if (0 == mSuppressor) {
			mCurrentDownloadProcessor.transferControl(mDownloadParam.mBufSize, mDownloadParam.mWaitTime);
			Log.d("DownloadService", "CURRENT TRANSFER PARAM CHANGED");
		}
	}

	/**
	 * True when with active download session.
	 * @return true while a file download is in progress.
	 */
	public boolean isFileDownloading() {
		// Because the processor field is nulled right after each download ends, this is false
		// while the worker waits for jobs, IP addresses or retry intervals.
		return mCurrentDownloadProcessor != null;
	}

	/**
	 * Entry point of whole download operation.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		Log.d("DownloadService", "SERVICE WORKER THREAD START");
		
		// get Wake Lock instance.
		PowerManager pm = (PowerManager) this$1.this$0.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while jobs are processed. It is acquired on
		// the first job after idling and released when no job is left.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadService");
		
		// if no IP address is available, service will wait until it is
		// become available.
		waitForIpAddr();
		
		// flag of holding wake lock.
		boolean wakeLockHeld = false;
		
		// run loop
		while (true) {
			// Checking the interrupt flag and waiting both happen under mWaitAddLock. An adder or
			// a shutdown that notifies under the same lock therefore cannot be missed between the
			// check and the wait.
			synchronized (this$1.mWaitAddLock) {
				// check interrupted
				if (this$1.mServiceInterrupted) {
					Log.d("DownloadService", "SERVICE INTERRUPTED");
					break;
				}
				synchronized(this$1.this$0.mCurrentInfoLock){
					// A failed query returns null here and is handled like an empty queue: the
					// worker goes back to waiting.
					this$1.this$0.mCurrentJob = getNextJob();
					
					// if there is no job, wait until a job is added.
					if (this$1.this$0.mCurrentJob != null) {
						Log.d("DownloadService", "TAKE A JOB");
						
						// A cancel aimed at an earlier job must not affect the one just taken.
						mJobInterrupted = false;
						
						// update job status
						this$1.this$0.mCurrentJob.setStatus(191);
						Log.d("DownloadService", "JOB ON RUNNING");
						registerJobInfo();
					}
				}
				if (this$1.this$0.mCurrentJob == null) {
					try {
						// The wake lock is released before waiting, so an idle worker does not
						// keep the device awake.
						if (wakeLockHeld) {
							wakeLock.release();
							wakeLockHeld = false;
							Log.d("DownloadService", "PARTIAL WAKE LOCK RELEASED");
						}
						Log.d("DownloadService", "WAIT for JOB to be ADDED");
						// Wait is unbounded, so progress depends on another thread notifying
						// mWaitAddLock when a job is added or the service is interrupted.
						this$1.mWaitAddLock.wait();
						Log.d("DownloadService", "WAITING JOB AWAKENED");
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					continue;
				}
			}
			// The lock is taken outside mWaitAddLock, so adding jobs is not blocked while a whole
			// job runs.
			if(!wakeLockHeld){	
				wakeLock.acquire();
				wakeLockHeld = true;
				Log.d("DownloadService", "PARTIAL WAKE LOCK ACQUIRED");
			}
			processJob();
		}
		// Reached only through the service-interrupt break; the lock is released if it is still
		// held.
		if(wakeLockHeld){
			wakeLock.release();
			Log.d("DownloadService", "PARTIAL WAKE LOCK RELEASED");
		}
		Log.d("DownloadService", "SERVICE WORKER THREAD END");
	}
	
	/**
	 * Wait for IP address.
	 */
	private void waitForIpAddr() {
		while (true) {
			// Each pass runs under mWaitDownloadLock, so a cancelCurrentDownload that sets the
			// flag and notifies either is seen here or ends the timed wait early.
			synchronized (this$1.this$0.mWaitDownloadLock) {
				if (mDownloadInterrupted) {
					Log.d("DownloadService", "Wait IpAddr try interval interrupted.");
					break;
				}else{
					// Once the service flag is true, later calls return at once while it stays
					// true, with no interface checks.
					if (this$1.this$0.mIpAddrObtained) {
						break;
					}
					// A named interface is waited on until it has a usable address. Without a
					// name, an interface is picked by the selector, and picking one counts as
					// obtaining an address.
					if (this$1.this$0.mNi.getName() != null) {
						if (isIpAddrObtained(this$1.this$0.mNi.getName())) {
							this$1.this$0.mIpAddrObtained = true;
							break;
						}
					}else{
						DnSettings.NetworkInterface ni = selectNetworkInterface();
						if(ni != null){
							this$1.this$0.mNi = ni;
							// The chosen interface is stored in the service and also passed to the
							// manager, so both use the same interface.
							this$1.this$0.mMgr.setNetworkInterface(this$1.this$0.mNi);
							this$1.this$0.mIpAddrObtained = true;
							break;
						}
					}
					// confirm after next try interval.
					try {
						Log.d("DownloadService", "Wait IpAddr try interval start.");
						// Retries every 5000 ms. A notify from cancelCurrentDownload ends the wait
						// early, and the next pass exits on the flag.
						this$1.this$0.mWaitDownloadLock.wait(IPADDR_TRY_INTERVAL);
						Log.d("DownloadService", "Wait IpAddr try interval end.");
					} catch (InterruptedException e) {
						Log.d("DownloadService", "Wait IpAddr try interval interrupted.", e);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * check the specified network interface IP address is already
	 * assigned to the device.
	 * @param ifName device name
	 * @return true: obtained/false: not obtained.
	 */
	private boolean isIpAddrObtained(String ifName) {
		// Returns true as soon as the named interface has one address that is neither loopback nor
		// the wildcard address. A missing interface, no addresses or an enumeration failure all
		// give false.
		Log.d("DownloadService", "isIpAddrObtained(" + ifName + ") is called.");
		try {
			for (Enumeration<NetworkInterface> netFace = NetworkInterface.getNetworkInterfaces(); netFace.hasMoreElements();) {
				NetworkInterface nif = netFace.nextElement();
				if (nif.getName().equals(ifName)) {
					for (Enumeration<InetAddress> ipFace = nif.getInetAddresses(); ipFace.hasMoreElements();) {
						InetAddress ipAddr = ipFace.nextElement();
						Log.d("DownloadService", "ipAddr: " + ipAddr.getHostAddress());
						Log.d("DownloadService", "isLoopbackAddress:" + ipAddr.isLoopbackAddress() + ", isAnyLocalAddress:"
								+ ipAddr.isAnyLocalAddress());
						if (!ipAddr.isLoopbackAddress() && !ipAddr.isAnyLocalAddress()) {
							return true;
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.d("DownloadService", "NetworkInterface.getNetworkInterfaces() is failed.", e);
		}
		return false;
	}
	
	/**
	 * Select a network interface. 
	 * @return the selected network interface.
	 */
	private DnSettings.NetworkInterface selectNetworkInterface(){
		Log.d("DownloadService", "selectNetworkInterface() is called.");
		DnSettings.NetworkInterface selectedIf = null;
		try {
			// Any failure, including OutOfMemoryError and runtime exceptions from the selector, is
			// logged and yields null, so waitForIpAddr simply tries again later.
			NicSelectorResult res = WifiNicSelector.selectNetworkInterface();
			if(null != res){
				NetworkInterface nIf = res.getNetworkInterface();
				if (nIf != null){
					// Only the interface name is kept; the -1 is passed as the second constructor
					// argument.
					selectedIf = new DnSettings.NetworkInterface(nIf.getName(), -1);
				}
			}
		} catch (SocketException e) {
			Log.d("DownloadService", "AddressSelector.selectNetworkInterface() is failed.", e);
		} catch (OutOfMemoryError e) {
			Log.d("DownloadService", "AddressSelector.selectNetworkInterface() is failed.", e);
		} catch (RuntimeException e) {
			Log.d("DownloadService", "AddressSelector.selectNetworkInterface() is failed.", e);
		}
		return selectedIf;
	}
	
	/**
	 * Retrieve the prior download job from command DB.
	 * @return The prior job.
	 */
	private DownloadJob getNextJob() {
		// Database failures go to the service's handler and become a null result, which callers
		// treat as "nothing left".
		DownloadJob job = null;
		try {
			job = this$1.this$0.mMgr.getNextDownloadJob();
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
		return job;
	}

	/**
	 * Retrieve the prior download task of the current job.
	 * @return The prior task.
	 */
	private DownloadInfo getNextTask() {
		DownloadInfo task = null;
		try {
			// Requires mCurrentJob to be set; run and processJob call this only while a job is
			// current.
			task = this$1.this$0.mMgr.getNextDownloadTask(this$1.this$0.mCurrentJob.getJobId());
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
		return task;
	}
	
	/**
	 * Retrieve the prior download file.
	 * @return The prior file.
	 */
	private DownloadService$fileInfo getNextFile(){
		DownloadFile downloadFile = null;
		try {
			// Requires mCurrentTask to be set. The database row is wrapped in a
			// DownloadService$fileInfo, and null stays null.
			downloadFile = this$1.this$0.mMgr.getNextDownloadFile(this$1.this$0.mCurrentTask.getDownloadId());
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
		DownloadService$fileInfo file = null;
		if(downloadFile != null){
			file = new DownloadService$fileInfo(this$1.this$0, downloadFile);
		}
		return file;
	}
	
	/**
	 * Process a download job.
	 */
	private void processJob() {
		// Runs the current job's tasks one at a time until none is left or the job is cancelled.
		// Between tasks the job is updated and written back.
		while (true) {
			synchronized(this$1.this$0.mCurrentInfoLock){
				// The interrupt check comes after the fetch, so a cancelled job leaves
				// mCurrentTask non-null. The code after the loop uses exactly that to choose
				// between finished and interrupted.
				this$1.this$0.mCurrentTask = getNextTask();
				if(this$1.this$0.mCurrentTask == null || mJobInterrupted){
					break;
				}
				Log.d("DownloadService", "TAKE A TASK in current JOB");
				
				// Clears any cancel aimed at the previous task, so it does not stop this one.
				mTaskInterrupted = false;
				
				// update task status
				this$1.this$0.mCurrentTask.setDownloadStatus(191);
				Log.d("DownloadService", "TASK ON RUNNING");
				
				// The task's downloaded size is reset before its first file starts.
				resetTaskSize();
				registerTaskInfo();
				
				// The task's own transfer settings replace any earlier setDownloadParam values for
				// the normal pair.
				mDownloadParam.mBufSize = this$1.this$0.mCurrentTask.getTransferBufsize();
				mDownloadParam.mWaitTime = this$1.this$0.mCurrentTask.getTransferWaitTime();
			}
			
			// Runs outside mCurrentInfoLock so other users of the current-info lock are not
			// blocked for the whole task.
			processTask();
			
			synchronized(this$1.this$0.mCurrentInfoLock){
				updateJobInfo();
				Log.d("DownloadService", "REGISTER JOB INFO UPDATE");
				registerJobInfo();

				// Clearing the task after each run means only the interrupt break can leave it set
				// when the loop exits. A failed task query also leaves it null, so that case is
				// recorded as finished.
				this$1.this$0.mCurrentTask = null;
			}
		}
		
		synchronized(this$1.this$0.mCurrentInfoLock){
			// Null means the queue ran dry, giving job status 201. Non-null means the job flag
			// stopped it, giving 192.
			if(this$1.this$0.mCurrentTask == null){
				Log.d("DownloadService", "NO remain TASK in current JOB");
				// no more task, job finished.
				this$1.this$0.mCurrentJob.setStatus(201);
			}else{
				Log.d("DownloadService", "JOB INTERRUPTED");
				// job interrupted.
				this$1.this$0.mCurrentJob.setStatus(192);
			}
			Log.d("DownloadService", "REGISTER JOB END INFO");
			registerJobInfo();
		}
	}

	/**
	 * Process a download task of current job.
	 */
	private void processTask() {
		// set on a failure that ends the task without further retry.
		boolean doRetry = false;
		// Cleared so that a stale file from the previous task cannot be mistaken for this task's
		// last file.
		synchronized (this$1.this$0.mCurrentInfoLock) {
			this$1.this$0.mCurrentFile = null;
		}
		
		// file download
		do{
			// Takes the task's files one by one. The loop ends when no file is left, on task
			// cancel, on a failure that ends the task, or when the failed count exceeds the retry
			// limit.
			synchronized(this$1.this$0.mCurrentInfoLock){
				Log.d("DownloadService", "NEXT FILE DOWNLOAD");
				this$1.this$0.mCurrentFile = getNextFile();
				// As with tasks, an interrupt leaves mCurrentFile set, so the code after the loop
				// can tell an interrupted task from a finished one.
				if(this$1.this$0.mCurrentFile == null || mTaskInterrupted){
					break;
				}
				Log.d("DownloadService", "FILE DOWNLOAD ON RUNNING");
				this$1.this$0.mCurrentFile.setStatus(191);
				registerFileInfo();
				
				// Clears a cancel aimed at the previous file before this file starts.
				mDownloadInterrupted = false;
				Log.d("DownloadService", "TARGET FILE AVAILABLE");
			}
			
			processFileDownload();
			
			synchronized(this$1.this$0.mCurrentInfoLock){
				// The file outcome is folded into the task's failed count and timestamp before the
				// retry decision below reads them.
				updateTaskInfo();
				Log.d("DownloadService", "REGISTER TASK INFO UPDATE");
				registerTaskInfo();
			}

			synchronized(mDownloadErrIntervalLock){
				// make try interval after the failure. 
				switch(this$1.this$0.mCurrentFile.getStatus()){
				// These statuses pause for the configured retry interval before the next attempt.
				// The pause is skipped when the task is cancelled, when the interval is 0, or when
				// the failed count is already past the limit.
				case 400:
				case 401:
				case 403:
				case 404:
				case 416:
				case 494:
				case 495:
				case 496:
				case 500:
				case 503:
				case 600:
				case 601:
				case 603:
				case 611:
					if(!mTaskInterrupted){
						// For example, with a retry count of 3 and a fresh task, failures 1 to 3
						// each wait one interval. The fourth failure makes the count 4, so there
						// is no wait and the loop condition ends the task.
						if((this$1.this$0.mCurrentTask.getFailedCount() <= this$1.this$0.mConf.getRetryCount())
							&& (this$1.this$0.mConf.getRetryInterval() != 0)){
							// The wait runs under mDownloadErrIntervalLock and can be ended early
							// by cancelCurrentTask's notify; an InterruptedException only ends the
							// pause.
							try {
								Log.d("DownloadService", "Download Failed Interval start");
								mDownloadErrIntervalLock.wait(this$1.this$0.mConf.getRetryInterval());
								Log.d("DownloadService", "Download Failed Interval end");
							} catch (InterruptedException e) {
								e.printStackTrace();
								Log.d("DownloadService", "Download Failed Interval interrupted");
							}
						}	
					}
					break;
				
				case 406:
				case 481:
				case 483:
				case 491:
				case 492:
				case 493:
				case 497:
				case 498:
				case 499:
				case 602:
				case 604:
				case 605:
				case 606:
				case 607:
				case 608:
				case 609:
				case 610:
				// CCM error
				case 800:
				case 801:
				case 802:
				case 803:
					// These statuses, together with 800–803, end the task at once without further
					// attempts, whatever the failed count.
					doRetry = true;
					break;
					
				default:
					break;
				}
			}
		} while(!doRetry && this$1.this$0.mCurrentTask.getFailedCount() <= this$1.this$0.mConf.getRetryCount());

		synchronized (this$1.this$0.mCurrentInfoLock) {
			// A null file means every file was handled. Otherwise the loop stopped on a cancel, on
			// a final failure, or at the failed-count limit.
			if (this$1.this$0.mCurrentFile == null) {
				// all file is done, task finished
				Log.d("DownloadService", "NO remain FILE IN TASK");
				this$1.this$0.mCurrentTask.setDownloadStatus(200);
			} else {
				// task failed by a final error or by the failed count limit
				if (doRetry || this$1.this$0.mCurrentTask.getFailedCount() > this$1.this$0.mConf.getRetryCount()) {
					Log.d("DownloadService", "TASK FAILED by FAILED COUNT LIMIT/LAST:" + this$1.this$0.mCurrentFile.getStatus());
					// The task takes the last file's status when it is in this list and 491
					// otherwise. For example, a file that ended as 192 without a user interrupt
					// pushes the count past the limit and leaves the task at 491.
					int status = 491;
					switch(this$1.this$0.mCurrentFile.getStatus()){
					case 202:
					case 400:
					case 401:
					case 403:
					case 404:
					case 406:
					case 416:
					case 481:
					case 482:
					case 483:
					case 491:
					case 492:
					case 493:
					case 494:
					case 495:
					case 496:
					case 497:
					case 498:
					case 499:
					case 500:
					case 503:
					case 600:
					case 601:
					case 602:
					case 603:
					case 604:
					case 605:
					case 606:
					case 607:
					case 608:
					case 609:
					case 610:
					case 611:
					// CCM error
					case 800:
					case 801:
					case 802:
					case 803:
						status = this$1.this$0.mCurrentFile.getStatus();
						break;
						
					default:
						break;
					}
					Log.d("DownloadService", "TASK FAILED by FAILED COUNT LIMIT/STATUS:" + status);
					this$1.this$0.mCurrentTask.setDownloadStatus(status);
				} else {
					// task interrupted.
					Log.d("DownloadService", "TASK INTERRUPTED");
					// Reached only when the task flag stopped the loop, with no final failure and
					// the count within the limit.
					this$1.this$0.mCurrentTask.setDownloadStatus(192);
				}
			}
			Log.d("DownloadService", "REGISTER TASK END INFO");
			// The final task status is written once, after the loop; the caller then folds it into
			// the job counters.
			registerTaskInfo();
		}
	}

	/**
	 * Process a download file of current task.
	 */
	private void processFileDownload() {
		// if target is CPRM contents, check try-able time.
		if(this$1.this$0.mCurrentFile.getStoreType() == StoreType.CPRM){
			// CPRM files may not start before the service's mCPRMTryableTime. The remaining time
			// is waited out unless a download cancel has already been raised or arrives during the
			// wait.
			long msec = this$1.this$0.mCPRMTryableTime - System.currentTimeMillis();
			Log.d("DownloadService", "Wait CPRM try Interval(msec):" + msec);
			if ( msec > 0 ) {
				synchronized(this$1.this$0.mWaitDownloadLock){
					try {
						if(!mDownloadInterrupted){
							this$1.this$0.mWaitDownloadLock.wait(msec);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.d("DownloadService", "Wait CPRM try Interval interrupted");
					}
				}
			}
		}
		
		// if no IP address is available, service will wait until it is
		// become available.
		waitForIpAddr();
		
		// The interrupt check and processor creation share the lock with the cancel path's view of
		// the current file, so a cancel raised during the waits is honoured here.
		synchronized (this$1.this$0.mCurrentInfoLock) {
			if(mDownloadInterrupted){
				Log.d("DownloadService", "FILE DOWNLOAD INTERRUPTED BEFORE");
				// The file is recorded as interrupted with status 192 without ever creating a
				// processor.
				this$1.this$0.mCurrentFile.setStatus(192);
				registerFileInfo();
				return;
			}
			// prepare download
			int bufSize = (mSuppressor > 0) ? mSuppressedParam.mBufSize : mDownloadParam.mBufSize;
			// The suppressed pair is used whenever suppression is active at creation time; later
			// changes reach the processor through transferControl.
			int waitTime = (mSuppressor > 0) ? mSuppressedParam.mWaitTime : mDownloadParam.mWaitTime;
			try {
				String tmpFilepath = this$1.this$0.mCurrentFile.getFilePath();
				LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation start. taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ", dir = " + new File(this$1.this$0.mCurrentFile.getFilePath()).getParent());
				// Creating the processor can already fail. Each exception type maps to its own
				// file status, and the method returns before any transfer starts.
				mCurrentDownloadProcessor = new AsyncDownloadProcessor(this,
						this$1.this$0.mCurrentFile.getUri().toString(), tmpFilepath,
						this$1.this$0.mCurrentTask.getContentItem(), mDnProgLstnr, mContext, bufSize, waitTime,
						this$1.this$0.mCurrentFile.getStoreType(), this$1.this$0.mCurrentFile.getOutputFormatType(),
						this$1.this$0.mConf.getProgressInterval(), this$1.this$0.mConf.getProgressMinDiff(),
						this$1.this$0.mConf.isSprlDlmvSupported());
			} catch (CcmServiceLimitException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader", 
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 801");
				Log.d("DownloadService", "FILE DOWNLOAD CCM SERVICE LIMIT ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(801);
				return;
			} catch (SQLiteFullException e) {
				// SQLiteFullException and SQLiteDatabaseCorruptException are Android subclasses of
				// SQLiteException. They must be caught before it so they keep their own statuses,
				// 802 and 803, instead of the general 800.
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 802");
				Log.d("DownloadService", "FILE DOWNLOAD CCM INSUF RES ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(802);
				return;
			} catch (SQLiteDatabaseCorruptException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 803");
				Log.d("DownloadService", "FILE DOWNLOAD CCM DB BROKEN ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(803);
				return;
			} catch (SQLiteException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 800");
				Log.d("DownloadService", "FILE DOWNLOAD CCM ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(800);
				return;
			} catch (DtcpipServiceNotRunningException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 604");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD EXTERNAL SERVICE NOT RUNNING ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(604);
				return;
			} catch (RevocationListUnusableException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 605");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD SRM UNUSABLE ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(605);
				return;
			} catch (DtcpipServiceLimitException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 607");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD EXTERNAL SERVICE LIMIT ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(607);
				return;
			} catch (DebuggerDetectedException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 606");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD DEBUGGER_DETECTED ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(606);
				return;
			} catch (SecretParamException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 609");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD SECRET PARAM ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(609);
				return;
			} catch (DeviceCertificateException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 608");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD DEVICE CERTIFICATE ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(608);
				return;
			} catch (UnsupportedDtcpOperationException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 602");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD NOT SUPPORTED ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(602);
				return;
			} catch (InvalidStoreTypeException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 481");
				Log.d("DownloadService", "FILE DOWNLOAD DTCPIP DOWNLOAD STORE TYPE ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(481);
				return;
			} catch (UnsupportedFileFormatException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 483");
				Log.d("DownloadService", "FILE DOWNLOAD FAILED:IO ERROR_FILE_FORMAT");
				this$1.this$0.mCurrentFile.setStatus(483);
				return;
			} catch (IOException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 492");
				Log.d("DownloadService", "FILE DOWNLOAD IO ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(492);
				return;
			} catch (RemoteAccessRegisterException e) {
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 491");
				Log.d("DownloadService", "FILE DOWNLOAD REMOTE ACCESS ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(491);
				return;
			} catch (Exception e) {
				// Any other exception from creation becomes 491, the same status used for an
				// unknown result.
				LoggerWrapper.getInstance().getLogger().w("Downloader",
						"download error occured taskID = " + this$1.this$0.mCurrentFile.getTaskId() + ": status code = 491");
				Log.d("DownloadService", "FILE DOWNLOAD UNKNOWN ERROR", e);
				this$1.this$0.mCurrentFile.setStatus(491);
				return;
			}
			try {
				// Initial sizes are recorded before the transfer starts. Any failure here is
				// ignored, since the download itself can still proceed.
				DownloadStatusInfo info = mCurrentDownloadProcessor.getInfo();
				this$1.this$0.mCurrentFile.setDownloadedSize(info.getCurrentSize());
				this$1.this$0.mCurrentFile.setTotalSize(info.getTotalSize());
				registerFileSizeInfo();
			} catch (Exception e) {
				// ignore.
			}
			// start download
			mCurrentDownloadProcessor.start();
		}
		
		// wait for the end of download.
		try {
			// The join happens outside mCurrentInfoLock, so the lock is not held for the whole
			// transfer.
			mCurrentDownloadProcessor.join();
		} catch (InterruptedException e) {
			Log.d("DownloadService", "FILE DOWNLOAD INTERRUPTED MIDDLE");
			e.printStackTrace();
		}
		
		// get result info from the processor.
		DownloadStatusInfo info = null;
		synchronized (this$1.this$0.mCurrentInfoLock) {
			try {
				// get result information.
				info = mCurrentDownloadProcessor.getInfo();
			} catch (Exception e) {
				Log.d("DownloadService", "DnProcessor#getInfo() is failed.", e);
			}
			// The error code and user-interrupt flag are read before release(). The field is then
			// nulled, so isFileDownloading turns false and speed changes stop reaching a finished
			// processor.
			int errorCode = mCurrentDownloadProcessor.getErrorCode();
			boolean usrInterrupted = mCurrentDownloadProcessor.isUsrInterrupted();
			try {
				mCurrentDownloadProcessor.release();
			} catch (Exception e) {
				Log.d("DownloadService", "DnProcessor#release() is failed.", e);
			}
			mCurrentDownloadProcessor = null;
			Log.d("DownloadService", "FILE DOWNLOAD INFO UPDATE");
			// update the status of the current file.
			updateFileInfo(info, errorCode, usrInterrupted);
			// process additional task information.
			boolean needTaskUpdate = false;
			// Only success (200) and interrupt (192) write the file row here. Success falls
			// through so the file is written as well, and other statuses are left for the
			// task-level update.
			switch (this$1.this$0.mCurrentFile.getStatus()) {
			case 200:
				Log.d("DownloadService", "DOWNLOAD FILE SUCCESS");
				needTaskUpdate = true;
				// fall through: register the file information as well
			case 192:
				Log.d("DownloadService", "REGISTER FILE DOWNLOAD INFO UPDATE");
				registerFileInfo();
				break;
			default:
				break;
			}
			if (needTaskUpdate) {
				boolean fileTypeUpdate = updateTaskFilepath();
				// updateChapInfo is evaluated first in this expression, so it runs even when the
				// file path already changed. The task row is written if either step changed it.
				if (updateChapInfo(info) || fileTypeUpdate) {
					Log.d("DownloadService", "CHAPTER INFO/TASK FILE PATH UPDATE");
					registerTaskInfo();
					this$1.this$0.mCurrentTask.setDownloadStatus(191);
				}
			}
		}
	}

	/**
	 * Update job information according to the result of current download
	 * task.
	 */
	private void updateJobInfo() {
		int successCount, errCount;
		// Success adds one to the job's success count. The listed pause, interrupt and cancel
		// statuses change no counter, and every other status adds one to the error count.
		switch (this$1.this$0.mCurrentTask.getDownloadStatus()) {
			case 200: // success
				successCount = this$1.this$0.mCurrentJob.getSuccessCount();
				this$1.this$0.mCurrentJob.setSuccessCount(successCount + 1);
				Log.d("DownloadService", "JOB/SUCCESS COUNT UPDATE:" + (successCount + 1));
				break;
			case 192:
				Log.d("DownloadService", "JOB/TASK RUNNING PAUSED");
				break;
			case 194:
				Log.d("DownloadService", "JOB/TASK INTERRUPTING");
				break;
			case 195:
				Log.d("DownloadService", "JOB/TASK WAIT FOR CANCEL");
				break;
			case 196:
				Log.d("DownloadService", "JOB/TASK INTERRUPTED");
				break;
			case 202:
				Log.d("DownloadService", "JOB/TASK CANCELED");
				break;
			default: // all other status are considered as failure.
				// For example, a task ending with status 491 raises the job's error count from 2
				// to 3.
				errCount = this$1.this$0.mCurrentJob.getErrorCount();
				this$1.this$0.mCurrentJob.setErrorCount(errCount + 1);
				Log.d("DownloadService", "JOB/TASK ERR-" + this$1.this$0.mCurrentTask.getDownloadStatus());
				Log.d("DownloadService", "JOB/ERR COUNT UPDATE:" + (errCount + 1));
				break;
		}
		// Last-modified is updated for every task outcome, including those that change no counter.
		Date now = new Date();
		this$1.this$0.mCurrentJob.setLastModified(now.getTime());
		Log.d("DownloadService", "JOB LAST MOD:" + now.getTime());
	}

	/**
	 * Update task information according to the result of current file
	 * download.
	 */
	private void updateTaskInfo() {
		int failedCount;
		Log.d("DownloadService", "TASK/ STATUS UPDATE by FDN:" + this$1.this$0.mCurrentFile.getStatus());
		// Success, cancel and the listed interrupt statuses leave the failed count alone. Status
		// 192 counts as a failure unless the user caused it.
		switch (this$1.this$0.mCurrentFile.getStatus()) {
			case 194:
			case 195:
			case 196:
			case 200:
			case 202:
				break;
			case 192:
				if (true == this$1.this$0.mCurrentFile.isUsrInterrupted()) {
					Log.d("DownloadService", "TASK/FDN RUNNING PAUSED - USR INTERRUPT");
					break;
				}
				Log.d("DownloadService", "TASK/FDN RUNNING PAUSED");
				// fall through: a pause not caused by the user counts as a failure
			// all rest status are considered as "failure".
			default:
				// For example, a failed count of 2 becomes 3. processTask compares this number
				// against the configured retry count to decide whether to go on.
				failedCount = this$1.this$0.mCurrentTask.getFailedCount();
				this$1.this$0.mCurrentTask.setFailedCount(failedCount + 1);
				Log.d("DownloadService", "TASK/FILE DN FAILED-" + this$1.this$0.mCurrentFile.getStatus());
				Log.d("DownloadService", "TASK/FAILED COUNT UPDATE:" + (failedCount + 1));
				break;
		}
		Date now = new Date();
		this$1.this$0.mCurrentTask.setLastModified(now.getTime());
		Log.d("DownloadService", "TASK LAST MOD:" + now.getTime());
	}

	/**
	 * Update chapter information according to the result of current file
	 * download.
	 */
	private boolean updateChapInfo(DownloadStatusInfo dsi) {
		// Returns true only when the result has a chapter count of at least 0, a time-code list
		// and a chapter string. The task fields are changed only in that case.
		if (dsi == null) {
			return false;
		}
		int count = dsi.getChapterCount();
		List times = dsi.getTimeCodeList();
		String info = dsi.getChapterList();
		if (count < 0) {
			return false;
		}
		if (times == null) {
			return false;
		}
		if (info == null) {
			return false;
		}
		this$1.this$0.mCurrentTask.setChapTimeCount(count);
		int size = times.size();
		// Time codes are joined with commas, so [10, 20, 30] becomes "10,20,30" and an empty list
		// becomes "".
		String timeStr = (size > 0) ? "" + times.get(0) : "";
		for (int cnt = 1; cnt < size; cnt++) {
			timeStr = timeStr + "," + times.get(cnt);
		}
		this$1.this$0.mCurrentTask.setChapTime(timeStr);
		this$1.this$0.mCurrentTask.setChapInfo(info);
		return true;
	}
	
	/**
	 * Update task file-path with the path of the current file when its
	 * file type is 0.
	 */
	private boolean updateTaskFilepath() {
		// Only a file of type 0 sets the task's path. The boolean tells the caller whether the
		// task row needs writing.
		if (this$1.this$0.mCurrentFile.getFileType() == 0) {
			this$1.this$0.mCurrentTask.setFilepath(this$1.this$0.mCurrentFile.getFilePath());
			return true;
		}
		return false;
	}

	/**
	 * Update downloaded file information according to download processor's
	 * result.
	 * 
	 * @param info
	 *            The result information.
	 * @param errorCode
	 *            The error code from the processor.
	 * @param usrInterrupted
	 *            true if the error is caused by user interrupt
	 */
	private void updateFileInfo(DownloadStatusInfo info, int errorCode, boolean usrInterrupted) {
		// A missing result sets status 491. In that case the user-interrupt flag and sizes are
		// left unchanged.
		if (info == null) {
			Log.d("DownloadService", "NO FILE INFO");
			Log.d("DownloadService", "FILE STATUS UPDATE-UNKNOWN_ERR");
			this$1.this$0.mCurrentFile.setStatus(491);
		} else {
			// check download result
			switch (info.getStatus()) {
			// success
			case 5:
				// Result status 5 is success. The final path, copy count and file ID reported by
				// the processor are stored on the file.
				this$1.this$0.mCurrentFile.setStatus(200);
				String file = info.getFilepath();
				this$1.this$0.mCurrentFile.setFilePath(info.getFilepath());
				int cc = info.getCopyCount();
				String fileID = info.getFileID();
				Log.d("DownloadService", "FILE STATUS UPDATE-SUCCESS/path:" + file + ", cc:" + cc + ", fileId:" + fileID);
				this$1.this$0.mCurrentFile.setCopyCount(cc);
				this$1.this$0.mCurrentFile.setFileId(fileID);
				break;
			// any failure code
			default:
				// check error code
				if (errorCode == 0) {
					// Any other result uses the processor's error code as the file status, with 0
					// meaning none was given and mapped to 491.
					Log.d("DownloadService", "FILE STATUS UPDATE-UNKNOWN_ERR");
					// target error is not found.
					this$1.this$0.mCurrentFile.setStatus(491);
				} else {
					Log.d("DownloadService", "FILE STATUS UPDATE-ERR_" + errorCode);
					// some error code is returned from the processor.
					this$1.this$0.mCurrentFile.setStatus(errorCode);
				}
				break;
			}
			// updateTaskInfo later reads this flag to decide whether a 192 counts as a failure.
			this$1.this$0.mCurrentFile.setUsrInterrupted(usrInterrupted);
			this$1.this$0.mCurrentFile.setDownloadedSize(info.getCurrentSize());
			this$1.this$0.mCurrentFile.setTotalSize(info.getTotalSize());
		}
	}

	/**
	 * Update the download job information.
	 */
	private void registerJobInfo() {
		try {
			// Database failures are passed to the service's handler instead of being thrown. The
			// in-memory job keeps its new values either way, and the task and file writers below
			// behave the same way.
			this$1.this$0.mMgr.updateDownloadJob(this$1.this$0.mCurrentJob);
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
	}

	/**
	 * Update the download task information.
	 */
	private void registerTaskInfo() {
		try {
			this$1.this$0.mMgr.updateDownloadTask(this$1.this$0.mCurrentTask);
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
	}

	/**
	 * Update the download file information.
	 */
	private void registerFileInfo() {
		try {
			this$1.this$0.mMgr.updateDownloadFile(this$1.this$0.mCurrentFile.getDownloadFile());
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
	}
	
	/**
	 * Update the download file size information.
	 */
	final void registerFileSizeInfo(){
		// Writes only the size fields of the current file. It is package-visible, unlike the other
		// writers, so callers outside this class can use it.
		try {
			this$1.this$0.mMgr.updateDownloadFileSize(this$1.this$0.mCurrentFile.getDownloadFile());
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
	}
	
	/**
	 * Reset the download journal task size information.
	 */
	private void resetTaskSize(){
		try {
			// Clears the downloaded size recorded for the current task's download ID, so the
			// task's size progress starts again from the beginning.
			this$1.this$0.mMgr.resetDownloadedSize(this$1.this$0.mCurrentTask.getDownloadId());
		} catch (SQLiteException e) {
			this$1.this$0.handleSQLiteExceptionInThread(e);
		}
	}
}
