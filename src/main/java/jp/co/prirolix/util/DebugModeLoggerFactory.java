/*
 * Returns the shared AslDebugModeLogger; the first call's Context creates it.
 */
package jp.co.prirolix.util;

import android.content.Context;

public class DebugModeLoggerFactory {

	public static DebugModeLogger getDebugModeLogger(Context context) {

		return AslDebugModeLogger.getInstance(context);
	}
}
