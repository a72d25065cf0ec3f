/*
 * Wraps one migration call that returns a string-to-string map of channel IDs for one provider;
 * providerKey is set at construction and passed unchanged on each doRequest.
 */
package migration;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

import java.util.Map;

public class ProviderChannelIdsApi extends DradaTecApi<Map<String, String>> {

    final private String providerKey;

    public ProviderChannelIdsApi(String providerKey) {
        this.providerKey = providerKey;
    }

    @Override
    public Map<String, String> doRequest() {
        return getAccessor().getMigration().getChannelIdListByProvider(providerKey);
    }

}
