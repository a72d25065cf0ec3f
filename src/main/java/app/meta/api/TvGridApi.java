/*
 * Requests a TV grid for a time window and area: doRequest forwards the five stored values to the
 * grid service from getAccessor and returns a HashMap keyed by String whose values are Arrays of
 * Airing.
 */
package app.meta.api;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class TvGridApi extends DradaTecApi<HashMap<String, Array<Airing>>> {
    public final String startDate;
    public final String endDate;
    public final String areaCode;
    public final String serviceType;
    /**
     * Primitive boolean, so this flag can never be null, unlike the boxed Integer and Boolean
     * filters of the ranking requests.
     */
    public final boolean includeUnavailable;

    public TvGridApi(final String startDate, final String endDate, final String areaCode, final String serviceType, final boolean includeUnavailable) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.areaCode = areaCode;
        this.serviceType = serviceType;
        this.includeUnavailable = includeUnavailable;
    }

    @Override
    public HashMap<String, Array<Airing>> doRequest() {
        return getAccessor().getTvGridService().getGrid(startDate, endDate, areaCode, serviceType, includeUnavailable);
    }
}
