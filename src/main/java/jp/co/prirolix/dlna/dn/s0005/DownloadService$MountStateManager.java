/*
 * Tracks whether one storage is mounted and, after an eject, schedules cancellation of the tasks
 * saved on it. The broadcast handlers call notifyEject and notifyMount, which update flags under
 * mMountStateLock and wake the thread. The run loop then promotes a pending mount with
 * changeState2Mounted and uses judgeEject to decide whether an eject still needs handling.
 * Cancellation runs outside the lock and passes the ids returned by the manager to the service's
 * task canceller; for external storage the manager is also told about each mount and eject.
 */
package jp.co.prirolix.dlna.dn.s0005;

import java.util.List;

import jp.co.prirolix.util.Log;

class DownloadService$MountStateManager extends Thread {
  final DownloadService downloadService;
  
  private final boolean isExternal;
  private Object mMountStateLock = new Object();
  private volatile boolean mInterrrupt = false;
  /**
   * Last event received (true after notifyMount, false after notifyEject), while mMountCurrent is
   * the state the thread has accepted.
   */
  private boolean mLastNotifyMount = false;
  private boolean mMountCurrent = false;
  private boolean mTobeJudged = false; // Eject通知イベントが発生したことを記憶
  
  /**
   * コンストラクタ
   * @param isExternal 外部ストレージを扱っている場合はtrue.
   */
  public DownloadService$MountStateManager(DownloadService downloadService, boolean isExternal) {
    this.downloadService = downloadService;
    this.isExternal = isExternal;
  }
  
  /**
   * マウント状態が変化したことを通知する。
   */
  public void notifyEject() {
    synchronized (mMountStateLock) {
      mLastNotifyMount = false;
      if (mMountCurrent) {
        Log.d("DownloadService", "MNTMGR STATE: EJECT EX=" + isExternal);
        mMountCurrent = false;
      }
      if (isExternal) {
        downloadService.mMgr.notifyExternalEject();
      }
      // Marks the eject as pending for the thread; until it is judged, changeState2Mounted will
      // not mark the storage mounted.
      mTobeJudged = true;
      mMountStateLock.notifyAll();
    }
  }
  
  /**
   *  マウント状態が変化したことを通知する。
   * 但し、ここでまだマウント状態を更新する訳ではない。
   */
  public void notifyMount() {
    synchronized (mMountStateLock) {
      mLastNotifyMount = true;
      // If the thread has already accepted the mount, the notice is forwarded at once; otherwise
      // changeState2Mounted does it on the next loop.
      if (mMountCurrent) {
        if (isExternal) {
          downloadService.mMgr.notifyExternalMount();
        }
        downloadService.mWorkerMgr.notifyJobAdded();
      }
      mMountStateLock.notifyAll();
    }
  }
  
  @Override
  public void run() {
    boolean cancel_timing;
    while (true) {
      synchronized (mMountStateLock) {
        // The loop ends only when interrupted with no eject left to judge, so an eject that
        // arrived before interrupt still gets its cancellation.
        if (mInterrrupt && !mTobeJudged)
          break;
        
        // Example: an eject and then a mount arrive before the thread wakes. mTobeJudged blocks
        // the mount, judgeEject returns true and cancellation runs; on the next pass the flag is
        // clear and changeState2Mounted marks the storage mounted.
        changeState2Mounted();
        cancel_timing = judgeEject();
        if (!cancel_timing) {
          try {
            Log.d("DownloadService", "MNTMGR WAIT EVENT: EX=" + isExternal);
            mMountStateLock.wait();
            
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          Log.d("DownloadService", "MNTMGR AWAKEN: EX=" + isExternal);
          continue;
        }
      }
      
      if (cancel_timing) {
        Log.d("DownloadService", "MNTMGR CANCELING START: EX=" + isExternal);
        processCancelingOnEject();
        Log.d("DownloadService", "MNTMGR CANCELING DONE: EX=" + isExternal);
      }
    }
  }
  
  private void changeState2Mounted() {
    if (!mMountCurrent && mLastNotifyMount && !mTobeJudged) {
      if (isExternal) {
        downloadService.mMgr.notifyExternalMount();
      }
      mMountCurrent = true;
      downloadService.mWorkerMgr.notifyJobAdded();
      Log.d("DownloadService", "MNTMGR STATE:MOUNTED: EX=" + isExternal);
    }
  }

  /**
   * タスクのキャンセルが必要かどうかを、マウント状態に応じて判定する。
   * @return タスクをキャンセルする場合は true, しない場合は false.
   */
  private boolean judgeEject() {
    final String tag = "DownloadService";
    Log.d(tag, "MNTMGR TO JDUGE:" + mTobeJudged + ", mount:" + mMountCurrent + " EX=" + isExternal);
    if (mTobeJudged) {
      if (!mMountCurrent) {
        Log.d(tag, "MNTMGR CANCELING SCHED: EX=" + isExternal);
        mTobeJudged = false;
        return true;
      }
      mTobeJudged = false;
    }
    return false;
  }
  
  @Override
  public void interrupt() {
    synchronized (mMountStateLock) {
      mInterrrupt = true;
      mMountStateLock.notifyAll();
    }
  }
  
  /**
   * 外部メディアが抜き取られた際にタスクのキャンセル処理を行う。
   */
  private void processCancelingOnEject() {
    List<Long> downloadIDList = null;
    // For internal storage nothing is queried, so the list stays null; any exception from the
    // manager is dropped and also leaves it null.
    try {
      if (isExternal) {
        downloadIDList = downloadService.mMgr.cancelExternalStorageTask();
      }
    } catch (Exception e) {
    }
    if ((downloadIDList != null) && (downloadIDList.size() > 0)) {
      downloadService.mTaskCanceller.AddTaskList(downloadIDList);
    }
  }
}
