package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Holds one scheme name.
 */
public class ContentScheme {
    public String scheme;
}
