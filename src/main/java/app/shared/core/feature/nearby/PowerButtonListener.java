/*
 * Acts on the answer to the power-state request made for the notification remote's power key. With
 * a known state, it asks the device's web API client for the opposite state and, when the request
 * completes, moves the stored remote notification to the matching display state. Every failure
 * path ends in DISPLAY_OFF. prevState is used only in the log line.
 */
package app.shared.core.feature.nearby;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.nearby.NearbyRemoteService;

import app.shared.core.common.log.AppLogger;
import listener.ClientListener;

/**
 * The power key of the notification remote: with the device's power state known, switches its
 * display to the other state through its web API and shows the notification in the new state.
 * When the device cannot be reached or refuses, the notification shows the display off.
 */
public class PowerButtonListener implements DeviceRecordUtil.PowerStatusListener {

    public static final String TAG = PowerButtonListener.class.getSimpleName();

    private final Context context;

    private final NearbyRemoteService.NotificationState prevState;

    private final DeviceRecord device;

    public PowerButtonListener(Context context, NearbyRemoteService.NotificationState prevState, DeviceRecord device) {
        this.context = context;
        this.prevState = prevState;
        this.device = device;
    }

    @Override
    public void onPowerStatus(final boolean isPowerOn) {
        AppLogger.logDebug(TAG, "power key, display on: " + isPowerOn + ", previous state: " + prevState);
        // The request passes the negation of the reported state. A display reported on (true)
        // sends false, and on success the notification shows DISPLAY_OFF. A display reported off
        // (false) sends true and, on success, shows DISPLAY_ON.
        try {
            ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getScalarClient(device.getUuid())
                    .getSystemService().setAccessEnabled(!isPowerOn, new ClientListener() {
                        @Override
                        public void onSuccess() {
                            show(isPowerOn ? NearbyRemoteService.NotificationState.DISPLAY_OFF : NearbyRemoteService.NotificationState.DISPLAY_ON);
                        }

                        @Override
                        public void handleStatus(int status, String message) {
                            AppLogger.logDebug(TAG, "power request failed: " + status + " " + message);
                            // A refused or failed request shows the display as off, whatever it
                            // was before.
                            show(NearbyRemoteService.NotificationState.DISPLAY_OFF);
                        }
                    });
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            // A device without a web API client, or a uuid the manager rejects, is handled like a
            // power request that got no answer.
            onFailure();
        }
    }

    @Override
    public void onFailure() {
        show(NearbyRemoteService.NotificationState.DISPLAY_OFF);
    }

    private void show(NearbyRemoteService.NotificationState nextState) {
        // The previous state handed to the service is read from the store when the notification is
        // shown, not taken from prevState. It therefore reflects any change made since this
        // listener was built.
        NearbyRemoteService.updateNotificationState(context, nextState, NotificationStateStore.getRemoteState(context));
    }
}
