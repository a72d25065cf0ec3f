/*
 * Process-wide singleton that stores one Context so DebugModeLogger instances can be fetched
 * anywhere.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;

import jp.co.prirolix.util.DebugModeLogger;
import jp.co.prirolix.util.DebugModeLoggerFactory;

class LoggerWrapper {
	private static LoggerWrapper instance = new LoggerWrapper();
	private Context mContext = null;
	
	public static final String TAG = "Player";
	
	public static LoggerWrapper getInstance() {
		return instance;
	}

	/**
	 * Rejects null, so once init succeeds mContext is always non-null.
	 */
	public void init(Context context) {
		if ( context == null ) {
			throw new IllegalArgumentException();
		}
		mContext = context;
	}
	
	public DebugModeLogger getLogger() {
		// Passes the stored Context on each call, which is still null if init was never called.
		return DebugModeLoggerFactory.getDebugModeLogger(mContext);
	}
	
}
