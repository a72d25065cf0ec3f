/*
 * Runs when the favorite-channel update started by ChannelNumberResponse reports back, and tunes
 * the device to the number the user typed. It reuses the context, device id, repeat flag and
 * listener that the response holds.
 */
package devicecontrol;

import app.channel.impl.ChannelManager;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.txp.data.EpgResponse;

class ChannelNumberCallback implements ChannelManager.ChannelResultCallback {
    public final ChannelNumberResponse outer;
    public final String channelNum;

    public ChannelNumberCallback(ChannelNumberResponse outer, String channelNum) {
        this.outer = outer;
        this.channelNum = channelNum;
    }

    @Override
    public void onResult(EpgResponse epgResponse) {
        RemoteUiNotificationsInterface runi = outer.runi;
        String sourceName = outer.sourceName;
        // The EpgResponse is not used. The broadcasting type is looked up again from the favorites
        // and may be null, and tuneChannelByType accepts a null type.
        BroadcastingTypeManager.BroadcastingType type = ChannelTuner.findFavoriteBroadcastingType(outer.context, outer.channelId);
        ChannelTuner.tuneChannelByType(runi, channelNum, sourceName, type, outer.context, outer.repeatTune, outer.tuneListener);
    }
}
