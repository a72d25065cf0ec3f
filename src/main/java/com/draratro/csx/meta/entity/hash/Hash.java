/*
 * Holds an availability flag plus the user and channel links whose hash fields point back here.
 */
package com.draratro.csx.meta.entity.hash;

import com.draratro.csx.meta.Identifier;

import java.util.List;

public class Hash extends Identifier {

    private static final long serialVersionUID = 3434967359861747856L;

    public Boolean available;

    public List<UserHash> userHashes;

    public List<ChannelHash> channelHashes;

}
