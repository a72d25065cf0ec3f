/*
 * Handles the intents fired by notification actions and passes them on to the WearConnection
 * helper. For the EPG action it cancels the notification and calls startEpgOnTvSideView. For the
 * programme action it cancels the notification, passes the channelSet extra to the helper and
 * opens MainActivity. The helper's client is connected in onCreate and disconnected in onDestroy,
 * so it is available while onStartCommand runs.
 */
package com.draratro.wearableapp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draratro.wearableapp.util.Logger;

public class ActionHandler extends Service {

	/*  Google Api  */
    private WearConnection apiHelper;

    @Override
    public void onCreate() {
        super.onCreate();

    	// Connects only if the client is not already connected; onStartCommand relies on this
    	// helper being set.
    	apiHelper = WearConnection.getInstance(this);
    	if(!apiHelper.getClient().isConnected()) {
        	apiHelper.getClient().connect();
        }
    }

    @Override
    public void onDestroy() {
 		if(apiHelper.getClient().isConnected()) {
        	apiHelper.getClient().disconnect();
        }
 		apiHelper = null;
        super.onDestroy();
    }

    private void cancelNotification(Intent intent) {
        // The ID must match the one the notification was posted with; getInt returns 0 when the
        // extra is missing.
        int notificationID = intent.getExtras().getInt("com.draratro.wearableapp.EXTRA_NOTIFICATION_ID");
        Logger.debug("ActionHandler", "cancelNotification: notificationID = " + notificationID);
        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifManager.cancel(notificationID);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can pass a null intent when it restarts the service; such a call skips all
        // action handling.
        if(intent == null) {
        	return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if(action.equals("com.draratro.wearableapp.ACTION_OPEN_EPG")) {
        	Logger.debug("ActionHandler", "EPG");
        	cancelNotification(intent);
        	apiHelper.startEpgOnTvSideView();
        } else if(action.equals("com.draratro.wearableapp.ACTION_OPEN_PROG")) {
        	Logger.debug("ActionHandler", "PROG");
        	String channelSet = intent.getStringExtra("channelSet");
        	cancelNotification(intent);
        	// Without a channelSet extra the notification is still cancelled, but no channel is
        	// set and nothing is opened.
        	if(channelSet != null) {
        		apiHelper.channelSet(channelSet);
        		Intent temp = new Intent(this, MainActivity.class);
        		// A Service is not an activity context, so FLAG_ACTIVITY_NEW_TASK is required to
        		// start an activity from here.
        		temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(temp);
        	} else {
        		Logger.debug("ActionHandler", "unable to set channel - missing channelId");
        	}
        }
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is driven only by started intents.
		return null;
	}

}
