/*
 * Starts live viewing of a channel. It checks through AiringAvailability that watching is
 * possible, resolves the service ID for the channel and opens the player fragment with that ID and
 * the channel data. One route starts from an airing, which must be watchable; the other starts
 * from a bare channel ID, which needs only some watchable device. When a check fails, nothing
 * happens and no caller is told.
 */
package com.draratro.tvsideview.ui.sequence;

import androidx.fragment.app.FragmentActivity;

import app.detail2.ProgramDisplayUtils;
import devicecontrol.AiringAvailability;
import dtcp.player.BaseDtcpPlayerFragment;

import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune.TuneStreamingData;

public class TuneSequence {

    private static final String TAG = "m";

    private final FragmentActivity activity;
    private final ParceAiring airing;
    private final String channelId;
    private final String channelName;
    private final String tunerType;
    private final String tunerId;
    private final AiringAvailability playbackChecker;

    /**
     * channelNumber is stored as channelName and reaches the player data. airing must not be null,
     * because the constructor reads its channel ID.
     */
    public static void startAiringTune(FragmentActivity activity, AiringAvailability playbackChecker,
                                       ParceAiring airing, String broadcastType, String channelNumber, String tunerId, String tunerType) {

        new TuneSequence(activity, playbackChecker, airing, broadcastType, channelNumber, tunerId, tunerType).checkAiringTune();
    }

    public static void startChannelTune(FragmentActivity activity, AiringAvailability playbackChecker, String channelId) {
        new TuneSequence(activity, playbackChecker, channelId).checkChannelTune();
    }

    /**
     * Channel route: the airing, channel name and tuner fields stay null, so TuneStreamingData
     * receives a null channel name.
     */
    private TuneSequence(FragmentActivity activity, AiringAvailability playbackChecker, String channelId) {
        this.activity = activity;
        this.playbackChecker = playbackChecker;
        this.airing = null;
        this.channelId = channelId;
        this.channelName = null;
        this.tunerId = null;
        this.tunerType = null;
    }

    private TuneSequence(final FragmentActivity activity, AiringAvailability playbackChecker, ParceAiring airing, String broadcastType, String channelNumber,
                         String tunerId, String tunerType) {
        this.activity = activity;
        this.playbackChecker = playbackChecker;
        this.airing = airing;
        this.channelId = airing.getChannelid();
        this.channelName = channelNumber;
        this.tunerType = tunerType;
        this.tunerId = tunerId;
    }

    private void checkAiringTune() {
        // An airing that is not watchable ends the call silently, without a toast or callback.
        if (playbackChecker.isAiringWatchable(airing)) {
            tuneAiring();
        }
    }

    private void checkChannelTune() {
        if (playbackChecker.hasWatchableDevice() && activity != null && channelId != null) {
            String serviceId = ProgramDisplayUtils.getServiceIdForChannel(channelId, activity);
            launchTune(serviceId);
        }
    }

    private void tuneAiring() {
        if (airing != null && activity != null && channelId != null) {
            String serviceId = ProgramDisplayUtils.getServiceIdForChannel(channelId, activity);
            launchTune(serviceId);
        }
    }

    /**
     * Both routes end here. The service ID was resolved from the channel ID against the activity,
     * and the same channel ID travels with it into the player data.
     */
    private void launchTune(String serviceId) {
        TuneStreamingData streamingData = new TuneStreamingData(serviceId, channelId, channelName);

        BaseDtcpPlayerFragment.addPlayerFragment(activity, streamingData);

    }
}
