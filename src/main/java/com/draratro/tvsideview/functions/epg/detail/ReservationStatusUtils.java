/*
 * Resolves the reservation state of an airing. Inputs are checked, the start time is parsed to
 * epoch milliseconds and the duration is converted from seconds to milliseconds. The
 * ReservationStatusResolver singleton is then queried with the channel's scalar URI, the channel
 * number taken from the signal and the broadcasting type. A null context, airing or signal, an
 * empty start, a zero duration or an unparseable start yields NONE without querying.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;

import app.detail2.ProgramDisplayUtils;
import app.recording.core.ReservationStatusResolver;

import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.data.reservation.ReservationStatusType;
import devicecontrol.ChannelTuner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservationStatusUtils {
    public static final String TAG = "d";

    // 無効なチャンネル番号
    public static final int INVALID_CHANNEL_NUMBER = -1;

    public static ReservationStatusType resolveReservationStatus(Context context, ParceAiring airing, String channelSignal, String broadcastingType) {
        if (context == null || airing == null || channelSignal == null) {
            return ReservationStatusType.NONE;
        }

        ReservationStatusResolver rsResolver = ReservationStatusResolver.getInstance(context.getApplicationContext());
        String startTime = airing.getStartTime();
        int duration = airing.getDuration();
        if (startTime == null || startTime.isEmpty() || duration == 0) {
            return ReservationStatusType.NONE;
        }

        Date parsed = ProgramDisplayUtils.parseCsxDate(startTime);
        if (parsed == null) {
            return ReservationStatusType.NONE;
        }
        long startMillis = parsed.getTime();
        // Seconds to milliseconds: a 1800 s airing is passed as 1800000.
        int airingDuration = duration * 1000;

        return rsResolver.getReservationStatus(ChannelTuner.getScalarUri(airing.getChannelid(), channelSignal, context), parseChannelNumber(channelSignal), broadcastingType, startMillis, airingDuration);
    }

    /**
     * Returns the channel number held in the third part that ChannelTypeMapper.parseIsdbUri
     * extracts from the signal, or INVALID_CHANNEL_NUMBER when the signal does not parse or that
     * part is not an integer.
     */
    public static int parseChannelNumber(String channelSignal) {
        List<String> uriParts = new ArrayList<>();
        if (!ChannelTypeMapper.parseIsdbUri(channelSignal, uriParts)) {
            return INVALID_CHANNEL_NUMBER;
        }
        try {
            return Integer.valueOf(uriParts.get(2));
        } catch (NumberFormatException ex) {
            return INVALID_CHANNEL_NUMBER;
        }
    }
}
