package jp.co.prirolix.dlna.dn.s0005;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.prirolix.dlna.dn.LoggerWrapper;
import jp.co.prirolix.util.Log;

class DownloadService$MediaEjectIntentReceiver extends BroadcastReceiver {
  final DownloadService downloadService;
  
  /**
   * Mount point matched against each broadcast; the file URI to compare is rebuilt from it on
   * every receive.
   */
  private final String mStorageMountPoint;
  
  /**
   * コンストラクタ
   */
  public DownloadService$MediaEjectIntentReceiver(DownloadService downloadService, String mountPoint) {
    this.downloadService = downloadService;
    mStorageMountPoint = mountPoint;
  }
	
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("DownloadService", "MEDIA EJECT MESSAGE RECEIVED");
    
    final Uri mediaUri = intent.getData();
    final String EXTERNAL_PATH = "file://" + mStorageMountPoint;
    if (mediaUri != null) {
      String mediaUriString = mediaUri.toString();
      Log.d("DownloadService", "MEDIA EJECT:" + mediaUriString);
      Log.d("DownloadService", "EXTERNAL_PATH:" + EXTERNAL_PATH);
      
      // Logged as unmounted for any non-null URI, before checking that the URI is this receiver's
      // mount point.
      LoggerWrapper.getInstance().getLogger().i("Downloader", "mount point = " + mStorageMountPoint + " state = unmounted");

      if ((mediaUriString != null) && mediaUriString.equals(EXTERNAL_PATH)) {
        downloadService.mExternalMountMgr.notifyEject();
            
        synchronized (downloadService.mCurrentInfoLock) {
          // 取り外されたストレージ上に保存中のタスクであればキャンセルする。
          if (downloadService.mCurrentTask != null) {
            Log.d("DownloadService", "CURRENT task path:" + downloadService.mCurrentTask.getDirPath());
            String ejectedPath = mediaUri.getPath();
            String taskDirPath = downloadService.mCurrentTask.getDirPath();
            // Matches the path itself or anything below it: with ejected path /mnt/sd, /mnt/sd and
            // /mnt/sd/video match but /mnt/sd2 does not, because a slash is appended before the
            // prefix test.
            if (taskDirPath.equals(ejectedPath)
                || taskDirPath.startsWith(ejectedPath.endsWith("/") ? ejectedPath : ejectedPath + "/")) {
              Log.d("DownloadService", "CANCEL CURRENT DOWNLOAD from EJECT:" + mediaUriString);
              downloadService.mWorkerMgr.cancelCurrentTask(true);
            }
          }
        }
      }
    }
    Log.d("DownloadService", "ON MEDIA EJECT MESSAGE RECEIVED DONE");
  }	
}
