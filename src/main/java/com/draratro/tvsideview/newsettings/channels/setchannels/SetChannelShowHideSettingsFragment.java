/*
 * Keeps a device's channels as groups of ChannelItem rows and shows one group at a time in a
 * SortableListView for editing visibility or favourites. A caller fills the groups with
 * showChannels or showFavorites, which choose a ListType and its group count. onCreateView then
 * loads the EPG channel list and builds the views, picking a spinner or direct display from that
 * type. groupIndex names the group that is displayed, refreshed against the EPG list, and saved.
 * Listener classes in this package call the package-private methods to drive those steps and the
 * progress and error dialogs.
 */
package com.draratro.tvsideview.newsettings.channels.setchannels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.common.AppContext;
import com.draratro.tvsideview.common.channellist.ChannelInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.db.ChannelDatabase;
import com.draratro.tvsideview.common.epg.model.Channel2;
import com.draratro.tvsideview.common.epg.model.ProgramList;
import com.draratro.tvsideview.common.feature.ChannelFeature;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.uri.ChannelUriUtil;
import com.draratro.tvsideview.newsettings.channels.setchannels.channeltypes.ChannelTypeUtil;
import com.draratro.tvsideview.newsettings.channels.setchannels.channeltypes.ItemType;
import com.draratro.tvsideview.newsettings.channels.setchannels.channeltypes.ItemVisibility;
import com.draratro.tvsideview.newsettings.channels.setchannels.channeltypes.ListType;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.DragMode;
import com.draratro.tvsideview.ui.SortableListView;
import com.draratro.tvsideview.util.dialog.ProgressDialogFactory;

import java.util.ArrayList;
import java.util.List;

public class SetChannelShowHideSettingsFragment extends SherlockFragment {

    private static final String TAG = SetChannelShowHideSettingsFragment.class.getSimpleName();

    DeviceRecord deviceRecord;

    /**
     * Read from ChannelDatabase on each onCreateView. refreshShowHideStates matches items to it by
     * URI.
     */
    private ProgramList epgChannelList;
    private SortableListView channelListView;
    /**
     * One inner list per group, created by setListType or showFavorites. Outer position equals
     * groupIndex.
     */
    private ArrayList<ArrayList<ChannelItem>> groupedChannels;
    /**
     * The adapter is bound to this exact list object, so showCurrentGroup clears and refills it in
     * place instead of replacing it.
     */
    private ArrayList<ChannelItem> displayedChannels;

    private ArrayAdapter<ChannelItem> adapter;
    private ProgressDialog progressDialog;

    Button mergeButton;

    private int groupCount;

    private ArrayList<TunerType> tunerTypes;

    private ListType listType;

    /**
     * Zero-based group selector. saveChannelSettings passes it on as groupIndex + 1.
     */
    int groupIndex = 0;

    /**
     * Must be called before the view is created: resetGroups creates displayedChannels, which
     * initViews binds to the adapter, and listType decides which views initViews sets up.
     */
    public void showChannels(Activity activity, List<ChannelInfo> channelList, DeviceRecord devRec) {

        if (devRec == null || channelList == null || activity == null) {
            throw new IllegalArgumentException();
        }

        // setListType only appends groups, so the old groups are dropped first to keep repeated
        // calls from piling up extra groups.
        resetGroups();

        deviceRecord = devRec;

        if (isDtvJp(deviceRecord)) {
            populateJpChannels(activity, channelList);
        } else {
            populateOtherChannels(activity, channelList);
        }
    }

