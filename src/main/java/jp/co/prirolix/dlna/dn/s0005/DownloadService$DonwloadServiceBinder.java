/*
 * Implements the IDownloader binder interface by forwarding each call to the outer service's
 * manager (mMgr) and worker manager (mWorkerMgr). Calls that affect the task or job being
 * downloaded take mCurrentInfoLock, stop the running work through the worker manager first, and
 * then update the stored state through the manager. Network interface reads and the swap of mNi
 * use mWaitDownloadLock instead. Every SQLiteException from the manager becomes an
 * IllegalStateException through handleSQLiteExceptionInBinder, while IllegalArgumentException and
 * IllegalStateException pass through unchanged; calls that add or resume work end by calling
 * notifyJobAdded on the worker manager.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.database.sqlite.SQLiteException;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.dlna.dn.DnSettings;
import jp.co.prirolix.dlna.dn.LoggerWrapper;
import jp.co.prirolix.dlna.dn.api.DownloadInfo;
import jp.co.prirolix.dlna.dn.api.DownloadJob;
import jp.co.prirolix.dlna.dn.api.IDownloader;
import jp.co.prirolix.util.Log;

class DownloadService$DonwloadServiceBinder extends IDownloader.Stub {
  final DownloadService downloadService;
  
  DownloadService$DonwloadServiceBinder(DownloadService downloadService) {
    this.downloadService = downloadService;
  }
  
  @Override
  public long addDownloadJob(DownloadInfo info) {
    Log.d("DownloadService", "ADD JOB");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation create.");
    
    // The -1 default is never returned from a failure path, because every catch below either
    // rethrows or calls the SQLite handler, which always throws.
    long jobID = -1;
    try {
      jobID = downloadService.mMgr.addDownloadJob(info);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      throw e;
    } catch (IllegalStateException e) {
      throw e;
    } catch (SQLiteException e) {
      // The handler always throws, so on a database error the log line and notifyJobAdded below
      // are skipped.
      this.handleSQLiteExceptionInBinder(e);
    }

    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation created. jobID = " + jobID + " taskID = " + info.getDownloadId());

    // The worker manager is notified only after the manager has accepted the job without an
    // exception.
    downloadService.mWorkerMgr.notifyJobAdded();
    Log.d("DownloadService", "ADD JOB END");
    return jobID;
  }

  @Override
  public long addBundleDownloadJob(List<DownloadInfo> taskInfoList, String dirPath, int direction) {

    Log.d("DownloadService", "ADD BUNDLE JOB");
    long jobID = -1;
    try {
      // Passes the list, target directory and direction through unchanged; error handling and the
      // notify afterwards match addDownloadJob.
      jobID = downloadService.mMgr.addBundleDownloadJob(taskInfoList, dirPath, direction);
          
    } catch (IllegalArgumentException e) {
      throw e;
          
    } catch (IllegalStateException e) {
      throw e;
          
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
    downloadService.mWorkerMgr.notifyJobAdded();
    Log.d("DownloadService", "ADD BUDLE JOB END");
    return jobID;
  }
  
  @Override
  public void cancel(long downloadID){
    
    Log.d("DownloadService", "CANCEL TASK");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation canceled. taskID = " + downloadID);

    // Holding mCurrentInfoLock keeps mCurrentTask from changing between the id check, the worker
    // cancel and the manager cancel.
    synchronized (downloadService.mCurrentInfoLock) {
      /* Check if cancel download task are running. */
      if (downloadService.mCurrentTask != null && downloadService.mCurrentTask.getDownloadId() == downloadID) {
        // The running transfer is stopped in the worker before the manager records the
        // cancellation.
        downloadService.mWorkerMgr.cancelCurrentTask(true);
      }
      
      try {
        downloadService.mMgr.cancel(downloadID);
            
      } catch (IllegalArgumentException e) {
        throw e;
            
      } catch (IllegalStateException e) {
        throw e;
            
      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);
      }
    }
    Log.d("DownloadService", "CANCEL TASK END");
  }
  
  @Override
  public void cancelDownloadJob(long jobID){
    Log.d("DownloadService", "CANCEL JOB");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation canceled. jobID = " + jobID);

    List<Long> taskList = null;
    boolean suppressSpeed = false;
    synchronized (downloadService.mCurrentInfoLock) {

      // If this job is the running one, the worker stops it; otherwise, while another file is
      // downloading, its speed is lowered during the database work and put back in the finally
      // block, even when the cancel throws.
      if (downloadService.mCurrentJob != null && downloadService.mCurrentJob.getJobId() == jobID) {
        downloadService.mWorkerMgr.cancelCurrentJob(true);          
      } else {

        if (downloadService.mWorkerMgr.isFileDownloading()) {
          downloadService.mWorkerMgr.suppressDownloadSpeed();
          suppressSpeed = true;
        }

      }
      
      try {
        // Returns ids of the job's tasks, which are each cancelled below after the lock is
        // released.
        taskList = downloadService.mMgr.cancelDownloadJob(jobID);
            
      } catch (IllegalArgumentException e) {
        throw e;
            
      } catch (IllegalStateException e) {
        throw e;
            
      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);
            
      } finally {
            
        if (suppressSpeed) {
          downloadService.mWorkerMgr.restituteDownloadSpeed();
        }
      }
    }

    // Every failure of the job cancel exits by an exception, so this line only runs after
    // cancelDownloadJob returned.
    int query_num = taskList.size();
    
    // A task that fails with any non-SQLite exception is logged and skipped so the rest are still
    // cancelled; an SQLite failure ends the loop with an IllegalStateException.
    for (int i = 0; i < query_num; i++) {
      try {
        downloadService.mMgr.cancel(taskList.get(i));
      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);
      } catch (Exception e) {
        Log.d("DownloadService", "CANCEL TASK IN JOB FAILED", e);
      }
    }
    Log.d("DownloadService", "CANCEL JOB END");
  }
  
  @Override
  public DownloadInfo getDownloadInfo(long taskID){
    Log.d("DownloadService", "GET TASK INFO");
    DownloadInfo taskInfo = null;
    try {
      // Returns whatever the manager returns; a database error reaches the caller as an
      // IllegalStateException, not as a null result.
      taskInfo = downloadService.mMgr.getDownloadInfo(taskID);
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
    Log.d("DownloadService", "GET TASK INFO END");
    return taskInfo;
  }
  
  @Override
  public List<DownloadInfo> getDownloadInfoList(long jobID){
    Log.d("DownloadService", "GET TASK LIST");
    List<DownloadInfo> taskInfoList = null;
    try {
      taskInfoList = downloadService.mMgr.getDownloadInfoList(jobID);
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
    Log.d("DownloadService", "GET TASK LIST END");
    return taskInfoList;
  }
  
  @Override
  public DownloadJob getDownloadJob(long jobID){
    Log.d("DownloadService", "GET JOB INFO");
    DownloadJob jobInfo = null;
    try {
      jobInfo = downloadService.mMgr.getDownloadJob(jobID);
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
    Log.d("DownloadService", "GET JOB INFO END");
    return jobInfo;
  }
  
  @Override
  public List<DownloadJob> getDownloadJobList(){
    Log.d("DownloadService", "GET JOB LIST");
    List<DownloadJob> joblist = null;
    try {
      joblist = downloadService.mMgr.getDownloadJobList();
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
    Log.d("DownloadService", "GET JOB LIST END");
    return joblist;
  }
  
  @Override
  public PlayCapability getPlayCapability(ContentItem item) {
    // Unlike the other manager calls, there is no logging or SQLite handling here, so any
    // exception reaches the caller as thrown.
    return downloadService.mMgr.getPlayCapability(item);
  }
  @Override
  public void setMaxFileSize(long max_filesize){
    Log.d("DownloadService", "SET MAX FILE SIZE");
    downloadService.mMgr.setMaxFileSize(max_filesize);
    Log.d("DownloadService", "SET MAX FILE SIZE END");
  }
  @Override
  public void setDownloadParam(int bufSize, int wait){
    Log.d("DownloadService", "SET DOWNLOAD PARAM:" + bufSize + "/" + wait);
    /*
     *         bufSize: 0 < bufSize <= 100
     *         wait: 0 <= wait <= 1000
     */
    if (bufSize <= 0 || bufSize > 100 || wait < 0 || wait > 1000)
      throw new IllegalArgumentException();
    
    // The range check above is inclusive at the top: bufSize 100 and wait 1000 pass, while bufSize
    // 0 or wait 1001 throw before the worker is touched.
    synchronized (downloadService.mCurrentInfoLock) {
      downloadService.mWorkerMgr.setDownloadParam(bufSize, wait);
    }
    Log.d("DownloadService", "SET DONWLOAD PARAM DONE");
  }
  
  @Override
  public int getCurrentNetworkInterface(){
    Log.d("DownloadService", "GET CURRENT NETWORK INTERFACE");
    int index;
    synchronized (downloadService.mWaitDownloadLock) {
      // mNi is read under mWaitDownloadLock, the lock selectNetworkInterfaceByName holds when it
      // replaces mNi.
      index = downloadService.mNi.getIndex(); 
    }
    Log.d("DownloadService", "GET CURRENT NETWORK INTERFACE END");
    return index;
  }
  
  @Override
  public void selectNetworkInterface(int niIndex){
    Log.d("DownloadService", "SELECT NETWORK INTERFACE: " + niIndex);
    // Only the upper bound is checked: with two names in the list, 2 throws, 1 saves the name at
    // index 1 with index 1, and any negative value saves a null name with index -1.
    if (downloadService.mConf.getNiList().size() <= niIndex)
      throw new IllegalArgumentException("niIndex: " + niIndex + " is invalid.");
        
    String name = (niIndex < 0) ? null : downloadService.mConf.getNiList().get(niIndex);
    int index = (niIndex < 0 ) ? -1 : niIndex;
    try {
      // Only the stored setting changes here; mNi and the manager's active interface are left as
      // they are, unlike in selectNetworkInterfaceByName.
      downloadService.mMgr.saveNetworkInterface(new DnSettings.NetworkInterface(name, index));
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
    Log.d("DownloadService", "SELECT NETWORK INTERFACE END");
  }
  
  @Override
  public void resume(long taskID, boolean highPriority){
    
    Log.d("DownloadService", "RESUME TASK");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation resume. taskID = " + taskID);

    synchronized (downloadService.mCurrentInfoLock) {
      try {
        // The manager call runs under mCurrentInfoLock; notifyJobAdded runs after the lock is
        // released and only if this call did not throw.
        downloadService.mMgr.resume(taskID, highPriority);
      } catch (IllegalArgumentException e) {
        throw e;
      } catch (IllegalStateException e) {
        throw e;
      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);
      }
    }
    downloadService.mWorkerMgr.notifyJobAdded();
    Log.d("DownloadService", "RESUME TASK END");
  }
  
  @Override
  public void resumeDownloadJob(long jobID, boolean highPriority) {
    Log.d("DownloadService", "RESUME JOB");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation resume. jobID = " + jobID);

    synchronized (downloadService.mCurrentInfoLock) {
      try {
        downloadService.mMgr.resumeDownloadJob(jobID, highPriority);
      
      } catch (IllegalArgumentException e) {
        throw e;
            
      } catch (IllegalStateException e) {
        throw e;
            
      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);
      }
    }
    downloadService.mWorkerMgr.notifyJobAdded();
    Log.d("DownloadService", "RESUME JOB END");
  }
  
  @Override
  public void interrupt(long taskID){
    Log.d("DownloadService", "INTERRUPT TASK");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation interrupt. taskID = " + taskID);
    synchronized (downloadService.mCurrentInfoLock) {
      
      /* check if interrupt download task are running */
      if (downloadService.mCurrentTask != null &&
          downloadService.mCurrentTask.getDownloadId() == taskID) {
        // Same order as cancel: stop the running task in the worker, then record the interruption
        // in the manager.
        downloadService.mWorkerMgr.cancelCurrentTask(true);
      }
      
      try {
        downloadService.mMgr.interrupt(taskID);
            
      } catch (IllegalArgumentException e) {
        throw e;
            
      } catch (IllegalStateException e) {
        throw e;
            
      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);
      }
    }
    Log.d("DownloadService", "INTERRUPT TASK END");
  }
  
  @Override
  public void interruptDownloadJob(long jobID) {
    Log.d("DownloadService", "INTERRUPT JOB");
    LoggerWrapper.getInstance().getLogger().i("Downloader", "download operation interrupt. jobID = " + jobID);
    
    synchronized (downloadService.mCurrentInfoLock) {
      
      if (downloadService.mCurrentJob != null &&
          downloadService.mCurrentJob.getJobId() == jobID) {
        // The job is stopped only when it is the current one; unlike cancelDownloadJob, other
        // downloads keep their speed and no per-task loop follows.
        downloadService.mWorkerMgr.cancelCurrentJob(true);
      }
      
      try {
        downloadService.mMgr.interruptDownloadJob(jobID);

      } catch (IllegalArgumentException e) {
        throw e;

      } catch (IllegalStateException e) {
        throw e;

      } catch (SQLiteException e) {
        this.handleSQLiteExceptionInBinder(e);           
      }
    }
    Log.d("DownloadService", "INTERRUPT JOB END");
  }
  
  private void handleSQLiteExceptionInBinder(SQLiteException e){
    // Lets the service handle the error first, then always throws, so no caller continues past its
    // SQLite catch block.
    downloadService.handleSQLiteException(e, "error");
    throw new IllegalStateException(e);
  }

  @Override
  public void selectNetworkInterfaceByName(String name) {
    Log.d("DownloadService", "SELECT NETWORK INTERFACE NAME: " + name);
        
    // Saved with index -1, the same index selectNetworkInterface stores for a negative choice.
    DnSettings.NetworkInterface ni = new DnSettings.NetworkInterface(name, -1);
    try {
      downloadService.mMgr.saveNetworkInterface(ni);
    } catch (SQLiteException e) {
      this.handleSQLiteExceptionInBinder(e);
    }
  
    // A failed save has already thrown, so mNi is replaced only once the setting is stored; the
    // swap, the manager update and clearing mIpAddrObtained happen together under
    // mWaitDownloadLock.
    synchronized (downloadService.mWaitDownloadLock) {
      downloadService.mNi = ni;
      downloadService.mMgr.setNetworkInterface(downloadService.mNi);
      downloadService.mIpAddrObtained = false;
    }
    Log.d("DownloadService", "SELECT NETWORK INTERFACE NAME END");
  }

  @Override
  public String getCurrentNetworkInterfaceName() {
    Log.d("DownloadService", "GET CURRENT NETWORK INTERFACE NAME");
    String name;
    synchronized (downloadService.mWaitDownloadLock) {
      name = downloadService.mNi.getName();
    }
    Log.d("DownloadService", "GET CURRENT NETWORK INTERFACE NAME END");
    return name;
  }
}
