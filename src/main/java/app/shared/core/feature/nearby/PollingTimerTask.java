package app.shared.core.feature.nearby;

import android.content.Context;

import com.draratro.tvsideview.functions.nearby.NearbyMostViewedService;
import com.draratro.tvsideview.functions.nearby.NearbyRemoteService;
import com.draratro.tvsideview.functions.nearby.PollingService;

import app.shared.core.common.log.AppLogger;

import java.util.TimerTask;

/**
 * One polling round of {@link PollingService}: asks the devices of the nearby notifications that
 * show a display state for their power state. With no nearby notification shown any more, the
 * polling ends and the service stops.
 */
public class PollingTimerTask extends TimerTask {

    public static final String TAG = PollingTimerTask.class.getSimpleName();

    private final PollingService service;

    private final Context context;

    public PollingTimerTask(PollingService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void run() {
        NearbyMostViewedService.NotificationState mostViewedState = NotificationStateStore.getMostViewedState(context);
        NearbyRemoteService.NotificationState remoteState = NotificationStateStore.getRemoteState(context);

        if (!NearbyMostViewedService.NotificationState.isDisplayedNotification(mostViewedState)
                && !NearbyRemoteService.NotificationState.isDisplayedNotification(remoteState)) {
            AppLogger.logDebug(TAG, "no nearby notification shown: stop polling");
            service.stopSelf();
            return;
        }

        PollingService.updateDisplayStatusFrom(service, context,
                NearbyMostViewedService.NotificationState.needUpdate(mostViewedState) ? DeviceRecordUtil.getEpgDevice(context) : null,
                NearbyRemoteService.NotificationState.needUpdate(remoteState) ? DeviceRecordUtil.getRemoteDevice(context) : null);
    }
}
