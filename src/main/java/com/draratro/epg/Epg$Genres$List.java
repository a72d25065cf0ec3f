/*
 * A genre list request whose execute() returns a GenreFeed.
 */
package com.draratro.epg;

import com.draratro.epg.model.GenreFeed;

public interface Epg$Genres$List extends Epg$Request<GenreFeed> {

    @Override
    GenreFeed execute() throws EpgException;
}
