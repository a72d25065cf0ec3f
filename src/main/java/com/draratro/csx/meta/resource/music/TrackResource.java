package com.draratro.csx.meta.resource.music;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.music.Track;
import com.draratro.csx.meta.resource.Resource;

import app.core.main.rest.FormEncoded;
import app.core.main.rest.Path;
import app.core.main.rest.PathParam;

/**
 * Track resource definition. This resource serves track information.
 */
@Path("/rest/music/track/{supplier}/{track_id}/{language}/{country}")
public interface TrackResource extends Resource {

    /**
     * Endpoint to get track information.
     *
     * @param supplier
     *            supplier identifier
     * @param track_id
     *            track identifier
     * @param language
     *            language for track name
     * @param country
     *            country code for data
     * @return track information
     */
    @FormEncoded
    @Path("detail.{format}")
    Track getDetail(@PathParam("supplier") String supplier, @PathParam("track_id") String track_id,
            @PathParam("language") LanguageType language, @PathParam("country") CountryType country);
}
