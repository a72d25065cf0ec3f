package com.draratro.csx.meta.resource.video;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Interface for contributor resource.
 */
@Consumes("/rest/video/contributor/{supplier}/{contributor_id}")
public interface ContributorResource extends UpsertResource<Contributor> {

    /**
     * @param supplier 
     * @param contributorId 
     * @param language
     * @param country
     * @return Contributor 
     */
    @Get
    @Consumes("{language}/{country}/detail.{format}")
    Contributor getDetail(
            @Query("supplier") String supplier,
            @Query("contributor_id") String contributorId,
            @Query("language") LanguageType language,
            @Query("country") CountryType country);
}
