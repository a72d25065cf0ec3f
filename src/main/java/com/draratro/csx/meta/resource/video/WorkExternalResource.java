package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.entity.video.WorkExternal;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Resource for work attribute "externalLink". From {@link com.draratro.csx.meta.entity.video.Work Work} Resource
 * a {@link com.draratro.csx.meta.entity.video.WorkExternal WorkExternal} can be created or updated.
 */
public interface WorkExternalResource extends UpsertResource<WorkExternal> {

}
