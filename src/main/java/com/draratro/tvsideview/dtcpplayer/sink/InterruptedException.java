/*
 * Within this package the simple name resolves to this class, not java.lang.InterruptedException,
 * and a catch for that type won't match it.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * 処理の中断に関する例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class InterruptedException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public InterruptedException() { 
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public InterruptedException(String message) { 
        super(message);
    }
}
