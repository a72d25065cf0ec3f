/*
 * Receives the text the user enters in the info dialog opened by ChannelTuner.requestChannelNumber
 * and stores it as the channel number of the matching favorite channel. Once ChannelManager
 * reports that update, ChannelNumberCallback tunes to the number. The fields carry the tuning
 * arguments across the dialog and the update so the callback can read them later.
 */
package devicecontrol;

import android.content.Context;
import android.text.TextUtils;

import app.channel.impl.ChannelManager;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface;
import com.draratro.txp.data.channel.EpgChannel;

class ChannelNumberResponse implements RemoteUiNotificationsResponseInterface {
    public final Context context;
    public final String channelId;
    public final String serviceId;
    public final RemoteUiNotificationsInterface runi;
    /**
     * Holds a device id, because requestChannelNumber passes devId into this slot, and
     * ChannelNumberCallback hands it to tuneChannelByType as the device.
     */
    public final String sourceName;
    public final boolean repeatTune;
    public final DeviceCallback tuneListener;

    public ChannelNumberResponse(Context context, String channelId, String serviceId, RemoteUiNotificationsInterface runi, String sourceName, boolean repeatTune, DeviceCallback tuneListener) {
        this.context = context;
        this.channelId = channelId;
        this.serviceId = serviceId;
        this.runi = runi;
        this.sourceName = sourceName;
        this.repeatTune = repeatTune;
        this.tuneListener = tuneListener;
    }

    @Override
    public boolean onTextResult(RemoteUiNotificationsResponseInterface.Type type, String result) {
        // Both callbacks return false in every case. Empty input, and a channel with no favorite
        // match, end here without tuning and without telling the listener.
        if (!TextUtils.isEmpty(result)) {
            EpgChannel epgChannel = ChannelTuner.findFavoriteChannel(context, channelId, serviceId);

            if (epgChannel == null) {
                return false;
            }

            epgChannel.setChannelNum(result);
            ChannelManager.getInstance().updateChannel2(epgChannel, new ChannelNumberCallback(this, result));
        }
        return false;
    }


    @Override
    public boolean onIndexResult(RemoteUiNotificationsResponseInterface.Type type, int result) {
        return false;
    }

}
