package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

/**
 * WolMode structure.
 */
public class WolMode
{
    /** Wake On LAN mode */
    public Boolean enabled;
}
