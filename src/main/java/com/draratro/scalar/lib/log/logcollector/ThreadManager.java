/*
 * Runs job() on a worker thread that the first resume() starts lazily; the thread then alternates
 * between waiting and running. After each job the worker suspends itself unless resume() was
 * called while the job ran, in which case it runs again at once. resume() from any thread wakes a
 * suspended worker. close() sets the stop flag and wakes the worker, which leaves its loop and
 * runs job() one last time.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;

public abstract class ThreadManager implements Runnable {
    private boolean    stopFlag    = false;
    private boolean    suspendFlag = false;
    private boolean    startFlag = false;
    private String     threadName;
    private boolean    resume;
    protected Thread   t;

    public ThreadManager (final String name) {
        threadName = name;
        resume = false;
    }

    public abstract void job ();

    public void run () {
        try {
            while (!stopFlag) {
                synchronized (this) {
                    while (suspendFlag == true )   wait();
                }
                ShowDebugLog.d("LOG", "ThreadManager::run Thread " + threadName + " run");
                // Cleared before the job, so only a resume() that arrives during this job keeps
                // the worker from suspending afterwards.
                resume = false;
                job();
                synchronized (this) {
                    if (resume == false) suspend();
                }
            }
            job();

            ShowDebugLog.d("LOG", "ThreadManager::run Thread " + threadName  + " final job");
        } catch (InterruptedException e) {
            ShowDebugLog.logStackTrace(e);
        }
    }

    public boolean isStopFlag() {
        return stopFlag;
    }

    public void close() {
        ShowDebugLog.d("LOG", "ThreadManager::close Thread " + threadName + " close");
        stopFlag = true;
        // If no resume() came earlier, this starts the thread, which finds the stop flag already
        // set, skips the loop and runs job() once.
        resume();
    }

    private void start() {
        t = new Thread(this, threadName);
        t.start();
        startFlag = true;
    }

    private void suspend() {
        ShowDebugLog.d("LOG", "ThreadManager::suspend Thread " + threadName + " suspend");
        suspendFlag = true;
    }

    protected synchronized void resume() {
        if(startFlag == false) {
            ShowDebugLog.d("LOG", "ThreadManager::resume Thread " + threadName + " started");
            start();
        }
        ShowDebugLog.d("LOG", "ThreadManager::resume Thread " + threadName + " resume");
        resume = true;
        suspendFlag = false;
        notifyAll();
    }
}
