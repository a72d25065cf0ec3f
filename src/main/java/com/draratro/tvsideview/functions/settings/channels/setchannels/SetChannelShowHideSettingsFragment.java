/*
 * Shows a device's channels in a list where each channel can be marked shown or hidden, and saves
 * the choices back to the device. setChannels builds one list for most devices, or one list per
 * broadcast type for "DTV_JP" devices, while setFavorites builds one list per favorite group. Both
 * run before onCreateView, because setupViews reads listType and passes visibleItems to the
 * adapter. itemLists holds every tab, currentIndex picks the tab that is shown, and refreshList
 * copies that tab into visibleItems. The package's listener classes drive the display, the
 * progress dialog, messages and saving through the package-private methods.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.channelvisibilitysettings.ChannelsVisibilitySettingsUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.EpgRegionUtil;
import com.draratro.tvsideview.common.scalar.ScalarChannel;
import com.draratro.tvsideview.common.tuning.TuningUtils;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils.ListType;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils.SelectionType;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils.UIVisibilityType;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.SortableListView;
import com.draratro.tvsideview.util.dialog.ProgressDialogUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;

public class SetChannelShowHideSettingsFragment extends Fragment {

    private static final String logTag = SetChannelShowHideSettingsFragment.class.getSimpleName();

    /**
     * Loaded from the EPG database in onCreateView and matched by signal in updateFavoriteStates.
     */
    private EpgChannelList epgChannels;

    /**
     * One inner list per tab (broadcast type or favorite group), where the index equals the
     * spinner position and currentIndex.
     */
    private ArrayList<ArrayList<ChannelItem>> itemLists;

    /**
     * The adapter is built on this exact list, so refreshList changes its contents in place rather
     * than assigning a new list.
     */
    private ArrayList<ChannelItem> visibleItems;

    private ArrayAdapter<ChannelItem> adapter;

    private ProgressDialog progressDialog;

    private DeviceRecord deviceRecord;

    /**
     * Null after resetLists, and stays null if the device supports neither show/hide mode, so
     * setupViews then shows no spinner and fills nothing.
     */
    private ListType listType;

    private int totalLists;

    /**
     * Built only for DTV_JP devices, and its order gives each type's list index: "tv:isdbt" 0,
     * "tv:isdbbs" 1, "tv:isdbcs" 2.
     */
    private ArrayList<BroadcastTypeOption> broadcastTypes;

    Button mergeButton;

    /**
     * Package-private so the spinner listeners can switch tabs; refreshList, updateFavoriteStates
     * and applyChanges all read it.
     */
    int currentIndex = 0;

    // Lets the listener classes of this package show the progress dialog.
    static void showProgress(SetChannelShowHideSettingsFragment fragment, FragmentActivity activity) {
        fragment.showProgress(activity);
    }

    // Lets the listener classes of this package show a message dialog.
    static void showMessage(SetChannelShowHideSettingsFragment fragment, FragmentActivity activity,
            int resourceId) {
        fragment.showMessage(activity, resourceId);
    }

    /**
     * Sets the channels to be displayed.
     * @param activity Currently active Activity.
     * @param channelList List of ScalarChannel which holds channels of
     *            particular device.
     * @param device DeviceRecord of the device the channels belong to.
     */
    public void setChannels(Activity activity, List<ScalarChannel> channelList, DeviceRecord device) {
        if (device == null || channelList == null || activity == null) {
            throw new IllegalArgumentException();
        }

        // Discards lists from an earlier call, so that initLists does not append a second set of
        // lists after the old ones.
        resetLists();

        deviceRecord = device;

        if (isDtvJp(deviceRecord)) {
            populateJpLists(activity, channelList);
        } else {
            populateDefaultLists(activity, channelList);
        }
    }

    private void populateDefaultLists(Activity activity, List<ScalarChannel> channelList) {

        Logger.debug(logTag, "activity" + activity);
        Logger.debug(logTag, "channelList" + channelList);

        // Auto mode is checked first, so a device that passes both checks gets the auto list, and
        // every channel goes into list 0.
        if (ChannelsVisibilitySettingsUtils.isAutoShowHide(deviceRecord)) {

            Logger.debug(logTag, "OtherShowHideAuto");

            initLists(ListType.OtherShowHideAuto);

            for (ScalarChannel channelItem : channelList) {
                addAutoItem(activity, 0, channelItem);
            }
        } else if (ChannelsVisibilitySettingsUtils.isShowHide(deviceRecord)) {

            Logger.debug(logTag, "OtherShowHide");

            initLists(ListType.OtherShowHide);

            for (ScalarChannel channelItem : channelList) {
                addCheckBoxItem(activity, 0, channelItem);
            }

        } else {
            // Neither mode applies, so no lists are created and listType stays null.
            Logger.debug(logTag, "DoesnotBelongAnytype" + deviceRecord.getArea());
        }

    }

    private void populateJpLists(Activity activity, List<ScalarChannel> channelList) {

        // Rebuilt on each call so that repeated calls do not duplicate the types and shift the
        // indices.
        broadcastTypes = new ArrayList<BroadcastTypeOption>();

        addBroadcastTypes(activity);

        if (ChannelsVisibilitySettingsUtils.isAutoShowHide(deviceRecord)) {

            initLists(ListType.JPShowHideAuto);

            // populate lists from provided channels.
            for (ScalarChannel channelItem : channelList) {
                // The list index comes from the channel URI's type key, so a key of "tv:isdbbs"
                // puts the channel in list 1, while a key not in broadcastTypes throws
                // IllegalArgumentException.
                addAutoItem(activity,
                        indexOfBroadcastType(SetChannelUtils.toTypeKey(channelItem.uri)),
                        channelItem);
            }
        } else if (ChannelsVisibilitySettingsUtils.isShowHide(deviceRecord)) {
            initLists(ListType.JPShowHide);

            // populate lists from provided channels.
            for (ScalarChannel channelItem : channelList) {
                addCheckBoxItem(activity,
                        indexOfBroadcastType(SetChannelUtils.toTypeKey(channelItem.uri)),
                        channelItem);
            }
        }
    }

    /**
     * Appends totalLists empty lists, which relies on resetLists having just left itemLists empty
     * so that indices start at 0.
     */
    private void initLists(ListType type) {
        listType = type;

        totalLists = listType.getTotalLists();

        for (int i = 0; i < totalLists; i++) {
            itemLists.add(new ArrayList<ChannelItem>());
        }
    }

    // append to a particular list
    private void addAutoItem(Activity activity, int listId, ScalarChannel channelItem) {
        // The signal is what updateFavoriteStates later compares with the EPG channels' signals.
        String channelSignal = TuningUtils.createSignal(channelItem);

        itemLists.get(listId).add(
                new ChannelItem(channelSignal, channelItem.uri,
                        SetChannelUtils.toAutoUiType(channelItem.autoVisibility), channelItem.displayNumber,
                        channelItem.name, activity, SelectionType.ShowHideAuto));
    }

    private void addCheckBoxItem(Activity activity, int listId, ScalarChannel channelItem) {
        String channelSignal = TuningUtils.createSignal(channelItem);

        itemLists.get(listId).add(
                new ChannelItem(channelSignal, channelItem.uri, SetChannelUtils
                        .toUiType(channelItem.visibility), channelItem.displayNumber, channelItem.name,
                        activity, SelectionType.CheckBox));
    }

    /**
     * Builds totalLists lists that each hold every channel, all hidden at first, then marks as
     * shown the channels of favList.get(i) in list i. favList needs at least totalLists entries.
     */
    public void setFavorites(Activity activity, List<ScalarChannel> channelList,
            DeviceRecord record, ArrayList<ArrayList<ScalarChannel>> favList) {
        if (channelList == null || record == null || favList == null || activity == null) {
            throw new IllegalArgumentException();
        }

        Logger.debug(logTag, "favList is" + favList);

        resetLists();

        deviceRecord = record;

        listType = ListType.Favorites;

        totalLists = listType.getTotalLists();
        Logger.debug(logTag, "total Favorites is" + totalLists);
        for (int i = 0; i < totalLists; i++) {
            itemLists.add(new ArrayList<ChannelItem>());

            for (ScalarChannel channel : channelList) {
                String signal = TuningUtils.createSignal(channel);

                // Each list gets its own ChannelItem objects, so toggling a channel in one
                // favorite group leaves the other groups unchanged.
                itemLists.get(i).add(
                        new ChannelItem(signal, channel.uri, SetChannelUtils.UIVisibilityType.Hide,
                                channel.displayNumber, channel.name, activity, SelectionType.CheckBox));
            }

            // Favorites are matched to items by URI, so a favorite whose URI is not in channelList
            // changes nothing.
            for (ScalarChannel favorite : favList.get(i)) {
                showChannel(favorite, i);
            }
            Logger.debug(logTag, "This favList is" + itemLists.get(i));
        }

    }

    private void resetLists() {
        itemLists = new ArrayList<ArrayList<ChannelItem>>();
        visibleItems = new ArrayList<ChannelItem>();
        listType = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(logTag, "onCreateView()");

        View view = inflater.inflate(R.layout.device_channel_settings_edit_layout, container, false);

        setHasOptionsMenu(true);

        // The EPG channels are read again each time the view is created, including after the
        // detach and attach in onConfigurationChanged.
        epgChannels = new EpgChannelCache(getActivity()).getEpgChannelListFromDb();

        setupViews(view);

        return view;

    }

    @Override
    public void onDestroyOptionsMenu() {

    };

    /**
     * Marks every item in the list whose URI matches, so duplicate URIs are all shown.
     */
    private void showChannel(ScalarChannel channel, int listId) {
        for (ChannelItem item : itemLists.get(listId)) {
            if (item.uri.equals(channel.uri)) {
                item.visibility = UIVisibilityType.Show;
            }
        }
    }

    // Initialize all views and adapter.
    private void setupViews(View view) {

        // Initialize channel list view.
        SortableListView channelsListView = (SortableListView) view
                .findViewById(R.id.channellistview);
        channelsListView.setSortable(false);
        channelsListView.setSortableMode(SortableListView.SortableMode.TOUCH);

        // Create adapter.
        adapter = new ChannelShowHideAdapter(getActivity(), R.layout.channel_show_hide_item,
                visibleItems);

        mergeButton = (Button) view.findViewById(R.id.tvs_merge);

        channelsListView.setAdapter(adapter);

        // The Favorites and JP lists are not filled here; their spinner listeners choose the tab
        // to display.
        if (ListType.Favorites.equals(listType)) {
            setupFavoritesSpinner(view);
        }

        if (ListType.JPShowHide.equals(listType) || ListType.JPShowHideAuto.equals(listType)) {
            setupJpSpinner(view);
        }

        // The single-list modes have no spinner, so list 0 is copied into the view right away.
        if (ListType.OtherShowHide.equals(listType) || ListType.OtherShowHideAuto.equals(listType)) {
            refreshList();
        }

        // The merge button is offered only when a device record exists for this phone's UUID.
        boolean isDeviceRegistered = isDeviceRegistered();

        if (isDeviceRegistered) {
            showMergeButton();
        } else {
            mergeButton.setVisibility(View.GONE);
        }

        Button doneButton = (Button) view.findViewById(R.id.edit_done_btn);

        doneButton.setOnClickListener(new EditDoneClickListener(this));

    }

    /**
     * Spinner positions follow the order of broadcastTypes, which is also the order of itemLists,
     * so a position selects the matching list directly.
     */
    private void setupJpSpinner(View view) {
        // Spinner applies only to JP model.
        Spinner jpOrFavourites = (Spinner) view.findViewById(R.id.jp_or_favourites);
        jpOrFavourites.setVisibility(View.VISIBLE);

        List<String> spinnerArray = new ArrayList<String>();

        for (BroadcastTypeOption opt : broadcastTypes) {
            spinnerArray.add(opt.label);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                com.draratro.beamly.R.layout.ui_common_spinner_a_item, spinnerArray);

        jpOrFavourites.setAdapter(spinnerArrayAdapter);

        jpOrFavourites.setOnItemSelectedListener(new JpSpinnerItemSelectedListener(this));
    }

    private void setupFavoritesSpinner(View view) {
        Spinner jpOrFavourites = (Spinner) view.findViewById(R.id.jp_or_favourites);
        jpOrFavourites.setVisibility(View.VISIBLE);

        List<String> spinnerArray = new ArrayList<String>();

        // There are always four favorite groups, and entry i is labelled with number i + 1, the
        // same number applyChanges sends for index i.
        for (int i = 0; i < 4; i++) {
            spinnerArray.add(String.format(getResources().getString(
                    com.draratro.beamly.R.string.IDMR_TEXT_FAVORITE_CHANNEL_NO), i + 1));

        }

        ArrayAdapter<String> favouritesAdapter = new ArrayAdapter<String>(getActivity(),
                com.draratro.beamly.R.layout.ui_common_spinner_a_item, spinnerArray);

        jpOrFavourites.setAdapter(favouritesAdapter);

        jpOrFavourites.setOnItemSelectedListener(new FavoriteSpinnerItemSelectedListener(this));
    }

    private void showMergeButton() {
        mergeButton.setVisibility(View.VISIBLE);

        mergeButton.setOnClickListener(new MergeClickListener(this));

    }

    // Refresh states of favorites from epg channels.
    final void updateFavoriteStates() {
        // For each item in the current tab, the first EPG channel with the same signal sets it to
        // Show if that channel is a favorite and to Hide otherwise. Items with no signal or no
        // match keep their state. The inner loop stops at the first match.
        for (ChannelItem channel : itemLists.get(currentIndex)) {
            for (EpgChannel epgChannel : epgChannels) {
                if (channel.signal != null && TuningUtils.isSameSignal(channel.signal, epgChannel.getSignal())) {
                    if (epgChannel.getFavorite()) {
                        channel.visibility = UIVisibilityType.Show;
                    } else {
                        channel.visibility = UIVisibilityType.Hide;
                    }
                    break;
                }
            }
        }

        // visibleItems holds these same ChannelItem objects, so notifying the adapter is enough to
        // show the new states.
        adapter.notifyDataSetChanged();
    }

    /**
     * Refresh data at the list of channels.
     */
    final void refreshList() {
        // Clearing first replaces the previous tab's rows instead of adding to them.
        visibleItems.clear();
        visibleItems.addAll(itemLists.get(currentIndex));
        adapter.notifyDataSetChanged();
    }

    // Saves the selected list's settings to the device.
    final void applyChanges() {
        if (getActivity() != null) {
            // The list number is one-based, so tab index 0 is saved as list 1. The receiver gets
            // the result of the save, and nothing is saved once the fragment is detached from its
            // activity.
            SetChannelUtils.save(getActivity(), deviceRecord, itemLists.get(currentIndex),
                    currentIndex + 1, new ConnectionStateReceiver(this));
        }
    }

    private boolean isDtvJp(DeviceRecord record) {
        // Only a record whose remote type is exactly "DTV_JP" gets the per-broadcast-type lists,
        // and a null record counts as not JP.
        return (record != null && "DTV_JP".equals(record.getDtvRemoteType()));
    }

    private void showProgress(FragmentActivity activity) {

        // The dialog is created once and reused. The back key can cancel it but touching outside
        // cannot, and key events go to ProgressKeyListener.
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.createProgressDialog(activity);

            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new ProgressKeyListener(this));
        }

        // The message is set on every call, so a reused dialog still shows the updating text.
        progressDialog.setMessage(activity.getText(com.draratro.beamly.R.string.IDMR_TEXT_UPDATING));

        progressDialog.show();
    }

    final void hideProgress() {
        // Does nothing if the dialog was never shown.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void showMessage(FragmentActivity activity, int resourceId) {

        // A detached fragment shows no message.
        if (activity != null) {
            final AlertDialog.Builder message = new AlertDialog.Builder(activity);

            message.setMessage(activity.getString(resourceId));
            message.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING,
                    new MessageDialogClickListener(this));
            message.create().show();
        }

    }

    /**
     * A linear search returning the position in broadcastTypes, which throws when the key matches
     * no type so that no channel is put in a wrong list.
     */
    private int indexOfBroadcastType(String key) {

        int i = 0;
        for (BroadcastTypeOption opt : broadcastTypes) {
            if (key.equals(opt.type)) {
                return i;
            }

            i++;
        }
        throw new IllegalArgumentException();
    }

    private boolean isDeviceRegistered() {

        if (getActivity() == null) {
            return false;
        }

        // The lookup is done through the application object, and the UUID comes from
        // EpgRegionUtil.
        Context context = getActivity().getApplicationContext();

        TvSideViewApplication app = (TvSideViewApplication) context;
        if (app == null) {
            return false;
        }
        String uuid = EpgRegionUtil.getDeviceUuid(context);
        DeviceRecord dr = null;
        try {
            // An IllegalArgumentException from the lookup is logged and leaves dr null, so the
            // device counts as unregistered.
            dr = app.getDeviceRecordProvider().getRecordByUuid(uuid);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }

        Logger.debug(logTag, "uuid" + dr);

        return dr != null;

    }

    // contains a broadcast type and its label
    private class BroadcastTypeOption {
        String type;

        String label;

        BroadcastTypeOption(String type, String label) {
            this.type = type;
            this.label = label;
        }
    }

    /**
     * The order added here fixes the list indices and spinner positions used everywhere else.
     */
    private void addBroadcastTypes(Activity activity) {
        broadcastTypes.add(new BroadcastTypeOption("tv:isdbt",
                activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_DIGITAL)));
        broadcastTypes.add(new BroadcastTypeOption(
                "tv:isdbbs",
                activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_BS_DIGITAL)));
        broadcastTypes.add(new BroadcastTypeOption(
                "tv:isdbcs",
                activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_CS_DIGITAL)));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and attaching again rebuilds the view for the new configuration, so
        // onCreateView runs again while the lists and currentIndex stay in the fields.
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved.
        getFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commitAllowingStateLoss();
    }
}
