package com.draratro.tvsideview.common.remoteaccess;

import java.util.List;

/**
 * Flat list of the virtual server names and IDs available for connection, as returned by
 * GetServerList. names[i] pairs with ids[i].
 */
public class ServerList {
    public final long count;
    public final List<String> names;
    public final List<String> ids;

    public ServerList(long count, List<String> names, List<String> ids) {
        this.count = count;
        this.names = names;
        this.ids = ids;
    }
}
