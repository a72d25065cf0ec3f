/*
 * Requests the provider list for one country through the accessor's country resource; the country
 * is fixed when the object is built.
 */
package app.metadata;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ProviderListApi extends DradaTecApi<Array<Provider>> {
    public final CountryType countryType;

    public ProviderListApi(CountryType countryType) {
        this.countryType = countryType;
    }

    @Override
    public Array<Provider> doRequest() {
        return getAccessor().getCountryResource().getProviderList(this.countryType);
    }
}
