/*
 * Asks the TV channel service for candidate channels related to one channel id, limited by
 * limitType. Both values are stored at construction and passed through unchanged when doRequest
 * runs.
 */
package app.dradatec.channel;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class GetChannelCandidateApi extends DradaTecApi<ResultArray<Channel>> {

    public final String channelId;
    public final LimitType limitType;

    public GetChannelCandidateApi(final String channelId, final LimitType limitType) {
        this.channelId = channelId;
        this.limitType = limitType;
    }

    @Override
    public ResultArray<Channel> doRequest() {
        return getAccessor().getTvChannelService().getChannelCandidate(channelId, limitType);
    }
}
