/*
 * Receives messages from the phone and rebroadcasts each known path as a
 * com.draratro.tvsideview.MOBILE_MSG_RECEIVED intent inside this app's package. Each intent
 * carries the MainActivity.MessageType ordinal as intentExtraType and the payload as
 * intentExtraVALUE. The payload is a String for most paths and a boolean for /progress. A
 * GoogleApiClient with the Wearable API is connected for the service's lifetime.
 */
package com.draratro.wearableapp;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

public class MsgService extends WearableListenerService {
	private GoogleApiClient googleApiClient;

	@Override
	public void onCreate() {
		super.onCreate();
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(Wearable.API);
		googleApiClient = builder.build();
		// connect() is asynchronous; the client is disconnected in onDestroy.
		googleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		googleApiClient.disconnect();
		super.onDestroy();
	}

    // Forwards messages from the phone to MainActivity as broadcasts
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        Intent intent = null;
        String temp = null;

        if(path.equals("/tvOn")) {
        	// The raw bytes are decoded with the platform default charset; MainActivity parses
        	// this string as JSON.
        	temp = new String(messageEvent.getData());
        	intent = new Intent("com.draratro.tvsideview.MOBILE_MSG_RECEIVED");
        	intent.putExtra("intentExtraType", MainActivity.MessageType.TV_STATUS.ordinal());
        } else if(path.equals("/braviaList")) {
        	temp = new String(messageEvent.getData());
        	intent = new Intent("com.draratro.tvsideview.MOBILE_MSG_RECEIVED");
        	intent.putExtra("intentExtraType", MainActivity.MessageType.BRAVIA_LIST.ordinal());
        } else if(path.equals("/toast")) {
        	temp = new String(messageEvent.getData());
        	intent = new Intent("com.draratro.tvsideview.MOBILE_MSG_RECEIVED");
        	intent.putExtra("intentExtraType", MainActivity.MessageType.TOAST.ordinal());
        } else if(path.equals("/toastShort")) {
        	temp = new String(messageEvent.getData());
        	intent = new Intent("com.draratro.tvsideview.MOBILE_MSG_RECEIVED");
        	intent.putExtra("intentExtraType", MainActivity.MessageType.TOAST_SHORT.ordinal());
        } else if(path.equals("/progress")) {
        	// Only the exact text "On" gives true; "on", "Off" or empty data all give false and
        	// dismiss the dialog.
        	boolean extra = "On".equals(new String(messageEvent.getData()));
        	Intent message = new Intent("com.draratro.tvsideview.MOBILE_MSG_RECEIVED");
            message.putExtra("intentExtraType", MainActivity.MessageType.PROGRESS.ordinal());
            message.putExtra("intentExtraVALUE", extra);
            // setPackage restricts delivery to receivers in this app, where MainActivity's
            // receiver listens.
            message.setPackage(getPackageName());
            sendBroadcast(message);
            return;
        } else {
        	// Messages on any other path are dropped without a broadcast.
        	return;
        }
		// Shared tail for the four string-payload paths, which each set intent and temp above.
		intent.putExtra("intentExtraVALUE", temp);
		intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
