/*
 * Event dispatcher for TV provider requests, registered for ProviderEvent as its only event type.
 * The list, get and edit request objects it creates keep a reference back to it and dispatch their
 * results through it. list refreshes the cache for a postal code, get reads the cache, and edit
 * saves the selection. None of them does any work until execute or executeImmediately is called.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.epg.model.Provider;
import com.draratro.event.EventDispatcher;
import com.draratro.event.IEvent;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Providers extends EventDispatcher {

    private static final String TAG = Providers.class.getSimpleName();

    private static final List<Class<? extends IEvent<?>>> EVENTS;
    static {
        List<Class<? extends IEvent<?>>> list = new ArrayList<Class<? extends IEvent<?>>>();
        list.add(ProviderEvent.class);
        EVENTS = Collections.unmodifiableList(list);
    }

    Providers() {
        super(EVENTS);
    }

    /**
     * Edits providers.
     */
    public Providers$Edit edit(List<Provider> providers) {
        return new Providers$Edit(this, providers);
    }

    /**
     * Gets providers.
     */
    public Providers$Get get(String providerId) {
        return new Providers$Get(this, providerId);
    }

    /**
     * Lists providers.
     */
    public Providers$List list(String postalCode) {
        return new Providers$List(this, postalCode);
    }

}
