/*
 * Drives the channel-list screen for its fragment: initView finds the ChannelSettingsLayout, and
 * menu actions, saves and search keywords are then relayed to it. Edit mode runs as an ActionMode
 * whose start and end switch number display on the layout, the fragment's own edit flag and,
 * during initial setup, the setup activity's callbacks. A local broadcast receiver reloads the
 * layout when channels finish syncing or the EPG changes, and notifies the setup host. The
 * activity is always fetched through the fragment, so several entry points return early once the
 * fragment has no activity.
 */
package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.channels.addchannels.AddChannelsActivity;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.tvsideview.util.ActivityPresenterUtil;
import com.draratro.tvsideview.util.notification.PopularProgramNotifier;
import app.channellist.ui.ChannelListFragment;
import app.setup.steps.ChannelStepFragment;

import java.lang.ref.WeakReference;

public class ChannelListPresenter {

    private static final String TAG = "b";

    /**
     * Source of the activity and of the edit-mode flag; ChannelListFragment and
     * ChannelStepFragment each keep that flag their own way.
     */
    private final Fragment fragment;

    /**
     * Null until initView; some methods check for null, while menu selection, saveAndClose and the
     * action-mode start and end use it directly, so initView must have run first.
     */
    private ChannelSettingsLayout layout;
    private BroadcastReceiver receiver;
    /**
     * Non-null only while edit mode runs; onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    /**
     * Set by createMenu; until then updateEditMenuVisibility returns without doing anything.
     */
    private MenuItem editMenuItem;

