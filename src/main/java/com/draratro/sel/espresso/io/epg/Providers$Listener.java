/*
 * Callbacks for provider requests: adds onProviders to the request lifecycle callbacks inherited
 * from Request.Listener.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.model.Request;
import com.draratro.model.Request.Listener;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;

public interface Providers$Listener extends Request.Listener {

    public void onProviders(ProviderEvent event);

}
