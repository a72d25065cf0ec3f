/*
 * Clears a channel list by its id through the channel list resource. The request yields no value,
 * so doRequest returns null as its Void result.
 */
package app.dradatec.channel;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ClearChannelListApi extends DradaTecApi<Void> {

    public final String channelListId;

    public ClearChannelListApi(final String channelListId) {
        this.channelListId = channelListId;
    }

    @Override
    public Void doRequest() {
        getAccessor().getChannelListResource().clear(null, channelListId);
        return null;
    }
}
