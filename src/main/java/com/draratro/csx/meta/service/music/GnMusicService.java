package com.draratro.csx.meta.service.music;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.music.Album;
import com.draratro.csx.meta.service.Service;

import app.core.main.rest.DefaultValue;
import app.core.main.rest.FormEncoded;
import app.core.main.rest.Get;
import app.core.main.rest.Path;
import app.core.main.rest.Produces;
import app.core.main.rest.Query;
import app.core.main.rest.Range;

import lib.validation.constraints.Required;

/**
 * Music Service.
 *
 */
@Path("/service")
public interface GnMusicService extends Service {

    /**
     * Returns album list
     * @param query query that should match album, artist or track
     * @param offset offset for album list
     * @param max max number of entries
     * @param language albums are returned in this language
     * @param country Returned album information depends on the country code.
     * @return album list
     */
    @Get
    @Path("gracenote/search_by_fileinfo.{format}")
    @Produces({ "application/json", "text/plain" })
    ResultArray<Album> searchByFileinfo(String query,
            @Query("offset") @Range(min = 0, max = Integer.MAX_VALUE) @DefaultValue("0") Integer offset,
            @Query("max") @DefaultValue("10") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);

    /**
     * Returns album list
     * @param query query that should match album, artist or track
     * @param offset offset for album list
     * @param max max number of entries
     * @param language albums are returned in this language
     * @param country Returned album information depends on the country code.
     * @return album list
     */
    @Get
    @Path("gracenote/search_by_fingerprint.{format}")
    @Produces({ "text/plain" })
    ResultArray<Album> searchByFingerPrint(String query,
            @Query("offset") @Range(min = 0, max = Integer.MAX_VALUE) @DefaultValue("0") Integer offset,
            @Query("max") @DefaultValue("10") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);

    /**
     * Acquires album list
     * @param album query string matching the name of the album
     * @param artist query string matching the name of the artist
     * @param track query string matching the name of this track
     * @param offset offset for album list
     * @param max max number of entries
     * @param language albums are returned in this language
     * @param country Returned album information depends on the country code.
     * @return album list
     */
    @FormEncoded
    @Path("gracenote/search_by_multi_field.{format}")
    ResultArray<Album> searchByMultiField(@Query("album") String album, @Query("artist") String artist,
            @Query("track") String track,
            @Query("offset") @Range(min = 0, max = Integer.MAX_VALUE) @DefaultValue("0") Integer offset,
            @Query("max") @DefaultValue("10") LimitType max, @Required @Query("language") LanguageType language,
            @Required @Query("country") CountryType country);
}
