/*
 * Checked sink-library exception about a secret parameter; it extends AkeSinkException and holds
 * only an optional message.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * 機密パラメータに関する例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class SecretParamException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public SecretParamException() { 
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public SecretParamException(String message) { 
        super(message);
    }
}
