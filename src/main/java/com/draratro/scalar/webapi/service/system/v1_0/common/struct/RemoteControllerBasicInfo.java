package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

/**
 * RemoteControllerBasicInfo structure.
 */
public class RemoteControllerBasicInfo
{
    /** Bundled */
    public Boolean bundled;

    /** Type */
    public String type;
}
