/*
 * Joins a program to a work by id, with the program object attached.
 */
package com.draratro.csx.meta.entity.tv;

import com.draratro.csx.meta.Identifier;

public class ProgramWork extends Identifier {

    private static final long serialVersionUID = -4308083291678381104L;
    public Program program;
    public String workId;
    public String programId;
}
