package app.epg2;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;

import app.devices.DeviceRecordUtils;
import devicecontrol.ChannelTuner;

/**
 * Decides whether an airing of the program guide can be watched now: on a favourite channel, by
 * channel URI on a Scalar CoreTV, or by channel number on an IR, CoreTV or XSRS device.
 */
public final class RelatedFragmentFactory {

    /** Milliseconds before its start from which an airing counts as on air (none). */
    public static final long currentTimeMargin = 0L;

    private RelatedFragmentFactory() {
    }

    /**
     * True when the airing is on air on a favourite channel with the signal (as the detail's function
     * bar hands it on); the bar's click then tells whether a registered device can take it.
     */
    public static boolean isWatchable(Context context, ParceAiring airing, String signal) {
        return isOnAir(context, airing) && signal != null
                && ChannelTuner.findFavoriteChannel(context, airing.getChannelid(), signal) != null;
    }

    /**
     * True when the airing is on air, its channel is a favourite channel with a URI and a
     * registered Scalar CoreTV can tune to that URI.
     */
    public static boolean isTunableFor(Context context, ParceAiring airing, String signal) {
        if (!isOnAir(context, airing)) {
            return false;
        }
        EpgChannel channel = ChannelTuner.findFavoriteChannel(context, airing.getChannelid(), signal);
        if (channel == null || TextUtils.isEmpty(channel.getUri())) {
            return false;
        }
        for (DeviceRecord record : DeviceRecordUtils.getAllRecords(context)) {
            if (ChannelTuner.isScalarCoreTvDevice(record.getUuid(), context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the airing is on air, the channel number is known and a registered device tunes by
     * channel number (IR, CoreTV or XSRS).
     */
    public static boolean isTunableForNumber(Context context, ParceAiring airing, String signal, String channelNumber) {
        if (!isOnAir(context, airing) || TextUtils.isEmpty(channelNumber)) {
            return false;
        }
        for (DeviceRecord record : DeviceRecordUtils.getAllRecords(context)) {
            if (record.getClientType() == ClientType.DEDICATED_IR
                    || record.getClientType() == ClientType.DEDICATED_XSRS
                    || record.getDeviceType().getMajorType() == MajorDeviceType.CORETV) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOnAir(Context context, ParceAiring airing) {
        return context != null && airing != null
                && DateTimeUtils.isCurrentTime(airing.getStartTime(), airing.getDuration(), currentTimeMargin, 0);
    }
}
