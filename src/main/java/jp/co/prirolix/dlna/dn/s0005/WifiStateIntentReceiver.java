/*
 * Turns each Wi-Fi state broadcast into a call on the service's mWifiMgr, either notifyWifiEnabled
 * or notifyWifiDisabled, which wake its worker loop.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.co.prirolix.util.Log;

/**
 * BroadcastReceiver that receives WiFi connection related broadcast event.
 */
class WifiStateIntentReceiver extends BroadcastReceiver {

    final DownloadService service;
    
    /**
     * Constructor
     * @param service The DownloadService object
     */
    WifiStateIntentReceiver(DownloadService service) {
        this.service = service;
    }
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DownloadService", "WIFI STATE CHANGED MESSAGE RECEIVED");
        
        // If the extra is missing, the value reads as WIFI_STATE_UNKNOWN, which is treated as
        // disabled.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);
        
        Log.d("DownloadService", "WIFI STATE: " + state);
        
        // Every broadcast produces exactly one notification, even when the state has not changed
        // since the last one.
        if (isWifiEnabled(state)) {
            service.mWifiMgr.notifyWifiEnabled();
        }
        else {
            service.mWifiMgr.notifyWifiDisabled();
        }
        
        Log.d("DownloadService", "ON WIFI STATE CHANGED MESSAGE RECEIVED DONE");
    }

    /**
     * Only WIFI_STATE_ENABLED returns true; ENABLING, DISABLING, DISABLED and UNKNOWN all return
     * false, so a state that is still changing already leads to notifyWifiDisabled.
     */
    private boolean isWifiEnabled(int state) {
        boolean result = false;
        
        switch (state) {
        case WifiManager.WIFI_STATE_ENABLED:
            result = true;
            break;
        default:
            result = false;
            break;
        }
        
        return result;
    }
}
