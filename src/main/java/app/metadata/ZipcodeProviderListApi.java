/*
 * Requests providers for one country and zip code through the accessor's zip code resource;
 * MetaDataRepository checks that neither value is empty before building it.
 */
package app.metadata;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ZipcodeProviderListApi extends DradaTecApi<Array<Provider>> {
    public final CountryType countryType;
    public final String zipCode;

    public ZipcodeProviderListApi(CountryType countryType, String zipCode) {
        this.countryType = countryType;
        this.zipCode = zipCode;
    }

    @Override
    public Array<Provider> doRequest() {
        return getAccessor().getZipcodeResource().getProviderList(this.countryType, this.zipCode);
    }
}
