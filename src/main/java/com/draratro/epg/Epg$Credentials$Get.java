/*
 * A credentials request whose execute() returns an Auth.
 */
package com.draratro.epg;

import com.draratro.epg.model.Auth;

public interface Epg$Credentials$Get extends Epg$Request<Auth> {

    @Override
    Auth execute() throws EpgException;
}
