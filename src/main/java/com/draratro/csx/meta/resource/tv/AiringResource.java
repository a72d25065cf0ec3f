package com.draratro.csx.meta.resource.tv;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.SiEvent;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * Interface for airing resource.
 * 
 */
@Consumes("/rest/tv/airing/{airing_id}")
public interface AiringResource extends UpsertResource<Airing> {

    /**
     * @param airingId 
     * @return Airing 
     */
    @Get
    @Consumes("detail.{format}")
    Airing getDetail(@Query("airing_id") String airingId);
    
    /**
     * @param airingId 
     * @return Array<SiEvent> 
     */
    @Get
    @Consumes("si_event.{format}")
    Array<SiEvent> getSiEventList(@Query("airing_id") String airingId);

}
