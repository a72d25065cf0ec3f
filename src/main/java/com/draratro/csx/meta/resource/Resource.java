package com.draratro.csx.meta.resource;

import com.draratro.csx.meta.MetaApi;

/**
 * Super interface for all resource.
 */
public interface Resource extends MetaApi {
}
