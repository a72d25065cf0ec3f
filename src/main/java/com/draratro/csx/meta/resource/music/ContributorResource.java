package com.draratro.csx.meta.resource.music;

import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.resource.Resource;

import app.core.main.rest.FormEncoded;
import app.core.main.rest.Path;
import app.core.main.rest.PathParam;

import java.io.InputStream;

/**
 * Contributor resource definition.
 */
@Path("/rest/music/contributor/{supplier}/{contributor_id}")
public interface ContributorResource extends Resource {

    /**
     * Endpoint to access contributor image.
     *
     * @param supplier
     *            supplier identifier
     * @param contributor_id
     *            contributor identifier
     * @param size
     *            image size definition
     * @return image data
     */
    @FormEncoded
    @Path("image/{size}.{format}")
    InputStream getImage(@PathParam("supplier") String supplier, @PathParam("contributor_id") String contributor_id,
            @PathParam("size") ImageSizeType size);
}
