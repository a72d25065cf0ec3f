package com.draratro.csx.meta.resource;

import com.draratro.csx.meta.Entity;

/**
 * Interface for VOD API child resource.
 * 
 */
public interface EntityResource<T extends Entity> extends Resource {
}