    private void populateOtherChannels(Activity activity, List<ChannelInfo> channelList) {
        Logger.debug(TAG, "activity" + activity);
        Logger.debug(TAG, "channelList" + channelList);

        // Auto show/hide is checked before plain show/hide. A device with neither leaves listType
        // null and no groups, so initViews shows no spinner and an empty list.
        if (ChannelFeature.isShowHideAutoSupported(deviceRecord)) {
            Logger.debug(TAG, "OtherShowHideAuto");
            setListType(ListType.OtherShowHideAuto);
            for (ChannelInfo c : channelList) {
                addAutoChannel(activity, 0, c);
            }

        } else if (ChannelFeature.isShowHideSupported(deviceRecord)) {
            Logger.debug(TAG, "OtherShowHide");
            setListType(ListType.OtherShowHide);
            for (ChannelInfo c : channelList) {
                addCheckBoxChannel(activity, 0, c);
            }

        } else {
            Logger.debug(TAG, "DoesnotBelongAnytype" + deviceRecord.getDeviceType());
        }
    }

    private void populateJpChannels(Activity activity, List<ChannelInfo> channelList) {

        // Group indices follow this list's order: terrestrial 0, BS 1, CS 2.
        tunerTypes = new ArrayList<TunerType>();
        initTunerTypes(activity);

        if (ChannelFeature.isShowHideAutoSupported(deviceRecord)) {

            setListType(ListType.JPShowHideAuto);

            for (ChannelInfo channel : channelList) {
                // A channel whose tuner type is not among tunerTypes makes indexOfType throw
                // IllegalArgumentException, which ends the population part-way.
                int index = indexOfType(ChannelTypeUtil.getTunerType(channel.channelId));
                addAutoChannel(activity, index, channel);
            }

        } else if (ChannelFeature.isShowHideSupported(deviceRecord)) {
            setListType(ListType.JPShowHide);

            for (ChannelInfo channel : channelList) {
                int index = indexOfType(ChannelTypeUtil.getTunerType(channel.channelId));
                addCheckBoxChannel(activity, index, channel);
            }

        }

    }

