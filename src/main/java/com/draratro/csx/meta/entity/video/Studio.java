/*
 * A content entry for a studio whose list of works is left out of JSON.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;

import java.util.List;

public class Studio extends Content {

    private static final long serialVersionUID = 5448137603904189007L;

    @JsonIgnore
    public List<Work> works;
}
