package com.draratro.sel.espresso.io.epg;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Provider;
import com.draratro.event.EventDispatcher;
import com.draratro.event.IEvent;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point for channel requests. Each factory method returns a new request that has not been
 * executed yet. The request is bound to this dispatcher, which receives its ChannelEvent
 * notifications.
 */
public class Channels extends EventDispatcher
{
    private static final String TAG = Channels.class.getSimpleName();

    private static final List<Class<? extends IEvent<?>>> EVENTS;

    static
    {
        // Only ChannelEvent is registered. The list is wrapped as unmodifiable, so the shared
        // static set cannot change after class load.
        List<Class<? extends IEvent<?>>> events = new ArrayList<Class<? extends IEvent<?>>>();
        events.add(ChannelEvent.class);
        EVENTS = Collections.unmodifiableList(events);
    }

    /**
     * Package-private, so instances are created only within this package.
     */
    Channels()
    {
        super(EVENTS);
    }

    /**
     * Deletes all channels.
     *
     * @return Delete request
     */
    public Channels$Delete delete()
    {
        return new Channels$Delete(this);
    }

    /**
     * List channels for specific provider.
     *
     * @see Channels$List#selected()
     *
     * @param provider The provider enumerating the channels
     * @return List request
     */
    public Channels$List list(Provider provider)
    {
        return new Channels$List(this, provider);
    }

    /**
     * Selects the given channels.
     * @param channels The channels to select
     * @return Select operation
     */
    public Channels$Select select(java.util.List<Channel> channels)
    {
        return new Channels$Select(this, channels);
    }
}
