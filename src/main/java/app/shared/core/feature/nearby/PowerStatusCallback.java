package app.shared.core.feature.nearby;

import android.content.Context;

import com.draratro.tvsideview.functions.nearby.PollingService;

/**
 * Hands the power state a polling round asked for to the notifications of the given type; a
 * device that does not answer counts as one whose display is off.
 */
public class PowerStatusCallback implements DeviceRecordUtil.PowerStatusListener {

    private final PollingService service;

    private final Context context;

    private final PollingService.TargetNotificationType type;

    private final boolean schedulePolling;

    public PowerStatusCallback(PollingService service, Context context, PollingService.TargetNotificationType type, boolean schedulePolling) {
        this.service = service;
        this.context = context;
        this.type = type;
        this.schedulePolling = schedulePolling;
    }

    @Override
    public void onPowerStatus(boolean isPowerOn) {
        PollingService.updateNotificationsFrom(service, context, type, isPowerOn, schedulePolling);
    }

    @Override
    public void onFailure() {
        PollingService.updateNotificationsFrom(service, context, type, false, schedulePolling);
    }
}