    /**
     * Assumes groupedChannels was just emptied by resetGroups, so it ends up with exactly
     * groupCount lists.
     */
    private void setListType(ListType type) {
        this.listType = type;
        groupCount = listType.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            groupedChannels.add(new ArrayList<ChannelItem>());
        }
    }

    private void addAutoChannel(Activity activity, int index, ChannelInfo channel) {

        String currentUriString = ChannelUriUtil.toChannelUri(channel);

        // Auto rows take their state from autoVisibility, while checkbox rows below use
        // visibility.
        groupedChannels.get(index).add(new ChannelItem(currentUriString, channel.channelId, ChannelTypeUtil.toAutoVisibility(channel.autoVisibility), channel.channelName, channel.channelNumber, activity, ItemType.ShowHideAuto));
    }

    private void addCheckBoxChannel(Activity activity, int index, ChannelInfo channel) {

        String currentUriString = ChannelUriUtil.toChannelUri(channel);

        groupedChannels.get(index).add(new ChannelItem(currentUriString, channel.channelId, ChannelTypeUtil.toVisibility(channel.visibility), channel.channelName, channel.channelNumber, activity, ItemType.CheckBox));
    }

    /**
     * Every favourite group lists every channel, hidden by default, with the channels in
     * favList.get(i) switched to shown. For example, channels A, B, C and favList.get(0) = [B]
     * give group 0 as A Hide, B Show, C Hide. favList needs at least groupCount entries.
     */
    public void showFavorites(Activity activity, List<ChannelInfo> channelList, DeviceRecord devRec, ArrayList<ArrayList<ChannelInfo>> favList) {

        if (channelList == null || devRec == null || favList == null || activity == null) {
            throw new IllegalArgumentException();
        }

        Logger.debug(TAG, "favList is" + favList);

        resetGroups();
        deviceRecord = devRec;
        // Set directly rather than through setListType because the loop below creates each group
        // itself before filling it.
        listType = ListType.Favorites;
        groupCount = listType.getGroupCount();
        Logger.debug(TAG, "total Favorites is" + groupCount);
        for (int i = 0; i < groupCount; ++i) {
            groupedChannels.add(new ArrayList<ChannelItem>());
            for (ChannelInfo channel : channelList) {
                String currentUriString = ChannelUriUtil.toChannelUri(channel);

                groupedChannels.get(i).add(new ChannelItem(currentUriString, channel.channelId, ItemVisibility.Hide, channel.channelName, channel.channelNumber, activity, ItemType.CheckBox));
            }

            for (ChannelInfo channel : favList.get(i)) {
                markChannelShown(channel, i);
            }
            Logger.debug(TAG, "This favList is" + groupedChannels.get(i));
        }
    }

    private void resetGroups() {
        groupedChannels = new ArrayList<ArrayList<ChannelItem>>();
        displayedChannels = new ArrayList<ChannelItem>();
        // Cleared so a later populate that picks no type does not leave the previous type in
        // effect.
        listType = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.info(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.device_channel_settings_edit_layout, container, false);

        setHasOptionsMenu(true);

        epgChannelList = new ChannelDatabase(getActivity()).getChannelList();

        initViews(rootView);

        return rootView;

    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    /**
     * Compares channelId with equals, so every row in the group sharing that ID is marked, and row
     * IDs must be non-null.
     */
    private void markChannelShown(ChannelInfo channel, int group) {

        for (ChannelItem c : groupedChannels.get(group)) {
            if (c.channelId.equals(channel.channelId)) {
                c.visibility = ItemVisibility.Show;
            }
        }
    }

    private void initViews(View rootView) {

        channelListView = (SortableListView) rootView.findViewById(R.id.channellistview);
        channelListView.setDragEnabled(false);
        channelListView.setDragMode(DragMode.TOUCH);

        adapter = new ChannelItemAdapter(getActivity(), R.layout.channel_show_hide_item, displayedChannels);

        mergeButton = (Button) rootView.findViewById(R.id.tvs_merge);

        channelListView.setAdapter(adapter);

        // Spinner list types leave choosing and showing a group to their spinner listeners; the
        // other show/hide types have one group, shown at once.
        if (ListType.Favorites.equals(listType)) {
            initFavouritesSpinner(rootView);
        }

        if (ListType.JPShowHide.equals(listType) || ListType.JPShowHideAuto.equals(listType)) {
            initJpSpinner(rootView);
        }

        if (ListType.OtherShowHide.equals(listType) || ListType.OtherShowHideAuto.equals(listType)) {
            showCurrentGroup();
        }

        // The merge button appears only when the currently selected device UUID resolves to a
        // stored device record.
        if (isDeviceRegistered()) {
            initMergeButton(rootView);
        } else {
            mergeButton.setVisibility(View.GONE);
        }

        Button doneButton = (Button) rootView.findViewById(R.id.edit_done_btn);
        doneButton.setOnClickListener(new EditDoneClickListener(this));
    }

    private void initJpSpinner(View rootView) {

        Spinner spinner = (Spinner) rootView.findViewById(R.id.jp_or_favourites);

        spinner.setVisibility(View.VISIBLE);
        List<String> names = new ArrayList<String>();
        // Labels are added in tunerTypes order, so spinner position n names group n.
        for (TunerType tunerType : tunerTypes) {
            names.add(tunerType.label);
        }

        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.ui_common_spinner_a_item, names));

        spinner.setOnItemSelectedListener(new JpSpinnerListener(this));
    }

    private void initFavouritesSpinner(View rootView) {

        Spinner spinner = (Spinner) rootView.findViewById(R.id.jp_or_favourites);
        spinner.setVisibility(View.VISIBLE);

        List<String> names = new ArrayList<String>();
        // Always four labels, numbered 1 to 4 through the same format string the favourites dialog
        // uses.
        for (int i = 0; i < 4; ++i) {
            names.add(String.format(getResources().getString(R.string.IDMR_TEXT_FAVORITE_CHANNEL_NO), i + 1));
        }

        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.ui_common_spinner_a_item, names));

        spinner.setOnItemSelectedListener(new FavouritesSpinnerListener(this));
    }

    private void initMergeButton(View rootView) {

        mergeButton.setVisibility(View.VISIBLE);

        mergeButton.setOnClickListener(new MergeButtonListener(this));
    }

    final void refreshShowHideStates() {

        // For each row in the current group, the first EPG channel with the same URI sets Show or
        // Hide from isVisible. The break stops at that match, and rows with a null URI or no match
        // keep their state.
        for (ChannelItem current : groupedChannels.get(groupIndex)) {

            for (Channel2 epg : epgChannelList) {
                if (current.uri != null && TextUtils.equals(current.uri, epg.getUri())) {
                    if ((epg.isVisible())) {
                        current.visibility = ItemVisibility.Show;
                        break;
                    } else {
                        current.visibility = ItemVisibility.Hide;
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    final void showCurrentGroup() {

        // Copies the selected group into the adapter's list; edits change the shared ChannelItem
        // objects, so they show in both lists.
        displayedChannels.clear();
        displayedChannels.addAll(groupedChannels.get(groupIndex));

        adapter.notifyDataSetChanged();
    }

    final void saveChannelSettings() {
        if (getActivity() != null) {
            // Only the displayed group is saved, numbered from 1: groupIndex 2 is saved as 3.
            // Nothing happens once the fragment is detached.
            ChannelTypeUtil.saveChannelSettings(getActivity(), deviceRecord, groupedChannels.get(groupIndex), groupIndex + 1, new SaveFinishedListener(this));
        }
    }

    private boolean isDtvJp(DeviceRecord deviceRecord) {

        // Comparing from the constant side also returns false for a null broadcast type.
        if (deviceRecord == null || !"DTV_JP".equals(deviceRecord.getBroadcastType())) {
            return false;
        }
        return true;
    }

    private void showProgress(FragmentActivity activity) {

        // Created once and reused; later calls only reset the message and show it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialogFactory.create(activity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new ProgressKeyListener(this));
        }

        progressDialog.setMessage(activity.getText(R.string.IDMR_TEXT_UPDATING));
        progressDialog.show();
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            // cancel rather than dismiss, so any cancel handling on the dialog also runs.
            progressDialog.cancel();
        }
    }

    /**
     * parameter is a string resource ID. Nothing is shown when there is no activity.
     */
    private void showErrorMessage(FragmentActivity activity, int parameter) {

        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(parameter));
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ErrorOkListener(this));
            builder.create().show();
        }
    }

    /**
     * Linear search returning the position in tunerTypes. It throws when no entry matches, and
     * type must be non-null.
     */
    private int indexOfType(String type) {
        int index = 0;

        for (TunerType t : tunerTypes) {
            if (type.equals(t.typeId)) {
                return index;
            }
            index++;
        }
        throw new IllegalArgumentException();
    }

    private boolean isDeviceRegistered() {

        if (getActivity() == null) {
            return false;
        }

        AppContext appContext = (AppContext) getActivity().getApplicationContext();

        if (appContext == null) {
            return false;
        }

        String uuid = appContext.getDeviceSelection().getSelectedUuid();

        DeviceRecord device = null;
        try {
            device = appContext.getDeviceRecordList().getDeviceRecord(uuid);
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }
        Logger.debug(TAG, "uuid" + device);

        if (device == null) {
            return false;
        }

        return true;
    }

    private void initTunerTypes(Activity activity) {

        // The IDs are built as "tv:isdbt", "tv:isdbbs" and "tv:isdbcs". They must equal what
        // ChannelTypeUtil.getTunerType returns for matching channels to be grouped.
        tunerTypes.add(new TunerType(this, "tv" + ":" + "isdbt", activity.getString(R.string.IDMR_TEXT_DIGITAL)));

        tunerTypes.add(new TunerType(this, "tv" + ":" + "isdbbs", activity.getString(R.string.IDMR_TEXT_BS_DIGITAL)));

        tunerTypes.add(new TunerType(this, "tv" + ":" + "isdbcs", activity.getString(R.string.IDMR_TEXT_CS_DIGITAL)));
    }
}
