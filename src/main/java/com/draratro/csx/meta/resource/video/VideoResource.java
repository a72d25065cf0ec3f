package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.resource.Resource;

import app.core.main.rest.Path;

/**
 * The start point for the video resources.
 */
@Path("/rest/video")
public interface VideoResource extends Resource {

}
