package com.draratro.tvsideview.widget.remote;

import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.remote.RemoteManager;

/**
 * A UI_ACTION job of RemoteWidgetService: the widget's (or the watch's) request, the inner intent,
 * names a Command by its tvsremote URI. A key command is sent to the device under control as its
 * IRCC key in the command's mode; the special RUN_REMOTE opens the remote screen for that device.
 */
public class UiActionJob implements Runnable {

    public static final String TAG = UiActionJob.class.getSimpleName();

    public final Context context;
    public final Intent intent;
    public final boolean wearRemote;

    public UiActionJob(final Context context, final Intent intent, final boolean wearRemote) {
        this.context = context;
        this.intent = intent;
        this.wearRemote = wearRemote;
    }

    @Override
    public void run() {
        final Intent innerIntent = RemoteWidgetService.Job.getInnerIntent(intent);
        final Command command = innerIntent != null ? Command.parseFromIntent(innerIntent) : null;
        if (command == null) {
            Logger.warn(TAG, "no command in the widget request");
            return;
        }
        final RemoteManager remoteManager = RemoteManager.getRemoteManager(context);
        final DeviceRecord device = remoteManager.getDeviceRecord();
        if (device == null) {
            Logger.warn(TAG, "no device under control for " + command + (wearRemote ? " (watch)" : ""));
            return;
        }
        if (command.isSpecial()) {
            remoteManager.startRemote(context, device.getUuid());
            return;
        }
        try {
            final IrccController client = remoteManager.getRemoteClient();
            client.sendKey(command.getIrccCommand(), Control.valueOf(command.getControl().name()), 1);
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            Logger.warn(TAG, "cannot send " + command + ": " + e.getMessage());
        }
    }
}
