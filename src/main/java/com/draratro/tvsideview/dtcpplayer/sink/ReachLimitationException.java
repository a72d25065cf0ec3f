/*
 * Checked sink-library exception for a reached limit; it extends AkeSinkException and holds only
 * an optional message.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * 限界到達に関する例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class ReachLimitationException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public ReachLimitationException() {
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public ReachLimitationException(String message) {
        super(message);
    }
}
