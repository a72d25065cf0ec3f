/*
 * Coordinates the owning player's tasks through the counter owner.mTaskCount, guarded by
 * owner.mTasksLock, and a private monitor, mLock. A seek task calls waitSeekTasksLock, which
 * counts the task in and waits if another task is already counted. Later it calls
 * notifySeekTasksLock, which counts the task out and wakes one waiter. waitTasksLock waits while
 * any task is counted.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

class WaitTasks {

    final DlnaMediaPlayer owner;

    private Object mLock;

    WaitTasks(DlnaMediaPlayer outer) {
    	owner = outer;
        mLock = new Object();
    }

    public void waitTasksLock() {
        synchronized (mLock) {
            if (owner.mTaskCount > 0) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void waitSeekTasksLock() {
    	Log.d("DlnaMediaPlayer", "waitSeekTasksLock mTaskCount: " + owner.mTaskCount );
        synchronized (owner.mTasksLock) {
        	owner.mTaskCount += 1;
        }
        synchronized (mLock) {
            // Example: the first caller raises the count to 1 and continues; a second caller
            // raises it to 2 and waits.
            if (owner.mTaskCount > 1) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void notifyTasksLock() {
        synchronized (mLock) {
        	mLock.notify();
        }
    }

    public void notifySeekTasksLock() {
        synchronized(owner.mTasksLock) {
        	owner.mTaskCount -= 1;
            // The count is clamped at zero, so an extra notify cannot drive it negative.
            if (owner.mTaskCount < 0) {
            	owner.mTaskCount = 0;
            }
        }
        synchronized (mLock) {
        	mLock.notify();
        }
        
    }

    public void notifyAllTasksLock() {
        synchronized (mLock) {
        	synchronized (owner.mTasksLock) {
        		// The count is raised and lowered around notifyAll, so after the call it is back
        		// at its earlier value.
        		owner.mTaskCount += 1;
        	}
        	mLock.notifyAll();

            synchronized (owner.mTasksLock) {
            	owner.mTaskCount -= 1;
                if (owner.mTaskCount < 0) {
                	owner.mTaskCount = 0;
                }
            }
        }
    }

}
