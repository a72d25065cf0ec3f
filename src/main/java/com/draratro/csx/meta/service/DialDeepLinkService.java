/*
 * A POST under /service to dial/{dial_app_name}/deeplink that takes the app name as a path value
 * plus an unannotated manifest string, and returns deep link parameters.
 */
package com.draratro.csx.meta.service;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

import rest.client.http.annotation.Path;
import rest.client.http.annotation.PathParam;
import rest.client.http.annotation.Post;

@Path("/service")
public interface DialDeepLinkService
    extends Service {

    @Post
    @Path("dial/{dial_app_name}/deeplink.{format}")
    DeepLinkParam getDialDeepLink(@PathParam("dial_app_name") String appName,
        String manifest);
}