    public ChannelListPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The activity is captured before saving so the completion callback does not depend on the
     * fragment still being attached when it runs. After saving it resets the top-picks tabs and
     * reschedules the popular-program notification.
     */
    private void saveChannelSettings() {
        final Activity activity = getActivity();
        if (layout != null) {
            layout.saveChannels(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        ActivityPresenterUtil.resetTopPicksTabs(activity.getApplicationContext());
                        PopularProgramNotifier.rescheduleIfEnabled(activity);
                    }
                }
            }, true);
        }
    }

    /**
     * Reloads the layout's channels with the given flag, then refreshes the edit item, since the
     * reload can change whether the list is empty.
     */
    private void setLayoutEnabled(boolean enabled) {
        if (getActivity() == null) {
            return;
        }
        if (layout != null) {
            layout.loadChannels(enabled);
        }
        updateEditMenuVisibility();
    }

    /**
     * Restores a broadcasting type passed in the intent. If the fragment's edit flag is already
     * set, it restarts the action mode so the bar and number display match that flag.
     */
    public void initView(View view) {
        if (getActivity() == null) {
            return;
        }

        layout = (ChannelSettingsLayout) view.findViewById(R.id.channel_settings_addchannel_layout);

        // The activity gets broadcasting-type callbacks only if it implements the listener, as
        // ChannelListSettingsActivity does.
        if (getActivity() instanceof ChannelSettingsLayout.BroadcastingTypeStateListener) {
            layout.setBroadcastingTypeStateListener((ChannelSettingsLayout.BroadcastingTypeStateListener) getActivity());
        }

        layout.initialize();
        final String settingsType = getActivity().getIntent().getStringExtra(ChannelListSettingsActivity.BROADCASTING_TYPE_EXTRA);
        if (settingsType != null) {
            layout.selectBroadcastingType(settingsType);
        }

        if (isSelectionMode()) {
            startActionMode();
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public interface ChannelListHost {
        void onDataChanged();

        void showProgressDialog(String message);

        void setTitle(CharSequence title);
    }

    private Activity getActivity() {
        if (fragment == null) {
            return null;
        }
        return fragment.getActivity();
    }


    /**
     * Only an InitialSetupActivity host receives callbacks; the cast relies on that activity
     * implementing ChannelListHost.
     */
    private ChannelListHost getListenerHost() {
        return getActivity() instanceof InitialSetupActivity ? (ChannelListHost) getActivity() : null;
    }

    public String getSearchKeyword() {
        if (layout != null) {
            return layout.getSearchKeyword();
        }
        return null;
    }

    public void onDoneClicked() {
        ChannelListHost host = getListenerHost();
        if (host != null) {
            host.onDataChanged();
        }
    }

    /**
     * All four checks must pass: the region is Japan, no terrestrial channels are stored yet, the
     * layout exists, and the layout is showing the terrestrial type. If any fails, the add item is
     * left out of the menu.
     */
    private boolean isTerrestrialAddAllowed() {
        if (!CountryChecks.isJapan()){
            return false;
        }
        if (ChannelsUtils.hasChannelsOfType(getActivity(), "TERR")) {
            return false;
        }
        if (layout == null) {
            return false;
        }
        if (!"TERR".equals(layout.getBroadcastingType())) {
            return false;
        }
        return true;
    }

    /**
     * Reads the edit flag from whichever supported fragment type hosts the presenter; any other
     * fragment type counts as not selecting.
     */
    private boolean isSelectionMode() {
        if (fragment instanceof ChannelListFragment) {
            return ((ChannelListFragment) fragment).isEditMode();
        }
        return fragment instanceof ChannelStepFragment && ((ChannelStepFragment) fragment).isStepEnabled();
    }

    /**
     * Clears first, so repeated calls rebuild the items instead of adding duplicates, for example
     * after ChannelListSettingsActivity calls invalidateOptionsMenu on a broadcasting-type change.
     * Item order values come from integer resources.
     */
    public void createMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() == null) {
            return;
        }
        menu.clear();
        if (isTerrestrialAddAllowed()) {
            MenuItem item = menu.add(0, R.id.menu_item_add, getActivity().getResources().getInteger(R.integer.channel_list_presenter_integer2), R.string.channel_list_menu_add_title);
            item.setIcon(R.drawable.channel_list_presenter_drawable1);
            item.setTitle(getActivity().getString(R.string.channel_list_menu_add));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The select item is always added, then hidden by updateEditMenuVisibility while the list
        // is empty.
        editMenuItem = menu.add(0, R.id.menu_item_select, getActivity().getResources().getInteger(R.integer.channel_list_presenter_integer1), R.string.channel_list_menu_select);
        editMenuItem.setIcon(R.drawable.channel_list_presenter_drawable2);
        editMenuItem.setTitle(getActivity().getString(R.string.keyword_menu_add));
        editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateEditMenuVisibility();
    }

    /**
     * Returns true for every item, so no selection is passed on to other handlers.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_add) {
            if (getActivity() == null) {
                return true;
            }
            // Current settings are saved before opening the add-channels screen.
            saveChannelSettings();
            Intent intent = new Intent(getActivity(), AddChannelsActivity.class);
            intent.putExtra("update_channels_key", "update_channels_from_area");
            getActivity().startActivity(intent);
        } else if (itemId == R.id.menu_item_select) {
            // Skipped on an empty list or while edit mode is already on, so a second action mode
            // is never stacked on the first.
            if (!layout.isChannelListEmpty() && !isSelectionMode()) {
                startActionMode();
            }
        }
        return true;
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (getActivity() != null) {
                mode.setTitle(getActivity().getString(R.string.channel_list_menu_select));
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The action mode defines no items, so prepare reports no change and clicks are left
            // unhandled.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        // Runs both when the user dismisses the bar and after finishActionMode, and undoes each
        // step of startActionMode: numbers hidden, setup activity told, fragment flag cleared.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            layout.setShowNumber(false);

            if (getActivity() instanceof InitialSetupActivity) {
                ((InitialSetupActivity) getActivity()).onChannelEditFinished();
            }
            setFragmentSelection(false);
        }
    };

    /**
     * A new receiver is made, after unregistering the old one, when none exists or when forced;
     * otherwise the existing receiver is registered again. Both actions share one filter.
     */
    public void registerChannelReceiver(boolean forceRegister) {
        if (receiver == null || forceRegister) {
            unregisterChannelReceiver();
            receiver = new ChannelBroadcastReceiver(this);

        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        intentFilter.addAction("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Keeps the receiver reference, so a later unforced registerChannelReceiver reuses the same
     * instance.
     */
    public void unregisterChannelReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }


    /**
     * Saves and announces the new settings, then releases the layout; initView must have run.
     */
    public void saveAndClose() {
        sendSettingsUpdatedBroadcast();
        layout.release();
    }

    /**
     * Saves, then sends the channel-settings-updated intent locally and resets the top-picks tabs.
     * Unlike saveChannelSettings, it passes false to saveChannels and does not reschedule the
     * notification.
     */
    private void sendSettingsUpdatedBroadcast() {
        final Activity activity = getActivity();
        if (layout != null) {
            layout.saveChannels(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        Intent intent = new Intent("com.draratro.local.broadcast.action.INTENT_ACTION_CHANNEL_UPDATED_SETTINGS");
                        intent.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY",
                                "com.draratro.local.broadcast.action.INTENT_ACTION_CHANNEL_UPDATED_SETTINGS");
                        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                        ActivityPresenterUtil.resetTopPicksTabs(activity.getApplicationContext());
                    }
                }
            }, false);
        }
    }

    public void showTitle() {
        ChannelListHost host = getListenerHost();
        if (host != null && fragment != null) {
            host.setTitle(fragment.getString(R.string.channel_setup_progress));
        }
    }

    /**
     * The edit item is visible only when a layout exists and its channel list is non-empty.
     */
    private void updateEditMenuVisibility() {
        if (editMenuItem == null) {
            return;
        }
        if (layout == null || layout.isChannelListEmpty()) {
            editMenuItem.setVisible(false);
        } else {
            editMenuItem.setVisible(true);
        }
    }

    /**
     * Any other fragment type is ignored, so isSelectionMode for it stays false.
     */
    private void setFragmentSelection(boolean enable) {
        if (fragment instanceof ChannelListFragment) {
            ((ChannelListFragment) fragment).setEditMode(enable);
        } else if (fragment instanceof ChannelStepFragment) {
            ((ChannelStepFragment) fragment).setStepEnabled(enable);
        }
    }

    public void setSearchKeyword(String keyword) {
        if (layout != null) {
            layout.setSearchKeyword(keyword);
        }
    }

    /**
     * Each step here is undone by onDestroyActionMode; setting the fragment flag is what
     * isSelectionMode later reads.
     */
    private void startActionMode() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        actionMode = activity.startActionMode(actionModeCallback);
        layout.setShowNumber(true);
        if (activity instanceof InitialSetupActivity) {
            ((InitialSetupActivity) activity).onChannelEditStarted();
        }
        setFragmentSelection(true);
    }

    /**
     * Holds the presenter through a WeakReference so the registered receiver does not keep the
     * presenter, its fragment and the layout alive; events arriving after the presenter is
     * collected are dropped.
     */
    private static class ChannelBroadcastReceiver extends BroadcastReceiver {

        private WeakReference<ChannelListPresenter> ownerRef;

        public ChannelBroadcastReceiver(ChannelListPresenter owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            final ChannelListPresenter owner = ownerRef.get();
            if (owner != null) {
                // The host is notified first; the extras then decide whether the layout reloads.
                if (action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                    ChannelListHost listener = getListener(owner);
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                    handleExtras(intent);
                } else if (action.equals("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED")) {
                    // A finished sync notifies the host and reloads the layout with true.
                    ChannelListHost listener = getListener(owner);
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                    getTag();
                    setLayoutLocked(owner, true);
                }
            }
        }

        private void handleExtras(Intent intent) {
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            ChannelListPresenter owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            // Bundle.getInt returns 0 for a missing key, so only an explicit value of 1 reloads
            // the layout, and it does so with false.
            int keyEpgChange = extras.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");
            getTag();
            if (keyEpgChange == 1) {
                getTag();
                setLayoutLocked(owner, false);
            }
        }
    }

    private static ChannelListHost getListener(ChannelListPresenter channelListPresenter) {
        return channelListPresenter.getListenerHost();
    }

    private static String getTag() {
        return TAG;
    }


    /**
     * Passes the flag straight to setLayoutEnabled, so true here means loadChannels(true).
     */
    private static void setLayoutLocked(ChannelListPresenter channelListPresenter, boolean b) {
        channelListPresenter.setLayoutEnabled(b);
    }
}
