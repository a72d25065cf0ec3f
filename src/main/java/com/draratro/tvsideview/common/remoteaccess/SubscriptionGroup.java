/*
 * Pairs a fixed group id with a changeable list of DeviceEntry objects that starts empty.
 */
package com.draratro.tvsideview.common.remoteaccess;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionGroup {
    public final long id;
    public List<DeviceEntry> entries = new ArrayList<DeviceEntry>();

    public SubscriptionGroup(long id) {
        this.id = id;
    }
}
