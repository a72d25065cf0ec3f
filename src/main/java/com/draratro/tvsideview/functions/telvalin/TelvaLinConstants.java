/*
 * Holds the action string the receiver matches to reset the counter.
 */
package com.draratro.tvsideview.functions.telvalin;

public final class TelvaLinConstants {

    public static final String DELETE_ACTION = "com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_FINISHED_NOTIFICATION";

}
