package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.prirolix.util.Log;

/**
 * BroadcastReceiver that is a receiver that notifies shutdown action and so on.
 */
class ShutdownIntentReceiver extends BroadcastReceiver {

    final DownloadService service;
    
    /**
     * Constructor
     * @param service The download service
     */
    ShutdownIntentReceiver(DownloadService service) {
        this.service = service;
    }
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Teardown runs in a fixed order: receivers are unregistered, the external mount manager
        // is told of an eject, then the threads are finished. Both log lines carry the current
        // time in milliseconds, so their gap shows how long teardown took.
        Log.d("DownloadService", "SHUTDOWN MESSAGE RECEIVED:"
                + System.currentTimeMillis());
        
        // Unregister BroadcastReceivers
        service.unregisterReceivers();
        
        // Notify eject
        service.mExternalMountMgr.notifyEject();
        
        // Finish the threads
        service.finThreads();
        
        Log.d("DownloadService", "ON RECEIVE SHUTDOWN MESSAGE DONE"
                + System.currentTimeMillis());
    }

}
