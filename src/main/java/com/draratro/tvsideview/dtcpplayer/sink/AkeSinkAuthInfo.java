package com.draratro.tvsideview.dtcpplayer.sink;

/**
 * 認証に使用する情報
 */
public class AkeSinkAuthInfo {

    /** 相手デバイス識別子 */
    public String otherDeviceId;

    /** ホスト名 */
    public String host;

    /** ポート番号 */
    public int port;
}
