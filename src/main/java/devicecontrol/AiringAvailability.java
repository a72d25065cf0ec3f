/*
 * Decides whether an airing can be watched now: it must fall within the current time window, with
 * a margin, and at least one given device must be a live tuner. The constructor also loads the
 * favorite channel list from the channel cache once, so that list reflects the cache at
 * construction time.
 */
package devicecontrol;

import android.content.Context;

import app.epg2.RelatedFragmentFactory;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.List;

public class AiringAvailability {
    public final Context context;
    public final List<DeviceRecord> devices;
    public final List<EpgChannel> favoriteChannels;

    public AiringAvailability(Context context) {
        this(context, null);
    }
    /**
     * devices may be null, which hasWatchableDevice treats the same as an empty list.
     */
    public AiringAvailability(Context context, List<DeviceRecord> devices) {
        this.context = context;
        this.devices = devices;
        EpgChannelCache mEpgChannelCache = new EpgChannelCache(context.getApplicationContext());
        this.favoriteChannels = mEpgChannelCache.getFavoriteEpgChannelList();
    }
    /**
     * @return true if airing is watchable
     */
    public boolean isAiringWatchable(ParceAiring airing) {
        // Return false if airing is null
        if (airing == null) {
            return false;
        }
        // Check starting time
        if (!DateTimeUtils.isCurrentTime(airing.getStartTime(), airing.getDuration(),
                RelatedFragmentFactory.currentTimeMargin, 0)) {
            return false;
        }
        if (!hasWatchableDevice()) {
            return false;
        }
        return true;
    }

    public boolean hasWatchableDevice() {
        if (devices == null) {
            return false;
        }
        // Stops at the first live-tuner device; an empty list falls through to false.
        for (DeviceRecord device : devices) {
            if (device.isAvVideoLiveTuner()) {
                return true;
            }
        }
        return false;
    }

}
