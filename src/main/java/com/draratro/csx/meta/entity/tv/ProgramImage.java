/*
 * Program image; its back-links to the program, by id and by object, are left out of JSON.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.Image;

public class ProgramImage extends Image {

    private static final long serialVersionUID = 8125433923510537219L;
    @JsonIgnore
    public String programId;
    @JsonIgnore
    public Program program;

}
