package com.draratro.csx.meta.resource;

import com.draratro.csx.meta.Entity;

/**
 * Interface for the resource which supports to upsert the entity.
 * 
 */
public interface UpsertResource<T extends Entity> extends EntityResource<T> {
}
