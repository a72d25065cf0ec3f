/*
 * Declares the IRCC remote-control client on top of the protocol-client and zoom interfaces.
 * Callers can register result listeners or set a single command callback, check whether a command
 * is supported, and send a key with a control mode and a repeat count. They can also query whether
 * the client is connected, or disconnect it.
 */
package com.draratro.tvsideview.common.ircc;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.devicerecord.ProtocolClient;
import com.draratro.tvsideview.common.devicerecord.ZoomControl;

public interface IrccController extends ProtocolClient, ZoomControl {

    /*
     * IRCC specific
     */

    void addListener(IrccResultListener listener);

    void setResultCallback(CommandCallback callback);

    /**
     * RCコマンドの動作確認
     */
    boolean isCommandSupported(String param);

    /**
     * リモートコントローラーのキーを押す
     */
    boolean sendKey(String key, Control control, int repeat);

    void removeListener(IrccResultListener listener);

    void disconnect();

    boolean isConnected();

    interface CommandCallback {
        /**
         * 照会に成功したかどうかを呼び出し元に返す
         *
         * @param param
         */
        public void onResult(String param);
    }
}
