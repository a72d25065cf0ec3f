/*
 * Starts ProtectedMediaScannerService after boot, but only when the pms.conf asset enables it.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.prirolix.util.Log;

/**
 * <p>ブート完了メッセージを受けて{@link ProtectedMediaScannerService}を起動するレシーバです。</p>
 * 
 * <p>pms.conf に protectedMediaScanner.behavior.ACTION_BOOT_COMPLETED=1
 * が定義されている場合のみ、ブート時にサービスを起動する。</p>
 */
public class ProtectedMediaScannerStarter extends BroadcastReceiver {

	private static final String TAG = "ProtectedMediaScannerStarter";

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
			Properties prop = new Properties();
			Log.v(TAG, "BOOT MESSAGE RECEIVED");
			
			InputStream in = null;
			// If the asset cannot be opened or read, the IOException is printed and the service is
			// not started; the finally block still closes the stream whenever it was opened.
			try {
				in = context.getAssets().open("pms.conf");
				prop.load(in);
				String lStrScan = prop.getProperty("protectedMediaScanner.behavior.ACTION_BOOT_COMPLETED");
				// The value must parse to exactly 1: for example "1" starts the service, while "0"
				// or an absent key leaves it stopped.
				if (lStrScan != null && Integer.parseInt(lStrScan) == 1) {
					Log.v(TAG, "PROTECED MEDIA SCANNER START");
					context.startService(new Intent(context, ProtectedMediaScannerService.class));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			Log.v(TAG, "ON BOOT MESSAGE RECEIVED DONE");
		}
	}
}
