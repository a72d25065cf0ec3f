/*
 * Value holder for one peer-to-peer connection: the device's identifier and name, its P2P type and
 * its WebAPI connection state, all final and set once in the constructor.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * P2P接続情報を表現するクラス。
 */
public class P2pConnectionInfo {

    public final String deviceId;
    public final String deviceName;
    public final P2pType p2pType;
    public final WebAPIConnectState connectState;

    public P2pConnectionInfo(String deviceId, String deviceName, P2pType p2pType, WebAPIConnectState connectState) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.p2pType = p2pType;
        this.connectState = connectState;
    }
}
