package app.css.search;

import com.draratro.tvsideview.common.devicerecord.DeviceType;

/**
 * Posted by DeviceInitCallback after a successful connect. It picks the launch path from the
 * device type.
 */
public record ActivityRunnable(DeviceInitCallback callback) implements Runnable {
    @Override
    public void run() {
        // Bravia 2015 or later devices go through the connect sequence before the deeplink
        if (DeviceType.isBravia2015orLater(callback.record().getDeviceType())) {
            callback.fragment().launchSequence(callback.context(), callback.deviceId());
        } else {
            callback.fragment().launchDeeplinkDirect(callback.context(), callback.deviceId());
        }
    }
}
