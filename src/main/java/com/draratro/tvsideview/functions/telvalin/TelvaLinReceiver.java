/*
 * Listens for the download-error broadcast, reads four integer extras from it and forwards them to
 * ActionLogger.logDownloadError, converting the operation code with Operation.Type.getType.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.util.Logger;

public class TelvaLinReceiver extends BroadcastReceiver {

	private static final String TAG = TelvaLinReceiver.class.getSimpleName();
	
	public static final String ACTION_DOWNLOAD_ERROR_LOG = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_LOG";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(TAG, "BroadCastReceiver getAction = " + action);

		// Intents with any other action are only logged at debug level and otherwise ignored.
		if (ACTION_DOWNLOAD_ERROR_LOG.equals(action)) {
			// Missing extras default to -1 for model name and operation type, and to 0 for error
			// domain and code.
			int dmsModelName = intent.getIntExtra("dmsModelName", -1);
			int operationType = intent.getIntExtra("operationType", -1);
			int errorDomain = intent.getIntExtra("errorDomain", 0);
			int errorCode = intent.getIntExtra("errorCode", 0);

			Logger.verbose(TAG, " - dmsModelName:" + dmsModelName);
			Logger.verbose(TAG, " - operationType:" + operationType);
			Logger.verbose(TAG, " - errorDomain:" + errorDomain);
			Logger.verbose(TAG, " - errorCode:" + errorCode);

			ActionLogger.getInstance().logDownloadError(dmsModelName, Operation.Type.getType(operationType), errorDomain, errorCode);
		}
	}
}
