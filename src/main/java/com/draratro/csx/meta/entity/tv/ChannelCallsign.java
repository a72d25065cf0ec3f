package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

/**
 * Callsign of a channel; both its channel id and its channel object are left out of JSON.
 */
public class ChannelCallsign extends Identifier {

    private static final long serialVersionUID = 6495935938217792208L;
    public String callsign;
    @JsonIgnore
    public String channelId;
    @JsonIgnore
    public Channel channel;
}
