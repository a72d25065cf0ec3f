/*
 * Polls the player once a second on its own thread and writes the position, offset by mStartTime,
 * back to the parent. From that position it decides when playback has ended and when a scheduled
 * restart point has been reached. Restart points are added with addRestartTime in insertion order.
 * expireTime tracks the head entry minus 2000 ms, and reaching it makes the thread post a restart
 * event and exit. The end point is stored 5000 ms before the given time. For non-MP4 content,
 * passing it with a zero error category posts completion, either at once when force is set or
 * after repeated stalled positions. Shared fields are guarded by lock, with the parent position
 * under mCurrentPosLock. start and stop are synchronized on this object and must alternate.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.prirolix.util.Log;

/**
 * 定期的な位置情報チェック用クラス
 */
class CurrentPositionUpdater implements Runnable {

    /**
     * 親参照
     */
    final DtcpIpMediaPlayer this$0;

    /**
     * ロック用オブジェクト
     */
    private Object lock;

    /**
     * 位置情報チェックスレッド
     */
    private Thread workerTh;

    /**
     * 終了フラグ
     */
    private volatile boolean interrupted;

    /**
     * 重複回数制限
     */
    private static final int DUP_LIMIT = 3;

    /**
     * インターバル時間
     */
    private static final int INTERVAL_TIME_MSEC = 1000;

    /**
     * 再接続のマージン時間
     */
    private static final int RESTART_STOP_MARGIN_MSEC = 2000;

    /**
     * 再開始判定のマージン時間
     */
    private static final int RESTART_SKIP_MARGIN_MSEC = 3000;

    /**
     * 強制終了の位置
     */
    private int endTime;

    /**
     * 再オープン待ち受け
     */
    private List<RestartTime> mRestartTimes;

    /**
     * 位置情報が重複した回数
     */
    private int dupCount;

    /**
     * 再オープン時間
     */
    private int expireTime;

    /**
     * 強制終了の指定
     */
    private boolean force;

    /**
     * インフォメーション取得
     */
    private boolean onInfo;

    /**
     * コンストラクタ
     */
    CurrentPositionUpdater(DtcpIpMediaPlayer player) {
        // The value -1 in endTime and expireTime means unset. Both checks in run skip a
        // non-positive or negative value.
        this.this$0 = player;
        this.workerTh = null;
        this.interrupted = false;
        this.lock = new Object();
        this.force = false;
        this.onInfo = false;
        this.dupCount = 0;
        this.endTime = -1;
        this.expireTime = -1;
        this.mRestartTimes = new ArrayList<>();
    }

    /**
     * 再開開始時間の登録
     * @param category 終了コード
     * @param detail 終了コード詳細
     * @param restartTime 再開始時間
     */
    void addRestartTime(int category, int detail, int restartTime) {
        synchronized(this.lock) {

            // 再生の終端区間に入っている場合
            if (this.isInEndSection(restartTime)) {
                Log.d(DtcpIpMediaPlayer.TAG,
                        "restartTime: " + restartTime + " [msec] in end section.");

                // 強制終了の指示ではない
                // または登録された時刻が終点時刻より前の場合
                if (!this.force || restartTime < this.endTime) {

                    // 終端確定とする
                    this.setEndTime_l(restartTime);
                }

                this.onInfo = true;
            } else {

                // 再開始待ち受けに登録する
                boolean empty = this.mRestartTimes.isEmpty();
                this.mRestartTimes.add(new RestartTime(category, detail, restartTime));
                if (empty) {
                    this.updateExpireTime(restartTime);
                }
            }
        }
    }

