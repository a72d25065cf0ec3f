/*
 * Implements the IRmsManager binder interface on top of the service's shared state, and every call
 * first fails with IllegalStateException once the service's m_isInterrupted is set. Register,
 * unregister, isRegistered, startSession and stopSession only check their arguments, put a task on
 * m_queue and return at once; RmsmsThread runs the task later and reports the outcome by
 * broadcast. The other getters and setters call the service's RemoteMediaServerManager directly on
 * the calling binder thread and rethrow any caught failure wrapped in IllegalStateException.
 */
package jp.co.prirolix.security.rmsm.s0005;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import java.util.List;

import jp.co.prirolix.security.rmsm.NoRegisterInfoException;
import jp.co.prirolix.security.rmsm.RemoteAccessRegisterException;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.IsRegisteredTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.RegisterTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.StartSessionTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.StopSessionTask;
import jp.co.prirolix.security.rmsm.RmsmServiceTask.UnregisterTask;
import jp.co.prirolix.security.rmsm.api.ForwardInfo;
import jp.co.prirolix.security.rmsm.api.IRmsManager;
import jp.co.prirolix.security.rmsm.api.RmsRegiInfo;
import jp.co.prirolix.security.rmsm.api.SessionInfo;
import jp.co.prirolix.upnp.MediaServerInfo;

