/*
 * Wraps one migration call that returns a string-to-string map of provider IDs for one
 * jpnProviderId; the ID is fixed at construction and passed unchanged on each doRequest.
 */
package migration;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

import java.util.Map;

public class ProvidersByJpnProviderApi extends DradaTecApi<Map<String, String>> {

    final private String jpnProviderId;

    public ProvidersByJpnProviderApi(String jpnProviderId) {
        this.jpnProviderId = jpnProviderId;
    }

    @Override
    public Map<String, String> doRequest() {
        return getAccessor().getMigration().getProviderIdListByJpnProviderId(jpnProviderId);
    }

}
