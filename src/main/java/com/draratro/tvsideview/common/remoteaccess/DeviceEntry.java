/*
 * Immutable value for one entry of the DTCP device list. The constructor copies its eight
 * arguments into public final fields, and nothing here reads or checks them.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * One device of the DTCP device list (GetDeviceList of the DTCP manager).
 */
public class DeviceEntry {
    public final String tpId;
    public final String dtcpDeviceId;
    public final String dtcpIdU;
    public final String macAddress;
    public final String friendlyName;
    public final String remoteAccessAppName;
    public final String mediaPlayerName;
    public final long expireInfo;

    /**
     * The seven String parameters come in a row, so arguments passed in the wrong order still
     * compile but land in the wrong fields.
     */
    public DeviceEntry(String tpId, String dtcpDeviceId, String dtcpIdU, String macAddress, String friendlyName,
            String remoteAccessAppName, String mediaPlayerName, long expireInfo) {
        this.tpId = tpId;
        this.dtcpDeviceId = dtcpDeviceId;
        this.dtcpIdU = dtcpIdU;
        this.macAddress = macAddress;
        this.friendlyName = friendlyName;
        this.remoteAccessAppName = remoteAccessAppName;
        this.mediaPlayerName = mediaPlayerName;
        this.expireInfo = expireInfo;
    }
}
