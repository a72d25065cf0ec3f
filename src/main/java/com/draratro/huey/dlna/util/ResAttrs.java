package com.draratro.huey.dlna.util;

/**
 * The attributes of one res element made for a local file: its protocolInfo and, for images,
 * its resolution (null when not known).
 */
public class ResAttrs {

    public final String protocolInfo;

    public final String resolution;

    public ResAttrs(String protocolInfo, String resolution) {
        this.protocolInfo = protocolInfo;
        this.resolution = resolution;
    }
}
