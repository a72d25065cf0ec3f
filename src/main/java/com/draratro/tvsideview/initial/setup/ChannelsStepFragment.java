/*
 * A setup step that shows the channel list and, when needed, fetches it from the network. onStart
 * calls startChannelUpdateCheck, which passes several gates and then either starts the update
 * directly or creates a confirm dialog whose listeners are separate classes. The result arrives
 * through the package-private onChannelUpdateFinished or onChannelListFailed; a failure or a lost
 * network sends the user back a step. The completion and dialog flags are static, so they are
 * shared by all instances and outlive the fragment, while the host's confirmation flag is carried
 * through the saved-instance bundle. ChannelListController owns the list view, its menu and its
 * progress display.
 */
package com.draratro.tvsideview.initial.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.AppRuntimeState;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelSettingsLayout;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListController;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.initial.common.SetupStateChecker;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher;
import com.draratro.tvsideview.util.ToastHelper;

import java.util.List;

public class ChannelsStepFragment extends AbstractStepFragment {

    private static final String TAG = ChannelsStepFragment.class.getSimpleName();

    private static final String KEY_SHOW_UPDATE_DIALOG = "flag_show_update_confirmation_dialog";
    private static final String KEY_CHANNEL_UPDATE_COMPLETED = "flag_channel_update_completed";
    private static final String KEY_SEARCH_KEYWORD = "intent_extra_search_box_keyword";

    private final int maxRetryCount = 10;
    DeviceRecord deviceRecord = null;
    private final SequenceLauncher.SequenceListener sequenceListener = new ChannelSequenceListener(this);

