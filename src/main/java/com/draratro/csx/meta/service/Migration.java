package com.draratro.csx.meta.service;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Label;
import rest.annotations.Post;

import com.draratro.csx.meta.MetaApi;

import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * IF for Migration APIs.
 * 
 */
@Consumes("/service/migration")
public interface Migration extends MetaApi {
    /**
     * Method to get channel id list.
     * @return Map<String, String>
     */
    @Get
    @Consumes("channel_by_triplet.{format}")
    Map<String, String> getChannelIdListByJpnTriplet();

    /**
     * Method to get channel id list.
     * @param providerId
     * @return Map<String, String>
     */
    @Get
    @Consumes("channel_by_provider.{format}")
    Map<String, String> getChannelIdListByProvider(
            @Header("provider_id") @NotNull(message = "provider_id") String providerId);

    /**
     * Method to get program id list.
     * @param programIds
     * @return Map<String, String>
     */
    @Post
    @Consumes("program.{format}")
    Map<String, String> getProgramIdList(
            @Label @NotNull(message = "programIds") String programIds);

    /**
     * Method to get provider id list by jpn area id.
     * @param areaIds
     * @return Map<String, String>
     */
    @Post
    @Consumes("area_to_provider.{format}")
    Map<String, String> getProviderIdListByJpnAreaId(
            @Label @NotNull(message = "areaIds") String areaIds);

    /**
     * Method to get provider id list by jpn provider id.
     * @param providerIds
     * @return Map<String, String>
     */
    @Post
    @Consumes("jpn_provider_to_provider.{format}")
    Map<String, String> getProviderIdListByJpnProviderId(
            @Label @NotNull(message = "providerIds") String providerIds);
}
