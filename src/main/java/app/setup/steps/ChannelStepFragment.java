/*
 * Runs the channel step of the initial setup wizard. On each start it decides whether channel data
 * still has to be fetched. Based on country support, eligible devices and existing channel data,
 * it shows a device-sync dialog, a confirmation dialog, or loads the channel guide directly. A
 * ChannelListPresenter owns the list view, menu, search box and a channel receiver, while this
 * fragment drives the base step's Back and Next buttons. The static channelUpdateCompleted flag
 * gates Next and stops the check from repeating, and the host InitialSetupActivity's save-required
 * flag records whether setup must be redone. Static helpers route dialog and loader callbacks back
 * to instance methods.
 */
package app.setup.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.EndpointConfig;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListPresenter;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelSettingsLayout;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher;
import com.draratro.tvsideview.util.ToastUtil;

import app.setup.StepFragment;
import app.setup.StepSkipUtils;
import dialogs.Dialogs;
import dialogs.DeviceDialogs;

import java.util.List;

public class ChannelStepFragment extends StepFragment {
    public static final String TAG = "a";
    public static final String FLAG_SHOW_UPDATE_CONFIRMATION_DIALOG = "flag_show_update_confirmation_dialog";
    public static final String FLAG_CHANNEL_UPDATE_COMPLETED = "flag_channel_update_completed";
    public static final String EXTRA_SEARCH_BOX_KEYWORD = "intent_extra_search_box_keyword";
    /**
     * Static, so it is shared by every instance and outlives a single fragment; restored in
     * onCreate, set once a load starts and cleared by onBackClicked.
     */
    public static boolean channelUpdateCompleted = false;
    /**
     * Static like the flag above; read and written only through isStepEnabled and setStepEnabled.
     */
    public static boolean stepEnabled = false;
    public final int retryLimit = 10;
    public final ChannelListPresenter presenter;
    /**
     * Filled by the sync dialog's onSelected; null at confirm time makes the dialog fall back to a
     * plain channel load instead of a device sync.
     */
    public DeviceRecord selectedDevice = null;
    /**
     * Holds the last dialog built by checkChannelSetup so onStop can dismiss it.
     */
    public AlertDialog dialog;

    public ChannelStepFragment() {
        presenter = new ChannelListPresenter(this);
    }

