package newchannel;

import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.util.ArrayList;

/**
 * Finds the new channels of a stored list: channels added to the list by hand that are not yet
 * favorites.
 */
public class NewChannelFilter {

    /**
     * Null for a null list; otherwise the new channels in list order, possibly none.
     */
    public ArrayList<EpgChannel> getNewChannels(EpgChannelList channels) {
        if (channels == null) {
            return null;
        }
        ArrayList<EpgChannel> result = new ArrayList<>();
        for (EpgChannel channel : channels) {
            if (channel != null && channel.isManualAdd() && !channel.getFavorite()) {
                result.add(channel);
            }
        }
        return result;
    }

    public boolean hasNewChannels(EpgChannelList channels) {
        ArrayList<EpgChannel> newChannels = getNewChannels(channels);
        return newChannels != null && !newChannels.isEmpty();
    }
}
