/*
 * Wraps one migration call that returns a string-to-string map of provider IDs for one jpnAreaId,
 * which is fixed at construction and passed unchanged to the accessor.
 */
package migration;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

import java.util.Map;

public class ProvidersByJpnAreaApi extends DradaTecApi<Map<String, String>> {

    final private String jpnAreaId;

    public ProvidersByJpnAreaApi(String jpnAreaId) {
        this.jpnAreaId = jpnAreaId;
    }

    @Override
    public Map<String, String> doRequest() {
        return getAccessor().getMigration().getProviderIdListByJpnAreaId(jpnAreaId);
    }

}
