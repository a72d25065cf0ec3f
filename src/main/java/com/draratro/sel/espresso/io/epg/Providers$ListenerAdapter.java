package com.draratro.sel.espresso.io.epg;

import com.draratro.event.IEvent;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;

/**
 * Every Providers$Listener callback is a no-op here. A listener can extend this class and override
 * only the callbacks it needs, such as onProviders.
 */
public class Providers$ListenerAdapter implements Providers$Listener {

    @Override
    public void onCompleted(BaseRequestEvent<?> event) {
    }

    @Override
    public void onCancelled(BaseRequestEvent<?> event) {
    }

    @Override
    public void onFailed(BaseRequestEvent<?> event) {
    }

    @Override
    public void onProviders(ProviderEvent event) {
    }

    @Override
    public void onEvent(IEvent<?> event) {
    }

}
