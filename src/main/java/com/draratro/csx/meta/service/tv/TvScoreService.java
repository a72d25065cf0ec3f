/*
 * Declares TV score endpoints that each return a ResultArray of Score. Every endpoint requires
 * X-API-Key and X-ENTITY-ID headers, and their NotNull messages name the missing header.
 */
package com.draratro.csx.meta.service.tv;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.service.Service;

import rest.client.http.annotation.Body;
import rest.client.http.annotation.Get;
import rest.client.http.annotation.Header;
import rest.client.http.annotation.Path;
import rest.client.http.annotation.Post;
import rest.client.http.annotation.Query;

import javax.validation.constraints.NotNull;

@Path("/service/tv")
public interface TvScoreService
    extends Service {

    /**
     * All airing URIs go as one string in the airing_uris query parameter.
     */
    @Get
    @Path("recorded_airing_view_score.{format}")
    ResultArray<Score> getRecordedAiringViewScore(
            @Header("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
            @Header("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
            @Query("airing_uris") @NotNull String airingUris);

    /**
     * The GET form passes program IDs as one string in the program_ids query parameter.
     */
    @Get
    @Path("program_like_score.{format}")
    ResultArray<Score> getProgramLikeScore(
            @Header("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
            @Header("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
            @Query("program_ids") @NotNull String programIds);

    /**
     * The POST form of the same path sends the IDs in the body under programs instead, and its
     * NotNull message is just that field name.
     */
    @Post
    @Path("program_like_score.{format}")
    ResultArray<Score> postGetProgramLikeScore(
            @Header("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
            @Header("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
            @Body("programs") @NotNull(message = "programs") String programIds);
}
