/*
 * Gives the app's database directory, taken as the parent folder of the path Android assigns to a
 * database named sample.db; a null context throws.
 */
package jp.co.prirolix.util;

import android.content.Context;

public class CcmInfo {

	private static String getDefaultCcmDatabasePath(Context context) {

		String path = null;

		if (context == null) {
			throw new IllegalArgumentException("Context is null.");
		}

		path = context.getDatabasePath("sample.db").getParent();
		
		return path;
	}

	public static String getCcmDatabasePath(Context context) {

		return getDefaultCcmDatabasePath(context);
	}
}
