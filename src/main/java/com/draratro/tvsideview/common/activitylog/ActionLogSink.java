package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;

/**
 * ログ送信シンク
 */
public interface ActionLogSink {
    /**
     * 初期化処理
     * @param logger ログ出力に使用するロガー
     */
    void initialize(CSXActionLogger logger);

    /**
     * ログ送信判定
     * @param params 判定用のパラメータ
     * @return 送信すべきなら true
     */
    boolean shouldLog(Object... params);

    /**
     * ログ送信
     * @param params 送信用のパラメータ
     */
    void log(Object... params);
}
