package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.entity.video.WorkContributor;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Resource for work attribute "contributor". From {@link com.draratro.csx.meta.entity.video.Work Work} Resource
 * a {@link com.draratro.csx.meta.entity.video.WorkContributor WorkContributor} can be created or updated.
 */
public interface WorkContributorResource extends UpsertResource<WorkContributor> {
    /**
     * Access to set contributor ID.
     * @param contributor contributor
     */
    void setContributorId(WorkContributor contributor);
}
