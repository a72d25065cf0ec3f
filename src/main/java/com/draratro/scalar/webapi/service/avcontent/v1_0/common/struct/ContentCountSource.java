package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Identifies a source and an optional type for a count request.
 */
public class ContentCountSource {
    public String source;
    public String type;
}
