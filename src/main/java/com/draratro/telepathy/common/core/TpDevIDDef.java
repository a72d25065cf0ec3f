package com.draratro.telepathy.common.core;

/**
 * Device ID definition class
 * <p/>
 * This definition class is used when an Device ID is defined.
 */
public interface TpDevIDDef extends TpIDDef {

}
