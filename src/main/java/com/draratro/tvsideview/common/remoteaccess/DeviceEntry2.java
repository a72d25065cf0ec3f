package com.draratro.tvsideview.common.remoteaccess;

/**
 * One icon of a remote device (GetDeviceInfo IconName, IconMimeType, IconWidth, IconHeight,
 * IconDepth).
 */
public class DeviceEntry2 {
    public final String name;
    public final String mimeType;
    public final long width;
    public final long height;
    public final long bitDepth;

    public DeviceEntry2(String name, String mimeType, long width, long height, long bitDepth) {
        this.name = name;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
    }
}
