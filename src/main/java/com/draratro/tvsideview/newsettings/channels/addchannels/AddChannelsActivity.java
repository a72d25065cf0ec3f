/*
 * Adds user channels to the stored channel list, refusing to start once 20 user-added channels
 * exist. When the intent's key asks for an area update, onCreate runs a RefreshChannelsTask.
 * handleProviderResult parses the candidate providers, drops the currently stored one, and either
 * registers the single remaining candidate with a ChannelRegistrationTask or shows a chooser.
 * handleAddResult parses the channels found, drops those already in the database, and shows a
 * selection dialog. Confirmation, saving and the finish toast are driven through listener objects
 * built with this activity. Any result that arrives while the activity is not resumed finishes it.
 */
package com.draratro.tvsideview.newsettings.channels.addchannels;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.common.epg.db.ChannelDatabase;
import com.draratro.tvsideview.common.epg.model.Channel2;
import com.draratro.tvsideview.common.provider.data.ChannelEntry;
import com.draratro.tvsideview.common.provider.data.ProviderStepInfo;
import com.draratro.tvsideview.initial.setup.ProviderStepFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.RefreshCallback;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.RefreshChannelsTask;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for adding channels.
 */
public class AddChannelsActivity extends BaseActivity {

    /**
     * The value stored under this key is compared with EXTRA_UPDATE_CHANNELS_FROM_AREA in
     * onCreate.
     */
    public static final String EXTRA_UPDATE_CHANNELS_KEY = "update_channels_key";
    public static final String EXTRA_UPDATE_CHANNELS_FROM_AREA = "update_channels_from_area";

    /**
     * Limit on user-added channels; with 19 stored, hasChannelCapacity allows the flow, and with
     * 20 it refuses.
     */
    private static final int MAX_CHANNELS = 20;

    private String countryCode;

    /**
     * Set directly when exactly one candidate remains; its name is preselected in the selection
     * dialog when provider selection is supported.
     */
    ChannelEntry selectedChannel;
    List<ChannelEntry> candidateChannels = new ArrayList<ChannelEntry>();

    /**
     * True only between onResume and onPause; both result handlers finish the activity when it is
     * false.
     */
    private boolean resumed;

    private String updateKey;

    /**
     * Filled by parseResult in handleAddResult, pruned of stored duplicates, then inserted by
     * saveChannels.
     */
    final List<Channel2> newChannels = new ArrayList<Channel2>();

    final List<Channel2> removedChannels = new ArrayList<Channel2>();

    private final RefreshCallback refreshCallback = new RefreshCallbackImpl(this);

    private final ChannelLoadListener addChannelCallback = new AddChannelCallbackImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so the return keeps the lines below from running.
        if (!hasChannelCapacity()) {
            ToastUtil.show(this, R.string.IDMR_TEXT_ERRMSG_ADD_CHANNEL_MAX, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        countryCode = ChannelSettings.getCountryCode();
        // The intent must carry extras holding this key; any value other than the area one starts
        // no refresh.
        updateKey = getIntent().getExtras().getString(EXTRA_UPDATE_CHANNELS_KEY);
        if (updateKey.equals(EXTRA_UPDATE_CHANNELS_FROM_AREA)) {
            startRefreshChannels();
        }
    }

    /**
     * Reads every stored channel and counts only the user-added ones against MAX_CHANNELS.
     */
    private boolean hasChannelCapacity() {
        int count = 0;

        List<Channel2> channelList = new ChannelDatabase(this).getChannels();
        for (Channel2 channel : channelList) {
            if (channel.isUserAdded()) {
                count++;
            }
        }
        return count < MAX_CHANNELS;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity itself finishes it.
        finish();
        return super.onTouchEvent(event);
    }

    private void startRefreshChannels() {
        RefreshChannelsTask task = new RefreshChannelsTask(this, refreshCallback, true);
        task.execute();
    }

    private void removeSelectedChannel() {
        ChannelEntry channel = null;

        for (ChannelEntry entry : candidateChannels) {
            // The entry whose id matches the stored provider id is dropped, so the current
            // provider is not offered again.
            if (entry.id == ChannelSettings.getProviderId(this)) {
                channel = entry;
                break;
            }
        }

        candidateChannels.remove(channel);
    }

    final void handleProviderResult(ProviderStepInfo info) {
        if (!resumed) {
            finish();
            return;
        }

        if (!ProviderStepFragment.parseResult(this, countryCode, false, info, candidateChannels)) {
            finish();
            return;
        }

        removeSelectedChannel();
        // Exactly one remaining candidate skips the chooser; zero or several show it.
        if (candidateChannels.size() == 1) {
            selectedChannel = candidateChannels.get(0);
            startAddingSelected();
        } else {
            showChannelChooser();
        }
    }

    private void showChannelChooser() {
        ChannelChooser.create(this, candidateChannels, new ChannelChooserListener(this)).show();
    }

    final void startAddingSelected() {
        startChannelRegistration();
    }

    private void startChannelRegistration() {
        ChannelRegistrationTask task = new ChannelRegistrationTask(this, selectedChannel, addChannelCallback, true);
        task.execute();
    }

    private void removeDuplicateChannels() {
        List<Channel2> duplicated = new ArrayList<Channel2>();
        for (Channel2 newChannel : newChannels) {
            for (Channel2 oldChannel : new ChannelDatabase(this).getChannels()) {
                // A new channel counts as a duplicate only if network, transport stream and
                // service ids all match a stored channel; names are not compared.
                if (newChannel.getNetworkId() == oldChannel.getNetworkId() && newChannel.getTransportStreamId() == oldChannel.getTransportStreamId()
                        && newChannel.getServiceId() == oldChannel.getServiceId()) {
                    duplicated.add(newChannel);
                    break;
                }
            }
        }
        // Removal happens after the loops so newChannels is not modified while it is being
        // iterated.
        newChannels.removeAll(duplicated);
    }

    final void handleAddResult(ProviderStepInfo info) {
        if (!resumed) {
            finish();
            return;
        }

        if (!ProviderStepFragment.parseResult(this, countryCode, false, info, newChannels)) {
            finish();
            return;
        }

        removeDuplicateChannels();
        // If every found channel was already stored, the list is empty, so a no-channel toast is
        // shown and the activity finishes.
        if (newChannels.isEmpty()) {
            ToastUtil.show(this, R.string.IDMR_TEXT_MSG_NO_ADD_CHANNEL, Toast.LENGTH_SHORT);
            finish();
        } else {
            showChannelSelectionDialog(info);
        }
    }

    private void showChannelSelectionDialog(ProviderStepInfo info) {
        String selected = null;
        // The preselected name is passed only when provider selection is supported and a channel
        // was chosen; otherwise it stays null.
        if (ChannelSettings.isProviderSelectionSupported(this)) {
            if (selectedChannel != null) {
                selected = selectedChannel.name;
            }
        }
        ChannelSelectionDialog.create(this, selected, newChannels, new ChannelSelectionListener(this)).show();
    }

    final void showAddChannelConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.IDMR_TEXT_MSG_ADD_CHANNEL);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new PositiveClickListener(this));
        // Cancel has no listener, so it just closes the dialog and the activity stays open.
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        builder.show();
    }

    final void saveChannels() {
        ChannelDatabase database = new ChannelDatabase(this);
        database.insertChannels(newChannels);
    }

    final void showAddFinishedToast() {
        ToastUtil.show(this, R.string.IDMR_TEXT_MSG_ADD_CHANNEL_FINISH, Toast.LENGTH_SHORT);
    }

}
