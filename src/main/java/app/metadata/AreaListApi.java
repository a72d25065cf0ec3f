/*
 * Requests the area list for one country through the accessor's country resource;
 * MetaDataRepository runs it through execute().
 */
package app.metadata;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Area;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class AreaListApi extends DradaTecApi<Array<Area>> {
    public final CountryType countryType;

    public AreaListApi(CountryType countryType) {
        this.countryType = countryType;
    }

    @Override
    public Array<Area> doRequest() {
        return getAccessor().getCountryResource().getAreaList(this.countryType);
    }
}