class RmsManagerServiceBinder
	extends IRmsManager.Stub
{
	/**
	 * The service whose m_isInterrupted, m_queue and m_rmsm every method reads.
	 */
	final RemoteMediaServerManagerService service;
	
	RmsManagerServiceBinder(RemoteMediaServerManagerService s) {
		service = s;
	}

	/**
	 * RMS登録
	 */
	@Override
	public void register( MediaServerInfo msInfo ) {
		// Rejects calls once onDestroy has started stopping the worker, so no new task is queued
		// for a thread that is shutting down.
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		if (msInfo == null)
			throw new IllegalArgumentException("info is null");
		// A null udn is rejected here, before queuing, so the caller gets the error at once;
		// otherwise the worker would only log the task and drop it without any broadcast.
		if (msInfo.getUdn() == null)
			throw new IllegalArgumentException("info.getUdn() is null");
		
		RegisterTask task = new RegisterTask(msInfo);
		
		// m_queue was created with no capacity bound, so offer returns false only if it already
		// holds Integer.MAX_VALUE tasks. The result of the registration itself arrives later as a
		// REGISTER_RESULT_NOTIFY broadcast.
		if (!service.m_queue.offer(task))
			throw new IllegalStateException("failed to queue offer");
	}

	/**
	 * RMS登録解除
	 */
	@Override
	public void unregister( MediaServerInfo msInfo ) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		if (msInfo == null)
			throw new IllegalArgumentException("info is null");
		if (msInfo.getUdn() == null)
			throw new IllegalArgumentException("info.getUdn() is null");
		
		UnregisterTask task = new UnregisterTask(msInfo);
		
		// The unregister outcome is not returned here; the worker sends it as an
		// UNREGISTER_RESULT_NOTIFY broadcast.
		if (!service.m_queue.offer(task))
			throw new IllegalStateException("failed to queue offer");
	}
	
	/**
	 * 登録済みRMS情報取得
	 */
	@Override
	public MediaServerInfo getRegisteredMediaServerInfo(String udn) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			// Runs on the binder thread, not on the worker, so it can overlap with a queued task
			// that is changing the same registration.
			return service.m_rmsm.getRegisteredMediaServerInfo( udn );
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			// The SQLite exceptions above are all RuntimeExceptions, so every branch ends the same
			// way, with the cause wrapped in IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * MS情報リスト取得
	 */
	@Override
	public List<MediaServerInfo> getRegisteredMediaServerInfoList() {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			return service.m_rmsm.getRegisteredMediaServerInfoList();
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * ForwardInfo取得
	 */
	@Override
	public ForwardInfo getForwardInfo(String udn) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			return service.m_rmsm.getForwardInfo( udn );
		}
		catch (RemoteAccessRegisterException e) {
			// RemoteAccessRegisterException is wrapped in the same way as the SQLite failures.
			throw new IllegalStateException(e);
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 登録済み判定
	 */
	@Override
	public void isRegistered(MediaServerInfo msInfo) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		if (msInfo == null)
			throw new IllegalArgumentException("info is null");
		if (msInfo.getUdn() == null)
			throw new IllegalArgumentException("info.getUdn() is null");
		
		// The method returns nothing. The worker reports whether the server is registered in an
		// IS_REGISTERED_RESULT_NOTIFY broadcast, and it also sends false when the lookup fails.
		IsRegisteredTask task = new IsRegisteredTask(msInfo);
		
		if (!service.m_queue.offer(task))
			throw new IllegalStateException("failed to queue offer");
	}
	
	/**
	 * Rms登録情報設定
	 */
	@Override
	public void setRmsRegiInfo(RmsRegiInfo info) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			// Writes through the manager on the calling thread. NoRegisterInfoException, a full
			// database and the other listed failures all reach the caller as
			// IllegalStateException.
			service.m_rmsm.setRmsRegiInfo( info );
		}
		catch (NoRegisterInfoException e) {
			throw new IllegalStateException(e);
		}
		catch (RemoteAccessRegisterException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteFullException e){
			throw new IllegalStateException(e);
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
					
	/**
	 * Rms登録情報取得
	 */
	@Override
	public RmsRegiInfo getRmsRegiInfo(String udn) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			return service.m_rmsm.getRmsRegiInfo(udn);
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * リモートアクセスFlag設定
	 */
	@Override
	public void setRemoteAccessFlag(boolean flag) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			// Stores the flag on the binder thread; a SQLiteFullException is wrapped like every
			// other failure.
			service.m_rmsm.setRemoteAccessFlag( flag );
		}
		catch (SQLiteFullException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * リモートアクセスFlag取得
	 */
	@Override
	public boolean getRemoteAccessFlag() {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			return service.m_rmsm.getRemoteAccessFlag();
		}
		catch (SQLiteDiskIOException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteDatabaseCorruptException e) {
			throw new IllegalStateException(e);
		}
		catch (SQLiteException e) {
			throw new IllegalStateException(e);
		}
		catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
			
	/**
	 * セッション開始
	 */
	@Override
	public void startSession(String udn) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
	
		// Only a null udn is checked here. The worker first broadcasts status 1, then status 2 on
		// success or status 4 with a reason on failure.
		if (udn == null)
			throw new IllegalArgumentException("udn is null");

		StartSessionTask task = new StartSessionTask(udn);
		
		if (!service.m_queue.offer(task))
			throw new IllegalStateException("failed to queue offer");
	}
	
	/**
	 * セッション停止
	 */
	@Override
	public void stopSession(String udn) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		
		if (udn == null)
			throw new IllegalArgumentException("udn is null");
		
		// After the worker runs this task, it releases the wake lock if no session remains.
		StopSessionTask task = new StopSessionTask(udn);
		
		if (!service.m_queue.offer(task))
			throw new IllegalStateException("failed to queue offer");
	}
	
	/**
	 * セッション情報取得(指定)
	 */
	@Override
	public SessionInfo getCurrentSessionInfo(String udn) {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			// Unlike the registration getters, this call wraps only RuntimeException.
			return service.m_rmsm.getCurrentSessionInfo(udn);
		} catch(RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * セッション情報取得(全て)
	 */
	@Override
	public List<SessionInfo> getCurrentSessionInfoList() {
		if (service.m_isInterrupted.get())
			throw new IllegalStateException("already interrupted");
		try {
			return service.m_rmsm.getCurrentSessionInfoList();
		} catch(RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
}
