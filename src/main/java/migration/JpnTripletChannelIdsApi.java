/*
 * Wraps one migration call that returns a string-to-string map of channel IDs listed by
 * JpnTriplet; it needs no input.
 */
package migration;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

import java.util.Map;

public class JpnTripletChannelIdsApi extends DradaTecApi<Map<String, String>> {

    @Override
    public Map<String, String> doRequest() {
        return getAccessor().getMigration().getChannelIdListByJpnTriplet();
    }
}
