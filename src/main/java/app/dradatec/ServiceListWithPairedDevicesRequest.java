/*
 * Wraps a service-list query that also carries paired-device information as a DradaTec API call.
 * All six values are fixed at construction, and doRequest passes them in constructor order to the
 * feature's getServiceListWithPairedDevices, returning its service result array. The paired-device
 * type and setting are the two values the plain service-list request does not have.
 */
package app.dradatec;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ServiceListWithPairedDevicesRequest extends DradaTecApi<ResultArray<Service>> {

    public final String serviceCategory;
    public final LanguageType languageType;
    public final CountryType countryType;
    public final String additionalConfig;
    public final String pairedDeviceType;
    public final String pairedDeviceSetting;

    public ServiceListWithPairedDevicesRequest(String serviceCategory, LanguageType languageType, CountryType countryType, String additionalConfig, String pairedDeviceType, String pairedDeviceSetting) {
        this.serviceCategory = serviceCategory;
        this.languageType = languageType;
        this.countryType = countryType;
        this.additionalConfig = additionalConfig;
        this.pairedDeviceType = pairedDeviceType;
        this.pairedDeviceSetting = pairedDeviceSetting;
    }

    @Override
    public ResultArray<Service> doRequest() {
        // No argument is checked or changed before the call.
        return getAccessor().getFeature().getServiceListWithPairedDevices(serviceCategory, languageType, countryType, additionalConfig, pairedDeviceType, pairedDeviceSetting);
    }

}
