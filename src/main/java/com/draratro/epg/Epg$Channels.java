package com.draratro.epg;

import com.draratro.epg.model.Provider;

public interface Epg$Channels {

    /**
     * The channels of a provider.
     */
    Epg$Channels$List list(Provider provider);

    /**
     * The major channels of the configured country.
     */
    Epg$Channels$List list();
}
