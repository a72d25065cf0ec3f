/*
 * One triplet string for a channel together with its broadcast type; the channel id and channel
 * object are left out of JSON.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class ChannelTriplet extends Identifier {

    private static final long serialVersionUID = -7396851977361503663L;
    public String triplet;
    public ChannelTripletType type;

    @JsonIgnore
    public String channelId;
    @JsonIgnore
    public Channel channel;

}
