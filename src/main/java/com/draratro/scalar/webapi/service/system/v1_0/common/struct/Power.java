package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

/**
 * Power structure.
 */
public class Power
{
    /** System power status */
    public Boolean status;
}
