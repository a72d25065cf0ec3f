/*
 * Lets the user see and change which channels of a device are shown, grouped into one or more
 * lists, and sends the chosen list to the device. A caller first fills the group lists through
 * loadChannels or loadFavoriteChannels, which pick a list type and build one ChannelVisibilityItem
 * per channel. onCreateView then reads the EPG channel cache and wires the list view, spinner and
 * buttons according to that list type. The spinner sets selectedIndex, and reloadVisibleList
 * copies that group into currentList, the list the adapter displays. The save button hands the
 * selected group to SetChannelUtils.dispatchWithInit, whose callback drives the progress dialog,
 * the error dialogs and a success toast.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels;

import app.dialog.DialogFactory;
import app.dialog.ProgressDialog2;
import app.support.EpgPrefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.channelvisibilitysettings.ChannelsVisibilitySettingsUtils;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.tuning.TuningUriUtils;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils;
import com.draratro.tvsideview.ui.SortableListView;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;

public class SetChannelsFragment extends Fragment {
    public static final String TAG = "d";

    public Button button;
    /**
     * Set by the load methods; setupListView branches on it, so a load method must run before the
     * view is created.
     */
    public SetChannelUtils.ListType listType;
    /**
     * Backed by currentList, so any change to currentList or to its items needs
     * notifyDataSetChanged to appear on screen.
     */
    public ArrayAdapter<ChannelVisibilityItem> adapter;
    /**
     * Created only in loadJpChannels; the order of its entries gives both the group index of each
     * Japanese channel and the spinner positions.
     */
    public ArrayList<ChannelTypeOption> channelTypes;
    /**
     * Holds the selected group's items, and they are the same objects as in groupedLists, so a
     * visibility change made through either list is seen by the other.
     */
    public ArrayList<ChannelVisibilityItem> currentList;
    /**
     * One list per group, indexed by selectedIndex; the load methods create listCount of them.
     */
    public ArrayList<ArrayList<ChannelVisibilityItem>> groupedLists;
    public int listCount;
    /**
     * Index of the group shown and saved; starts at 0 and changes only through the spinner
     * listeners.
     */
    public int selectedIndex = 0;
    /**
     * Read from the local database in onCreateView and used only by refreshFavoriteVisibility.
     */
    public EpgChannelList epgChannels;
    /**
     * Stored by the load methods and used for the region checks and for the sync in
     * saveChannelList.
     */
    public DeviceRecord deviceRecord;
    public ProgressDialog2 progressDialog; // 専ら showProgress/dismissProgress ペア用

    /**
     * Pairs a channel URI prefix with its spinner label; findChannelTypeIndex matches the prefix
     * against a channel URI whose query has been stripped.
     */
    public class ChannelTypeOption {
        public String key;
        public String label;
        public ChannelTypeOption(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /**
     * Replaces both lists, dropping data from an earlier load; currentList gets a new object too,
     * so this must run before setupListView builds the adapter over it.
     */
    private void initLists() {
        groupedLists = new ArrayList<>();
        currentList = new ArrayList<>();
    }

    /**
     * Appends listCount empty groups after the existing ones, so it depends on initLists having
     * run first to start from an empty groupedLists.
     */
    public final void prepareLists(SetChannelUtils.ListType type) {
        listType = type;
        listCount = listType.getTotalLists();
        for (int i = 0; i < listCount; ++i) {
            groupedLists.add(new ArrayList<ChannelVisibilityItem>());
        }
    }

    /**
     * The close button's listener is empty because an AlertDialog button already dismisses the
     * dialog. Returns quietly when there is no activity.
     */
    public final void showErrorDialog(FragmentActivity activity, int errorMessageId) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(errorMessageId));
        builder.setPositiveButton(R.string.common_text_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Creates the dialog only on the first call and reuses it afterwards; each call sets the
     * message and shows it again. It can be cancelled with back but not by touching outside.
     */
    public final void showProgress(final FragmentActivity activity) {
        // 既に存在する場合は作らない
        if (progressDialog == null) {
            progressDialog = DialogFactory.create(activity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            // From Android 13 back presses reach the dialog through its dispatcher rather than as
            // key events, so a callback is registered here and unregistered when the dialog is
            // dismissed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                final OnBackInvokedCallback callback = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        progressDialog.cancel();
                    }
                };
                progressDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressDialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
                    }
                });

            } else {
                // Older versions: BACK is consumed and cancels the dialog; returning false leaves
                // every other key to its usual handling.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        return true;
                    }
                });
            }
        }
        progressDialog.setMessage(activity.getText(R.string.msg_progress_dialog));
        progressDialog.show();
    }

    /**
     * cancel also dismisses the dialog, which runs the dismiss listener that removes the back
     * callback; the object is kept so showProgress can reuse it.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Adds an item with a show/hide/auto selector whose start state is parsed from mainGenre; the
     * key is the scalar channel URI that refreshFavoriteVisibility matches against EPG signals.
     */
    public final void addAutoChannel(Activity activity, int listIndex, ChannelInfo c) {
        String key = TuningUriUtils.getScalarChannelUri(c);
        groupedLists.get(listIndex).add(new ChannelVisibilityItem(key, c.uri,
                SetChannelUtils.parseAutoVisibility(c.mainGenre), c.code, c.description,
                activity, SetChannelUtils.SelectionType.ShowHideAuto));
    }

    /**
     * Like addAutoChannel, but the item is a checkbox whose start state is parsed from genre
     * instead of mainGenre.
     */
    public final void addCheckBoxChannel(Activity activity, int listIndex, ChannelInfo c) {
        String key = TuningUriUtils.getScalarChannelUri(c);
        groupedLists.get(listIndex).add(new ChannelVisibilityItem(key, c.uri,
                SetChannelUtils.parseVisibility(c.genre), c.code, c.description, activity,
                SetChannelUtils.SelectionType.CheckBox));

    }

    /**
     * The order of these calls fixes the group index: a channel whose URI without query is
     * tv:isdbbs lands in group 1.
     */
    public final void addChannelTypes(Activity activity) {
        channelTypes.add(new ChannelTypeOption("tv:isdbt", activity.getString(R.string.STRID_isdb_g_1seg)));
        channelTypes.add(new ChannelTypeOption("tv:isdbbs", activity.getString(R.string.STRID_isdb_bs)));
        channelTypes.add(new ChannelTypeOption("tv:isdbcs", activity.getString(R.string.STRID_isdb_cs)));
    }

    /**
     * Exact-match linear search; a URI outside the listed types throws IllegalArgumentException,
     * which passes out through loadJpChannels and loadChannels.
     */
    public final int findChannelTypeIndex(String uri) throws IllegalArgumentException {
        int i = 0;
        for (ChannelTypeOption option : channelTypes) {
            if (uri.equals(option.key)) {
                return i;
            }
            ++i;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Fills the spinner with four position labels numbered from 1 by the format string; spinner
     * position pos selects group pos.
     */
    public final void setupFavoritesSpinner(View v) {
        // Favoritesチャンネルリストを使う(Spinnerあり)
        Spinner spinner = (Spinner) v.findViewById(R.id.dtv_remote_list_spinner);
        spinner.setVisibility(View.VISIBLE);

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 4; ++i) {
            list.add(String.format(getResources().getString(R.string.STRID_position_number), i + 1));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
            R.layout.time_spinner_item, list);

        spinner.setAdapter(adapter);
        // Spinner also reports its initial selection once laid out, which fills the visible list
        // the first time.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedIndex = pos;
                reloadVisibleList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Labels follow the order of channelTypes, so a spinner position equals the group index of
     * that channel type.
     */
    public final void setupChannelTypeSpinner(View v) {
        // TV/地上波リストを使う(Spinnerあり)
        Spinner spinner = (Spinner) v.findViewById(R.id.dtv_remote_list_spinner);
        spinner.setVisibility(View.VISIBLE);

        List<String> list = new ArrayList<String>();
        for (ChannelTypeOption option : channelTypes) {
            list.add(option.label);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
            R.layout.time_spinner_item, list);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedIndex = pos;
                button.setEnabled(true);
                reloadVisibleList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The button sets each item of the shown group to Show or Hide from the EPG favorite flags,
     * then rebuilds the visible list.
     */
    public final void setupActionButton() {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshFavoriteVisibility();
                reloadVisibleList();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching recreates the view, so the layout for the new configuration is
        // inflated and rewired from the lists already held in fields; commitAllowingStateLoss
        // avoids the exception a plain commit throws after state is saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_channel_visibility, container, false);
        setHasOptionsMenu(true);

        // The EPG channel list is read again each time the view is created.
        EpgChannelCache epgChannelCache = new EpgChannelCache(getActivity());
        epgChannels = epgChannelCache.getEpgChannelListFromDb();
        setupListView(view);
        return view;
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    /**
     * Builds a single group for devices without channel types: legacy Japan devices get auto
     * selectors, show/hide regions get checkboxes, and every channel goes to group 0.
     */
    public final void loadOtherChannels(Activity activity, List<ChannelInfo> list) {
        /////////////////////////////////////////////////
        // グループが1つしか無いパターン
        List<ChannelInfo> channels = null;

        if (ChannelsVisibilitySettingsUtils.isLegacyJapanDevice(deviceRecord)) {
            prepareLists(SetChannelUtils.ListType.OtherShowHideAuto);
            channels = list;
            for (ChannelInfo c : channels) {
                addAutoChannel(activity, 0, c);
            }

        } else if (ChannelsVisibilitySettingsUtils.isShowHideRegion(deviceRecord)) {
            prepareLists(SetChannelUtils.ListType.OtherShowHide);
            channels = list;
            for (ChannelInfo c : channels) {
                addCheckBoxChannel(activity, 0, c);
            }
        }
    }

    /**
     * Sorting is turned off. The favorite and Japanese types fill the list through their spinner's
     * selection; the other types have no spinner, so their single group is shown directly.
     */
    public final void setupListView(View v) {
        SortableListView sortableListView = (SortableListView) v.findViewById(R.id.setting_list);
        sortableListView.setSortable(false);
        sortableListView.setSortableMode(SortableListView.SortableMode.TOUCH);

        adapter = new ChannelVisibilityAdapter(getActivity(),
                R.layout.setting_channel_visibility_item,
                currentList);

        button = (Button) v.findViewById(R.id.dtv_remote_list_button);
        sortableListView.setAdapter(adapter);

        if (listType.equals(SetChannelUtils.ListType.Favorites)) {
            // Favoritesチャンネルリストを使う(Spinnerあり)
            setupFavoritesSpinner(v);
        }
        if (listType.equals(SetChannelUtils.ListType.JPShowHide) || listType.equals(SetChannelUtils.ListType.JPShowHideAuto)) {
            // TV/地上波リストを使う(Spinnerあり)
            setupChannelTypeSpinner(v);
        }
        if (listType.equals(SetChannelUtils.ListType.OtherShowHide) || listType.equals(SetChannelUtils.ListType.OtherShowHideAuto)) {
            reloadVisibleList();
        }
        // The action button is offered only when a device record exists for the EPG source stored
        // in preferences.
        if (isDeviceRegistered()) {
            setupActionButton();
        } else {
            button.setVisibility(View.GONE);
        }

        // Logs the action when the log manager exists, then starts the sync.
        Button saveBtn = (Button) v.findViewById(R.id.button1);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogManager action = ActionLogManager.getInstance();
                if (action != null) {
                    action.reportChannelSettingsSetTo();
                }
                saveChannelList();
            }
        });
    }

    /**
     * Resets channelTypes, then sorts each channel into the group of its type. Example: a channel
     * whose URI without query is tv:isdbcs goes to group 2.
     */
    public final void loadJpChannels(Activity activity, List<ChannelInfo> list) {
        List<ChannelInfo> channels = null;
        channelTypes = new ArrayList<ChannelTypeOption>();
        addChannelTypes(activity);

        if (ChannelsVisibilitySettingsUtils.isLegacyJapanDevice(deviceRecord)) {
            prepareLists(SetChannelUtils.ListType.JPShowHideAuto);
            channels = list;
            for (ChannelInfo c : channels) {
                addAutoChannel(activity, findChannelTypeIndex(SetChannelUtils.stripQuery(c.uri)), c);
            }

        } else if (ChannelsVisibilitySettingsUtils.isShowHideRegion(deviceRecord)) {
            prepareLists(SetChannelUtils.ListType.JPShowHide);
            channels = list;
            for (ChannelInfo c : channels) {
                addCheckBoxChannel(activity, findChannelTypeIndex(SetChannelUtils.stripQuery(c.uri)), c);
            }
        }
    }

    /**
     * True only for the remote type DTV_JP; a null record counts as not Japanese.
     */
    public final boolean isJpDevice(DeviceRecord deviceRecord) {
        if (deviceRecord == null) {
            return false;
        }
        String type = deviceRecord.getDtvRemoteType();
        if ("DTV_JP".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * Uses a local record, not the field. A missing activity or application, a lookup that throws
     * IllegalArgumentException, or no record all give false.
     */
    public final boolean isDeviceRegistered(){
        if (getActivity() == null) {
            return false;
        }
        String serialNo;
        TvSideViewApplication application = (TvSideViewApplication)getActivity().getApplicationContext();
        if (application == null) {
            return false;
        }
        
        serialNo = EpgPrefs.getSource(getActivity().getApplicationContext());
        
        DeviceRecord deviceRecord = null;
        try {
            deviceRecord = application.getRemoteClientManager().getRecord(serialNo);
        } catch (IllegalArgumentException e) {
        }

        return (deviceRecord != null)? true : false;
    }

    /**
     * Refills currentList in place rather than replacing it, because the adapter holds that same
     * list object.
     */
    public final void reloadVisibleList() {
        currentList.clear();
        currentList.addAll(groupedLists.get(selectedIndex));
        adapter.notifyDataSetChanged();
    }

    /**
     * For each item, the first EPG channel whose signal URL equals the item key decides Show or
     * Hide; items with a null key or no match keep their state.
     */
    public final void refreshFavoriteVisibility() {
        final ArrayList<ChannelVisibilityItem> list = groupedLists.get(selectedIndex);

        // 現在のグループリストのアイテムについて、epgChannelsに含まれるものであればお気に入り判定
        for (final ChannelVisibilityItem item : list) {
            for (final EpgChannel c: epgChannels) {
                if (item.key != null && TuningUriUtils.urlEquals(item.key, c.getSignal())) {
                    if (c.getFavorite()) {
                        item.visibility = SetChannelUtils.UIVisibilityType.Show;
                    } else {
                        item.visibility = SetChannelUtils.UIVisibilityType.Hide;
                    }
                    // Only the first matching EPG channel counts.
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds listCount groups, each holding every channel starting hidden, then sets to Show the
     * channels in that position's favorites list. Example: if favorites.get(1) holds one channel,
     * group 1 shows that channel and hides the rest. favorites must hold at least listCount lists.
     */
    public void loadFavoriteChannels(Activity activity, List<ChannelInfo> channelList,
            DeviceRecord deviceRecord, ArrayList<ArrayList<ChannelInfo>> favorites)
            throws IllegalArgumentException {
        if (channelList == null || deviceRecord == null || favorites == null || activity == null) {
            throw new IllegalArgumentException();
        }
        // Does not use prepareLists, because each group is filled as soon as it is created.
        initLists();
        this.deviceRecord = deviceRecord;
        listType = SetChannelUtils.ListType.Favorites;
        listCount = listType.getTotalLists();

        for (int i = 0; i < listCount; ++i) {
            groupedLists.add(new ArrayList<ChannelVisibilityItem>());
            for (ChannelInfo c : channelList) {
                String key = TuningUriUtils.getScalarChannelUri(c);
                groupedLists.get(i).add(new ChannelVisibilityItem(key, c.uri,
                        SetChannelUtils.UIVisibilityType.Hide, c.code, c.description, activity,
                        SetChannelUtils.SelectionType.CheckBox));
            }
            List<ChannelInfo> channels = favorites.get(i);
            for (ChannelInfo c : channels) {
                markVisible(c, i);
            }
        }
    }

    /**
     * Resets the lists and stores the device, then picks the Japanese or the other layout from the
     * remote type.
     */
    public void loadChannels(Activity activity, List<ChannelInfo> channelList,
            DeviceRecord deviceRecord) throws IllegalArgumentException {
        if (deviceRecord == null || channelList == null || activity == null) {
            throw new IllegalArgumentException();
        }
        initLists();

        this.deviceRecord = deviceRecord;
        if (isJpDevice(deviceRecord)) {
            loadJpChannels(activity, channelList);
        } else {
            loadOtherChannels(activity, channelList);
        }
    }

    /**
     * Compares each item's label with the favorite's raw URI and sets every matching item to Show;
     * with no match the group stays as it was.
     */
    public final void markVisible(ChannelInfo c, int listIndex) {
        ArrayList<ChannelVisibilityItem> list = groupedLists.get(listIndex);
        for (ChannelVisibilityItem item : list) {
            if (item.label.equals(c.uri)) {
                item.visibility = SetChannelUtils.UIVisibilityType.Show;
            }
        }
    }

    /**
     * Sends only the selected group, numbered from 1: selectedIndex 0 is sent as 1.
     */
    public final void saveChannelList() {
        if (getActivity() == null) { return;}
        // リモートクライアントへのチャンネル同期
        SetChannelUtils.ChannelSettingCallback callback = new SetChannelUtils.ChannelSettingCallback() {

            @Override
            public void onStart() {
                // The callbacks may arrive after the fragment has left its activity, so they check
                // getActivity before using it.
                if (getActivity() == null) { return;}
                showProgress(getActivity());
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity() == null) { return;}
                dismissProgress();
                // On 403 the scalar client for this device is disconnected, ignoring the case
                // where it is not a scalar client or is unknown, and an HTTP error dialog is
                // shown.
                if (errorCode == 403) {
                    RemoteClientManager manager = ((TvSideViewApplication) getActivity().getApplicationContext())
                            .getRemoteClientManager();
                    try {
                        manager.getScalarClient(deviceRecord.getUuid()).disconnect();
                    } catch (RemoteClientManager.ClientTypeException e) {
                        // Do nothing
                    } catch (IllegalArgumentException e) {
                        // Do nothing
                    }
                    showErrorDialog(getActivity(), R.string.INFO_TUNER_SVH_HTTP_ERROR);
                } else {
                    // Scalar APIのリクエスト失敗
                    if (errorCode == 16) {
                        ((TvSideViewApplication)getActivity().getApplicationContext()).getConnectionHelper().removeDevice(deviceRecord.getUuid());
                    }

                    // Any other error shows the channel read failure message; code 16 also removes
                    // the device from the connection helper first.
                    showErrorDialog(getActivity(), R.string.msg_read_channel_failed);
                }
            }

            @Override
            public void onFinished() {
                // Dismissed even without an activity, since the dialog already exists; only the
                // toast needs the activity.
                dismissProgress();
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.INFO_TVSETTING_TOASTMSG_SET_OK, Toast.LENGTH_SHORT);
                }
            }
        };
        SetChannelUtils.dispatchWithInit(getActivity(), deviceRecord, groupedLists.get(selectedIndex), selectedIndex + 1, callback);
    }

}
