/*
 * Holds one process-wide Context set by init and hands it to DebugModeLoggerFactory each time a
 * logger is requested.
 */
package jp.co.prirolix.dlna.dn;

import android.content.Context;

import jp.co.prirolix.util.DebugModeLogger;
import jp.co.prirolix.util.DebugModeLoggerFactory;

public class LoggerWrapper {

	public static final String TAG = "Downloader";

	private static LoggerWrapper instance = new LoggerWrapper();
	private Context mContext = null;

	public static LoggerWrapper getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException();
		}
		this.mContext = ctx;
	}

	public DebugModeLogger getLogger() {
		// Calls the factory again for each request, and before init the context passed is null.
		return DebugModeLoggerFactory.getDebugModeLogger(mContext);
	}
}
