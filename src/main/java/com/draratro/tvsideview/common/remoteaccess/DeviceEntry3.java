/*
 * Immutable value. The constructor copies its arguments into public final fields without checks,
 * so null values pass straight through.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * One device of the NexTV remote-access device list.
 */
public class DeviceEntry3 {
    public final String tpId;
    public final String friendlyName;
    public final String remoteAccessAppName;
    public final String mediaPlayerName;
    public final long expireInfo;

    /**
     * The four String parameters come in a row, so a swapped argument still compiles.
     */
    public DeviceEntry3(String tpId, String friendlyName, String remoteAccessAppName, String mediaPlayerName,
            long expireInfo) {
        this.tpId = tpId;
        this.friendlyName = friendlyName;
        this.remoteAccessAppName = remoteAccessAppName;
        this.mediaPlayerName = mediaPlayerName;
        this.expireInfo = expireInfo;
    }
}
