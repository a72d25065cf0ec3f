/*
 * Links a provider to a channel through a channel number string and an order value; the provider
 * object is left out of JSON and is tied to the channel only by providerId.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class ProviderChannelNum extends Identifier {

    private static final long serialVersionUID = -3398329240358295799L;

    public String num;

    public Integer order;

    @JsonIgnore
    public Provider provider;

    public String providerId;

    public Channel channel;

    public String channelId;
}
