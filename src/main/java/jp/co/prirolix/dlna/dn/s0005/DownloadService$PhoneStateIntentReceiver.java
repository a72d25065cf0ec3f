/*
 * Lowers the download speed while a phone call is off-hook and restores it afterwards. Each phone
 * state broadcast is turned into a TelephonyManager call state by getCallState, then compared with
 * mCurrentPhoneState under mCurrentInfoLock; only a change triggers worker speed calls and updates
 * the stored state.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import jp.co.prirolix.util.Log;

class DownloadService$PhoneStateIntentReceiver extends BroadcastReceiver {
  DownloadService$PhoneStateIntentReceiver(DownloadService downloadService) {
    this.downloadService = downloadService;
  }
  
  final DownloadService downloadService;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("DownloadService", "PHONE STATE CHANGED MESSAGE RECEIVED");
    String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    
    synchronized (downloadService.mCurrentInfoLock) {
      int state = this.getCallState(stateStr);
      // Example: going from IDLE to OFFHOOK suppresses the speed, then going back to IDLE restores
      // it because the stored state was OFFHOOK; RINGING and unknown states are only recorded.
      if (downloadService.mCurrentPhoneState != state) {
        switch (state) {
        case TelephonyManager.CALL_STATE_OFFHOOK:
          downloadService.mWorkerMgr.suppressDownloadSpeed();
          break;
        case TelephonyManager.CALL_STATE_IDLE:
          if (downloadService.mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            downloadService.mWorkerMgr.restituteDownloadSpeed();
          }
          break;
        }
        
        Log.d("DownloadService", "PHONE STATE CHANGED: " + downloadService.mCurrentPhoneState + " >> " + state);
        Log.d("DownloadService", "CURRENT PHONE STATE: " + stateStr);
        // Stored after the switch so the IDLE case can still see the previous state.
        downloadService.mCurrentPhoneState = state;
      }
    }
    Log.d("DownloadService", "ON PHONE STATE CHANGED MESSAGE RECEIVED DONE");
  }
  
  /**
   * 通話状態の文字列を通話状態の値に変換する.
   * @param stateStr 通話状態の文字列.
   */
  private int getCallState(String stateStr) {
      
      
    // Returns -1 for a null or unrecognised string, a value that no switch case handles.
    if (stateStr != null) {
      if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
        return TelephonyManager.CALL_STATE_IDLE;
      } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
        return TelephonyManager.CALL_STATE_OFFHOOK;
      } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
        return TelephonyManager.CALL_STATE_RINGING;
      }
        
    }
    
    return -1;
  }
}
