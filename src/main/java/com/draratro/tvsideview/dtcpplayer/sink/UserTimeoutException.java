/*
 * Checked sink-library exception for a timeout, extending AkeSinkException and carrying only an
 * optional message.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * タイムアウトに関する例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class UserTimeoutException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public UserTimeoutException() {
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public UserTimeoutException(String message) { 
        super(message);
    }
}
