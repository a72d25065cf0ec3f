/*
 * A channel list request whose execute() returns a ChannelFeed.
 */
package com.draratro.epg;

import com.draratro.epg.model.ChannelFeed;

public interface Epg$Channels$List extends Epg$Request<ChannelFeed> {

    @Override
    ChannelFeed execute() throws EpgException;
}
