/*
 * Runs the single worker that drains the service's m_queue and carries out each RmsmServiceTask
 * against the shared RemoteMediaServerManager. run blocks on take, dispatches on the task type to
 * one exec method, and records the running task in m_task until that method returns. Each exec
 * method calls the manager, turns any caught failure into a result code and sends the outcome as a
 * broadcast, which is the only way binder clients learn these results. Session tasks also manage
 * the service's partial wake lock: start acquires it when it is not held, and stop releases it
 * once no session is left.
 */
package jp.co.prirolix.security.rmsm.s0005;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import java.net.SocketException;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.dtcp.AuthenticationException;
import jp.co.prirolix.security.dtcp.DeviceCertificateException;
import jp.co.prirolix.security.dtcp.DtcpipServiceLimitException;
import jp.co.prirolix.security.dtcp.DtcpipServiceNotRunningException;
import jp.co.prirolix.security.dtcp.RemoteAccessRegisterLimitException;
import jp.co.prirolix.security.dtcp.RevocationListUnusableException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.security.rmsm.NoRegisterInfoException;
import jp.co.prirolix.security.rmsm.RemoteAccessRegisterException;
import jp.co.prirolix.security.rmsm.RmsmServiceTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.IsRegisteredTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.RegisterTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.StartSessionTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.StopSessionTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.UnregisterTask;
import jp.co.prirolix.security.rmsm.UnsupportedRemoteAccessException;
import jp.co.prirolix.upnp.MediaServerInfo;
import jp.co.prirolix.util.Log;

