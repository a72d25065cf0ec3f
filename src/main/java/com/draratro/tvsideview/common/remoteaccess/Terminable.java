/*
 * A one-method contract: each implementation defines what terminate() does.
 */
package com.draratro.tvsideview.common.remoteaccess;

public interface Terminable {
    void terminate();
}
