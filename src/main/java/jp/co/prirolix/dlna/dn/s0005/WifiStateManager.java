/*
 * Runs a loop that turns Wi-Fi notifications into starting or stopping the service's worker
 * manager. notifyWifiEnabled and notifyWifiDisabled record the latest state and a pending flag
 * under mWifiStateLock and wake the loop. run() takes the pending state, clears the flag and acts
 * on it outside the lock. interrupt() sets a stop flag that the loop honours only when no event is
 * pending.
 */
package jp.co.prirolix.dlna.dn.s0005;

import jp.co.prirolix.util.Log;

/**
 * WifiStateManager class that checks Wifi connection state as separate thread.
 */
class WifiStateManager extends Thread {
    
    private volatile boolean mInterrupt = false;
    
    private Object mWifiStateLock = new Object();
    
    final DownloadService service;
    
    private boolean mWifiEnable = false;
    
    /**
     * Set by each notify call and cleared when run() takes the event; quick notifications merge,
     * so if disabled and then enabled arrive before the loop wakes, it calls start() once.
     */
    private boolean mEvtTobeJudged = false;
    
    /**
     * Constructor
     * @param service The download service
     */
    WifiStateManager(DownloadService service) {
        this.service = service;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Thread#interrupt()
     */
    @Override
    public void interrupt() {
        // Replaces Thread.interrupt(): it only sets the flag and wakes the wait, without setting
        // the thread's interrupt status.
        synchronized (mWifiStateLock) {
            mInterrupt = true;
            mWifiStateLock.notifyAll();
        }
    }
    
    /**
     * Notifies Wifi connection is enabled 
     */
    public void notifyWifiEnabled() {
        synchronized (mWifiStateLock) {
            mWifiEnable = true;
            mEvtTobeJudged = true;
            mWifiStateLock.notifyAll();
        }
    }
    
    /**
     * Notifies Wifi connection is disabled 
     */
    public void notifyWifiDisabled() {
        synchronized (mWifiStateLock) {
            mWifiEnable = false;
            mEvtTobeJudged = true;
            mWifiStateLock.notifyAll();
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        boolean evt = false;
        boolean wifiEna = false;
        
        while (true) {
            synchronized (mWifiStateLock) {
                // Exits only when no event is pending, so a notification that arrived before
                // interrupt() is still applied.
                if (mInterrupt && !mEvtTobeJudged) {
                    return;
                }
                if (mEvtTobeJudged) {
                    wifiEna = mWifiEnable;
                    mEvtTobeJudged = false;
                    evt = true;
                }
                if (!evt) {
                    try {
                        Log.d("DownloadService", "WIFI MGR WAIT EVENT");
                        mWifiStateLock.wait();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("DownloadService", "WIFI MGR AWAKEN");
                    // After any wake-up, including a spurious one, the loop re-checks both flags
                    // from the top.
                    continue;
                }
            }
            
            if (evt) {
                if (wifiEna) {
                    // Runs outside the lock, so notifications are not blocked while workers start
                    // or stop.
                    service.mWorkerMgr.start();
                }
                else {
                    service.mWorkerMgr.stop(true);
                }
                evt = false;
            }
        }
    }
}
