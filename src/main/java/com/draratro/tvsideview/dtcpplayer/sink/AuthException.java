package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * 認証関連の例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class AuthException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public AuthException() { 
        // Catching AkeSinkException also catches this authentication failure.
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public AuthException(String message) { 
        super(message);
    }
}
