/*
 * A GET under /service for location.{format} that passes the given IP address as the ip_address
 * query parameter and returns a Location.
 */
package com.draratro.csx.meta.service;

import com.draratro.csx.meta.entity.Location;

import rest.client.http.annotation.Get;
import rest.client.http.annotation.Path;
import rest.client.http.annotation.Query;

@Path("/service")
public interface LocationService
    extends Service {

    @Get
    @Path("location.{format}")
    Location getLocation(@Query("ip_address") String ipAddress);

}
