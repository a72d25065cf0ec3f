package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.video.Season;
import com.draratro.csx.meta.resource.UpsertResource;

import app.core.main.rest.FormEncoded;
import app.core.main.rest.Path;
import app.core.main.rest.PathParam;

import java.util.List;

/**
 * Resource for seasons related to a work.
 */
@Path("/rest/video/season/{supplier}/{season_id}/{language}/{country}")
public interface SeasonResource extends UpsertResource<Season> {

    /**
     * Endpoint to access season details.
     *
     * @param supplier
     *            supplier name
     * @param seasonId
     *            season ID
     * @param language
     *            language for resulting name
     * @param country
     *            country code for data
     * @return season information
     * @see Season
     */
    @FormEncoded
    @Path("detail.{format}")
    Season getDetail(@PathParam("supplier") String supplier, @PathParam("season_id") String seasonId,
            @PathParam("language") LanguageType language, @PathParam("country") CountryType country);

    /**
     * Endpoint to get season list by work season supplier ID.
     * @param workSeasonSupplierId ID
     * @return season list
     * @see Season
     */
    List<Season> getSeasonListByWorkSeasonSupplierId(String workSeasonSupplierId);
}
