/*
 * Shows EPG channels as a plain list for TalkBack users; tapping a channel opens that channel's
 * programs through showTalkBackProgram. Channels come from ChannelLoader into a ChannelAdapter and
 * are reloaded in three cases: on view creation, on the refresh menu item, and when a local
 * broadcast reports updated channel settings. The broadcast receiver is registered in onCreateView
 * and unregistered in releaseView. Program hooks from the base class do nothing here, and
 * clearPrograms only restores the title.
 */
package com.draratro.tvsideview.functions.epg.talkback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.BaseEpgFragment;
import com.draratro.tvsideview.phone.R;

import com.draratro.txp.data.channel.EpgChannel;

import java.lang.ref.WeakReference;
import java.util.List;

public class TalkBackEpgChannelFragment extends BaseEpgFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = TalkBackEpgChannelFragment.class.getSimpleName();

    private ListView channelListView;

    private ChannelAdapter channelAdapter = null;

    private List<EpgChannel> channels = null;

    private ChannelLoader channelLoader;

    /**
     * Replaced with a new instance in onCreateView before registration; releaseView unregisters
     * the instance held at that time.
     */
    private BroadcastReceiver channelReceiver = new ChannelBroadcastReceiver(this);

    /**
     * Static and holding only a weak reference, so a registered receiver does not keep the
     * fragment alive.
     */
    private static class ChannelBroadcastReceiver extends BroadcastReceiver {

        private WeakReference<TalkBackEpgChannelFragment> fragmentRef;

        public ChannelBroadcastReceiver(TalkBackEpgChannelFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "ChannelBroadcastReceiver - onReceive");

            TalkBackEpgChannelFragment fragment = fragmentRef.get();

            // Broadcasts are ignored while the fragment is gone or not visible, so a change made
            // then is not loaded until the next refreshChannels call.
            if (fragment == null || !fragment.isVisible()) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.draratro.local.broadcast.action.INTENT_ACTION_CHANNEL_UPDATED_SETTINGS")) {
                fragment.refreshChannels();
            } else {
                // Only the channel-updated action is added to the filter in onCreateView; any
                // other action reaching this receiver throws.
                throw new IllegalArgumentException("ChannelBroadcastReceiver bad action!!");
            }
        }
    }

    public static TalkBackEpgChannelFragment newInstance() {
        return new TalkBackEpgChannelFragment();
    }

    @Override
    public int getLayoutResource() {
        Logger.debug(TAG, "getLayoutId");
        return R.layout.talkback_epg_channel_fragment;
    }

    @Override
    public int getNavigationLevel() {
        Logger.debug(TAG, "getLayerLevel");
        return 1;
    }

    @Override
    public String getFunctionId() {
        Logger.debug(TAG, "getFunctionId");
        return super.getFunctionId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Logger.debug(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        View root = inflater.inflate(getLayoutResource(), container, false);

        setActionBarTitle("");

        setNavigationEnabled(true);
        ((ToolbarActivity) getActivity()).setAppBarExpanded(true, false);

        channelListView = (ListView) root.findViewById(R.id.talkback_channel_list);
        channelListView.setEmptyView(root.findViewById(R.id.talkback_channel_empty));
        channelListView.setOnItemClickListener(this);

        // Needs channelListView assigned above, because the first call creates the adapter and
        // attaches it to the list.
        refreshChannels();

        channelReceiver = new ChannelBroadcastReceiver(this);

        IntentFilter channelFilter = new IntentFilter();
        channelFilter.addAction("com.draratro.local.broadcast.action.INTENT_ACTION_CHANNEL_UPDATED_SETTINGS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(channelReceiver, channelFilter);

        channelListView.setAdapter(channelAdapter);
        channelListView.setOnItemClickListener(this);

        Button settingBtn = (Button) root.findViewById(R.id.channel_empty_setting_btn);
        settingBtn.setOnClickListener(this);

        ActionLogManager.getInstance().reportScreenView(ScreenID.FEATURE_PROGRAMGUIDE, (ExecuteType) null);
        return root;
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");

        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");

        super.onResume();

        // The launcher is told about the resume once, and the flag is then cleared so later
        // resumes skip it.
        if (shouldNotifyLauncher()) {
            ((LauncherActivity) getActivity()).onFunctionResumed();
            setShouldNotifyLauncher(false);
        }

        if (isLaunchedFromImprovedEpg()) {
            // Passing null to replaceExtras removes every extra from the hosting activity's
            // intent.
            getActivity().getIntent().replaceExtras((Bundle) null);
        }

        // The title is left empty in onCreateView and set here on every resume.
        setActionBarTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_PROGRAMGUIDE_CHSELECT_TALKBACK));
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");

        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        super.onDestroy();
    }


    @Override
    public void buildOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items are added only while attached, since they read integer resources.
        if (isAdded()) {
            Logger.debug(TAG, "createOptionsMenu");
            MenuItem toppick = menu.add(Menu.NONE, R.id.menu_id_toppicks, getResources()
                    .getInteger(R.integer.menu_order_small), com.draratro.beamly.R.string.IDMR_TEXT_TOPPICKS);
            toppick.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            toppick.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_toppicks);

            // Refresh and channel settings use the same order value, menu_order_remote + 2.
            menu.add(Menu.NONE, R.id.menu_id_refresh,
                    getResources().getInteger(R.integer.menu_order_remote) + 2,
                    com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);

            menu.add(Menu.NONE, R.id.menu_id_channel_settings,
                    getResources().getInteger(R.integer.menu_order_remote) + 2,
                    com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");

        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                refreshChannels();
                break;

            case R.id.menu_id_toppicks:
                openTopPicks();
                break;

            case R.id.menu_id_channel_settings:
                openChannelListSettings();
                break;

            default:
                break;
        }

        // Returns true for every item, including IDs not handled above.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The clicked item is taken as an EpgChannel, and its id, display name, playable flag and
        // signal are passed on.
        EpgChannel channelItem = (EpgChannel) ((ListView) parent).getItemAtPosition(position);
        Logger.debug(TAG, "onItemSelected : " + channelItem.toString());

        showTalkBackProgram(channelItem.getChannelId(), channelItem.getDisplayName(),
                channelItem.getPlayable(), channelItem.getSignal());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_empty_setting_btn:
                openChannelListSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void releaseView(View root) {
        // Unregisters the receiver before the base class releases the view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(channelReceiver);
        super.releaseView(root);
    }

    /**
     * The loader is created on first use, and the previous list is passed back to it (null on the
     * first call). The first call builds the adapter and attaches it; later calls replace its
     * contents and notify the list.
     */
    private void refreshChannels() {
        if (channelLoader == null) {
            channelLoader = new ChannelLoader(getContext());
        }
        channels = channelLoader.loadChannels(getActivity(), channels, false);

        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(getActivity(), R.layout.talkback_epg_channel_item, channels);
            channelListView.setAdapter(channelAdapter);
        } else {
            channelAdapter.clear();
            channelAdapter.addAll(channels);
            channelAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Left empty: this screen lists channels only, so the program hooks have nothing to load or
     * show.
     */
    @Override
    public void refreshPrograms() {
    }

    @Override
    public void showPrograms() {
    }

    @Override
    public void clearPrograms() {
        // Only logs and restores the channel-select title; no program data is cleared here.
        Logger.debug(TAG, "closeDrawerMenu");

        setActionBarTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_PROGRAMGUIDE_CHSELECT_TALKBACK));
    }

}
