package com.draratro.csx.meta.resource.tv;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Query;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Area;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.csx.meta.resource.UpsertResource;

/**
 * 
 * Interface for area resource.
 * 
 */
@Consumes("/rest/tv/area/{area_id}")
public interface AreaResource extends UpsertResource<Area> {
    
    /**
     * @param areaId 
     * @return Provider 
     */
    @Get
    @Consumes("provider.{format}")
    Array<Provider> getProviderList(@Query("area_id") String areaId);

}
