/*
 * Classifies clients by which servers they reach: the loopback DLNA proxy, the loopback WebAPI
 * proxy, an external network server, or combinations of these, plus ALL for every client and NONE
 * for none. getAll builds a new array on each call that lists all eight constants in declaration
 * order.
 */
package com.draratro.tvsideview.common.connection;

public enum ServerAttribute {
    LOOPBACK_DLNAPROXY,                      // （ループバック）DlnaProxyサーバーにアクセスするContents DLNAクライアント
    LOOPBACK_WEBAPIPROXY,                    // （ループバック）WebAPIProxyサーバーにアクセスするWebAPIクライアント
    LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY,  // （ループバック）DlnaProxyおよびWebAPIProxyサーバーに同時アクセスするクライアント
    EXTERNAL,                                // （外部接続）ネットワークのサーバーにアクセスするクライアント
    EXTERNAL_AND_LOOPBACK_DLNAPROXY,         // （外部接続）ネットワークのサーバーおよびDlnaProxyサーバーに同時アクセスするクライアント
    EXTERNAL_AND_LOOPBACK_WEBAPIPROXY,       // （外部接続）ネットワークのサーバーおよびWebAPIProxyサーバーに同時アクセスするクライアント
    ALL,                                    // すべて対象
    NONE;                                   // 該当なし
    
    public static ServerAttribute[] getAll() {
        return new ServerAttribute[] {
                LOOPBACK_DLNAPROXY,
                LOOPBACK_WEBAPIPROXY,
                LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY,
                EXTERNAL,
                EXTERNAL_AND_LOOPBACK_DLNAPROXY,
                EXTERNAL_AND_LOOPBACK_WEBAPIPROXY,
                ALL,
                NONE
            };
    }
}
