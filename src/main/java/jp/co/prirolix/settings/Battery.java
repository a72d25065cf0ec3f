/*
 * Maps a native check result to a SecurityReport: 0 gives status 1 with code 4096, 1 gives 2/9728,
 * and any other value 3/12288. The static block loads the library the native method needs.
 */
package jp.co.prirolix.settings;

import jp.co.prirolix.security.sc.SecurityReport;
import jp.co.prirolix.util.ScLoader;

public class Battery {
	private static final int VERSION_CHECK_OK = 0;
	private static final int VERSION_CHECK_NG = 1;

	@SuppressWarnings("unused")
	private static final int VERSION_CHECK_ERROR_UNKNOWN = -1;

	private static final String TAG = "Battery";

	static {
		ScLoader.loadLibrary();
	}

	public SecurityReport checkVersion() {
		int status;
		int resultCode;
		switch (native_getModeFromJNI()) {
		case VERSION_CHECK_OK:
			status = 1;
			resultCode = 4096;
			break;
		case VERSION_CHECK_NG:
			status = 2;
			resultCode = 9728;
			break;
		case VERSION_CHECK_ERROR_UNKNOWN:
		default:
			status = 3;
			resultCode = 12288;
			break;
		}
		return new SecurityReport(status, resultCode);
	}
	
	private native int native_getModeFromJNI();
}
