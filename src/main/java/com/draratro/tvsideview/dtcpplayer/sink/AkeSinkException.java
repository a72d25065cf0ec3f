/*
 * Checked base exception with an optional message; the sink library's other exception types extend
 * it, so one catch covers them.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * Ake-Sinkライブラリ内の例外の基底クラス
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class AkeSinkException extends Exception {

    /**
     * 例外を生成する。
     */
    public AkeSinkException() {
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public AkeSinkException(String message) {
        super(message);
    }
}
