/*
 * Implements every Channels$Listener and request-listener callback as an empty method. A subclass
 * can then override only the callbacks it needs, and any event it does not override is ignored.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.event.IEvent;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;

public class Channels$ListenerAdapter implements Channels$Listener
{
    //******************************************************************************
    //* INTERFACE
    //******************************************************************************

    @Override
    public void onCancelled(BaseRequestEvent<?> event){}

    @Override
    public void onCompleted(BaseRequestEvent<?> event){}

    @Override
    public void onFailed(BaseRequestEvent<?> event){}

    @Override
    public void onEvent(IEvent<?> event){}

    @Override
    public void onChannels(ChannelEvent event){}
}
