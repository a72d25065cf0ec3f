package jp.co.prirolix.dlna.dmp;

/**
 * 再開始時間の期限切れを通知する内部クラス
 */
class CurrentPositionUpdater$2 implements Runnable {

    /**
     * 親参照
     */
    final CurrentPositionUpdater this$1;

    /** 終了コード */
    final int val$category;

    /** 終了コード詳細 */
    final int val$detail;

    /** 再オープン時間 */
    final int val$restartTime;

    /**
     * コンストラクタ
     * @param updater 位置情報アップデータ
     */
    CurrentPositionUpdater$2(CurrentPositionUpdater updater, int category, int detail, int restartTime) {
        // Values are captured when posted. The listener receives restartTime already including the
        // extra INTERVAL_TIME_MSEC.
        this.this$1 = updater;
        this.val$category = category;
        this.val$detail = detail;
        this.val$restartTime = restartTime;
    }

    @Override
    public void run() {

        // 再開始時間期限切れリスナーに通知する
        this.this$1.this$0.mTimeListener.onRestartTimeExpired(val$category, val$detail, val$restartTime);
    }
}
