/*
 * Gets the channel found by the common.tuning ChannelTuner lookup, maps its broadcasting type to a
 * numeric code and sends an XSRS request with the physical channel number. XsrsStatusCallback
 * hands that request's status and completion back to the listener, and lookup errors go straight
 * to the listener with the device record.
 */
package devicecontrol;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.tuning.ChannelTuner;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.util.MessageUtils;

/**
 * Turns a channel found by ChannelTuner into an XSRS request, and forwards errors to the listener
 * together with the device.
 */
class XsrsTuneCallback implements ChannelTuner.ChannelCallback {

    public final DeviceCallback tuneListener;
    public final XsrsClient xsrsClient;
    public final ChannelTuner channelLookup;
    public final String channelId;
    public final FragmentActivity activity;

    public XsrsTuneCallback(DeviceCallback tuneListener, XsrsClient xsrsClient, ChannelTuner channelLookup, String channelId, FragmentActivity activity) {
        this.tuneListener = tuneListener;
        this.xsrsClient = xsrsClient;
        this.channelLookup = channelLookup;
        this.channelId = channelId;
        this.activity = activity;
    }

    @Override
    public void onError(SoapStatus soapStatus) {
        tuneListener.onStatus(soapStatus, xsrsClient.getDeviceRecord());
    }

    @Override
    public void onChannelFound(String physicalNumber, int broadcast, String channelName) {
        // Without a physical number, only a toast is shown and the listener is not called.
        if (physicalNumber != null) {
            BroadcastingTypeManager.BroadcastingType bt = channelLookup.lookupBroadcastingType(channelId);
            // If no broadcasting type is found for channelId, the call ends silently.
            if (bt == null) {
                return;
            }

            int broadcastType = 2;

            // Digital, BS, CS and BS4K map to 2, 3, 4 and 23, and any other type is sent as -1.
            // For example, a BS channel with physical number "101" leads to deleteRecorded(3, 101,
            // ...).
            switch (bt) {
                case Digital:
                    broadcastType = 2;
                    break;
                case BS:
                    broadcastType = 3;
                    break;
                case CS:
                    broadcastType = 4;
                    break;
                case BS4K:
                    broadcastType = 23;
                    break;
                default:
                    broadcastType = -1;
                    break;
            }

            // parseInt throws NumberFormatException when the physical number is not a plain
            // integer, and it does so before any request is made.
            xsrsClient.deleteRecorded(broadcastType, Integer.parseInt(physicalNumber), new XsrsStatusCallback(this));
        } else {
            MessageUtils.showToastResource(activity, R.string.STRID_FAILED_CANNOT_RECEIVE_CH_INFO);
        }
    }

}
