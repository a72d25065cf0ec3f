/*
 * Runs one device-connect sequence for a widget request and reports the outcome through a local
 * broadcast. The constructor does the work: it stores the context, uuid and notifications, then
 * chooses a ConnectSequenceCallback by Action and passes it to DeviceConnectSequence. The static
 * helpers give other classes a way to read the fields, set the result and call the private finish
 * and tuneChannel. Each broadcast is an ACTION_RESULT intent that carries either the stored Result
 * or CANCEL.
 */
package com.draratro.tvsideview.widget.remote;

import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.txp.data.channel.EpgChannel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import devicecontrol.ChannelTuner;

public class RemoteWidgetContextModel {

    public static final String ACTION_RESULT = "RemoteWidgetContextActivity.ACTION_RESULT";
    public static final String TAG = RemoteWidgetContextModel.class.getSimpleName();

    /**
     * This is null until setResult assigns it, and sendResultBroadcast sends whatever it holds at
     * that moment.
     */
    public Result result;
    public Context context;
    public String uuid;
    public RemoteUiNotificationsInterface uiNotifications;

    /**
     * Field initialisers run before the constructor body, so both callbacks already exist when the
     * constructor hands them to DeviceConnectSequence.
     */
    public DeviceConnectSequence.ConnectSequenceCallback showRemoteCallback = new ShowRemoteListener(this);

    public DeviceConnectSequence.ConnectSequenceCallback startSequenceCallback = new StartSequenceListener(this);

    public static enum Result {
        SUCCESS, ERROR, CANCEL
    }

    public static enum Action {
        START_SEQUENCE, TUNE_PROGRAM, SHOW_REMOTE
    }

    public static void start(final Context context, final RemoteUiNotificationsInterface uiNotifications,
                             final Action action, final String uuid, final String channelNumber, final String channelId, final String signal) {

        // Building the model is what starts the sequence, so the instance is not read afterwards.
        final RemoteWidgetContextModel model = new RemoteWidgetContextModel(context, uiNotifications, action, uuid, channelNumber, channelId, signal);
    }

    public static void startSimple(final Context context, final RemoteUiNotificationsInterface uiNotifications, final Action action, final String uuid) {
        // Channel number, id and signal are passed as null, because only the TUNE_PROGRAM listener
        // receives them.
        start(context, uiNotifications, action, uuid, null, null, null);
    }

    public static void tuneProgram(final Context context, final RemoteUiNotificationsInterface uiNotifications, final String channelProgramId) {
        // The id is looked up among favourite channels; if nothing matches, the error is logged
        // and no sequence starts.
        final EpgChannel epgChannel = ChannelTuner.findFavoriteChannel(context, channelProgramId, null);
        if (epgChannel == null) {
            Logger.error(TAG, "EPG Channel not found by id: " + channelProgramId);
            return;
        }
        // The target device is whichever one LastControlDeviceStore recorded last.
        final String currentServer = new LastControlDeviceStore(context).getLastControlDevice();
        start(context, uiNotifications, Action.TUNE_PROGRAM, currentServer, epgChannel.getChannelNum(), channelProgramId, epgChannel.getSignal());
    }

    public static String getTag() {
        return TAG;
    }

    public static Context getContext(final RemoteWidgetContextModel model) {
        return model.context;
    }

    public static String getUuid(final RemoteWidgetContextModel model) {
        return model.uuid;
    }

    /**
     * Returns the stored value so a caller can assign it and pass it on in one expression.
     */
    public static Result setResult(final RemoteWidgetContextModel model, final Result result) {
        model.result = result;
        return result;
    }

    public static void callFinish(final RemoteWidgetContextModel model) {
        model.finish();
    }

    public static void callTuneChannel(final RemoteWidgetContextModel model, final String uuid, final String channelNumber,
                                       final String channelId, final String signal) {
        model.tuneChannel(uuid, channelNumber, channelId, signal);
    }

    public RemoteWidgetContextModel(final Context context,
                                    final RemoteUiNotificationsInterface uiNotifications,
                                    final Action action,
                                    final String uuid,
                                    final String channelNumber,
                                    final String channelProgramId,
                                    final String signal) {

        this.context = context;
        this.uuid = uuid;
        this.uiNotifications = uiNotifications;

        // An Action outside these three, including null, falls through every comparison and starts
        // nothing.
        try {
            if (action == Action.START_SEQUENCE) {
                DeviceConnectSequence.startWithNotificationsById(context, uiNotifications, uuid, startSequenceCallback);
            } else if (action == Action.SHOW_REMOTE) {
                DeviceConnectSequence.startWithNotificationsById(context, uiNotifications, uuid, showRemoteCallback);
            } else if (action == Action.TUNE_PROGRAM) {
                // TUNE_PROGRAM gets a new listener that holds the channel data, while the other
                // two actions reuse the field callbacks.
                DeviceConnectSequence.startWithNotificationsById(context, uiNotifications, uuid, new TuneProgramListener(this, uuid, channelNumber, channelProgramId, signal));
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "IllegalArgumentException " + e.getLocalizedMessage());
        }
    }

    private void tuneChannel(final String uuid, final String channelNumber, final String channelId, final String signal) {
        Logger.debug(TAG, "TuneChannel: signal=" + signal + "; channelNum=" + channelNumber + "; channelId=" + channelId);
        ChannelTuner.tuneChannelDefault(uiNotifications, signal, channelNumber, channelId, uuid, context, new TuneResultListener(this));

        // finish runs as soon as tuneChannelDefault returns, without waiting for
        // TuneResultListener, so the broadcast carries whatever result is stored at that moment.
        this.finish();
    }

    private void finish() {
        Logger.debug(TAG, "RemoteWidgetContextModel.finish ");
        // The result is broadcast first, and the dialogs are dismissed after it.
        sendResultBroadcast();
        this.uiNotifications.dismissDialogs();
    }

    /**
     * Sends CANCEL whatever the stored result is; RemoteWidgetContextActivity calls this from
     * onPause.
     */
    public void sendCancelBroadcast() {
        Logger.debug(TAG, "sendResultBroadcast");
        final Intent localIntent = new Intent(ACTION_RESULT);
        // The action string is also used as the extra key, so receivers read the Result from the
        // extra named ACTION_RESULT.
        localIntent.putExtra(ACTION_RESULT, Result.CANCEL);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(localIntent);
    }

    public void sendResultBroadcast() {
        Logger.debug(TAG, "sendResultBroadcast");
        final Intent localIntent = new Intent(ACTION_RESULT);
        localIntent.putExtra(ACTION_RESULT, this.result);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(localIntent);
    }
}
