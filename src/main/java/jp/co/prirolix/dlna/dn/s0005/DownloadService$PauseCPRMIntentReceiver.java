/*
 * Handles a broadcast asking CPRM downloads to pause. When the command extra is "pause" and the
 * source extra is "DTV_Rec", it cancels the current download if that file's store type is CPRM. It
 * also sets mCPRMTryableTime to 300000 ms (five minutes) after now, and all of this happens under
 * mCurrentInfoLock.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.util.Log;

class DownloadService$PauseCPRMIntentReceiver extends BroadcastReceiver {
  final DownloadService downloadService;
  
  private DownloadService$PauseCPRMIntentReceiver(DownloadService downloadService) {
    this.downloadService = downloadService;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("DownloadService", "PAUSE CPRM MESSAGE RECEIVED:" + System.currentTimeMillis());
    String command = intent.getStringExtra("command");
    String source = intent.getStringExtra("PanasonicSource");
    if (command != null && source != null &&
        command.equals("pause") && source.equals("DTV_Rec")) {
      
      synchronized (downloadService.mCurrentInfoLock) {
        if (downloadService.mCurrentFile != null &&
            downloadService.mCurrentFile.getStoreType() == StoreType.CPRM) {
          downloadService.mWorkerMgr.cancelCurrentDownload(true);
        }
        // The time is pushed forward on every matching broadcast, even when nothing was being
        // downloaded.
        downloadService.mCPRMTryableTime = System.currentTimeMillis() + 
            300000L; 
      }
    }
    Log.d("DownloadService", "ON RECEIVE PAUSE CPRM MESSAGE DONE" + System.currentTimeMillis());
  }

}
