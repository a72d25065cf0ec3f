/*
 * Runs the steps that follow registering a device. On first creation it takes the device record
 * from the hosting RegistrationActivity and, if the device needs an update, starts it
 * asynchronously behind a progress dialog. Otherwise it goes straight to deciding on channel sync:
 * a device that can sync channels opens a connection sequence, and any other device completes
 * registration. The helper callback classes in this package reach back in through the static
 * request methods and the package-visible hooks. The last step picks the next scene and passes the
 * activity a bundle holding the device UUID, while a saved flag makes a re-created instance pop
 * itself off the back stack instead of running again.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.epg.country.EpgCountrySettings;
import com.draratro.tvsideview.common.tuning.ChannelListFetcher;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsUtils;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher;
import com.draratro.tvsideview.util.ActivityUtils;
import com.draratro.tvsideview.util.RecordingFeatureUtils;
import com.draratro.tvsideview.util.dialog.ProgressDialog2;

public class ScalarPostRegistrationFragment extends Fragment {

    static final String TAG = ScalarPostRegistrationFragment.class.getSimpleName();

    /**
     * Set once in onCreate from the activity; every later step dereferences it, so the flow only
     * continues after the null check there passes.
     */
    DeviceRecord device;
    private ProgressDialog2 progressDialog;
    final SequenceLauncher.SequenceListener sequenceCallback = new PostRegistrationSequenceListener(this);
    /**
     * Saved in onSaveInstanceState; true on a restored instance means the flow already ran once in
     * an earlier copy.
     */
    private boolean fragmentAdded = false;
    private static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";

    // Entry points for the callback classes that need the private dialogs and scene changes
    static void requestMessageDialog(ScalarPostRegistrationFragment fragment, int messageId) {
        fragment.showMessageDialog(messageId);
    }

    static void requestSceneChange(ScalarPostRegistrationFragment fragment, RegistrationActivity.RegistSceneType next) {
        fragment.moveToScene(next);
    }

    static void requestChannelListDialog(ScalarPostRegistrationFragment fragment, boolean showAlert) {
        fragment.showChannelListDialog(showAlert);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the saved flag is true, so the re-created fragment removes itself rather than
        // repeating the device update and sync.
        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            fragmentAdded = true;
            device = ((RegistrationActivity)getActivity()).getDeviceRecord();
            // Without a device no step can run, so the activity is closed and checkDeviceAndSync
            // is never reached.
            if(device == null){
                Logger.debug(TAG, "Device is null.");
                getActivity().finish();
                return;
            }
            checkDeviceAndSync();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
    }

    /**
     * Package-visible hook so callbacks can resume the flow with the connection sequence;
     * decideChannelSync uses it too.
     */
    final void continueSetup() {
        openSequence();
    }

    /**
     * Callbacks may arrive after the fragment has detached; with no activity the flow simply stops
     * here.
     */
    final void proceedIfActive() {
        if (getActivity() != null) {
            decideChannelSync();
        }
    }

    /**
     * A device ChannelsUtils reports as syncable goes through openSequence first; any other device
     * skips straight to completeRegistration.
     */
    private void decideChannelSync() {
        if (ChannelsUtils.canSyncChannels(getActivity(), device)) {
            continueSetup();
        } else {
            completeRegistration();
        }
    }

    /**
     * When an update is needed, progress is shown first and nothing else happens in this method,
     * so the flow resumes only through PostRegistrationDeviceCallback.
     */
    private void checkDeviceAndSync() {
        if (!DeviceSettingsUtils.needsDeviceUpdate(getActivity(), device)) {
            proceedIfActive();
        } else {
            showProgress();
            DeviceSettingsUtils.updateDevice(getActivity(), device, new PostRegistrationDeviceCallback(this));
        }
    }

    /**
     * The message is built by appending lines: the base sync text, then a notice when recording is
     * supported, then the overwrite warning when showAlert is true, so with both set it has three
     * lines.
     */
    private void showChannelListDialog(boolean showAlert){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_UPDATE_CHANNELLIST_STRING);
        String msg = getActivity().getString(R.string.IDMR_TEXT_CHANNELLIST_SYNC_MESSAGE);
        if (RecordingFeatureUtils.hasRecordingFeature(getActivity())) {
            msg += "\n" + getActivity().getResources().getString(R.string.IDMR_TEXT_CHANNELLIST_SYNC_NOTICE);
        }
        if (showAlert) {
            msg += "\n" + getActivity().getString(R.string.IDMR_TEXT_UPDATE_CHANNELLIST_MESSAGE_OVERWRITE);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new ChannelSyncYesListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new ChannelSyncNoListener(this));
        // Yes, No and cancel each get their own listener bound to this fragment, so backing out of
        // the dialog has its own path.
        builder.setOnCancelListener(new ChannelSyncCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openSequence() {
        ConnectionSequence.start(getActivity(), device, new PostRegistrationConnectionListener(this));
    }

    /**
     * showAlert is taken before the fetch, so it tells whether a channel list already existed
     * prior to this sync; the application context, not the activity, is handed to the fetch and
     * its callback.
     */
    final void tuneChannels() {
        if (getActivity() != null) {
            boolean showAlert = ChannelsUtils.hasChannelList(getActivity());

            Context tmpContext = getActivity().getApplicationContext();

            ChannelListFetcher.fetch(device.getUuid(), tmpContext, new ChannelListFetchCallback(this, tmpContext, showAlert));
        }
    }

    /**
     * The dialog is built here but shown through runOnUiThread, so it can be requested from a
     * callback; it is not cancelable, so only OK closes it.
     */
    private void showMessageDialog(int messageId) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getResources().getString(messageId));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new MessageDialogOkListener(this));

            final AlertDialog dialog = builder.create();

            getActivity().runOnUiThread(new ShowDialogRunnable(this, dialog));
        }
    }

    /**
     * No remote registration gives GeneralComplete; with it, RemoteRegistration is chosen unless
     * the major type is CORETV outside an ocean-region country. E.g. CORETV in an ocean country
     * goes to RemoteRegistration, CORETV elsewhere stays GeneralComplete.
     */
    final void completeRegistration() {
        if(getActivity() != null){
            RegistrationActivity.RegistSceneType nextType = RegistrationActivity.RegistSceneType.GeneralComplete;
            if(!ActivityUtils.isRemoteRegistrationAvailable(getActivity(), device)){
                moveToScene(nextType);
            } else {
                boolean isOcean = RegionUtils.isOceanCountry(EpgCountrySettings.getCountry());
                if (!MajorDeviceType.CORETV.equals(device.getDeviceType().getMajorType()) || isOcean) {
                    nextType = RegistrationActivity.RegistSceneType.RemoteRegistration;
                }
                moveToScene(nextType);
            }
        }
    }

    private void moveToScene(RegistrationActivity.RegistSceneType next){
        if(getActivity() != null){
            ((RegistrationActivity)getActivity()).showScene(next, createResultBundle());
        }
    }
    
    /**
     * The key "settings_device_uuid" matches the one ScalarRemoteRegisterFragment puts in its
     * bundle for GeneralComplete.
     */
    private Bundle createResultBundle() {
        Bundle newBundle = new Bundle();
        newBundle.putString("settings_device_uuid", device.getUuid());
        return newBundle;
    }

    /**
     * The dialog is created lazily and reused across calls; it needs an attached activity, and
     * showing is skipped while that activity is finishing.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(getActivity());
        }
        if(!getActivity().isFinishing()){
            progressDialog.show();
        }
    }

    /**
     * Each guard must pass before dismissing, so a call after detach or during finish leaves the
     * dialog as it is.
     */
    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

}
