/*
 * Sink-library exception unrelated to java.net.SocketException: it extends AkeSinkException, not
 * IOException, with an optional message.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * ソケット関連の例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class SocketException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public SocketException() { 
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public SocketException(String message) { 
        super(message);
    }
}
