/*
 * The base TV resource, with one GET endpoint that lists countries at country.{format} under
 * /rest/tv.
 */
package com.draratro.csx.meta.resource.tv;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Country;
import com.draratro.csx.meta.resource.Resource;

import rest.client.http.annotation.Get;
import rest.client.http.annotation.Path;

@Path("/rest/tv")
public interface TvResource extends Resource {
    @Get
    @Path("country.{format}")
    Array<Country> getCountryList();
}
