/*
 * Moves playback to a new start time by tearing down and rebuilding the player and its transfer
 * proxy. It stops the media player and restarts the proxy at mStartTime. It then resets the
 * player, points it at the proxy and calls prepareAsync. The task then waits on its own lock until
 * notifyPrepared or interrupt is called from another thread. Once prepared, it restarts playback
 * if the parent is still in SEEKING_ON_STARTED and reports any audio stream change, then reports
 * seek completion. Any failure is reported through invokeOnError or invokeOnErrorFromProxy, and
 * the task ends there without the seek-complete callback.
 */
package jp.co.prirolix.dlna.dmp;

import android.net.Uri;

import java.io.IOException;

import jp.co.prirolix.util.Log;

/**
 * AsyncTaskProcessor runs this on its worker thread and forwards its own notifyPrepared,
 * notifyError and stop to this task while run is in progress, so prepared and currentInterrupted
 * are written from other threads and are only touched under lock.
 */
class AsyncSeekTask extends PlayerTask {
    /**
     * 親参照
     */
    final DtcpIpMediaPlayer this$0;

    /**
     * 割込を起こすためのロック用オブジェクト
     */
    private Object lock;

    /**
     * prepareの完了を通知するフラグ
     */
    private boolean prepared;

    /**
     * 割込みフラグ
     */
    private boolean currentInterrupted;

    /**
     * 再生開始時間
     */
    private int mStartTime = 0;

    /**
     * コンストラクタ
     * @param player プレイヤー
     * @param startTime 再生開始時間
     */
    AsyncSeekTask(DtcpIpMediaPlayer player, int startTime) {
        super();
        this.this$0 = player;
        this.lock = new Object();
        this.currentInterrupted = false;
        this.prepared = false;

        this.mStartTime = startTime;
    }

    /**
     * プレイヤースレッドを中断する
     */
    @Override
    void interrupt() {
        // The flag stays set, so an interrupt that arrives before run reaches its wait loop still
        // stops the task at its next check.
        synchronized(this.lock) {
            this.currentInterrupted = true;
            this.lock.notifyAll();
        }
    }

    /**
     * プレイヤーのリセットが完了したことを告げる
     */
    @Override
    void notifyPrepared() {
        synchronized(this.lock) {
            // run checks this flag before waiting, so a prepared notice that arrives before the
            // wait begins is not lost.
            this.prepared = true;
            this.lock.notifyAll();
        }
    }

    /**
     * シークコンプリート（未使用）
     */
    @Override
    void notifySeekComplete() {
    }

