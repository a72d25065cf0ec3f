/*
 * Requests the language list for one country through the accessor's country resource; the country
 * is fixed when the object is built.
 */
package app.metadata;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class LanguageListApi extends DradaTecApi<Array<Language>> {
    public final CountryType countryType;

    public LanguageListApi(CountryType countryType) {
        this.countryType = countryType;
    }

    @Override
    public Array<Language> doRequest() {
        return getAccessor().getCountryResource().getLanguageList(this.countryType);
    }
}
