/*
 * Runs queued Runnable tasks one at a time on a single worker thread that it owns. addTask appends
 * to the queue under the lock object and wakes the worker; run takes tasks off the front of the
 * queue, waits while the queue is empty, and executes each task after leaving the lock. start must
 * come before stop, and each throws IllegalStateException when called in the wrong order; stop
 * raises the interrupted flag, wakes the worker and joins it. After stop, fin drops the queue, the
 * lock and the thread reference, so the instance cannot be reused.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.LinkedList;

import jp.co.prirolix.util.Log;

/**
 * 非同期の処理を1スレッドで実行する処理 です。
 */
class AsyncTaskProcessor implements Runnable {
    final DtcpIpVideoView videoView;

    /**
     * Set by run while it holds the lock, but executed after the lock is released.
     */
    private Runnable currentTask;
    private volatile boolean interrupted;
    private Object lock;
    private LinkedList<Runnable> taskQue;
    private Thread workerTh;

    /**
     * インスタンスを生成します。
     *
     * @param videoView インスタンス生成元
     */
    AsyncTaskProcessor(DtcpIpVideoView videoView) {
        this.videoView = videoView;
        currentTask = null;
        interrupted = false;
        lock = new Object();
        taskQue = new LinkedList<Runnable>();
        workerTh = null;
    }

    /**
     * 実行タスクを追加します。
     *
     * @param task 実行タスク
     */
    public void addTask(Runnable task) {
        Log.d(DtcpIpVideoView.TAG, "START AsyncTaskProcessor addTask.");
        // notifyAll must be called under the same lock the worker waits on, so a worker blocked in
        // lock.wait() wakes and polls the new task.
        synchronized (lock) {
            taskQue.offer(task);
            lock.notifyAll();
        }
        Log.d(DtcpIpVideoView.TAG, "END AsyncTaskProcessor addTask.");
    }

    /**
     * 所持しているタスクとスレッドをクリアします。
     */
    public void fin() {
        taskQue = null;
        currentTask = null;
        workerTh = null;
        lock = null;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (lock) {
                // Checked before each poll, so once stop is requested, tasks still queued are
                // abandoned; a task already running is allowed to finish because stop joins the
                // thread.
                if (interrupted) {
                    break;
                }

                Log.d(DtcpIpVideoView.TAG, "AsyncTaskProcessor:obtain next task.");
                currentTask = taskQue.poll();
                if (currentTask == null) {
                    try {
                        Log.d(DtcpIpVideoView.TAG, "AsyncTaskProcessor:no task. wait event.");
                        // wait releases the lock until addTask or stop notifies; the loop then
                        // re-checks the flag. An InterruptedException is only printed, and the
                        // loop carries on.
                        lock.wait();
                        Log.d(DtcpIpVideoView.TAG, "AsyncTaskProcessor:awaken.");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }

            // Runs outside the synchronized block, so addTask and stop can take the lock while a
            // long task such as OpenVideo executes.
            currentTask.run();
        }
        currentTask = null;
    }

    /**
     * 管理スレッドを開始します。
     */
    public synchronized void start() {
        Log.d(DtcpIpVideoView.TAG, "START AsyncTaskProcessor start.");
        // A second start without an intervening stop is rejected, so there is never more than one
        // worker per instance.
        if (workerTh != null) {
            throw new IllegalStateException();
        }
        interrupted = false;
        workerTh = new Thread(this);
        workerTh.start();
        Log.d(DtcpIpVideoView.TAG, "END AsyncTaskProcessor start.");
    }

    /**
     * 管理スレッドを停止します。
     */
    public synchronized void stop() {
        Log.d(DtcpIpVideoView.TAG, "START AsyncTaskProcessor stop.");
        if (workerTh == null) {
            throw new IllegalStateException();
        }

        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
        try {
            // Blocks the caller until the running task returns and the loop exits.
            workerTh.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        workerTh = null;
        Log.d(DtcpIpVideoView.TAG, "END AsyncTaskProcessor stop.");
    }
}
