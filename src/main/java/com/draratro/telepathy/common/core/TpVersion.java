package com.draratro.telepathy.common.core;

/**
 * Telepathy version information.
 */
public interface TpVersion {

    /** Protocol version number */
    public final static int TP_IPC_PROTOCOL_VERSION = 2;

    /** Common version number */
    public final static String TPVERSION = "1.4.4.9";

}
