/*
 * Common contract that lets callers start or abort any EPG request the same way.
 */
package com.draratro.sel.espresso.io.epg;

public interface EpgHelper$Request {

    void abort();

    Object execute();

    Object executeQuietly();

}