    /**
     * 次の再開始待ち受け時間を計算する
     * @param position 現在位置
     * @return 次の再開始時間（候補がない場合はnull）
     */
    RestartTime getNextRestartTime(int position) {
        // Every entry at or after position is removed, and the candidate is the last such entry
        // plus 1000. The scan stops after the first entry beyond position + 3000. For example,
        // position 10000 with [9000, 12000, 20000] removes 12000 and 20000 and returns 21000. That
        // leaves [9000] and resets expireTime to 7000.
        int newTime = -1;
        int category = 0;
        int detail = 0;

        synchronized(this.lock) {

            // 再開始待ち受け時間を取得する
            Iterator<RestartTime> iterator = this.mRestartTimes.iterator();

            // 位置情報にマージンを加える
            int judgeTime = position + CurrentPositionUpdater.RESTART_SKIP_MARGIN_MSEC;
            Log.d(DtcpIpMediaPlayer.TAG, "judgeTime=" + judgeTime + "[msec]" );

            while(iterator.hasNext()) {
                RestartTime restartTime = iterator.next();

                // 現在位置が再開位置以下
                if (position <= restartTime.getRestartTime()) {

                    // 有効な再開時間を設定する
                    newTime = restartTime.getRestartTime() +
                            CurrentPositionUpdater.INTERVAL_TIME_MSEC;
                    category = restartTime.getCategory();
                    detail = restartTime.getDetail();

                    Log.d(DtcpIpMediaPlayer.TAG, "candidate=" + newTime + "[msec]" +
                            ", category=" + category);

                    iterator.remove();
                }

                // 乖離幅に達した
                if (judgeTime < restartTime.getRestartTime()) {
                    break;
                }
            }

            // 次の再開始時刻がある場合は、取得
            RestartTime expire = null;

            // 次の候補がある場合
            if (newTime > 0) {
                // 再開始予定時間を元に戻す
                this.expireTime = -1;

                // 再開始待ち受けリストが空ではない場合
                if (!this.mRestartTimes.isEmpty()) {
                    this.updateExpireTime(this.mRestartTimes.get(0).getRestartTime());
                }

                expire = new RestartTime(category, detail, newTime);
            }

            return expire;
        }
    }

    /**
     * 再開始の期限時刻の更新
     * @param restartTime 再開始時間
     */
    private void updateExpireTime(int restartTime) {

        // 期限時刻を確定する
        int newTime = restartTime - RESTART_STOP_MARGIN_MSEC;

        if (newTime <= 0) {
            newTime = 0;
        }

        this.expireTime = newTime;

        Log.d(DtcpIpMediaPlayer.TAG, "expireTime: " + expireTime + " [msec] scheduled.");
    }

    /**
     * 再開始待ち受け時間のクリア
     */
    void clearRestartTime() {
        synchronized(this.lock) {

            // Setting expireTime to -1 turns off the restart check in run until addRestartTime
            // schedules a new point.
            this.mRestartTimes.clear();
            this.expireTime = -1;
        }
    }

    /**
     * 終点時間の設定
     * @param endTime 終点時間
     */
    void setEndTime(int endTime) {
        synchronized(this.lock) {

            // 強制終了の指定ではないか、設定時間が終点時間未満の場合
            if (!this.force || endTime - 5000 < this.endTime) {

                // 終点時間の設定を確定させる
                this.setEndTime_l(endTime);

            }
        }
    }

    /**
     * 同期内での終点時間の設定処理
     */
    private void setEndTime_l(int endTime) {

        // 終点時間の更新
        this.updateEndTime(endTime);

        // 強制終了設定
        this.force = true;
    }

    /**
     * 終点時間の更新
     * @param endTime 終点時間
     */
    private void updateEndTime(int endTime) {

        // 仮終点時刻の確定
        if (endTime > 0) {
            // A duration of 60000 ms puts the end section at 55000.
            endTime -= 5000;
        } else {
            // A non-positive input stores -1, which turns off end detection.
            endTime = -1;
        }

        this.endTime = endTime;

        Log.d(DtcpIpMediaPlayer.TAG, "update endTime: " + endTime + " [msec]");
    }

