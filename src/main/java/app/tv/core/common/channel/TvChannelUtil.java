package app.tv.core.common.channel;

import android.content.Context;

import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.List;

/**
 * Channel choices of the user's guide.
 */
public class TvChannelUtil {

    private TvChannelUtil() {
    }

    /**
     * The channel the user prefers: the first of the guide's favourite channels, else the first
     * channel of the guide; null while the guide holds no channel.
     */
    public static String getPreferredChannelId(Context context) {
        EpgChannelCache cache = new EpgChannelCache(context.getApplicationContext());
        List<EpgChannel> channels = cache.getFavoriteEpgChannelList();
        if (channels == null || channels.isEmpty()) {
            channels = cache.getEpgChannelList();
        }
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        return channels.get(0).getChannelId();
    }
}
