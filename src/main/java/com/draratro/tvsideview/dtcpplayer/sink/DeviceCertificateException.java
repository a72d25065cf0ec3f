/*
 * Checked sink-library exception for device certificate problems; it extends AkeSinkException and
 * adds nothing beyond an optional message.
 */
package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * デバイス証明書に関わる例外
 * <br><br><b>ライブラリ利用者が実装する必要はない</b>
 */
public class DeviceCertificateException extends AkeSinkException {
    
    /**
     * 例外を生成する。
     */
    public DeviceCertificateException() { 
        super();
    }

    /**
     * 例外を生成する。
     * @param message 例外のメッセージ
     */
    public DeviceCertificateException(String message) { 
        super(message);
    }
}
