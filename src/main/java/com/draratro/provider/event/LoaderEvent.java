/*
 * Wraps a LoaderRequest as a typed event and routes it to a LoaderRequest.Listener by its type
 * string: "create" and "reset" get dedicated callbacks, and any other type goes to the base class.
 */
package com.draratro.provider.event;

import com.draratro.model.event.BaseRequestEvent;
import com.draratro.provider.LoaderRequest;

/**
 * Loader and LoaderManager lifecycle event
 * 
 */
public class LoaderEvent extends BaseRequestEvent<LoaderRequest.Listener> {
    public LoaderEvent(String type, LoaderRequest<?> waitable) {
        super(type, waitable);
    }

    @Override
    public LoaderRequest<?> request() {
        return (LoaderRequest<?>) super.request();
    }

    @Override
    public void notify(LoaderRequest.Listener listener) {
        // Matching ignores case, so "Create" or "RESET" also reach the dedicated callbacks.
        if (type().equalsIgnoreCase("create")) {
            listener.onCreated(this);
        } else if (type().equalsIgnoreCase("reset")) {
            listener.onReset(this);
        } else {
            super.notify(listener);
        }
    }

}
