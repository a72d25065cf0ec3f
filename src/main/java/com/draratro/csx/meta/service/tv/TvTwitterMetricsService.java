/*
 * Declares the program Twitter metrics endpoint under /service/tv, which returns a
 * TwitterItemArray for a required string of program IDs.
 */
package com.draratro.csx.meta.service.tv;

import com.draratro.csx.meta.entity.twitter.TwitterItemArray;
import com.draratro.csx.meta.service.Service;

import rest.client.http.annotation.Body;
import rest.client.http.annotation.Get;
import rest.client.http.annotation.Path;
import rest.client.http.annotation.Post;
import rest.client.http.annotation.Query;

import javax.validation.constraints.NotNull;

@Path("/service/tv")
public interface TvTwitterMetricsService
    extends Service {

    @Get
    @Path("program_twitter_metrics.{format}")
    TwitterItemArray getTwitterMetrics(
            @Query("program_ids") @NotNull String programIds);

    /**
     * The POST form sends the same IDs in the body under program_ids rather than in the query
     * string.
     */
    @Post
    @Path("program_twitter_metrics.{format}")
    TwitterItemArray postTwitterMetrics(
            @Body("program_ids") @NotNull(message = "program_ids") String programIds);
}
