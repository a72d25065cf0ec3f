package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.entity.video.WorkImage;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Resource for work attribute "image". From {@link com.draratro.csx.meta.entity.video.Work Work} Resource
 * a {@link com.draratro.csx.meta.entity.video.WorkImage WorkImage} can be created or updated.
 */
public interface WorkImageResource extends UpsertResource<WorkImage> {

}
