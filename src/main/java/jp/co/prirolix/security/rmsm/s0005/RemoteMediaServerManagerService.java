/*
 * Runs an Android service that owns one RemoteMediaServerManager, a task queue and a partial wake
 * lock, and gives clients an IRmsManager binder. onCreate builds these shared objects and only
 * then starts a single RmsmsThread, which takes the tasks that the binder puts on m_queue.
 * onDestroy raises m_isInterrupted, stops and joins that thread, and then frees the wake lock and
 * the manager. The service also listens for session disconnects from the manager and turns each
 * one into a SESSION_NOTIFY broadcast.
 */
package jp.co.prirolix.security.rmsm.s0005;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.prirolix.security.rmsm.RemoteMediaServerManager;
import jp.co.prirolix.security.rmsm.RmsmServiceTask;
import jp.co.prirolix.security.rmsm.SessionDisconnectedEventListener;
import jp.co.prirolix.security.rmsm.api.IRmsManager;
import jp.co.prirolix.util.Environment;
import jp.co.prirolix.util.Log;

public class RemoteMediaServerManagerService
    extends Service
	implements SessionDisconnectedEventListener
{
	private final String TAG = "RMSMS";
	private final String CONFIG_PATH = "/mnt/sdcard/RMSM/rmsm.conf";
	
	/**
	 * セッション切断通知理由コード
	 */
	// Socketクローズでの切断
	private static final int DISCONNECTED_REASON_CLOSED        = -1987;
	// ソケットエラーによる切断
	private static final int DISCONNECTED_REASON_SOCKET_ERROR  = -1992;
	// タイムアウトによる切断
	private static final int DISCONNECTED_REASON_TIMEOUT       = -1991;

	// RMSメイン
	RemoteMediaServerManager m_rmsm;
	// RMSMSスレッド
	private RmsmsThread m_rmsmsThread;
	// RMSMSスレッド終了通知
	AtomicBoolean m_isInterrupted;
	// RMS_serviceタスク管理
	LinkedBlockingQueue<RmsmServiceTask> m_queue;
	// WakeLock
	PowerManager.WakeLock m_wl;
	// Binder定義
	private IRmsManager.Stub mBinder = null;
	
	/**
	 * サービス初回起動コールバック
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Environment.getInstance().init(getApplicationContext());
		mBinder = new RmsManagerServiceBinder(this);
		
		try {
			m_rmsm = new RemoteMediaServerManager(CONFIG_PATH);
		} catch (IOException e) {
			// If the manager cannot be built, the exception is rethrown unchecked, so onCreate
			// stops before the listener, queue, wake lock or worker thread exist.
			throw new RuntimeException(e);
		}
		
		m_rmsm.setSessionDisconnectedEventListener(this);
		
		m_isInterrupted = new AtomicBoolean(false);
		
		m_queue = new LinkedBlockingQueue<RmsmServiceTask>();

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		m_wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		
		// The worker starts last because its run method rejects a null m_queue or m_rmsm, and its
		// tasks use m_wl and m_isInterrupted. Thread.start makes these earlier writes visible to
		// the new thread.
		m_rmsmsThread = new RmsmsThread(this);
		m_rmsmsThread.start();
	}
	
	/**
	 * サービス終了コールバック
	 */
	@Override
	public void onDestroy()
	{
		// 処理スレッドは全て停止
		super.onDestroy();
		
		// RMSMSスレッドの終了処理
		try {
			// The flag is set before the interrupt because run leaves a blocked take only when it
			// sees the flag; without it the thread just waits again.
			m_isInterrupted.set(true);
			m_rmsmsThread.interrupt();
			try {
				m_rmsmsThread.join();
			} catch (InterruptedException e) {
				Log.v(TAG, "onDestroy: join interrupted.", e);
			}
		} catch (SecurityException e) {
			Log.v(TAG, "onDestroy: thread interrupt failed", e);
		}
		m_rmsmsThread = null;
		
		// WakeLockの解放
		while (m_wl.isHeld()) {
			m_wl.release();
		}
		
		m_rmsm.removeSessionDisconnectedEventListener();
		m_rmsm.release();
		m_rmsm = null;
		m_queue = null;
		mBinder = null;
	}

	/**
	 * Serviceのバインド
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		// Only a bind that carries this exact action gets the binder; any other action gets null.
		if ("jp.co.prirolix.dlna.rmsm.api.s0005.action.SPECIFY".equals(intent.getAction()))
			return mBinder;
		else return null;
	}
	
	/**
	 * セッション切断通知
	 */
	@Override
	public void notifySessionDisconnected(String udn, int disconnectedReason) {
		// 通知理由を定義 //
		int reason;
		// Maps the manager's disconnect code to the broadcast reason. For example,
		// DISCONNECTED_REASON_TIMEOUT (-1991) becomes -1001, and any code not listed becomes
		// -10000.
		switch (disconnectedReason) {

			case DISCONNECTED_REASON_CLOSED: {
				reason = -2001;
				break;
			}
	
			case DISCONNECTED_REASON_TIMEOUT: {
				reason = -1001;
				break;
			}
			case DISCONNECTED_REASON_SOCKET_ERROR: {
				reason = -1000;
				break;
			}
			default:
				reason = -10000;
				break;
		}
		
		Intent intent = new Intent( "jp.co.prirolix.dlna.rmsm.api.s0005.action.SESSION_NOTIFY" );
		intent.putExtra("eventType", "EVENT_TYPE_STATE_CHANGED");
		intent.putExtra("udn", udn);
		// The status extra is -1001 for every disconnect, whatever the reason.
		intent.putExtra("status", -1001);
		intent.putExtra("reason", reason);
		sendBroadcast(intent);
	}
}
