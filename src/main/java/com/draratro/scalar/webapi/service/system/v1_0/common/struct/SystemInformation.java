package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

/**
 * SystemInformation structure.
 */
public class SystemInformation
{
    /** System product information */
    public String product;

    /** System region information */
    public String region;

    /** System language information */
    public String language;

    /** System model information */
    public String model;

    /** System serial number */
    public String serial;

    /** System MAC address */
    public String macAddr;

    /** System name */
    public String name;
    
    /** System hardware generation information */
    public String generation;
    
    /** System area information */
    public String area;
    
    /** System CID information */
    public String cid;
}
