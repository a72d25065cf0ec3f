/*
 * A content entry for a series with an external id; its country and its list of works are left out
 * of JSON.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;

import java.util.List;

public class Series extends Content {

    private static final long serialVersionUID = 1947550642258226460L;

    @JsonIgnore
    public String country;

    public String externalId;

    @JsonIgnore
    public List<Work> works;
}
