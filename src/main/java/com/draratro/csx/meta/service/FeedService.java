package com.draratro.csx.meta.service;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Query;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.sakiroku.Season;

/**
 * IF for FeedService APIs.
 * 
 */
@Consumes("/service/{supplier}/feed")
public interface FeedService extends Service {


    /**
     * The feed new season API.
     * @param supplier
     * @param feedName
     * @param language
     * @param country
     * @param genre
     * @param detailFields
     * @param channelListIds
     * @param duration
     * @param support4k
     * @param client
     * @return ResultArray<Season>
     */
    @Get
    @Consumes("{feed_name}.{format}")
    ResultArray<Season> feedNewSeason(@Query("supplier") String supplier, @Query("feed_name") String feedName,
            @Header("language") LanguageType language, @Header("country") CountryType country, @Header("genre") String genre,
            @Header("detail_fields") String detailFields, @Header("channel_list_ids") String channelListIds,
            @Header("duration") Integer duration, @Header("support_4k") boolean support4k, @Header("client") String client);

}
