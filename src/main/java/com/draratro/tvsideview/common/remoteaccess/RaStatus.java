package com.draratro.tvsideview.common.remoteaccess;

/**
 * Represents the status of the NexTVRAManager service.
 */
public class RaStatus {

    public final boolean registered;
    public final long expireTime;

    public RaStatus(int registered, long expireTime) {
        // Only 1 counts as registered. A value of 0, 2 or anything else is read as not registered.
        this.registered = registered == 1;
        this.expireTime = expireTime;
    }

}
