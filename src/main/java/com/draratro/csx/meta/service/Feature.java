package com.draratro.csx.meta.service;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Query;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.MetaApi;
import com.draratro.csx.meta.ResultArray;

import javax.validation.constraints.NotNull;

/**
 * IF for feature service.
 * 
 */
@Consumes("/feature")
public interface Feature extends MetaApi {
    /**
     * @param client
     * @param language
     * @param country
     * @param locale
     * @return ResultArray<Service>
     */
    @Get
    @Consumes("{client}/service.{format}")
    ResultArray<com.draratro.csx.meta.entity.service.response.Service> getServiceList(@Query("client") @NotNull String client, @Header("language") @NotNull LanguageType language,
            @Header("country") CountryType country, @Header("locale") String locale);
    
    /**
     * @param client
     * @param language
     * @param country
     * @param locale
     * @param pairedDevices
     * @param appSettings
     * @return ResultArray<Service>
     */
    @Get
    @Consumes("{client}/service.{format}")
    ResultArray<com.draratro.csx.meta.entity.service.response.Service> getServiceListWithPairedDevices(@Query("client") @NotNull String client,
            @Header("language") @NotNull LanguageType language, @Header("country") @NotNull CountryType country,
            @Header("locale") @NotNull String locale, @Header("paired_devices") @NotNull String pairedDevices,
            @Header("app_settings") @NotNull String appSettings);
}
