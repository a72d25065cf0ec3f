package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Holds a content uri plus three optional visibility settings.
 */
public class TvContentVisibility {
    public String uri;
    public String epgVisibility;
    public String channelSurfingVisibility;
    public String visibility;
}
