/*
 * Holds at most one disconnect listener and relays native disconnect notifications to it. Setting
 * a listener replaces any earlier one and rejects null; removal clears it, after which
 * notifications are silently dropped.
 */
package jp.co.prirolix.security.rmsm;

/**
 * セッション切断イベントマネージャ.
 */
public class SessionDisconnectedEventManager {
    /**
     * セッション切断リスナ.
     */
    private SessionDisconnectedEventListener m_sdeListener = null;

    /**
     * セッション切断リスナを登録する.
     * 
     * @param sdeListener
     *            セッション切断リスナ
     */
    public void setSessionDisconnectedEventListener(
            final SessionDisconnectedEventListener sdeListener) {
        // Null is refused here; removeSessionDisconnectedEventListener is the way to clear the
        // listener.
        if (sdeListener == null) {
            throw new IllegalArgumentException("sdeListener is null");
        }
        m_sdeListener = sdeListener;
    }

    /**
     * セッション切断リスナを削除する.
     */
    public void removeSessionDisconnectedEventListener() {
        m_sdeListener = null;
    }

    /**
     * セッションの切断通知を受け取る(ネイティブ側から呼び出される).
     * 
     * @param manager
     *            セッション切断イベントマネージャ
     * @param playerId
     *            プレイヤー ID
     * @param sessionId
     *            DTCP-IPの(2)鍵交換、(4)リモートアクセスで実行される相互認証処理で割り当てられるセッションID
     */
    private static void notifySessionDisconnected(
            final SessionDisconnectedEventManager manager,
            final String playerId, final int sessionId) {
        // Tolerates a null manager, as passed to native code by RemoteMediaServerManager's
        // no-argument constructor.
        if (manager != null) {
            // The field is read once into a local, so the null check and the call use the same
            // reference even if a removal happens between them.
            final SessionDisconnectedEventListener listener =
                    manager.m_sdeListener;
            if (listener != null) {
                listener.notifySessionDisconnected(playerId, sessionId);
            }
        }
    }
}
