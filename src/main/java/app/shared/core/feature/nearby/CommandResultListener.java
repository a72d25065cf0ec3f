/*
 * Carries one key press of the notification remote through to the device and reports the outcome.
 * DeviceCommandSender hands it either the device's IRCC client, through onClient, or a failure,
 * through onFailure. onClient sends the key and then calls onSuccess or onFailure itself,
 * depending on what sendKey returns.
 */
package app.shared.core.feature.nearby;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.functions.nearby.NearbyRemoteService;

import app.shared.core.common.log.AppLogger;

/**
 * A key of the notification remote: once the device's IRCC client is at hand it sends the key
 * once, and tells callback (may be null) whether the device took it.
 */
public class CommandResultListener {

    public static final String TAG = CommandResultListener.class.getSimpleName();

    private final NearbyRemoteService.RemoteCallback callback;

    private final Context context;

    private final DeviceRecord device;

    private final String cmdCode;

    private final com.draratro.tvsideview.wearcommon.Control control;

    public CommandResultListener(NearbyRemoteService.RemoteCallback callback, Context context, DeviceRecord device, String cmdCode, com.draratro.tvsideview.wearcommon.Control control) {
        this.callback = callback;
        this.context = context;
        this.device = device;
        this.cmdCode = cmdCode;
        this.control = control;
    }

    public void onClient(IrccController client) {
        AppLogger.logDebug(TAG, "send " + cmdCode + " to " + device.getClientAliasName());
        // The wear-side Control is turned into the IRCC Control with the same constant name, and a
        // name the IRCC enum lacks throws IllegalArgumentException. The 1 matches the single send,
        // and the boolean that sendKey returns picks success or failure.
        if (client.sendKey(cmdCode, Control.valueOf(control.name()), 1)) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    public void onSuccess() {
        // With a null callback the outcome goes unreported, but the key is still sent.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
