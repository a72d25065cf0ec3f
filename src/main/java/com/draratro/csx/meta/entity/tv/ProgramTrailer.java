/*
 * Trailer of a program with its type, size and url; the links back to the program are left out of
 * JSON.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;

public class ProgramTrailer extends Content {

    private static final long serialVersionUID = 6021151362913312533L;
    @JsonIgnore
    public String programId;
    @JsonIgnore
    public Program program;

    public String type;
    public Integer height;
    public Integer width;
    public String url;
}
