/*
 * Shuts the owning service down by calling its fin method when a broadcast arrives.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.prirolix.util.Log;

/**
 * シャットダウンアクションが伝わるように処理するブロードキャストレシーバ
 */
class ProtectedMediaScannerService$ShutdownActionReceiver extends BroadcastReceiver {

	final ProtectedMediaScannerService service;
	
	/**
	 * そのサービスのシャットダウンアクション用のブロードキャストレシーバを作成する。
	 * @param service このレシーバで受信したアクションに伴う処理を行うサービス
	 */
	ProtectedMediaScannerService$ShutdownActionReceiver(ProtectedMediaScannerService service){
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ProtecedMediaScannerService", "ON RECEIVE SHUTDOWN MESSAGE START" + System.currentTimeMillis());
		// The action is not inspected, so any intent delivered to this receiver triggers fin; no
		// lock is taken here, unlike in the scan receiver.
		service.fin();
		Log.v("ProtecedMediaScannerService", "ON RECEIVE SHUTDOWN MESSAGE DONE" + System.currentTimeMillis());
	}
}
