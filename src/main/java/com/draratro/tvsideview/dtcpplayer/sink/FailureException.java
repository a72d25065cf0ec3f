/*
 * Checked sink-library exception for a general failure; it only carries an optional message and
 * extends AkeSinkException.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * 失敗の例外。
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class FailureException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public FailureException() { 
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public FailureException(String message) { 
        super(message);
    }
}
