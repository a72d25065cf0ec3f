package com.draratro.csx.meta.service;

import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.SortType;

import rest.client.http.annotation.Body;
import rest.client.http.annotation.DefaultValue;
import rest.client.http.annotation.Get;
import rest.client.http.annotation.Path;
import rest.client.http.annotation.PathParam;
import rest.client.http.annotation.Post;
import rest.client.http.annotation.Query;
import rest.client.http.annotation.Range;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Declares supplier search at {supplier}/search.{format} in two forms with the same query
 * parameters: a GET, and a POST that also sends a required pairedDevices string as the body. In
 * both forms, text must be non-null and 1 to 512 characters long. Offset defaults to "0" and must
 * lie between 0 and Integer.MAX_VALUE. Max defaults to "10" and binds to LimitType. Language and
 * country are required, while sort, field, type and client have no NotNull constraint. In the POST
 * form, client comes after the body, so callers must mind the argument order.
 */
@Path("/service")
public interface SearchService extends Service {
    /**
     * @param language type of language for search
     * @param country type of country for search
     * @param client client identifier
     */
    @Get
    @Path("{supplier}/search.{format}")
    ResultArray<Content> search(
            @PathParam("supplier") String supplier,
            @Query("text") @NotNull @Size(min = 1, max = 512) String text,
            @Query("offset") @DefaultValue("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
            @Query("max") @DefaultValue("10") LimitType max,
            @Query("sort") SortType sort,
            @Query("field") String field,
            @Query("type") String type,
            @Query("language") @NotNull LanguageType language,
            @Query("country") @NotNull CountryType country,
            @Query("client") String client);

    /**
     * @param language type of language for search
     * @param country type of country for search
     * @param client client identifier
     */
    @Post
    @Path("{supplier}/search.{format}")
    ResultArray<Content> search(
            @PathParam("supplier") String supplier,
            @Query("text") @NotNull @Size(min = 1, max = 512) String text,
            @Query("offset") @DefaultValue("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
            @Query("max") @DefaultValue("10") LimitType max,
            @Query("sort") SortType sort,
            @Query("field") String field,
            @Query("type") String type,
            @Query("language") @NotNull LanguageType language,
            @Query("country") @NotNull CountryType country,
            @Body @NotNull(message = "pairedDevices") String pairedDevices,
            @Query("client") String client);

}
