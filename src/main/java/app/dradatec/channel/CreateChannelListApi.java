/*
 * Creates a channel list through the channel list resource from the given string and returns the
 * ChannelList it answers with. ChannelRepository passes the joined ids here.
 */
package app.dradatec.channel;

import com.draratro.csx.meta.entity.tv.ChannelList;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class CreateChannelListApi extends DradaTecApi<ChannelList> {

    public final String channelListId;

    public CreateChannelListApi(final String channelListId) {
        this.channelListId = channelListId;
    }

    @Override
    public ChannelList doRequest() {
        return getAccessor().getChannelListResource().create(null, channelListId);
    }
}