    /**
     * タスクの実行
     */
    @Override
    public void run() {
        PlayerStatus lastStatus;

        // ---------------------------------------------------------------------
        // [1] プレイヤーのリセットを実行する
        // ---------------------------------------------------------------------
        synchronized(this.this$0.mStateLock) {

            // In PLAYBACK_COMPLETE, ERROR or END the task returns at once, with no error or
            // seek-complete callback.
            if (this.this$0.mCurrentState != State.PLAYBACK_COMPLETE &&
                this.this$0.mCurrentState != State.ERROR &&
                this.this$0.mCurrentState != State.END) {
                // The order is stop, deactivate and shut down the proxy, reset the player, and
                // clear the audio list. Then the proxy is started again with mStartTime and
                // activated, so it is running before the data source below is set.
                this.this$0.mMediaPlayer.stop();

                try {

                    // トランスファプロキシを停止する
                    this.this$0.mTransferProxy.inactivateProxy();
                    this.this$0.mTransferProxy.shutdown();

                    // プレイヤーをリセットする
                    this.this$0.mMediaPlayer.reset();

                    // オーディオストリームの情報をクリアする
                    synchronized (this.this$0.mAudioListLock) {
                        // Taken under mAudioListLock, the same lock that guards this set wherever
                        // it is read.
                        this.this$0.mAudioStreamInfoListSet.clear();
                    }

                    // トランスファプロキシを構築する
                    this.this$0.mTransferProxy.startup(mStartTime);

                    // トランスファプロキシを再開する
                    this.this$0.mTransferProxy.activateProxy();

                } catch (Exception throwable) {

                    // ログ出力
                    Log.d(DtcpIpMediaPlayer.TAG, "AsynSeekProcessor: reset TransferProxy failed.", throwable);

                    // エラー状態を取得する
                    lastStatus = this.this$0.mTransferProxy.getLastStatus();

                    // With no last status from the proxy, the error is reported as category 1,
                    // detail 0.
                    int category = 1;
                    if (lastStatus != null) {
                        category = lastStatus.getCategory();
                    }
                    int detail = 0;
                    if (lastStatus != null) {
                        detail = lastStatus.getDetail();
                    }
                    Log.d(DtcpIpMediaPlayer.TAG, "mTransferProxy.getLastStatus(): category=" +
                            category + ", detail=" + detail );

                    // エラー発生を通知する
                    this.this$0.invokeOnErrorFromProxy(category, detail);
                    return;
                }

                // prepareAsync returns at once. Completion only shows up later as a notifyPrepared
                // call on this task.
                try {

                    // URLを指定する
                    this.this$0.mMediaPlayer.setDataSource(this.this$0.mContext,
                            this.this$0.mContentUri, this.this$0.mTransferProxy.getHeaders(), (Uri)null);

                    // サーフェスを設定する
                    this.this$0.mMediaPlayer.setDisplay(this.this$0.mSurfaceHolder);

                    // プレイヤーを準備する
                    this.this$0.mMediaPlayer.prepareAsync();

                } catch (IllegalArgumentException e) {

                    // ログ出力
                    Log.d(DtcpIpMediaPlayer.TAG, "AsynSeekProcessor: reset MediaPlayer failed.", e);

                    // エラー発生を通知する
                    this.this$0.invokeOnError(1,0);
                    // Each of the four handlers does the same thing: log, report invokeOnError(1,
                    // 0), and end the task before the wait loop starts.
                    return;
                } catch (SecurityException e) {

                    // ログ出力
                    Log.d(DtcpIpMediaPlayer.TAG, "AsynSeekProcessor: reset MediaPlayer failed.", e);

                    // エラー発生を通知する
                    this.this$0.invokeOnError(1,0);
                    return;
                } catch (IllegalStateException e) {

                    // ログ出力
                    Log.d(DtcpIpMediaPlayer.TAG, "AsynSeekProcessor: reset MediaPlayer failed.", e);

                    // エラー発生を通知する
                    this.this$0.invokeOnError(1,0);
                    return;
                } catch (IOException e) {

                    // ログ出力
                    Log.d(DtcpIpMediaPlayer.TAG, "AsynSeekProcessor: reset MediaPlayer failed.", e);

                    // エラー発生を通知する
                    this.this$0.invokeOnError(1,0);
                    return;
                }
            } else {
                // Terminal states end the task silently.
                return;
            }
        }

        // ---------------------------------------------------------------------
        // [2] プレイヤーの準備完了を待機する
        // ---------------------------------------------------------------------
        while(true) {
            // An interrupt is checked before prepared, so if both are set the task returns without
            // starting playback or reporting seek completion.
            synchronized(this.lock) {

                // 割込みが発生した
                if (this.currentInterrupted) {

                    // ---------------------------------------------------------------------
                    // [2.1] 割込みが発生した場合は手順[3]を実行しない
                    // ---------------------------------------------------------------------
                    return;
                }

                // 準備完了が通知されていない
                if (!this.prepared) {
                    try {

                        // ロック待ち
                        Log.d(DtcpIpMediaPlayer.TAG, "AsyncTaskProcessor: preparing...");
                        // wait releases only this.lock. mStateLock was already released when step
                        // [1] ended, so state changes can proceed while the task waits.
                        this.lock.wait();
                        Log.d(DtcpIpMediaPlayer.TAG, "AsyncTaskProcessor: awaken.");
                    } catch (InterruptedException e) {
                    }
                    // Any wakeup, including a spurious one or an InterruptedException, loops back
                    // to re-check both flags.
                    continue;
                }

                // 準備完了が通知された
                Log.d(DtcpIpMediaPlayer.TAG, "AsyncTaskProcessor: prepared.");
            }

            // Playback is started only if the state is still SEEKING_ON_STARTED. In any other
            // state the player is left prepared but not started.
            synchronized(this.this$0.mStateLock) {

                // シーク中の場合
                if (this.this$0.mCurrentState == State.SEEKING_ON_STARTED) {

                    // ---------------------------------------------------------------------
                    // [3] 再生中の場合はプレイヤーの再生を開始する
                    // ---------------------------------------------------------------------
                    this.this$0.mMediaPlayer.start();
                }
            }

            try {

                // オーディオストリームの変化を確認する
                AudioStreamInfo currentAudioStreamInfo = this.this$0.getCurrentAudioStreamInfo();

                int audioStreamCount = this.this$0.getCurrentAudioStreamInfoList().getAudioStreamCount();

                Log.d(DtcpIpMediaPlayer.TAG, "audio stream cnt:" + this.this$0.mCurrentAudioStreamCnt + " to " + audioStreamCount);
                // If the stream count differs, for example 1 before and 2 now, info (2000, 2000)
                // is sent and the channel layout is not compared. With equal counts, a layout that
                // is not the same reference gives info (2000, 2002).
                if (audioStreamCount != this.this$0.mCurrentAudioStreamCnt) {
                    this.this$0.invokeOnInfo(2000, 2000);
                } else {
                    AudioChannelLayout channelLayout = currentAudioStreamInfo.getChannelLayout();
                    AudioChannelLayout currentChannelLayout = this.this$0.mCurrentAudioStreamInfo.getChannelLayout();
                    if (channelLayout != currentChannelLayout) {
                        this.this$0.invokeOnInfo(2000, 2002);
                    }
                }
            } catch (Exception e) {
                // Any exception here is reported as proxy error category 1, detail 0 without
                // reading the proxy status, and seek completion is not sent.
                Log.d(DtcpIpMediaPlayer.TAG,
                        "mTransferProxy.getLastStatus(): category=" + 1 +
                        ", detail=" + 0);
                this.this$0.invokeOnErrorFromProxy(1, 0);
                return;
            }

            // ---------------------------------------------------------------------
            // [4] シークが完了したことを通知する
            // ---------------------------------------------------------------------
            this.this$0.invokeOnSeekComplete();
            // Reached once per task. The loop only repeats through the continue in the wait step.
            return;
        }
    }
}
