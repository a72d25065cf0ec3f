/*
 * Declares the zipcode resource, an EntityResource of ProviderZipcode under
 * /rest/tv/country/{country}/zipcode/{zipcode}, with one GET that lists providers.
 */
package com.draratro.csx.meta.resource.tv;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.csx.meta.entity.tv.ProviderZipcode;
import com.draratro.csx.meta.resource.EntityResource;
import com.draratro.csx.meta.validator.AnnotationValidationType;
import com.draratro.csx.meta.validator.ValidateAsZipcodeSupportCountry;

/**
 * Interface for zipcode resource.
 * 
 */
@Consumes("/rest/tv/country/{country}/zipcode/{zipcode}")
public interface ZipcodeResource extends EntityResource<ProviderZipcode> {

    /**
     * The country and zipcode query names match the path placeholders; only country carries a
     * validator, applied as a PATH value, and zipcode has no null check.
     */
    @Get
    @Consumes("provider.{format}")
    Array<Provider> getProviderList(@Query("country") @ValidateAsZipcodeSupportCountry(type = AnnotationValidationType.PATH) CountryType country,
            @Query("zipcode") String zipcode);

}