class RmsmsThread
	extends Thread
	implements Thread.UncaughtExceptionHandler
{
	final RemoteMediaServerManagerService service;
	
	private final String TAG = "RMSMS_Thread";
	/**
	 * The task now being executed, or null between tasks; uncaughtException reads it to report a
	 * failure for the task that was running.
	 */
	private AtomicReference<RmsmServiceTask> m_task;
	
	RmsmsThread(RemoteMediaServerManagerService rmsMs)
	{
		service = rmsMs;
		m_task = new AtomicReference<RmsmServiceTask>();
	}

	/**
	 * スレッド本体
	 */
	@Override
	public void run() {
		Log.v(TAG, "RmsmsThread run");

		// The service must assign m_queue and m_rmsm before calling start; otherwise the thread
		// fails at once.
		if (service.m_queue == null || service.m_rmsm == null)
			throw new RuntimeException("m_queue or m_rmsm is null");
		
		m_task.set(null);
		
		while (true) {
			// The stop flag is checked before take, after an interrupt, and again after take
			// returns. A stop request therefore wins even if a task arrived at the same moment,
			// and that task is dropped without any broadcast.
			if (service.m_isInterrupted.get()) {
				// 停止要求あり
				Log.v(TAG, "RmsmsThread interrupted");
				break;
			}
			RmsmServiceTask task = null;
			try {
				task = service.m_queue.take();
			} catch (InterruptedException e) {
				// An interrupt without the stop flag is ignored and the thread waits again, so
				// only onDestroy's flag followed by an interrupt ends the loop.
				if (service.m_isInterrupted.get()) {
					// 停止要求あり
					Log.v(TAG, "RmsmsThread interrupted");
					break;
				}
				else {
					// 断続処理
					continue;
				}
			}

			if (service.m_isInterrupted.get()) {
				// 停止要求あり
				Log.v(TAG, "RmsmsThread interrupted");
				break;
			}

			try {
				// タスク実行
				switch (task.getTaskType()) {
					case REGISTER: {
						// The instanceof guard stops a task whose type and class disagree from
						// being cast; such a task is logged and skipped with no broadcast.
						if (task instanceof RegisterTask) {
							m_task.set(task);
							execRegister((RegisterTask)task);
						}
						else {
							Log.v(TAG, "exec REGISTER"
									+ ": but task is not correct.");
						}
						break;
					}
					case UNREGISTER: {
						if (task instanceof UnregisterTask) {
							m_task.set(task);
							execUnregister((UnregisterTask)task);
						}
						else {
							Log.v(TAG, "exec UNREGISTER"
									+ ": but task is not correct.");
						}
						break;
					}
					case IS_REGISTERED: {
						if (task instanceof IsRegisteredTask) {
							m_task.set(task);
							execIsRegistered((IsRegisteredTask)task);
						}
						else {
							Log.v(TAG, "exec IS_REGISTERED"
									+ ": but task is not correct.");
						}
						break;
					}
					case START_SESSION: {
						if (task instanceof StartSessionTask) {
							m_task.set(task);
							execStartSession((StartSessionTask)task);
						}
						else {
							Log.v(TAG, "exec START_SESSION"
									+ ": but task is not correct.");
						}
						break;
					}
					case STOP_SEEEION: {
						if (task instanceof StopSessionTask) {
							m_task.set(task);
							execStopSession((StopSessionTask)task);
						}
						else {
							Log.v(TAG, "exec START_SESSION"
									+ ": but task is not correct.");
						}
						break;
					}
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from an exec method (null task or udn) is logged and
				// the loop moves on; no result broadcast is sent for that task.
				Log.v(TAG, "execute RMSM method"
						+ ": but task argument is not correct.", e);
			}
			
			// Cleared after every task, including skipped ones, so m_task is null while the thread
			// waits on take.
			m_task.set(null);
		}
		
		Log.v(TAG, "RmsmsThread run end.");
	}
	
	/**
	 * REGISTERの実行
	 */
	private void execRegister(RegisterTask task) {
		
		if (task == null) {
			Log.v(TAG, "execRegister: task is null");
			throw new IllegalArgumentException("task is null");
		}

		// Starts at the failure code -10000 and becomes 0 only when register returns normally.
		// Every caught exception leaves it at -10000; for example, a SocketException from register
		// gives result -10000.
		int result = -10000;
		
		MediaServerInfo info = task.getMediaServerInfo();
		String udn = info.getUdn();
		if (udn == null) {
			Log.v(TAG, "execRegister: udn is null");
			throw new IllegalArgumentException("udn is null");
		}

		// The exception types are caught separately but handled the same way, so the broadcast
		// cannot say which one occurred.
		try {
			service.m_rmsm.register(info);
			result = 0;
		} catch (SQLiteFullException e) {
		} catch (SQLiteDiskIOException e) {
		} catch (SQLiteDatabaseCorruptException e) {
		} catch (SQLiteException e) {
		} catch (DeviceCertificateException e) {
		} catch (SecretParamException e) {
		} catch (RevocationListUnusableException e) {
		} catch (SocketException e) {
		} catch (AuthenticationException e) {
		} catch (RemoteAccessRegisterLimitException e) {
		} catch (DtcpipServiceNotRunningException e) {
		} catch (DtcpipServiceLimitException e) {
		} catch (DebuggerDetectedException e) {
		} catch (UnsupportedRemoteAccessException e) {
		} catch (RemoteAccessRegisterException e) {
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}

		// Sent whether register succeeded or threw one of the caught exceptions, keyed by udn so
		// the receiver can match it to its request.
		Intent intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.REGISTER_RESULT_NOTIFY" );
		intent.putExtra("udn", udn);
		intent.putExtra("result", result);
		service.sendBroadcast(intent);
	}
	
	/**
	 * UNREGISTERの実行
	 */
	private void execUnregister(UnregisterTask task) {
		
		if (task == null) {
			Log.v(TAG, "execUnregister: task is null");
			throw new IllegalArgumentException("task is null");
		}

		// Same scheme as execRegister: -10000 unless unregister returns normally, in which case 0.
		int result = -10000;
		
		MediaServerInfo info = task.getMediaServerInfo();
		String udn = info.getUdn();
		if (udn == null) {
			Log.v(TAG, "execUnregister: udn is null");
			throw new IllegalArgumentException("udn is null");
		}

		try {
			service.m_rmsm.unregister(info);
			result = 0;
		} catch (NoRegisterInfoException e) {
		} catch (SQLiteFullException e) {
		} catch (SQLiteDiskIOException e) {
		} catch (SQLiteDatabaseCorruptException e) {
		} catch (SQLiteException e) {
		} catch (RemoteAccessRegisterException e) {
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}

		Intent intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.UNREGISTER_RESULT_NOTIFY" );
		intent.putExtra("udn", udn);
		intent.putExtra("result", result);
		service.sendBroadcast(intent);
	}
	
	/**
	 * IS_REGISTEREDの実行
	 */
	private void execIsRegistered(IsRegisteredTask task) {
		
		if (task == null) {
			Log.v(TAG, "execIsRegistered: task is null");
			throw new IllegalArgumentException("task is null");
		}

		// Stays false when the lookup throws, so a failed check is broadcast the same way as a
		// server that is not registered.
		boolean result = false;
		
		MediaServerInfo info = task.getMediaServerInfo();
		String udn = info.getUdn();
		if (udn == null) {
			Log.v(TAG, "execIsRegistered: udn is null");
			throw new IllegalArgumentException("udn is null");
		}
		
		try {
			result = service.m_rmsm.isRegistered(info);
		} catch (RemoteAccessRegisterException e) {
		} catch (SQLiteDiskIOException e) {
		} catch (SQLiteDatabaseCorruptException e) {
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}

		Intent intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.IS_REGISTERED_RESULT_NOTIFY" );
		intent.putExtra("udn", udn);
		intent.putExtra("isRegistered", result);
		service.sendBroadcast(intent);
	}
	
	/**
	 * START_SESSIONの実行
	 */
	private void execStartSession(StartSessionTask task) {
		
		if (task == null) {
			Log.v(TAG, "execStartSession: task is null");
			throw new IllegalArgumentException("task is null");
		}
		
		// Remembers whether the lock was already held, for example by an earlier session. Only
		// when this call acquired the lock does a failure below release it again.
		boolean isWlHeld = service.m_wl.isHeld();
		
		// WakeLock取得
		if (!isWlHeld) {
			Log.v(TAG, "racquire wl");
			service.m_wl.acquire();
		}
		
		String udn = task.getUdn();
		int status;
		int reason = 0;
		
		// セッション開始前の状態通知
		Intent intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
		// The first broadcast reports status 1 before the manager is called; the second, sent
		// afterwards, reports the outcome.
		intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
		intent.putExtra("udn", udn);
		intent.putExtra("status", 1);
		intent.putExtra("reason", 0);
		service.sendBroadcast(intent);
		
		try {
			service.m_rmsm.startSession(udn);
			// On success the lock stays held; execStopSession releases it once no session is left.
			status = 2;
		} catch (SocketException e) {
			// A failure sends status 4, with reason -1000 for a SocketException and -10000 for any
			// other RuntimeException.
			status = 4;
			reason = -1000;
            if (!isWlHeld)
            {
                releaseWakeLock();
            }
		} catch (IllegalArgumentException e){
			status = 4;
			reason = -10000;
            if (!isWlHeld)
            {
                 releaseWakeLock();
            }
		} catch (RuntimeException e) {
			status = 4;
			reason = -10000;
			if (!isWlHeld) {
                 releaseWakeLock();
			}
		}
		
		intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
		intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
		intent.putExtra("udn", udn);
		intent.putExtra("status", status);
		intent.putExtra("reason", reason);
		service.sendBroadcast(intent);
	}
		
	/**
	 * STOP_SESSIONの実行
	 */
	private void execStopSession(StopSessionTask task) {

		if (task == null) {
			Log.v(TAG, "execStartSession: task is null");
			throw new IllegalArgumentException("task is null");
		}

		String udn = task.getUdn();
		// A normal stop reports status 4 with reason 0. A RuntimeException keeps status 4 with
		// reason -10000, and an OutOfMemoryError sets status -1001 with reason -10000.
		int status = 4;
		int reason = 0;

		// セッション停止前の状態通知
		Intent intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
		intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
		intent.putExtra("udn", udn);
		intent.putExtra("status", 3);
		intent.putExtra("reason", reason);
		service.sendBroadcast(intent);

		try {
			service.m_rmsm.stopSession(udn);
		} catch (IllegalArgumentException e) {
			reason = -10000;
		} catch (RuntimeException e) {
			reason = -10000;
		} catch (OutOfMemoryError e) {
			status = -1001;
			reason = -10000;
		}
	
		intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
		intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
		intent.putExtra("udn", udn);
		intent.putExtra("status", status);
		intent.putExtra("reason", reason );
		service.sendBroadcast(intent);
		
		// 全セッション停止時はWakeLock解除
		if (service.m_rmsm.getCurrentSessionInfoList().isEmpty()) {
			 // Runs only when the manager reports no current session, so stopping one of several
			 // sessions keeps the device awake for the others.
			 releaseWakeLock();
		}
	}
	
	@Override
	public void interrupt() {
		super.interrupt();
	}

	/**
	 * Unless a stop was requested, reports a failure for the task recorded in m_task, then clears
	 * m_task and calls start on the given thread.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.v(TAG, "uncaughtException", ex);
		
		// 異常時にはWakeLock解除の処理はスキップ
		
		// 本スレッドの停止要求状態を確認
		if (service.m_isInterrupted.get()) {
			// 停止要求状態。ここで終わり。
			Log.v(TAG, "uncaughtException: Thread already interrupted");
			return;
		}
		
		// 処理中のタスクに応じて状態を取り消し
		RmsmServiceTask task = m_task.get();
		// Stays null when no task was running, when the task's class does not match its type, or
		// when its udn is null; in those cases nothing is broadcast.
		Intent intent = null;
		if (task != null) {
			switch (task.getTaskType()) {
				// The failure values mirror the exec methods: result -10000 for register and
				// unregister, false for isRegistered, and status 4 with reason -10000 for both
				// session tasks.
				case REGISTER: {
					if (task instanceof RegisterTask) {
						RegisterTask rTask = (RegisterTask)task;
						String udn = rTask.getMediaServerInfo().getUdn();
						if (udn == null) {
							Log.v(TAG, "REGISTER: udn is null");
							break;
						}
						intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.REGISTER_RESULT_NOTIFY" );
						intent.putExtra("udn", udn);
						intent.putExtra("result", -10000);
					}
					else {
						Log.v(TAG, "REGISTER: task is not correct.");
					}
					break;
				}
				case UNREGISTER: {
					if (task instanceof UnregisterTask) {
						UnregisterTask rTask = (UnregisterTask)task;
						String udn = rTask.getMediaServerInfo().getUdn();
						if (udn == null) {
							Log.v(TAG, "UNREGISTER: udn is null");
							break;
						}
						intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.UNREGISTER_RESULT_NOTIFY" );
						intent.putExtra("udn", udn);
						intent.putExtra("result", -10000);
					}
					else {
						Log.v(TAG, "UNREGISTER: task is not correct.");
					}
					break;
				}
				case IS_REGISTERED: {
					if (task instanceof IsRegisteredTask) {
						IsRegisteredTask rTask = (IsRegisteredTask)task;
						String udn = rTask.getMediaServerInfo().getUdn();
						if (udn == null) {
							Log.v(TAG, "IS_REGISTERED: udn is null");
							break;
						}
						intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.IS_REGISTERED_RESULT_NOTIFY" );
						intent.putExtra("udn", udn);
						intent.putExtra("isRegistered", false);
					}
					else {
						Log.v(TAG, "IS_REGISTERED: task is not correct.");
					}
					break;
				}
				case START_SESSION: {
					if (task instanceof StartSessionTask) {
						StartSessionTask sTask = (StartSessionTask)task;
						intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
						intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
						intent.putExtra("udn", sTask.getUdn());
						intent.putExtra("status", 4);
						intent.putExtra("reason", -10000);
					}
					else {
						Log.v(TAG, "START_SESSION: task is not correct.");
					}
					break;
				}
				case STOP_SEEEION: {
					if (task instanceof StopSessionTask) {
						StopSessionTask sTask = (StopSessionTask)task;
						intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
						intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
						intent.putExtra("udn", sTask.getUdn());
						intent.putExtra("status", 4);
						intent.putExtra("reason", -10000);
					}
					else {
						Log.v(TAG, "STOP_SEEEION: task is not correct.");
					}
					break;
				}
			}
		}
		
		if (intent != null) {
			service.sendBroadcast(intent);
		}
		
		// スレッド再始動
		Log.v(TAG, "RmsmsThread restart.");
		m_task.set(null);
		thread.start();
	}

    /************************************************
     * 
     * 以下作業関数
     * 
     ***********************************************/

	// WakeLock解除関数
	private void releaseWakeLock() {
		// Releases at most once per call and only if the lock is held, so calling it when the lock
		// is already free just logs.
		if (service.m_wl.isHeld()) {
			Log.v(TAG, "release wl");
			service.m_wl.release();
		}
		else {
			Log.v(TAG, "wl already released");
		}
	}

}