    /**
     * Set to true in startChannelUpdate when a request is issued and cleared in onStepNext;
     * because it is static, a recreated fragment still sees it.
     */
    private static boolean channelUpdateCompleted = false;
    /**
     * Static, like channelUpdateCompleted; only the public accessor pair below reads or writes it.
     */
    private static boolean updateDialogShown = false;
    private AlertDialog dialog;
    /**
     * Lifecycle is forwarded to the controller: setStarted(false) in onCreate, setStarted(true)
     * after the onStart check, and release then destroy in onDestroy.
     */
    private final ChannelListController channelList = new ChannelListController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the confirmation state is pushed back into an InitialSetupActivity host,
        // and the saved completion flag overwrites the static value.
        if (savedInstanceState != null) {
            setHostFlag(savedInstanceState.getBoolean(KEY_SHOW_UPDATE_DIALOG));
            channelUpdateCompleted = savedInstanceState.getBoolean(KEY_CHANNEL_UPDATE_COMPLETED);
        }
        setHasOptionsMenu(true);
        channelList.setStarted(false);
    }

    @Override
    protected ScreenID getScreenId() {
        return ScreenID.INITIAL_CHANNEL_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.new_settings_channels_fragment, container, false);

        setTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);
        setPrevButtonText(com.draratro.beamly.R.string.IDMR_TEXT_PREV_STRING);

        // On the last step the next button reads finish instead of next.
        if (hasNextStep()) {
            setNextButtonText(com.draratro.beamly.R.string.IDMR_TEXT_NEXT_STRING);
        } else {
            setNextButtonText(com.draratro.beamly.R.string.IDMR_TEXT_FINISH);
        }

        clearStepLayout();
        showLargeLayout();

        channelList.bindView(v);

        // onDestroyView stashes the keyword in the activity intent, so the filter survives a
        // rebuild of the view.
        String keyword = null;
        if (getActivity().getIntent() != null) {
            keyword = getActivity().getIntent().getStringExtra(KEY_SEARCH_KEYWORD);
        }
        if (!TextUtils.isEmpty(keyword)) {
            channelList.setSearchKeyword(keyword);
        }

        // The host progress indicator is shown only once an update has been started.
        setProgressVisible(channelUpdateCompleted);
        setNavigationVisible(true);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the computed confirmation state, which is true whenever no channel list exists
        // yet.
        outState.putBoolean(KEY_SHOW_UPDATE_DIALOG, isUpdateConfirmed());
        outState.putBoolean(KEY_CHANNEL_UPDATE_COMPLETED, channelUpdateCompleted);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    final void startChannelUpdateCheck() {
        // Each early return skips the update: the update is not confirmed, setup is already done
        // with a configured list, EPG settings are still pending, or an update was already
        // started.
        if (!isUpdateConfirmed()) {
            return;
        }
        if (!needsChannelSetup() && ChannelsUtils.isChannelListConfigured(getActivity())) {
            return;
        }
        if (isEpgSetupRequired()) {
            return;
        }
        if (channelUpdateCompleted) {
            return;
        }

        // A sync confirm dialog is used when the saved country supports channel sync and at least
        // one syncable device exists. Otherwise a missing list is fetched at once, and an existing
        // list is refreshed without asking only in the global region during initial setup.
        boolean isEpgRequired = CountryConfiguration.isChannelSyncSupported(MiscUtils.getSavedCountryCode());
        boolean alreadyExists = false;
        List<com.draratro.tvsideview.common.devicerecord.DeviceRecord> devList = ChannelsUtils.getSyncableDevices(getActivity());
        if (devList != null && devList.size() > 0) {
            alreadyExists = true;
        }

        if (isEpgRequired && alreadyExists) {
            // Kept in a field so onStop can dismiss it.
            dialog = createSyncConfirmDialog();
        } else {
            if (!ChannelsUtils.hasChannelList(getActivity())) {
                startChannelUpdate();
            } else {
                if (RegionUtils.isGlobalRegion() && isInitialSetupActive()) {
                    startChannelUpdate();
                } else {
                    dialog = createUpdateConfirmDialog();
                }
            }
        }
    }

    private AlertDialog createUpdateConfirmDialog() {
        return ChannelsUtils.createConfirmDialog(getActivity(), new UpdateConfirmListener(this));
    }

    private AlertDialog createSyncConfirmDialog() {
        return ChannelsUtils.createConfirmDialog(getActivity(), new SyncConfirmListener(this));
    }

    /**
     * With no channel list the update counts as confirmed, so the first fetch needs no dialog;
     * otherwise only an InitialSetupActivity host can confirm it.
     */
    private boolean isUpdateConfirmed() {
        if (!ChannelsUtils.hasChannelList(getActivity())) {
            return true;
        }
        if (getActivity() == null) {
            return false;
        }
        if (getActivity() instanceof InitialSetupActivity) {
            return ((InitialSetupActivity) getActivity()).isUpdateConfirmed();
        }
        return false;
    }

    private void setHostFlag(boolean val) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof InitialSetupActivity) {
            ((InitialSetupActivity) getActivity()).setHostFlag(val);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        channelList.createOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is fully delegated; the base fragment implementation is never consulted.
        return channelList.handleOptionsItem(item);
    }

    private boolean needsChannelSetup() {
        AppSettings settings = ((TvSideView) getActivity().getApplication()).getSettings();
        return !SetupStateChecker.isChannelSetupComplete(settings);
    }

    private boolean isEpgSetupRequired() {
        AppSettings settings = ((TvSideView) getActivity().getApplication()).getSettings();
        // True only outside the global region, for a country with EPG enabled, while the EPG
        // setting is enabled but not yet done.
        return !RegionUtils.isGlobalRegion() && CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())
                && settings.isEpgSettingEnabled() && !settings.isEpgSettingDone();
    }

    @Override
    public void onDestroyView() {
        // Keeps the current filter in the activity intent so onCreateView can restore it.
        if (getActivity() != null && getActivity().getIntent() != null) {
            getActivity().getIntent().putExtra(KEY_SEARCH_KEYWORD, channelList.getSearchKeyword());
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestory");
        channelList.release();
        channelList.destroy();
        super.onDestroy();
    }

    @Override
    public boolean isAvailable(TvSideView application) {
        return isChannelStepAvailable((TvSideViewApplication) application);
    }

    public static boolean isChannelStepAvailable(TvSideViewApplication application) {

        // During initial setup the step is always available. Outside it, the step is offered only
        // in Japan and only until initial setup is completed.
        boolean result = true;

        if (!isInitialSetupActive()) {

            if (RegionUtils.isGlobalRegion()) {
                result = false;
            } else if (!RegionUtils.isJapan()) {
                // Not IsJapanArea -> not available
                result = false;
            } else if (application.getSettings().isInitialSetupCompleted()) {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void resetStep() {
        TvSideView activity = (TvSideView) getActivity().getApplication();
        activity.getSettings().setChannelUpdatePending(false);
        setHostFlag(false);
    }

    @Override
    protected void onStepNext() {
        // Sets the host flag to true and clears the static completion flag, so a later start can
        // run the update check again.
        setHostFlag(true);
        channelUpdateCompleted = false;
    }

    @Override
    public void goPrevious() {
        Logger.debug(TAG, "goPrev");

        // The channel list gets the back event first; only if it declines does the step go back,
        // still subject to the navigation lock.
        if (channelList.handleBack()) {
            return;
        }

        super.goPrevious();
    }

    final void startChannelUpdate() {

        if (getActivity() == null || getActivity().getApplication() == null) {
            return;
        }

        // 日本の場合は地上波を設定する。
        if (RegionUtils.isJapan() && getActivity() instanceof ChannelSettingsLayout.ChannelSettingsCallback) {
            ((ChannelSettingsLayout.ChannelSettingsCallback) getActivity()).selectBroadcastType("TERR");
        }

        // With no usable network this shows a toast, runs onStepNext to clear the completion flag
        // and goes back, so a later visit can try again.
        if (!isNetworkAvailable()) {
            ToastHelper.show(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_NETWORK_STRING, Toast.LENGTH_SHORT);
            onStepNext();
            goPrevious();
            return;
        }


        if (RegionUtils.isGlobalRegion()) {
        }

        ChannelUpdateListener l = new ChannelUpdateListener(this);
        ChannelsUtils.updateChannelList((TvSideView) getActivity().getApplication(), getActivity(), l);
        channelList.showProgress();

        // Set when the request is issued, not when it finishes, so a second onStart during the
        // fetch does not start another request.
        channelUpdateCompleted = true;
    }

    /**
     * Same recovery as the no-network path: hide progress, show a toast, clear the flag and go
     * back.
     */
    final void onChannelListFailed() {

        channelList.hideProgress();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastHelper.show(activity, com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_FAIL_GET_CHANNELLIST, Toast.LENGTH_SHORT);
        }
        onStepNext();
        goPrevious();
    }

    /**
     * Returns before touching the UI if the fragment is detached. When AppRuntimeState holds a
     * pending launch, the step resets itself and advances without waiting for the user.
     */
    final void onChannelUpdateFinished() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastHelper.show(activity, com.draratro.beamly.R.string.IDMR_TEXT_MSG_UPDATE_CHANNELLIST_FINISH, Toast.LENGTH_SHORT);
        } else {
            return;
        }

        channelList.hideProgress();
        setProgressVisible(true);
        setNavigationVisible(true);

        if (AppRuntimeState.pendingLaunch != null) {
            resetStep();
            goNext();
        }
    }

    private boolean isNetworkAvailable() {
        if (getActivity() == null) {
            return false;
        }

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        if (!activeNetInfo.isConnected()) {
            return false;
        }

        // Wi-Fi also needs the user's network-use setting; any other connected type counts as
        // available.
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return isDataAllowed();
        }

        return true;
    }

    private boolean isDataAllowed() {

        // False when detached or when the application is not a TvSideViewApplication; otherwise
        // the connection settings decide.
        boolean result = true;
        if (getActivity() == null) {

            result = false;
        } else if (!(getActivity().getApplicationContext() instanceof TvSideViewApplication)) {
            result = false;

        } else {

            // Valid TVSideViewApplication
            TvSideViewApplication application = (TvSideViewApplication) getActivity().getApplicationContext();
            if (application != null) {
                result = application.getConnectionSettings().isNetworkUseAllowed();
            } else {
                result = false;
            }

        }

        return result;
    }

    final void launchSequence() {
        // Passes the package-visible deviceRecord field, which starts out null.
        SequenceLauncher.launch(getActivity(), deviceRecord, sequenceListener);
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_channels";
    }

    public void setUpdateDialogShown(boolean val) {
        updateDialogShown = val;
    }

    public boolean getUpdateDialogShown() {
        return updateDialogShown;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check runs on every start, before the controller is marked as started.
        startChannelUpdateCheck();
        channelList.setStarted(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A showing confirm dialog is dismissed when the step stops; startChannelUpdateCheck may
        // create a new one on the next start.
        dismissDialog();
    }
}
