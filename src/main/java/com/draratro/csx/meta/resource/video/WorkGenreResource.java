package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.entity.video.WorkGenre;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Resource for work attribute "genre". From {@link com.draratro.csx.meta.entity.video.Work Work} Resource
 * a {@link com.draratro.csx.meta.entity.video.WorkGenre WorkGenre} can be created or updated.
 */
public interface WorkGenreResource extends UpsertResource<WorkGenre> {

}
