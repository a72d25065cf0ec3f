/*
 * A most-viewed request whose execute() returns a ProgramFeed.
 */
package com.draratro.epg;

import com.draratro.epg.model.ProgramFeed;

public interface Epg$MostViewed$List extends Epg$Request<ProgramFeed> {

    @Override
    ProgramFeed execute() throws EpgException;
}
