package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.entity.video.WorkDetail;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Resource for work attribute "description". From {@link com.draratro.csx.meta.entity.video.Work Work} Resource
 * a {@link com.draratro.csx.meta.entity.video.WorkDetail WorkDetail} can be created or updated.
 */
public interface WorkDetailResource extends UpsertResource<WorkDetail> {

}
