package com.draratro.csx.meta.resource.video;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Interface for work resource.
 */
@Consumes("/rest/video/work/{supplier}/{work_id}")
public interface WorkResource extends UpsertResource<Work> {

    /**
     * @param supplier 
     * @param workId 
     * @param language
     * @param country
     * @return Work 
     */
    @Get
    @Consumes("{language}/{country}/detail.{format}")
    Work getDetail(
            @Query("supplier") String supplier,
            @Query("work_id") String workId,
            @Query("language") LanguageType language,
            @Query("country") CountryType country);

}
