/*
 * Lets the user add channels from another broadcast area. On open it closes itself when 20
 * manually added channels are already stored. When started with the area-update extra, it loads
 * the area list in the background and drops the user's own region. It then either selects the
 * single remaining area or shows a picker. ChannelLoadTask loads the chosen area's channels into
 * pendingChannels, which are filtered against the local EPG database, offered in a multi-choice
 * dialog, and appended through ChannelManager after a confirm dialog. Results that arrive while
 * paused, failed loads, cancelled pickers and empty channel lists close the activity.
 */
package com.draratro.tvsideview.functions.settings.channels.addchannels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.MetaGetAribArea;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.ThreadPoolExecutorWrapper;
import app.channel.impl.ChannelManager;
import app.setup.steps.RegionSetupFragment;
import loader.tasks.AribAreaLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * チャンネル手動追加処理を行う Activity
 */
public class AddChannelsActivity extends BaseActivity {

    public static final String UPDATE_CHANNELS_KEY = "update_channels_key";
    public static final String UPDATE_CHANNELS_FROM_AREA = "update_channels_from_area";
    /**
     * Upper bound on channels flagged as manually added; hasManualAddCapacity compares the stored
     * count against it only when the screen opens.
     */
    public static final int MAX_MANUAL_ADD_COUNT = 20;
    /**
     * Area whose channels are loaded; set automatically when one area remains, or from the picker,
     * and its name becomes the channel dialog title.
     */
    public MetaGetAribArea.AribArea selectedArea;
    public List<MetaGetAribArea.AribArea> areaList;
    /**
     * Kept so onDestroy can cancel it; only the most recently started task is held.
     */
    public ChannelLoadTask channelLoadTask;
    // 画面表示中 (onResume ～ onPause) かどうか
    public boolean isResumed;
    public String providerId;
    /**
     * Candidate channels for the chosen area; refilled by onChannelsLoaded, which ChannelLoadTask
     * calls from doInBackground on its worker thread, then pruned of registered channels before
     * display.
     */
    public final List<EpgChannel> pendingChannels = new ArrayList<EpgChannel>();
    /**
     * Channels the user ticked, already flagged favourite and manually added by the selection
     * dialog; saveSelectedChannels writes exactly these.
     */
    public final List<EpgChannel> selectedChannels = new ArrayList<EpgChannel>();

    /**
     * Area-load callback; handleAreaListResult reads areaList, so it depends on onAreasLoaded
     * having stored the list first.
     */
    public final AribAreaLoadTask.AribAreaCallback areaListListener = new AribAreaLoadTask.AribAreaCallback() {

        @Override
        public void onResult(ResultCode result) {
            handleAreaListResult(result);
        }

        @Override
        public void onAreasLoaded(List<MetaGetAribArea.AribArea> areas) {
            areaList = areas;
        }
    };

