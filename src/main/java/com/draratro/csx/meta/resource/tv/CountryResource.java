package com.draratro.csx.meta.resource.tv;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Area;
import com.draratro.csx.meta.entity.tv.Country;
import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.csx.meta.resource.UpsertResource;
import com.draratro.csx.meta.validator.AnnotationValidationType;
import com.draratro.csx.meta.validator.ValidateAsAreaSupportCountry;
import com.draratro.csx.meta.validator.ValidateAsProviderSupportCountry;

/**
 * Interface for country resource.
 * 
 */
@Consumes("/rest/tv/country/{country}")
public interface CountryResource extends UpsertResource<Country> {

    /**
     * @param country 
     * @return Area 
     */
    @Get
    @Consumes("area.{format}")
    Array<Area> getAreaList(@Query("country") @ValidateAsAreaSupportCountry(type = AnnotationValidationType.PATH) CountryType country);
    
    /**
     * @param country 
     * @return Language 
     */
    @Get
    @Consumes("broadcast_language.{format}")
    Array<Language> getLanguageList(@Query("country") @ValidateAsAreaSupportCountry(type = AnnotationValidationType.PATH) CountryType country);
    
    /**
     * @param country 
     * @return Provider 
     */
    @Get
    @Consumes("provider.{format}")
    Array<Provider> getProviderList(@Query("country") @ValidateAsProviderSupportCountry(type = AnnotationValidationType.PATH) CountryType country);

}
