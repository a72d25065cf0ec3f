/*
 * Maps a work to an external id in a given country; the work object and its id are left out of
 * JSON.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.SupplierId;

public class WorkExternal extends SupplierId {

    private static final long serialVersionUID = -731514833911249528L;

    public String country;

    public String externalId;

    @JsonIgnore
    public Work work;

    @JsonIgnore
    public String workId;
}
