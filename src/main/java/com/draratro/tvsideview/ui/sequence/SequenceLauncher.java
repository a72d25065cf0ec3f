package com.draratro.tvsideview.ui.sequence;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.channel.impl.ChannelManager;
import app.remoteui.RemoteUiFactory;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.tuning.ChannelListCallback;
import com.draratro.tvsideview.common.tuning.ChannelListLoader;
import com.draratro.txp.data.EpgResponse;

import epg.channel.EpgUpdater;

import java.util.List;

/**
 * Channel setup from a registered device: connects to it when asked, then runs the EPG update for
 * it (EpgUpdater: its channels are scanned, mapped to the EPG channels with their URIs, stored as
 * the favorites).
 */
public class SequenceLauncher {

    public interface SequenceCallback {
        void onSuccess();

        void onError();

        void onCancelled();

        /**
         * The device has no usable client yet, so it must be connected before its channels can
         * be read. Callers that do not tell this case apart get onError.
         */
        default void onDeviceInitRequired() {
            onError();
        }
    }

    public static void launch(FragmentActivity activity, DeviceRecord deviceRecord, SequenceCallback callback) {
        launchChannelSetupWithConnect(activity, deviceRecord, callback, ConnectUtil.FunctionType.FUNCTION_GENERAL);
    }

    /**
     * Only a SUCCESS connect result goes on to the channel setup; any other result is an error.
     */
    public static void launchChannelSetupWithConnect(final FragmentActivity activity, final DeviceRecord deviceRecord,
                                                     final SequenceCallback callback, ConnectUtil.FunctionType functionType) {
        DeviceConnectSequence.startWithNotificationsAndType(activity, RemoteUiFactory.create(activity), deviceRecord, functionType,
                new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onResult(DeviceInitResult result) {
                        if (result == DeviceInitResult.SUCCESS) {
                            launchChannelSetup(activity, deviceRecord, callback);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancelled();
                    }
                });
    }

    /**
     * The device must already be connected. A null source list (no client, or no tv scheme on the
     * device) asks for device initialization. The result of the first mapped batch is reported.
     */
    public static void launchChannelSetup(FragmentActivity activity, DeviceRecord deviceRecord, final SequenceCallback callback) {
        final Context context = activity.getApplicationContext();
        ChannelListLoader.loadChannelList(deviceRecord.getUuid(), context, new ChannelListCallback() {
            @Override
            public void onChannelList(List<String> channelUris) {
                if (channelUris == null) {
                    callback.onDeviceInitRequired();
                    return;
                }
                new EpgUpdater(context, deviceRecord.getUuid(), new EpgUpdater.UpdateListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNoData() {
                        callback.onError();
                    }

                    @Override
                    public void onSuccess(Context context, String uuid, EpgResponse response) {
                        if (ChannelManager.isError(response)) {
                            callback.onError();
                        } else {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Context context, String uuid, int resultCode) {
                        callback.onError();
                    }

                    @Override
                    public void onFinish() {
                    }
                }).startFetch(null, false);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError();
            }
        });
    }
}
