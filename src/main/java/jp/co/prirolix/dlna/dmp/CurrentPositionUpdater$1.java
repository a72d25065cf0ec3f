package jp.co.prirolix.dlna.dmp;

/**
 * 再生完了を通知する内部クラス
 */
class CurrentPositionUpdater$1 implements Runnable {

    /**
     * 親参照
     */
    final CurrentPositionUpdater this$1;

    /**
     * コンストラクタ
     * @param updater 位置情報アップデータ
     */
    CurrentPositionUpdater$1(CurrentPositionUpdater updater) {
        this.this$1 = updater;
    }

    /**
     * Posted through mHandler, so the completion listener runs on that handler's thread, not on
     * the position worker.
     */
    @Override
    public void run() {

        // 再生完了リスナに通知する
        this.this$1.this$0.mCompletionListener.onCompletion(this.this$1.this$0.mMediaPlayer);
    }
}
