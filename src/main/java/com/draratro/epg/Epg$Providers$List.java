/*
 * A provider list request whose execute() returns a ProviderFeed.
 */
package com.draratro.epg;

import com.draratro.epg.model.ProviderFeed;

public interface Epg$Providers$List extends Epg$Request<ProviderFeed> {

    @Override
    ProviderFeed execute() throws EpgException;
}
