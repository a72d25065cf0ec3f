package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

/**
 * Country tag of a channel; both its channel id and its channel object are left out of JSON.
 */
public class ChannelCountry extends Identifier {

    private static final long serialVersionUID = -3512199241412840015L;
    public String country;
    @JsonIgnore
    public String channelId;
    @JsonIgnore
    public Channel channel;
}
