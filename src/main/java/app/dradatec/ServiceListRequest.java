/*
 * Wraps one service-list query as a DradaTec API call: the category, language, country and extra
 * config are fixed at construction, and doRequest forwards them unchanged to the feature's
 * getServiceList and returns its result array of services.
 */
package app.dradatec;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ServiceListRequest extends DradaTecApi<ResultArray<Service>> {

    public final String serviceCategory;
    public final LanguageType languageType;
    public final CountryType countryType;
    public final String additionalConfig;

    public ServiceListRequest(String serviceCategory, LanguageType languageType, CountryType countryType, String additionalConfig) {
        this.serviceCategory = serviceCategory;
        this.languageType = languageType;
        this.countryType = countryType;
        this.additionalConfig = additionalConfig;
    }

    @Override
    public ResultArray<Service> doRequest() {
        // Nothing is validated here; null fields are passed through as they are.
        return getAccessor().getFeature().getServiceList(serviceCategory, languageType, countryType, additionalConfig);
    }

}
