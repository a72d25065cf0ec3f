package com.draratro.telepathy.common.core;

/**
 * Application ID definition class
 *
 * This definition class is used when an Application ID is defined.
 *
 */
public interface TpAppIDDef extends TpIDDef {
}