    public final ChannelLoadTask.ChannelLoadListener channelLoadListener = new ChannelLoadTask.ChannelLoadListener() {

        @Override
        public void onChannelsLoaded(List<EpgChannel> channels) {
            pendingChannels.clear();
            pendingChannels.addAll(channels);
        }

        @Override
        public void onLoadComplete(ResultCode result) {
            handleChannelLoadResult(result);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: with 20 channels already flagged manual the count is not below 20, so a toast
        // is shown and the activity closes before any loading starts.
        if (!hasManualAddCapacity()) {
            ToastUtil.showToast(this, R.string.IDMR_TEXT_PLEASE_INPUT_LOWER_THAN_20_CHANNELS_GUIDE, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        providerId = ChannelsUtils.getCurrentCountry();

        Bundle bundle = getIntent().getExtras();
        String updateChannelsKey = bundle.getString(UPDATE_CHANNELS_KEY);
        // Only this extra value starts the flow; with any other or missing value no load begins
        // and the activity simply stays open.
        if (updateChannelsKey != null && updateChannelsKey.equals(UPDATE_CHANNELS_FROM_AREA)) {
            startAreaListLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If the task is still running, cancelling makes AsyncTask skip onPostExecute, so no
        // result reaches the listener after the activity is gone.
        if (channelLoadTask != null) {
            channelLoadTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Load results check this flag; a result delivered while paused closes the activity
        // instead of showing a dialog.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Runs on the UI thread after the area load. Example: areas A, B and C with the user's region
     * B leave A and C, so the picker is shown. Areas A and B leave only A, which is selected and
     * loaded at once.
     */
    public final void handleAreaListResult(ResultCode result) {
        if (!isResumed) {
            finish();
            return;
        }
        // validateResult receives the area list as well as the result code; a false return ends
        // the flow.
        if (!RegionSetupFragment.validateResult(this, false, result, areaList)) {
            finish();
            return;
        }
        removeCurrentAreaFromList();
        if (areaList.size() == 1) {
            selectedArea = areaList.get(0);
            loadChannelsForSelectedArea();
        } else {
            showAreaPicker();
        }
    }

    /**
     * Called from ChannelLoadTask.onPostExecute; pendingChannels was already filled by
     * onChannelsLoaded, and channels already in the database are removed before the list is shown.
     */
    public final void handleChannelLoadResult(ResultCode result) {
        if (!isResumed) {
            finish();
            return;
        }
        if (!RegionSetupFragment.validateResult(this, false, result, pendingChannels)) {
            finish();
            return;
        }
        removeAlreadyRegisteredChannels();
        if (pendingChannels.isEmpty()) {
            ToastUtil.showToast(this, R.string.IDMR_TEXT_NO_CHANNEL_GUIDE, Toast.LENGTH_SHORT);
            finish();
        } else {
            showChannelSelectionDialog();
        }
    }

    public final void showChannelSelectionDialog() {
        // A null area name makes the dialog fall back to its default title.
        AlertDialog dialog = ChannelChoiceDialogs.createChannelSelectionDialog(this, selectedArea != null ? selectedArea.name : null, pendingChannels, new ChannelChoiceDialogs.ChannelSelectionListener() {

            @Override
            public void onChannelsSelected(List<EpgChannel> channels) {
                selectedChannels.clear();
                selectedChannels.addAll(channels);
                showAddConfirmDialog();
            }

            @Override
            public void onCanceled() {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * A pending channel counts as registered when its service ID, original network ID and
     * transport stream ID all equal those of a stored channel. Example: a pending channel with the
     * triple (1, 2, 3) is dropped if the database holds any channel with (1, 2, 3).
     */
    public final void removeAlreadyRegisteredChannels() {
        // 既に登録済みのチャンネルを除外する
        List<EpgChannel> channelsToBeRemoved = new ArrayList<EpgChannel>();
        for (EpgChannel pendingChannel : pendingChannels) {
            ArrayList<EpgChannel> channels = new EpgChannelCache(this).getEpgChannelListFromDb();
            for (EpgChannel registeredChannel : channels) {
                if (pendingChannel.getServiceId() == registeredChannel.getServiceId()
                        && pendingChannel.getOriginalNetworkId() == registeredChannel.getOriginalNetworkId()
                        && pendingChannel.getTransportStreamId() == registeredChannel.getTransportStreamId()) {
                    channelsToBeRemoved.add(pendingChannel);
                    break;
                }
            }
        }
        // Matches are collected first and removed here, because removing from pendingChannels
        // inside its for-each loop would throw ConcurrentModificationException.
        pendingChannels.removeAll(channelsToBeRemoved);
    }

    /**
     * OK saves, shows a toast and finishes; Cancel has no listener, so it only closes this dialog
     * and leaves the activity open.
     */
    public final void showAddConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.IDMR_TEXT_CHANNEL_LIST_CONFIRM_ADD);
        builder.setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                saveSelectedChannels();
                showChannelsAddedToast();
                finish();
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);

        builder.show();
    }

    public final void saveSelectedChannels() {
        EpgChannelList channelList = new EpgChannelList(selectedChannels);
        // The channels carry the favourite and manual-add flags set by the selection dialog;
        // appendChannels receives null as its second argument.
        ChannelManager.getInstance().appendChannels(channelList, null);
    }

    public final void showAreaPicker() {
        // Picking an area starts a channel load; cancelling by button or back press closes the
        // activity.
        AlertDialog dialog = AreaPickerDialog.createAreaPickerDialog(this, areaList, new AreaPickerDialog.AreaPickerListener() {

            @Override
            public void onCanceled() {
                finish();
            }

            @Override
            public void onAreaSelected(MetaGetAribArea.AribArea area) {
                selectedArea = area;
                loadChannelsForSelectedArea();
            }
        });

        dialog.show();
    }

    public final void loadChannelsForSelectedArea() {
        startChannelLoadTask();
    }

    public final void startAreaListLoad() {
        new AribAreaLoadTask(this, areaListListener, true).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public final void startChannelLoadTask() {
        // Needs selectedArea set first; with a null area the task reports an empty list and a null
        // result code.
        channelLoadTask = new ChannelLoadTask(this, selectedArea, channelLoadListener, true);
        channelLoadTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public final void showChannelsAddedToast() {
        ToastUtil.showToast(this, R.string.IDMR_TEXT_CHANGED_CHANNEL_LIST_GUIDE, Toast.LENGTH_SHORT);
    }

    /**
     * Any touch event the activity itself receives closes it; the event is still passed on to the
     * base class.
     */
    @Override
    public boolean onTouchEvent (MotionEvent evt) {
        finish();
        return super.onTouchEvent(evt);
    }

    /**
     * Removes the area whose id equals the current region id from ChannelsUtils; areas with empty
     * ids never match. If nothing matches, remove(null) leaves the list unchanged unless it holds
     * a null entry.
     */
    public final void removeCurrentAreaFromList() {
        MetaGetAribArea.AribArea primaryArea = null;
        for (MetaGetAribArea.AribArea area : areaList) {
            if (!TextUtils.isEmpty(area.id) && area.id.equals(ChannelsUtils.getRegionId(this))) {
                primaryArea = area;
                break;
            }
        }
        areaList.remove(primaryArea);
    }

    /**
     * Counts stored channels with the manual-add flag. The result is true while the count is below
     * the limit, so 19 gives true and 20 gives false.
     */
    public final boolean hasManualAddCapacity() {
        int manualChannelCount = 0;
        ArrayList<EpgChannel> channelsNow = new EpgChannelCache(this).getEpgChannelListFromDb();
        for (EpgChannel channelNow : channelsNow) {
            if (channelNow.isManualAdd()) {
                manualChannelCount++;
            }
        }
        return manualChannelCount < MAX_MANUAL_ADD_COUNT;
    }
}
