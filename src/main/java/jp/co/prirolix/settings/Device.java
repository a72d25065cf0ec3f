/*
 * Maps a native check result to a SecurityReport: 0 gives status 1 with code 4096, and every other
 * value, including 1, gives 3/12288. The static block loads the library the native method needs.
 */
package jp.co.prirolix.settings;

import jp.co.prirolix.security.sc.SecurityReport;
import jp.co.prirolix.util.ScLoader;

public class Device {
	private static final int CORE_DUMP_CHECK_OK = 0;
	private static final int CORE_DUMP_CHECK_NG = 1;

	@SuppressWarnings("unused")
	private static final int CORE_DUMP_CHECK_ERROR_UNKNOWN = -1;

	@SuppressWarnings("unused")
	private static final String TAG = "Device";

	static {
		ScLoader.loadLibrary();
	}

	public SecurityReport preventCoreDump() {
		int status;
		int resultCode;
		switch (native_getTypeFromJNI()) {
		case CORE_DUMP_CHECK_OK:
			status = 1;
			resultCode = 4096;
			break;
		case CORE_DUMP_CHECK_NG:
		case CORE_DUMP_CHECK_ERROR_UNKNOWN:
		default:
			status = 3;
			resultCode = 12288;
			break;
		}
		return new SecurityReport(status, resultCode);
	}
	
	private native int native_getTypeFromJNI();
}
