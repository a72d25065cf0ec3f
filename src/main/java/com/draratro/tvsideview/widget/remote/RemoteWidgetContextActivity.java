package com.draratro.tvsideview.widget.remote;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.txp.data.channel.EpgChannel;

import app.remoteui.RemoteUiFactory;

import devicecontrol.ChannelTuner;

/**
 * Builds a RemoteWidgetContextModel from its intent extras on start and cancels it on pause.
 */
public class RemoteWidgetContextActivity extends FragmentActivity {
    public static final String EXT_TYPE = "RemoteWidgetContextActivity.EXT_TYPE";
    public static final String EXT_UUID = "RemoteWidgetContextActivity.EXT_UUID";
    public static final String EXT_CHANNEL_ID = "RemoteWidgetContextActivity.EXT_CHANNEL_ID";
    public static final String EXT_CHANNEL_NUM = "RemoteWidgetContextActivity.EXT_CHANNEL_NUM";
    public static final String EXT_SIGNAL = "RemoteWidgetContextActivity.EXT_SIGNAL";

    public static final String TAG = RemoteWidgetContextActivity.class.getSimpleName();

    public RemoteWidgetContextModel model;
    public RemoteUiNotificationsInterface uiNotifications;

    /**
     * Sets only the type and the UUID. The channel extras stay absent and read as null in onStart.
     */
    public static final Intent createIntent(final Context context, final RemoteWidgetContextModel.Action action, final String uuid) {
        final Intent intent = new Intent();
        intent.setClass(context, RemoteWidgetContextActivity.class);

        intent.putExtra(RemoteWidgetContextActivity.EXT_TYPE, action);
        intent.putExtra(RemoteWidgetContextActivity.EXT_UUID, uuid);

        return intent;
    }

    @Override
    public void onPause() {
        super.onPause();

        this.uiNotifications.dismissDialogs();
        // Pausing always broadcasts CANCEL, even when the model has already sent a result.
        this.model.sendCancelBroadcast();
    }

    @Override
    public void onStart() {
        // A new model, and so a new sequence registration, is created on every start.
        super.onStart();

        // If the type extra is missing, this is null and the model registers no listener.
        final RemoteWidgetContextModel.Action action = (RemoteWidgetContextModel.Action) getIntent().getSerializableExtra(EXT_TYPE);
        final String uuid = getIntent().getStringExtra(EXT_UUID);
        final String channelNumber = getIntent().getStringExtra(EXT_CHANNEL_NUM);
        final String channelId = getIntent().getStringExtra(EXT_CHANNEL_ID);
        final String signal = getIntent().getStringExtra(EXT_SIGNAL);

        this.uiNotifications = RemoteUiFactory.create(this);

        this.model = new RemoteWidgetContextModel(this, this.uiNotifications, action, uuid, channelNumber, channelId, signal);
    }

    /**
     * Creates an Intent that tunes the current device to the channel with the given id.
     *
     * @param context          the context instantiating this activity
     * @param channelProgramId the channel program id of the channel to be selected.
     * @return the created Intent or null, if EPG Channel not found by id.
     */
    public final static Intent createTuneIntentById(final Context context, final String channelProgramId) {
        final EpgChannel epgChannel = ChannelTuner.findFavoriteChannel(context, channelProgramId, null);
        if (epgChannel == null) {
            Logger.error(TAG, "EPG Channel not found by id: " + channelProgramId);
            return null;
        }
        // The target is the currently selected device from PlayerSettings, not a caller-given
        // UUID.
        return createTuneIntent(context, new LastControlDeviceStore(context).getLastControlDevice(), epgChannel.getChannelNum(), channelProgramId, epgChannel.getSignal());

    }

    /**
     * Creates an Intent that tunes the given device to the given channel.
     *
     * @param context          the context instantiating this activity
     * @param uuid             the uuid of the device under consideration
     * @param channelNum       the channel number to be selected
     * @param channelProgramId the channel program id of the channel to be selected.
     * @param signal           the signal type of the channel
     * @return the created intent
     */
    public static final Intent createTuneIntent(final Context context, final String uuid, final String channelNum, final String channelProgramId, final String signal) {
        final Intent intent = createIntent(context, RemoteWidgetContextModel.Action.TUNE_PROGRAM, uuid);
        intent.putExtra(EXT_CHANNEL_NUM, channelNum);
        intent.putExtra(EXT_CHANNEL_ID, channelProgramId);
        intent.putExtra(EXT_SIGNAL, signal);
        return intent;
    }

}
