package jp.co.prirolix.security.rmsm;

/**
 * セッション切断イベントリスナー.
 */
public interface SessionDisconnectedEventListener {
    /**
     * セッションの切断通知を受け取る.
     * 
     * @param playerId
     *            プレイヤー ID
     * @param sessionId
     *            DTCP-IPの(2)鍵交換、(4)リモートアクセスで実行される相互認証処理で割り当てられるセッションID
     */
    void notifySessionDisconnected(String playerId, int sessionId);
}