    /**
     * スレッドを開始する
     */
    synchronized void start() {
        Log.d(DtcpIpMediaPlayer.TAG, "START CurrentPositionUpdater start.");

        // A second start without stop throws.
        if (this.workerTh != null) {
            throw new IllegalStateException();
        }

        // The end point comes from mDuration without setting force, so a later setEndTime or
        // addRestartTime can still replace it. force, onInfo and the restart list keep their
        // values across restarts.
        this.updateEndTime(this.this$0.mDuration);
        this.dupCount = 0;
        this.interrupted = false;
        this.workerTh = new Thread(this);
        this.workerTh.start();

        Log.d(DtcpIpMediaPlayer.TAG, "END CurrentPositionUpdater start().");
    }

    /**
     * スレッドを終了する
     */
    synchronized void stop() {
        Log.d(DtcpIpMediaPlayer.TAG, "START CurrentPositionUpdater stop.");

        // stop without a matching start throws.
        if (this.workerTh == null) {
            throw new IllegalStateException();
        }

        // 割込み通知
        synchronized(this.lock) {
            // notifyAll cuts short the one-second wait, so the thread sees the flag without
            // waiting out the interval.
            this.interrupted = true;
            this.lock.notifyAll();
        }

        try {
            // join also returns at once if run already ended on its own after completion or a
            // restart event. workerTh is then cleared so start can be called again.
            this.workerTh.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.workerTh = null;

        Log.d(DtcpIpMediaPlayer.TAG, "END CurrentPositionUpdater stop.");
    }

    /**
     * 現在位置が終端区間にあるかを確認する
     * @return 終端区間にある場合はtrue
     */
    boolean isEndSection() {
        synchronized(this.this$0.mCurrentPosLock) {

            // 位置指定が終点以降か?
            return this.isInEndSection(this.this$0.mCurrentPosition);
        }
    }

    /**
     * 位置指定が終点以降か?
     * @param position 位置
     * @return 終点以降の場合はtrue
     */
    private boolean isInEndSection(int position) {
        // A non-positive endTime never counts as the end section.
        return this.endTime > 0 && this.endTime <= position;
    }

    /**
     * スレッドの実行
     */
    @Override
    public void run() {
        while (true) {
            synchronized(this.lock) {

                // 割り込みが発生した場合は終了する
                if (this.interrupted) {
                    return;
                }

                // Both locks are held while the player is polled and the results are evaluated, so
                // position readers and restart registration wait for one full poll.
                synchronized(this.this$0.mCurrentPosLock) {

                    // プレイヤーの再生位置を取得する
                    int sysCurrentPosition = this.this$0.mMediaPlayer.getCurrentPosition();
                    Log.d(DtcpIpMediaPlayer.TAG, "MediaPlayer#getCurrentPosition(): " + sysCurrentPosition);

                    // 取得できた場合は開始時間を加算する
                    int currentPosition = this.this$0.mCurrentPosition;
                    // A reading of zero or less keeps the previous position. Otherwise, a reading
                    // of 2500 with mStartTime 30000 gives 32500.
                    if (sysCurrentPosition > 0) {
                        currentPosition = sysCurrentPosition + this.this$0.mStartTime;
                    }

                    // 現在位置を更新する
                    int oldPosition = this.this$0.mCurrentPosition;
                    this.this$0.mCurrentPosition = currentPosition;

                    Log.d(DtcpIpMediaPlayer.TAG,oldPosition + "->" + this.this$0.mCurrentPosition + "/" + this.endTime + " [msec] (force=" + this.force + ")");

                    PlayerStatus ps = this.this$0.mTransferProxy.getLastStatus();
                    // With no proxy status the category defaults to 1, which blocks end detection
                    // below because it needs category 0.
                    int category = 1;

                    if (ps != null) {
                        category = ps.getCategory();
                    }

                    // 終点判定 TSのみ
                    if (this.endTime > 0 && this.endTime <= this.this$0.mCurrentPosition
                            && category == 0 && this.this$0.mFormatType != FormatType.MP4) {

                        // 強制終了指定の場合は再生完了とする
                        if (this.force) {
                            Log.d(DtcpIpMediaPlayer.TAG, "end position. playback complete.");
                            if (this.onInfo) {
                                this.this$0.invokeOnInfo(1000, 0);
                            }

                            this.invokeOnCompletion();
                            return;
                        }

                        // 同じ位置が続いた回数を数える
                        if (this.this$0.mCurrentPosition == oldPosition) {
                            ++this.dupCount;
                            Log.d(DtcpIpMediaPlayer.TAG,
                                    this.dupCount + " time(s), duplicate position:" + currentPosition);
                        }

                        // 同じ位置を指定し続けている場合
                        if (DUP_LIMIT <= this.dupCount) {
                            Log.d(DtcpIpMediaPlayer.TAG, "end position. playback complete.");
                            if (this.onInfo) {
                                this.this$0.invokeOnInfo(1000, 0);
                            }

                            this.invokeOnCompletion();
                            return;
                        }
                    }

                    // The restart point is rebuilt as expireTime + 2000. Queued entries up to that
                    // point + 3000 are consumed. For example, with [10000, 12000, 16000] and
                    // expireTime 8000, judgeTime is 13000. Both 10000 and 12000 are consumed,
                    // 13000 is posted with 12000's codes, and expireTime moves to 14000.
                    if (this.expireTime >= 0 && this.expireTime <= this.this$0.mCurrentPosition) {
                        int restartTime = this.expireTime + RESTART_STOP_MARGIN_MSEC;

                        // 位置情報にマージンを加える
                        int judgeTime = restartTime + RESTART_SKIP_MARGIN_MSEC;
                        Log.d(DtcpIpMediaPlayer.TAG, "judgeTime=" + judgeTime + "[msec]" );

                        Iterator<RestartTime> iterator = this.mRestartTimes.iterator();

                        int detail = 0;
                        category = 0;

                        // 再開位置計算処理
                        while(iterator.hasNext()) {
                            RestartTime time = iterator.next();

                            if (judgeTime < time.getRestartTime()) {
                                break;
                            }

                            restartTime = time.getRestartTime();
                            category = time.getCategory();
                            detail = time.getDetail();

                            Log.d(DtcpIpMediaPlayer.TAG, "update restartTime: " + restartTime +
                                    ", category:" + category + ", extra:" + detail);

                            iterator.remove();
                        }

                        // 再開時間の超過
                        this.invokeOnRestartTimeExpired(category, detail,restartTime + INTERVAL_TIME_MSEC);

                        // 再開始予定時間を計算する
                        if (!this.mRestartTimes.isEmpty()) {
                            this.updateExpireTime(this.mRestartTimes.get(0).getRestartTime());
                        } else {
                            this.expireTime = -1;
                        }
                        // The thread ends after posting the restart event. Polling resumes only
                        // after stop and a fresh start, because start throws while workerTh is
                        // still set.
                        return;
                    }
                }

                try {
                    // The timed wait sets the one-second interval and releases lock, so stop and
                    // addRestartTime can get in between polls.
                    this.lock.wait(INTERVAL_TIME_MSEC);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 再生完了通知処理
     */
    private void invokeOnCompletion() {
        // Posted through mHandler, so the listener runs outside lock and off the worker thread.
        // 再生完了を通知する内部クラス
        this.this$0.mHandler.post(new Runnable() {

            // mCompletionListener and mMediaPlayer are read when the handler runs this, not when
            // it is posted.
            @Override
            public void run() {

                // 再生完了リスナに通知する
                this$0.mCompletionListener.onCompletion(this$0.mMediaPlayer);
            }
        });
    }

    /**
     * 再開始時刻通知処理
     * @param category 終了コード
     * @param detail 終了コード詳細
     * @param restartTime 再開始時間
     */
    private void invokeOnRestartTimeExpired(int category, int detail, int restartTime) {
        // timeListenerを呼び出す
        // 再開始時間の期限切れを通知する内部クラス
        // Values are captured when posted. The listener receives restartTime already including the
        // extra INTERVAL_TIME_MSEC.
        this.this$0.mHandler.post(new Runnable() {

            @Override
            public void run() {

                // 再開始時間期限切れリスナーに通知する
                this$0.mTimeListener.onRestartTimeExpired(category, detail, restartTime);
            }
        });
    }
}
