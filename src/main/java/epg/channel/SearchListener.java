/*
 * Callbacks the channel searches use to report kept TV channels, both lists, error codes, or an
 * empty finish.
 */
package epg.channel;

import com.draratro.tvsideview.common.scalar.ChannelInfo;

import java.util.List;

public interface SearchListener {
    void onChannelsFound(List<ChannelInfo> tvChannels);

    void onChannelsUpdated(List<ChannelInfo> tvChannels, List<ChannelInfo> channels);

    void onFailure(int i);

    void onSearchComplete();
}
