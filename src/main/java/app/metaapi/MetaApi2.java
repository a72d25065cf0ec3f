/*
 * Facade that routes work search, work lookup and channel listing to a new helper on each call, so
 * no state is kept between requests.
 */
package app.metaapi;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.entity.video.Work;

public class MetaApi2 {
    public ResultArray<Work> searchWorks(String x) {
        return new WorkSearch().search(x);
    }

    public ResultArray<Work> lookupWorks(String x) {
        return new WorkLookup().search(x);
    }

    public ResultArray<Channel> listChannels(String zipcode) {
        return new ChannelLoader().fetchChannels(zipcode);
    }
}
