/*
 * Starts DownloadService from a broadcast, but only when the stored Config allows boot start and
 * the action is BOOT_COMPLETED; the setting is read before the action is checked, so it is loaded
 * for every broadcast received.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import jp.co.prirolix.dlna.dn.Config;
import jp.co.prirolix.util.Log;

/**
 * OSからのBoot起動受信クラス.
 * (BroadCast)android.intent.action.BOOT_COMPLETED を受信し
 * DownloadServiceを起動する。
 */
public class DownloadServiceStarter extends BroadcastReceiver {
	/** ログ出力用タグ */
	private static final String TAG = "DownloadServiceStarter";


	/**
	 * Boot起動が許可されている場合、BOOT_COMPLETEDを受信したらDownloadServiceを起動する。
	 * @param context コンテキスト
	 * @param intent 意図
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//Boot起動が許可されているか
		if(!isBootCompletedEnable(context)){
			//許可されていない場合、起動しない。
			return;
		}

		//Bootメッセージ以外無視する
		if (!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			return;
		}
		Log.d(TAG,"BOOT MESSAGE RECEIVED");
		context.startService(new Intent(context, DownloadService.class));
	}

	/**
	 *  許可設定を読み出す。
	 * @param context コンテキスト
	 * @return true:許可　false:許可しない
	 */
    private boolean isBootCompletedEnable(Context context){
    	Config config = null;
    	try {
			config = new Config(context);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A Config that failed to load with IOException leaves config null, which is treated as
		// boot start not permitted.
		if(config == null){
			return false;
		}

    	return config.isRcvBootCompleted();
    }
}
