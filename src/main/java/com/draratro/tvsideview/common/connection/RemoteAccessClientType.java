/*
 * Four modes pairing register or unregister with how the sub-system is handled.
 */
package com.draratro.tvsideview.common.connection;

/** Register/Unregister type */
public enum RemoteAccessClientType {
    Register_Without_SubSystem,
    Register_With_SubSystem_TVSPlayer,
    Unregister_Only_SubSystem,
    Unregister_With_SubSystem;
}
