package com.draratro.csx.meta.service;

import com.draratro.csx.meta.MetaApi;

/**
 * Super interface of all service APIs. Mandatory to implement this
 * interface to use service APIs.
 * 
 */
public interface Service extends MetaApi {
}
