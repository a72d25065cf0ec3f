package com.draratro.sel.espresso.io.epg;

import com.draratro.model.Request;
import com.draratro.model.Request.Listener;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;

/**
 * {@link Channels} event listener.
 */

public interface Channels$Listener extends Request.Listener
{
    /**
     * Channel event.
     */
    public void onChannels(ChannelEvent event);
}
