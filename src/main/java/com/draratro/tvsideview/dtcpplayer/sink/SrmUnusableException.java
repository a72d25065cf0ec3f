/*
 * Checked sink-library exception for the case where the SRM is unusable; it extends
 * AkeSinkException with an optional message.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * SRMが使用できないことに関する例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class SrmUnusableException extends AkeSinkException {

    /**
     * 例外を生成する。
     */
    public SrmUnusableException() {
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public SrmUnusableException(String message) {
        super(message);
    }
}