    /**
     * Returns true only for Japan while initial setup is not yet completed; the United States
     * check runs first and every other country falls through to false.
     */
    public static boolean canShowChannelStep(TvSideViewApplication app) {
        if (CountryChecks.isUnitedStates()) {
            return false;
        }
        if (CountryChecks.isJapan()) {

            if (!app.getPreferences().isInitialSetupCompleted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Puts the value written by onSaveInstanceState back onto the host activity's
            // save-required flag.
            setInitialSetupFlag(savedInstanceState.getBoolean(FLAG_SHOW_UPDATE_CONFIRMATION_DIALOG));
            channelUpdateCompleted = savedInstanceState.getBoolean(FLAG_CHANNEL_UPDATE_COMPLETED);
        }
        setHasOptionsMenu(true);
        // Registers with false here; onStart registers again with true, and onDestroy unregisters.
        presenter.registerChannelReceiver(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        presenter.createMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.all_channels_main_layout, container, false);

        setActionBarTitle(R.string.IDMR_TEXT_INITIAL_SETUP_SUMMARY_CHANNEL);
        setBackText(R.string.IDMR_TEXT_BUTTON_BACK);
        // Next when more steps follow, otherwise Finish, since this may be the last step.
        if (hasNextStep()) {
            setConfirmText(R.string.IDMR_TEXT_BUTTON_NEXT);
        } else {
            setConfirmText(R.string.IDMR_TEXT_BUTTON_FINISH);
        }
        showNextButton();
        showConfirmButton();
        presenter.initView(layout);

        // Reads the keyword that onDestroyView stored in the activity intent, so a search survives
        // the view being rebuilt.
        String keyword = getActivity().getIntent() != null
                ? getActivity().getIntent().getStringExtra(EXTRA_SEARCH_BOX_KEYWORD)
                : null;

        if (!TextUtils.isEmpty(keyword)) {
            presenter.setSearchKeyword(keyword);
        }

        // Next stays disabled until a channel load has been started (or a load reports back
        // through handleChannelSetupFailure).
        setConfirmEnabled(channelUpdateCompleted);
        setBackEnabled(true);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before the presenter saves and closes.
        presenter.unregisterChannelReceiver();
        presenter.saveAndClose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stores the current keyword in the activity intent, where onCreateView picks it up the
        // next time the view is built.
        if (getActivity() != null && getActivity().getIntent() != null) {
            String keyword = presenter.getSearchKeyword();
            getActivity().getIntent().putExtra(EXTRA_SEARCH_BOX_KEYWORD, keyword);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onMenuItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Missing channel data counts as pending here, so a rebuilt fragment keeps the
        // save-required state.
        outState.putBoolean(FLAG_SHOW_UPDATE_CONFIRMATION_DIALOG, isSetupPending());
        outState.putBoolean(FLAG_CHANNEL_UPDATE_COMPLETED, channelUpdateCompleted);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; channelUpdateCompleted keeps a finished or started load from being
        // offered again.
        checkChannelSetup();
        presenter.registerChannelReceiver(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any open dialog so it is not left attached to a stopped activity.
        dismissDialog();
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.INITIAL_CHANNEL_LIST;
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_channels";
    }

    @Override
    public boolean isAvailableFor(Activity activity) {
        // Casts the application object; any other application class throws ClassCastException.
        TvSideView tvSideView = (TvSideView) activity.getApplication();
        return canShowChannelStep(tvSideView);
    }

    @Override
    public void onNextClicked() {
        // Clearing the EPG-required preference makes isEpgSetupNeeded return false afterwards, and
        // the host no longer needs to save.
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        tvSideView.getPreferences().setEpgSetupRequired(false);
        setInitialSetupFlag(false);
    }

    @Override
    public void onBackClicked() {
        // Marks the host as needing a save and resets the flag, so the full check runs again when
        // the user returns to this step.
        setInitialSetupFlag(true);
        channelUpdateCompleted = false;
    }

    private void runChannelSync() {
        // Results return through deviceCallback below.
        SequenceLauncher.launch(getActivity(), selectedDevice, deviceCallback);
    }

    /**
     * Both init-required and error re-run checkChannelSetup, which can offer the sync dialog
     * again; success and cancel need no action here.
     */
    public final SequenceLauncher.SequenceCallback deviceCallback = new SequenceLauncher.SequenceCallback() {
        @Override
        public void onDeviceInitRequired() {
            recheckChannelSetup(ChannelStepFragment.this);
        }

        @Override
        public void onError() {
            recheckChannelSetup(ChannelStepFragment.this);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onCancelled() {
        }
    };

    /**
     * Runs when the guide load reports an error: finishes the presenter, shows a toast if still
     * attached, resets flags through onBackClicked, then returns to the previous step.
     */
    public final void handleChannelSetupCancelled() {
        presenter.onDoneClicked();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtil.showToast(activity, R.string.IDMR_TEXT_FAIL_TO_GET_CHANNEL_LIST, Toast.LENGTH_SHORT);
        }
        onBackClicked();
        goToPreviousStep();
    }

    /**
     * Called on a successful channel load (a failed one goes to handleChannelSetupCancelled): Next
     * is enabled, with no network-error toast.
     */
    public final void handleChannelSetupFailure() {
        // Buttons are enabled only while attached; with a device-type override set, the step marks
        // Next as clicked and advances by itself.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            setConfirmEnabled(true);
            setBackEnabled(true);
            if (EndpointConfig.DEVICE_TYPE_OVERRIDE != null) {
                onNextClicked();
                moveToNextStep();
            }
        }
    }

    public void refreshChannels() {
        presenter.finishActionMode();
    }

    /**
     * Positive restarts the channel load; negative behaves like Back and leaves the step.
     */
    public final AlertDialog createChannelSetupDialog() {
        return ChannelsUtils.createChannelDialog(getActivity(), new Dialogs.DialogListener() {
            @Override
            public void onPositive() {
                restartChannelSetup(ChannelStepFragment.this);
            }

            @Override
            public void onNegative() {
                onBackClicked();
                goToPreviousStep();
            }
        });
    }

    /**
     * Selection only records the device; confirming with none chosen falls back to a plain load,
     * otherwise device sync runs.
     */
    public final AlertDialog createChannelSyncDialog() {
        return ChannelsUtils.createSetupDialog(getActivity(), new DeviceDialogs.DeviceListener() {
            @Override
            public void onCancelled() {
                onBackClicked();
                goToPreviousStep();
            }

            @Override
            public void onSelected(DeviceRecord deviceRecord) {
                selectedDevice = deviceRecord;
            }

            @Override
            public void onConfirmed() {
                if (getSelectedDevice(ChannelStepFragment.this) == null) {
                    restartChannelSetup(ChannelStepFragment.this);
                } else {
                    onChannelSyncRequested(ChannelStepFragment.this);
                }
            }
        });
    }

    public final void dismissDialog() {
        // The reference is cleared only when the dialog was showing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public boolean isStepEnabled() {
        return stepEnabled;
    }

    /**
     * All four must hold: not the United States, EPG enabled for the saved country code, the
     * preference still requires EPG setup, and it was not skipped.
     */
    public final boolean isEpgSetupNeeded() {
        TvSideView app = (TvSideView) getActivity().getApplication();
        AppPreferences pref = app.getPreferences();
        boolean epgSetupSupported = !CountryChecks.isUnitedStates()
                && CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())
                && pref.isEpgSetupRequired()
                && !pref.isEpgSetupSkipped();
        return epgSetupSupported;
    }

    /**
     * False when detached, with no active network or when not connected; Wi-Fi defers to the Wi-Fi
     * allowance, and any other connected type returns true.
     */
    public final boolean isNetworkAvailableForSetup() {
        if (getActivity() == null) {
            return false;
        }

        final ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }

        if (!activeNetwork.isConnected()) {
            return false;
        }

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return isSetupAllowedOnNetwork();
        }

