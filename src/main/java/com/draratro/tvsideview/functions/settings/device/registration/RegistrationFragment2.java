/*
 * Runs the post-registration steps for the device held by the hosting RegistrationActivity. On
 * first creation it reads the device record and, if a scalar client exists, loads remote inputs
 * behind a progress dialog. If channels can be synced, it then runs a device-connect sequence,
 * loads the tuned channel list, and may prompt for or launch channel setup. Most outcomes end by
 * asking the activity to show RemoteRegistration or GeneralComplete backward, with the device UUID
 * as argument. The progress dialog and the record are shared across these asynchronous callbacks,
 * and a saved flag keeps a recreated fragment from running the flow twice.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.tuning.ChannelListCallback;
import com.draratro.tvsideview.common.tuning.ChannelListLoader;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsHelper;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.velnenor.cardview.CardCommon;
import app.dialog.ProgressDialog;

import java.util.List;

public class RegistrationFragment2 extends Fragment {

    /**
     * Key for saving fragmentAdded; onCreate reads it back so that a fragment restored after
     * recreation pops itself off the back stack instead of restarting the registration flow.
     */
    public static final String KEY_FRAGMENT_ADDED = "isFragmentAdded";
    public static final String TAG = "i";
    public boolean fragmentAdded = false;
    /**
     * Taken from the activity in onCreate, which finishes the activity when it is null; every
     * later step reads its UUID, so it must be set before any other method runs.
     */
    public DeviceRecord deviceRecord = null;
    /**
     * Created lazily by showProgress and reused for both the remote-input load and the
     * channel-list load.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Shared by the channel-setup sequences launched from tuneChannels and the copy prompt.
     * Success, error and cancel all move on to the next scene. A device-init request loops back
     * into initializeDevice, which reruns tuneChannels once init succeeds.
     */
    public final SequenceLauncher.SequenceCallback sequenceCallback = new SequenceLauncher.SequenceCallback() {
        @Override
        public void onSuccess() {
            if (RegistrationFragment2.this.getActivity() == null) {
                return;
            }
            // Channel cards are refreshed only on success, and only while the fragment is still
            // attached.
            CardCommon.refreshChannels(RegistrationFragment2.this.getActivity());
            showNextScene();
        }

        @Override
        public void onError() {
            showNextScene();
        }

        @Override
        public void onCancelled() {
            showNextScene();
        }

        @Override
        public void onDeviceInitRequired() {
            startDeviceInitialization();
        }
    };

    public RegistrationFragment2() {
    }

    /**
     * The only argument passed to scenes shown from here is the device UUID under
     * "settings_device_uuid"; this requires deviceRecord to be non-null.
     */
    private Bundle createArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("settings_device_uuid", deviceRecord.getUuid());
        return bundle;
    }

    private void showNextScene() {
        if (getActivity() == null) {
            return;
        }
        // RemoteRegistration is chosen when the activity reports that the device still needs
        // remote registration; otherwise GeneralComplete is chosen.
        RegistrationActivity.RegistSceneType nextScene = RegistrationActivity.needsRemoteRegistration(getActivity(), deviceRecord) ? RegistrationActivity.RegistSceneType.RemoteRegistration : RegistrationActivity.RegistSceneType.GeneralComplete;
        ((RegistrationActivity) getActivity()).showSceneBackwardWithArgs(nextScene, createArgs());
    }

    /**
     * Without a scalar client it goes straight to continueSetup. With one, it loads remote inputs
     * behind the progress dialog, and success and failure both continue the same way, so a failed
     * input load does not stop registration.
     */
    public final void applyDeviceSettings() {
        if (!DeviceSettingsHelper.hasScalarClient(getActivity(), deviceRecord)) {
            continueSetup();
        } else {
            showProgress();
            DeviceSettingsHelper.loadRemoteInputs(getActivity(), deviceRecord, new DeviceSettingsHelper.ResultCallback() {
                @Override
                public void onSuccess() {
                    dismissProgress();
                    continueSetup();
                }

                @Override
                public void onFailure() {
                    dismissProgress();
                    continueSetup();
                }
            });
        }
    }

    public final void dismissProgress() {
        // Dismissal is skipped when the dialog was never created or shown, or when the activity is
        // gone or finishing.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public final void tuneChannels() {
        if (getActivity() == null) {
            return;
        }
        // EPG availability is read before the asynchronous load and captured so the copy prompt
        // can add its note later.
        final boolean hasEpg = ChannelsUtils.isEpgAvailable();
        // The application context is held because the callback can outlive the activity, and it is
        // later cast to TvSideView.
        final Context context = getActivity().getApplicationContext();
        ChannelListLoader.loadChannelList(deviceRecord.getUuid(), context, new ChannelListCallback() {
            @Override
            public void onChannelList(List<String> tunedChannelList) {
                if (RegistrationFragment2.this.getActivity() == null) {
                    return;
                }
                dismissProgress();
                // A null or empty list skips channel setup and goes straight to the next scene.
                if (tunedChannelList == null || tunedChannelList.isEmpty()) {
                    showNextScene();
                } else {
                    // Only the DTV_JP remote type goes through channel setup. Other types go to
                    // GeneralComplete directly, without the needsRemoteRegistration check that
                    // showNextScene makes.
                    if ("DTV_JP".equals(deviceRecord.getDtvRemoteType())) {
                        // A changed channel list asks the user first; an unchanged one launches
                        // channel setup without a prompt.
                        if (ChannelsUtils.isChannelListChanged(context, tunedChannelList)) {
                            showChannelsCopyPrompt(hasEpg);
                        } else {
                            SequenceLauncher.launchChannelSetup(RegistrationFragment2.this.getActivity(), deviceRecord, sequenceCallback);
                        }
                    } else {
                        finishWithScene(RegistrationActivity.RegistSceneType.GeneralComplete);
                    }
                }
            }

            @Override
            public void onError(int error) {
                // The dialog is dismissed before the error is examined, so an error value of 0
                // only dismisses it and shows nothing further.
                dismissProgress();
                // Access was refused by the device
                if (error == 403) {
                    RemoteClientManager manager = ((TvSideView) context).getRemoteClientManager();
                    try {
                        // Disconnect failures are swallowed so the forbidden-access dialog is
                        // still shown.
                        manager.getScalarClient(deviceRecord.getUuid()).disconnect();
                    } catch (RemoteClientManager.ClientTypeException ignored) {
                    } catch (IllegalArgumentException ignored) {
                    }
                    showErrorDialog(R.string.remote_apps_forbidden);
                } else if (error != 0) {
                    // Error 16 also removes the device from the connection helper before the same
                    // failure dialog appears.
                    if (error == 16) {
                        ((TvSideView) context).getConnectionHelper().removeDevice(deviceRecord.getUuid());
                    }
                    showErrorDialog(R.string.remote_registration_failed);
                }
            }
        });
    }

    public final void initializeDevice() {
        // A SUCCESS result shows progress and loads channels; any other result, or a cancel, moves
        // on to the next scene.
        DeviceConnectSequence.startForRecord(getActivity(), deviceRecord, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onResult(DeviceInitResult deviceInitResult) {
                if (getActivity() == null) {
                    return;
                }
                if (DeviceInitResult.SUCCESS == deviceInitResult) {
                    showProgress();
                    tuneChannels();
                } else {
                    showNextScene();
                }
            }

            @Override
            public void onCancel() {
                if (getActivity() == null) {
                    return;
                }
                showNextScene();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            fragmentAdded = icicle.getBoolean(KEY_FRAGMENT_ADDED, false);
        }
        // A restored fragment pops the back stack and returns before touching the device record.
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // Set before the flow starts so that a save during the asynchronous steps records it as
        // true.
        fragmentAdded = true;
        deviceRecord = ((RegistrationActivity) getActivity()).getDeviceRecord();
        if (deviceRecord == null) {
            getActivity().finish();
            return;
        }
        applyDeviceSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FRAGMENT_ADDED, fragmentAdded);
    }

    /**
     * Like showNextScene, but the caller picks the scene instead of it being derived from
     * needsRemoteRegistration.
     */
    public final void finishWithScene(RegistrationActivity.RegistSceneType scene) {
        if (getActivity() == null) {
            return;
        }
        ((RegistrationActivity) getActivity()).showSceneBackwardWithArgs(scene, createArgs());
    }

    /**
     * The message is the base text plus an optional recording note and an optional EPG note, each
     * on its own line. Register launches setup with a connect step under FUNCTION_GENERAL and
     * routes the result through sequenceCallback. Later and cancel both move on to the next scene.
     */
    public final void showChannelsCopyPrompt(boolean hasEpg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.remote_registration_title);
        String msg = getActivity().getString(R.string.remote_registration_message);
        if (DeviceRecordFilters.hasScalarDeviceInRecording(getActivity())) {
            msg += "\n" + getActivity().getResources().getString(R.string.remote_registration_recording_note);
        }
        if (hasEpg) {
            msg += "\n" + getActivity().getString(R.string.registration_check_tv);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.register_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SequenceLauncher.launchChannelSetupWithConnect(
                                RegistrationFragment2.this.getActivity(),
                                deviceRecord,
                                sequenceCallback,
                                ConnectUtil.FunctionType.FUNCTION_GENERAL);
                    }
                });
        builder.setNegativeButton(R.string.registration_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNextScene();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showNextScene();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reuses one dialog instance and does not show it while the activity is finishing; the
     * activity must be attached because getActivity is not null-checked here.
     */
    public final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        if (!getActivity().isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * The dialog is not cancelable, so OK is the only way out, and OK moves on to the next scene.
     * Showing is posted through runOnUiThread.
     */
    public final void showErrorDialog(int error) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(error));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNextScene();
                    }
                });
        final AlertDialog dialog = builder.create();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Also reached from sequenceCallback.onDeviceInitRequired, so both paths share one entry point
     * into initializeDevice.
     */
    public final void startDeviceInitialization() {
        initializeDevice();
    }

    public final void continueSetup() {
        if (getActivity() == null) {
            return;
        }
        setupChannelsOrFinish();
    }

    public final void setupChannelsOrFinish() {
        // When channels cannot be synced, the device connect and channel load are skipped
        // entirely.
        if (ChannelsUtils.canSyncChannels(getActivity(), deviceRecord)) {
            startDeviceInitialization();
        } else {
            showNextScene();
        }
    }

}
