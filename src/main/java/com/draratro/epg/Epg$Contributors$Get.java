/*
 * A contributor request whose execute() returns the Contributor.
 */
package com.draratro.epg;

import com.draratro.epg.model.Contributor;

public interface Epg$Contributors$Get extends Epg$Request<Contributor> {

    @Override
    Contributor execute() throws EpgException;
}
