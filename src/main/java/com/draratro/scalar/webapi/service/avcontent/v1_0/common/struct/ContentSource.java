package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Holds one source name.
 */
public class ContentSource {
    public String source;
}
