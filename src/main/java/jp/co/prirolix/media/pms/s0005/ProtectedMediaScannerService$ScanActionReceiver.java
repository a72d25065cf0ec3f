/*
 * Turns broadcast actions into calls on the owning service's mScanner, choosing invoke or cancel
 * and their flag arguments by the action string. Each call is made while holding
 * service.mExternalLock, so it cannot overlap other code that synchronizes on that lock, and
 * service.mExternalReady is read inside that same lock. Actions that match none of the branches
 * are ignored without logging.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.prirolix.util.Log;

/**
 * スキャンアクション毎のメッセージ受信用ブロードキャストレシーバ
 */
class ProtectedMediaScannerService$ScanActionReceiver extends BroadcastReceiver {

	/**
	 * Service whose lock, readiness flag and scanner every branch of onReceive reaches through;
	 * fixed at construction.
	 */
	final ProtectedMediaScannerService service;
	
	/**
	 * そのサービスのスキャンアクション用のブロードキャストレシーバを作成する。
	 * @param service このレシーバで受信したアクションに伴う処理を行うサービス
	 */
	ProtectedMediaScannerService$ScanActionReceiver(ProtectedMediaScannerService service){
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.SCAN") ) {
			// The START and DONE timestamps bracket the whole synchronized block, so their
			// difference includes any wait for mExternalLock as well as the scanner call.
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				// The third and fourth flags are both true here; the NO_CLR_TEMP and CLR_TEMP
				// branches below each flip exactly one of them, which is the only difference
				// between the three calls.
				service.mScanner.invoke(true, service.mExternalReady, true, true);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.CANCEL_SCAN") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN CANCEL MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				// Cancel calls pass fixed flags and no readiness value: CANCEL_SCAN sets the third
				// flag and clears the fourth, while CANCEL_CLR_TEMP below does the reverse.
				service.mScanner.cancel(true, true, true, false);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN CANCEL MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.SCAN_NO_CLR_TEMP") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN NO CLR TEMP MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				service.mScanner.invoke(true, service.mExternalReady, true, false);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN NO CLR TEMP MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE CLR TEMP MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				service.mScanner.invoke(true, service.mExternalReady, false, true);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE CLR TEMP MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.CANCEL_CLR_TEMP") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE CANCEL CLR TEMP MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				service.mScanner.cancel(true, true, false, true);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE CANCEL CLR TEMP MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.SCAN_WITH_TARGET") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN WITH TARGET MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				// getStringExtra returns null when the intent carries no target_path extra, and
				// that null goes to invoke unchanged; the three target branches differ only in
				// their two boolean flags, in the same pattern as the untargeted ones.
				String targetPath = intent.getStringExtra("target_path");
				service.mScanner.invoke(targetPath, true, true);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN WITH TARGET MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.SCAN_WITH_TARGET_NO_CLR_TEMP") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN WITH TARGET NO CLR TEMP MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				String targetPath = intent.getStringExtra("target_path");
				service.mScanner.invoke(targetPath, true, false);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE SCAN WITH TARGET NO CLR TEMP MESSAGE DONE" + System.currentTimeMillis());
		} else if ( action.equals("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_WITH_TARGET") ) {
			Log.v("ProtecedMediaScannerService", "ON RECEIVE CLR TEMP WITH TARGET MESSAGE START" + System.currentTimeMillis());
			synchronized (service.mExternalLock) {
				String targetPath = intent.getStringExtra("target_path");
				service.mScanner.invoke(targetPath, false, true);
			}
			Log.v("ProtecedMediaScannerService", "ON RECEIVE CLR TEMP WITH TARGET MESSAGE DONE" + System.currentTimeMillis());
		}
	}
}