        return true;
    }

    /**
     * Delegates to StepSkipUtils with the app preferences; needs an attached activity.
     */
    public final boolean isSetupIncomplete() {
        TvSideView app = (TvSideView) getActivity().getApplication();
        AppPreferences pref = app.getPreferences();
        return StepSkipUtils.isSetupPending(pref);
    }

    /**
     * False when detached or when the application context is not the expected application class;
     * otherwise the Wi-Fi interface manager decides.
     */
    public final boolean isSetupAllowedOnNetwork() {
        if (getActivity() == null) {
            return false;
        }
        if (!(getActivity().getApplicationContext() instanceof TvSideViewApplication)) {
            return false;
        }

        TvSideViewApplication application = (TvSideViewApplication) getActivity().getApplicationContext();
        if (application == null) {
            return false;
        }
        return application.getWifiInterfaceManager().isWifiAllowed();
    }

    /**
     * Missing channel data makes setup pending outright; otherwise it is pending only under
     * InitialSetupActivity when that activity reports a save is required.
     */
    public final boolean isSetupPending() {
        if (!ChannelsUtils.hasEpgChannels(getActivity())) {
            return true;
        }
        if (getActivity() == null) {
            return false;
        }
        if (!(getActivity() instanceof InitialSetupActivity)) {
            return false;
        }
        InitialSetupActivity activity = (InitialSetupActivity) getActivity();
        return activity.isSaveRequired();
    }

    /**
     * Stores the argument as the host's save-required flag; does nothing outside
     * InitialSetupActivity.
     */
    public final void setInitialSetupFlag(boolean failed) {
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof InitialSetupActivity)) {
            return;
        }
        InitialSetupActivity activity = (InitialSetupActivity) getActivity();
        activity.setSaveRequired(failed);
    }

    public final void checkChannelSetup() {
        if (!isSetupPending()) {
            return;
        }
        // Incomplete setup with an already registered device skips all further checks.
        boolean skipSetupCheck = isSetupIncomplete() && ChannelsUtils.isDeviceRegistered(getActivity());
        // Example: channels exist, sync is supported and two eligible devices are found, so the
        // sync dialog is built; with no eligible device and no channels the load starts directly;
        // with channels present and no sync, the confirmation dialog is built.
        if (!skipSetupCheck && !isEpgSetupNeeded() && !channelUpdateCompleted) {
            List<DeviceRecord> deviceList = ChannelsUtils.getEligibleDevices(getActivity());

            // A null or empty list both mean no device.
            boolean deviceAvailable = deviceList != null && deviceList.size() > 0;
            if (CountryConfiguration.isChannelSyncSupported(MiscUtils.getSavedCountryCode()) && deviceAvailable) {
                this.dialog = createChannelSyncDialog();
                return;
            }
            // No channel data yet, so the load starts without asking.
            if (!ChannelsUtils.hasEpgChannels(getActivity())) {

                startChannelSetup();
                return;
            }

            this.dialog = createChannelSetupDialog();
        }
    }

    public final void startChannelSetup() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getApplication() == null) {
            return;
        }

        // Terrestrial broadcasting is selected first in Japan
        if (CountryChecks.isJapan() && (getActivity() instanceof ChannelSettingsLayout.BroadcastingTypeStateListener)) {
            ((ChannelSettingsLayout.BroadcastingTypeStateListener) getActivity()).setBroadcastingType("TERR");
        }

        // Without a usable network the user is sent back; the load never starts, so
        // channelUpdateCompleted stays false.
        if (!isNetworkAvailableForSetup()) {
            ToastUtil.showToast(getActivity(), R.string.msg_connect_network_for_epg, Toast.LENGTH_SHORT);
            onBackClicked();
            goToPreviousStep();
            return;
        }

        // Success enables the buttons through handleChannelSetupFailure; error shows a toast and
        // goes back through handleChannelSetupCancelled.
        ChannelsUtils.EpgLoadCallback callback = new ChannelsUtils.EpgLoadCallback() {
            @Override
            public void onSuccess() {
                onChannelSetupFailure(ChannelStepFragment.this);
            }

            @Override
            public void onError() {
                onChannelSetupCancelled(ChannelStepFragment.this);
            }
        };
        ChannelsUtils.loadEpg((TvSideView) getActivity().getApplication(), getActivity(), callback);

        presenter.showTitle();
        // Set as soon as the load is started rather than when it finishes, so later starts do not
        // launch it again.
        channelUpdateCompleted = true;
    }

    public void setStepEnabled(boolean enabled) {
        stepEnabled = enabled;
    }

    /**
     * These static forwarders let anonymous listeners reach instance members; each just calls
     * through on the given fragment.
     */
    public static void recheckChannelSetup(ChannelStepFragment fragment) {
        fragment.checkChannelSetup();
    }

    public static void restartChannelSetup(ChannelStepFragment fragment) {
        fragment.startChannelSetup();
    }

    public static DeviceRecord getSelectedDevice(ChannelStepFragment fragment) {
        return fragment.selectedDevice;
    }

    public static DeviceRecord setSelectedDevice(ChannelStepFragment fragment, DeviceRecord record) {
        fragment.selectedDevice = record;
        // Returns the record just stored.
        return fragment.selectedDevice;
    }

    public static void onChannelSyncRequested(ChannelStepFragment fragment) {
        fragment.runChannelSync();
    }

    public static void onChannelSetupFailure(ChannelStepFragment fragment) {
        fragment.handleChannelSetupFailure();
    }

    public static void onChannelSetupCancelled(ChannelStepFragment fragment) {
        fragment.handleChannelSetupCancelled();
    }
}
