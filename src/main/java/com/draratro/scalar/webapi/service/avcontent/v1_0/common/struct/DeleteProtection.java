package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Pairs a content uri with the protection state to apply.
 */
public class DeleteProtection {
    public String uri;
    public Boolean isProtected;
}
