/*
 * An image that belongs to a work; the work object and its id are left out of JSON.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.Image;

public class WorkImage extends Image {

    private static final long serialVersionUID = -4823340642208740169L;

    @JsonIgnore
    public String workId;

    @JsonIgnore
    public Work work;
}
