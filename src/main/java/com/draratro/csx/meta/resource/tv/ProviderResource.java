package com.draratro.csx.meta.resource.tv;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Interface for Provider resource.
 * 
 */
@Consumes("/rest/tv/provider/{provider_id}")
public interface ProviderResource extends UpsertResource<Provider> {

    /**
     * @param providerId 
     * @return Channel 
     */
    @Get
    @Consumes("channel.{format}")
    ResultArray<Channel> getChannelList(@Query("provider_id") String providerId);

}
