/*
 * Runs PlayerTask objects one at a time, in submission order, on a single worker thread. addTask
 * appends to a FIFO queue and wakes the thread. run takes the head under lock, records it as
 * currentTask and runs it outside the lock. That lets notifyPrepared, notifyError and
 * notifySeekComplete take the lock and reach the running task while it waits for player callbacks.
 * stop sets the interrupted flag, interrupts the current task and joins the thread. start and stop
 * are synchronized on the processor itself and must alternate. fin drops every reference.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.LinkedList;

import jp.co.prirolix.util.Log;

/**
 * コマンドの実行処理のための内部クラス
 * 再生コマンドの実行順序を保証するために利用する
 */
class DtcpIpMediaPlayer$AsyncTaskProcessor implements Runnable {

    /**
     * プレイヤータスクのキュー
     */
    private LinkedList<PlayerTask> taskQue;

    /**
     * 現在実行しているタスク
     */
    private PlayerTask currentTask;

    /**
     * 割込みフラグ
     */
    private volatile boolean interrupted;

    /**
     * ワーカースレッド
     */
    private Thread workerTh;

    /**
     * ロック用オブジェクト
     */
    private Object lock;

    /**
     * コンストラクタ
     */
    DtcpIpMediaPlayer$AsyncTaskProcessor(DtcpIpMediaPlayer player) {
        // The processor starts idle. Queued tasks run only after start is called.
        this.taskQue = new LinkedList<>();
        this.currentTask = null;
        this.interrupted = false;
        this.workerTh = null;
        this.lock = new Object();
    }

    /**
     * 終了
     */
    void fin() {
        // Call fin only after stop. Every other method locks on lock or uses taskQue, so neither
        // is usable afterwards.
        this.taskQue = null;
        this.currentTask = null;
        this.workerTh = null;
        this.lock = null;
    }

    /**
     * プレイヤーの準備完了が通知されたことを処理する
     */
    void notifyPrepared() {
        Log.d(DtcpIpMediaPlayer.TAG, "START AsyncTaskProcessor notifyPrepared.");

        synchronized(this.lock) {

            // 実行中のタスクの準備完了を通知する
            if (this.currentTask != null) {
                // currentTask stays set for the whole of the task's run, so this notice reaches a
                // task that is waiting for preparation.
                this.currentTask.notifyPrepared();
            }

            // If no task is running, this only wakes the idle loop, which polls the queue again.
            this.lock.notifyAll();
        }

        Log.d(DtcpIpMediaPlayer.TAG, "END AsyncTaskProcessor notifyPrepared.");
    }

    /**
     * プレイヤー異常終了を処理する
     */
    void notifyError() {
        Log.d(DtcpIpMediaPlayer.TAG, "START AsyncTaskProcessor notifyError.");

        synchronized(this.lock) {

            // 実行中のタスクを中断する
            if (this.currentTask != null) {
                // For AsyncSeekTask this ends its wait for preparation, and no seek-complete
                // callback follows.
                this.currentTask.interrupt();
            }
        }

        Log.d(DtcpIpMediaPlayer.TAG, "END AsyncTaskProcessor notifyError.");
    }

    /**
     * シーク完了を処理する
     */
    void notifySeekComplete() {
        Log.d(DtcpIpMediaPlayer.TAG, "START AsyncTaskProcessor notifySeekComplete.");

        synchronized(this.lock) {

            // 実行中のタスクにシーク完了を通知する
            if (this.currentTask != null) {
                this.currentTask.notifySeekComplete();
            }
            this.lock.notifyAll();
        }

        Log.d(DtcpIpMediaPlayer.TAG, "END AsyncTaskProcessor notifySeekComplete.");
    }

    /**
     * プレイヤータスクプロセッサスレッドを開始する
     */
    void start() {
        synchronized(this) {
            Log.d(DtcpIpMediaPlayer.TAG, "START AsyncTaskProcessor start.");
            if (this.workerTh != null) {
                throw new IllegalStateException();
            }

            // The flag is cleared so the processor can start again after stop.
            this.interrupted = false;
            this.workerTh = new Thread(this);
            this.workerTh.start();

            Log.d(DtcpIpMediaPlayer.TAG, "END AsyncTaskProcessor start.");
        }
    }

    /**
     * プレイヤータスクプロセッサスレッドを停止する
     */
    void stop() {
        synchronized(this) {
            Log.d(DtcpIpMediaPlayer.TAG, "START AsyncTaskProcessor stop.");
            if (this.workerTh == null) {
                throw new IllegalStateException();
            }

            synchronized(this.lock) {

                // スレッドに割込み発生を通知する
                this.interrupted = true;
                // Interrupting the task under the same lock wakes a task blocked in its own wait.
                // A task busy elsewhere finishes its current step before join returns.
                if (this.currentTask != null) {
                    this.currentTask.interrupt();
                }

                this.lock.notifyAll();
            }

            try {
                this.workerTh.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.workerTh = null;

            Log.d(DtcpIpMediaPlayer.TAG, "END AsyncTaskProcessor stop.");
        }
    }

    /**
     * プレイヤータスクの登録
     * @param task プレイヤータスク
     */
    void addTask(PlayerTask task) {
        Log.d(DtcpIpMediaPlayer.TAG, "START AsyncTaskProcessor addTask.");
        synchronized(this.lock) {
            // The queue is unbounded and each task is appended to its tail, so tasks run strictly
            // in the order added.
            this.taskQue.offer(task);
            this.lock.notifyAll();
        }

        Log.d(DtcpIpMediaPlayer.TAG, "END AsyncTaskProcessor addTask.");
    }

    /**
     * プレイヤースレッドの実行
     */
    @Override
    public void run() {

        //----------------------------
        // [1] 割込みが発生していない場合
        //----------------------------
        // (1) 以下のループを繰り返す
        //   【処理】次の実行キューの取得
        //   【意図】実行待ちのキューがある場合は実行準備に入る
        //----------------------------
        // (2) キューが取得できない場合
        //   【処理】ロック解放
        //   【意図】実行すべきタスクが存在しないため、スレッドをロック待ちにして、コンテキスト切り替えを発生させる
        //----------------------------

        while (true) {
            // The interrupted flag is checked only between tasks, so stop never abandons a task
            // part-way. It relies on the task returning after its interrupt.
            synchronized(this.lock) {

                // 割込みが発生した場合
                if (this.interrupted) {
                    break;
                }

                Log.d(DtcpIpMediaPlayer.TAG, "AsyncTaskProcessor:obtain next task.");

                // 実行キューの取得
                this.currentTask = this.taskQue.poll();

                // 実行キューなし
                if (this.currentTask == null) {
                    try {

                        // イベント待ち
                        Log.d(DtcpIpMediaPlayer.TAG, "AsyncTaskProcessor:no task. wait event.");
                        this.lock.wait();
                        Log.d(DtcpIpMediaPlayer.TAG, "AsyncTaskProcessor:awaken.");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After a wakeup the loop re-checks interrupted before polling again.
                    continue;
                }
            }

            // 実行キューの実行
            this.currentTask.run();
        }

        // Tasks still queued at stop stay in taskQue and run after the next start.
        this.currentTask = null;
    }

}
