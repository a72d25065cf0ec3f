package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.Image;

/**
 * Channel image; its back-links to the channel, by id and by object, are left out of JSON.
 */
public class ChannelImage extends Image {

    private static final long serialVersionUID = -7673466016177507052L;
    @JsonIgnore
    public String channelId;
    @JsonIgnore
    public Channel channel;
}
