/*
 * A program detail request whose execute() returns the Program.
 */
package com.draratro.epg;

import com.draratro.epg.model.Program;

public interface Epg$Programs$Get extends Epg$Request<Program> {

    @Override
    Program execute() throws EpgException;
}
