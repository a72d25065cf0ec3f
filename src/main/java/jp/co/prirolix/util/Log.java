/*
 * Static logging helpers that pass the tag, message and optional throwable straight to
 * android.util.Log at the same level. Each returns whatever that call returns.
 */
package jp.co.prirolix.util;

/**
 * Logging facade of the library: forwards each call to android.util.Log.
 */
public final class Log {

	/**
	 * Only static methods are offered; the private constructor prevents instances.
	 */
	private Log() {
	}

	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return android.util.Log.v(tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return android.util.Log.d(tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return android.util.Log.i(tag, msg, tr);
	}

	/**
	 * The overload that takes a throwable also logs its stack trace, as android.util.Log does.
	 */
	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag, msg, tr);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag, msg, tr);
	}
}
