/*
 * Fetches the channels belonging to one provider through the provider resource. The provider id is
 * fixed at construction, so one instance always targets the same provider.
 */
package app.dradatec.channel;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class GetChannelListApi extends DradaTecApi<ResultArray<Channel>> {

    public final String providerId;

    public GetChannelListApi(final String providerId) {
        this.providerId = providerId;
    }

    @Override
    public ResultArray<Channel> doRequest() {
        return getAccessor().getProviderResource().getChannelList(providerId);
    }
}
