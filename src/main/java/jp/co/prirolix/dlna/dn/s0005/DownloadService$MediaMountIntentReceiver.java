package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.prirolix.dlna.dn.LoggerWrapper;
import jp.co.prirolix.util.Log;

class DownloadService$MediaMountIntentReceiver extends BroadcastReceiver {
  final DownloadService downloadService;
  
  private final String mStorageMountPoint;
 
  /**
   * コンストラクタ
   */
  public DownloadService$MediaMountIntentReceiver(DownloadService downloadService, String mountPoint) {
    this.downloadService = downloadService;
    mStorageMountPoint = mountPoint;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("DownloadService", "MEDIA MOUNTED MESSAGE RECEIVED");
    
    final Uri mountUri = intent.getData();
    final String EXTERNAL_PATH = "file://" + mStorageMountPoint;
    if (mountUri != null) {
      String mountUriString = mountUri.toString();
      Log.d("DownloadService", "MEDIA MOUNTED:" + mountUriString);
      Log.d("DownloadService", "EXTERNAL_PATH:" + EXTERNAL_PATH);
      
      // Logged as mounted for any non-null URI, even one for another storage.
      LoggerWrapper.getInstance().getLogger().i("Downloader", "mount point = " + mStorageMountPoint + " state = mounted");

      // Exact string match, so a URI with a trailing slash or a sub-path does not count as this
      // mount point.
      if ((mountUriString != null) && mountUriString.equals(EXTERNAL_PATH)) {
        downloadService.mExternalMountMgr.notifyMount();
      }
    }
    Log.d("DownloadService", "ON MEDIA MOUTNTED MESSAGE RECEIVED DONE");
  }
}
