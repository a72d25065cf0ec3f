/*
 * Fetches the SiEvent list for one channel by passing the stored channelId to the airing resource
 * from getAccessor and returning its Array unchanged.
 */
package app.meta.api;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.SiEvent;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class SiEventListApi extends DradaTecApi<Array<SiEvent>> {

    public final String channelId;

    public SiEventListApi(final String channelId) {
        this.channelId = channelId;
    }

    @Override
    public Array<SiEvent> doRequest() {
        return getAccessor().getAiringResource().getSiEventList(channelId);
    }
}
