package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Describes one external input and its connection state.
 */
public class ExternalInput {
    public String uri;
    public String title;
    public Boolean connection;
    public String label;
    public String icon;
}
