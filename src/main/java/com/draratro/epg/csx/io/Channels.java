/*
 * Creates channel list requests bound to this DataSet's Csx client, returning a new Channels$List
 * on each call; TAG is their log tag.
 */
package com.draratro.epg.csx.io;

import com.draratro.epg.Epg$Channels;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Provider;

public class Channels extends DataSet implements Epg$Channels {

    static final String TAG = Channels.class.getSimpleName();

    public Channels(Csx csx) {
        super(csx);
    }

    @Override
    public Channels$List list(Provider provider) {
        return new Channels$List(csx(), provider, REQUEST_BY_SERVICE_PROVIDER);
    }

    @Override
    public Channels$List list() {
        // No provider here: request type 1 makes the query use the country instead of a provider
        // id.
        return new Channels$List(csx(), null, REQUEST_BY_MAJOR);
    }

    private static final int REQUEST_BY_SERVICE_PROVIDER = 0;

    private static final int REQUEST_BY_MAJOR = 1;

}
