/*
 * Wraps a keyword channel search as a DradaTecApi request. doRequest passes the stored keyword and
 * limitType unchanged to the TV channel service's search and returns its result array.
 */
package app.dradatec.channel;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ChannelSearchApi extends DradaTecApi<ResultArray<Channel>> {

    public final String keyword;
    public final LimitType limitType;

    public ChannelSearchApi(final String keyword, final LimitType limitType) {
        this.keyword = keyword;
        this.limitType = limitType;
    }

    @Override
    public ResultArray<Channel> doRequest() {
        return getAccessor().getTvChannelService().getChannelSearch(keyword, limitType);
    }
}
