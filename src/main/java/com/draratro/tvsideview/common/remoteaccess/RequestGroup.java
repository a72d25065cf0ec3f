/*
 * Pairs a fixed group id with a changeable list of DeviceEntry3 items that starts empty.
 */
package com.draratro.tvsideview.common.remoteaccess;

import java.util.ArrayList;
import java.util.List;

public class RequestGroup {
    public final long id;
    public List<DeviceEntry3> items;
    
    public RequestGroup(long id) {
        this.id = id;
        items = new ArrayList<DeviceEntry3>();
    }
}
