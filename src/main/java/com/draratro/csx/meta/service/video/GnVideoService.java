package com.draratro.csx.meta.service.video;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.video.Series;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.service.Service;

import app.core.main.rest.DefaultValue;
import app.core.main.rest.FormEncoded;
import app.core.main.rest.Path;
import app.core.main.rest.Query;
import app.core.main.rest.Range;

import lib.validation.constraints.Required;

/**
 * Video service to look up recommended works.
 *
 */
@Path("/service")
public interface GnVideoService extends Service {

    /**
     * Resource to get series related to a series.
     *
     * @param series_id
     *            an series ID on Gracenote
     * @param offset
     *            offset information
     * @param max
     *            max number of entries
     * @param language
     *            series are returned in this language
     * @param country
     *            returned work information depends on the country code.
     * @return Series list with related series
     */
    @FormEncoded
    @Path("gracenote/series_related_by_series.{format}")
    ResultArray<Series> getSeriesRelatedBySeries(@Required @Query("series_id") String series_id,
            @Query("offset") @DefaultValue("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
            @Query("max") @DefaultValue("20") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);

    /**
     * Resource to get series related to a work.
     *
     * @param work_id
     *            an work ID on Gracenote or TXP
     * @param offset
     *            offset information
     * @param max
     *            max number of entries
     * @param language
     *            series are returned in this language
     * @param country
     *            returned work information depends on the country code.
     * @return Series list with related series
     */
    @FormEncoded
    @Path("gracenote/series_related_by_work.{format}")
    ResultArray<Series> getSeriesRelatedByWork(@Required @Query("work_id") String work_id,
            @Query("offset") @DefaultValue("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
            @Query("max") @DefaultValue("20") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);

    /**
     * Resource to get works related to a series.
     *
     * @param series_id
     *            an series ID on Gracenote
     * @param offset
     *            offset information
     * @param max
     *            max number of entries
     * @param language
     *            work are returned in this language
     * @param country
     *            returned work information depends on the country code.
     * @return Work list with related works
     */
    @FormEncoded
    @Path("gracenote/work_related_by_series.{format}")
    ResultArray<Work> getWorkRelatedBySeries(@Required @Query("series_id") String series_id,
            @Query("offset") @DefaultValue("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
            @Query("max") @DefaultValue("20") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);

    /**
     * Resource to get works related to a work.
     *
     * @param work_id
     *            an work ID on Gracenote
     * @param offset
     *            offset information
     * @param max
     *            max number of entries
     * @param language
     *            work are returned in this language
     * @param country
     *            returned work information depends on the country code.
     * @return Work list with related works
     */
    @FormEncoded
    @Path("gracenote/work_related_by_work.{format}")
    ResultArray<Work> getWorkRelatedByWork(@Required @Query("work_id") String work_id,
            @Query("offset") @DefaultValue("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
            @Query("max") @DefaultValue("20") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);
}
