/*
 * Runs the PIN step of device registration: a PIN entry view collects a code, the code is checked
 * locally, and a valid code goes to the connection manager together with the cached device record
 * and IRCC client. The result comes back through registrationCallback, which logs it. It then
 * either records the device and moves the host RegistrationActivity to a completion scene, or
 * shows an error dialog. A one-minute timer started in onCreate closes the activity through
 * finishWithDialog unless it is cancelled first, on a registration error or on destroy. The
 * resumed flag decides whether dialogs may be opened.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.PinEntryListener;
import app.ui.PinEntryView;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RegistrationController;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import devicecontrol.ChannelTuner;

public class NonRecorderPinFragment extends Fragment implements PinEntryListener {

    /**
     * Sixty seconds (60 * 1000 = 60000 ms), counted from onCreate, before the timeout closes the
     * activity.
     */
    public static final int PIN_TIMEOUT_MS = 60 * 1000;

    public static final String TAG = NonRecorderPinFragment.class.getSimpleName();

    /**
     * Bundle key under which fragmentAdded survives recreation; onCreate reads it to tell a
     * restored instance from a new one.
     */
    public static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";

    /**
     * Becomes true on the first onCreate; a restored instance reads true and pops itself off the
     * back stack instead of initialising.
     */
    public boolean fragmentAdded = false;

    /**
     * Mirrors onResume/onPause, so showRegistrationError and finishWithDialog open dialogs only
     * while the fragment is in the foreground.
     */
    public boolean resumed;

    public PinEntryView pinView;

    /**
     * This field and the next three are filled in onCreate from the host activity and application;
     * on a restored instance they stay null.
     */
    public DeviceRecord deviceRecord;

    public DeviceConnectionManager connectionManager;

    public IrccController irccClient;

    public Context appContext;

    /**
     * Handler and runnable of the pending timeout; cancelTimeout nulls the handler, so a second
     * cancel does nothing.
     */
    public Handler handler;

    public Runnable timeoutRunnable;

    /**
     * Outcome of validatePin; only Ok lets the PIN be sent, and any other value leads to the same
     * error dialog.
     */
    public enum PinCheck {
        Ok,
        NoInput,
        NotNumber,
        InvalidLength,
        Other
    }

    public NonRecorderPinFragment() {
    }

    @Override
    public void onPinSubmitted(final String pin) {
        final PinCheck pinCheck = validatePin(pin);

        // A failed check shows the error dialog, which resets the entry view; nothing is sent to
        // the device.
        if (!PinCheck.Ok.equals(pinCheck)) {
            showPinError(pinCheck);
        } else {
            // The outcome of this request arrives in registrationCallback.onRegistrationResult.
            connectionManager.registerWithPin(deviceRecord, irccClient, pin, registrationCallback);
        }
    }

    @Override
    public void onPinCancelled() {
    }


    /**
     * Checks run in order (empty, length, numeric), so the first failing rule wins: null or empty
     * gives NoInput, "123" gives InvalidLength, "12a4" gives NotNumber and "1234" gives Ok.
     */
    public final PinCheck validatePin(String inputtedPin) {
        if (TextUtils.isEmpty(inputtedPin)) {
            return PinCheck.NoInput;
        }

        if (inputtedPin.length() != 4) {
            return PinCheck.InvalidLength;
        }

        try {
            // Parsing serves only as a numeric test and the value is discarded; four characters
            // always fit in an int, so an exception here comes from non-numeric text, not
            // overflow.
            Integer.valueOf(inputtedPin);
        } catch (NumberFormatException e) {
            return PinCheck.NotNumber;
        }

        return PinCheck.Ok;
    }

    /**
     * Receives the registration outcome from the connection manager; onDeviceId is ignored.
     */
    public final RegistrationController.RegistrationListener registrationCallback = new RegistrationController.RegistrationListener() {


        @Override
        public void onDeviceId(final String deviceId) {
            // not used
        }

        @Override
        public void onRegistrationResult(final DeviceRecord deviceRecord, final DeviceRegResult result, final IrccController ircc) {
            deviceRecord.getClientAliasName();
            result.name();

            // A detached fragment drops the result before logging, because both navigation and
            // dialogs need the activity.
            if (getActivity() == null) {
                return;
            }

            // The application context is cast to the TvSideView application to reach its activity
            // log, which receives every result, successes included.
            TvSideView tvSideView = (TvSideView) appContext;
            tvSideView.getActivityLog().reportRegisterError(result, deviceRecord);

            // Both success codes navigate and return. MAYBE_OFFLINE first removes the device by
            // UUID and then falls through, like every other code, to the error path.
            switch (result) {
                case SUCCESS:
                case SUCCESS_WOL_DISABLED:
                    onRegisterSucceeded(deviceRecord, result);
                    return;
                case MAYBE_OFFLINE:
                    connectionManager.removeDevice(deviceRecord.getUuid());
                default:
                    // Do nothing
            }

            onRegisterFailed(result);
        }
    };

    public final void navigateAfterRegistration(DeviceRecord record, DeviceRegResult result) {
        // Without an activity only the result is skipped; the store writes still run, and the
        // scene methods return early on their own.
        if (getActivity() != null) {
            RegistrationActivity regActivity = (RegistrationActivity) getActivity();
            regActivity.setDeviceResult(record.getUuid());
        }

        // Type 1 gets "Mobile" for a live-tuner device, or else the UUID when core TV is
        // available, and otherwise stays unchanged; type 0 always gets the UUID.
        if (record.isAvVideoLiveTuner()) {
            new LastControlDeviceStore(appContext).saveDeviceForType("Mobile", 1);
        } else if (ChannelTuner.isCoreTvAvailable(record.getUuid(), appContext)) {
            new LastControlDeviceStore(appContext).saveDeviceForType(record.getUuid(), 1);
        }

        new LastControlDeviceStore(appContext).saveDeviceForType(record.getUuid(), 0);

        // Example: a DEDICATED_SCALAR device with SUCCESS_WOL_DISABLED opens WolSetting, and with
        // SUCCESS opens PostRegistration; DEDICATED_UNR and every other type open GeneralComplete
        // with the UUID argument.
        switch (record.getClientType()) {
            case DEDICATED_SCALAR: {
                if (DeviceRegResult.SUCCESS_WOL_DISABLED.equals(result)) {
                    showWolSetting();
                } else {
                    showPostRegistration();
                }
                break;
            }
            case DEDICATED_UNR:
            default: {
                showGeneralComplete();
            }
        }
    }

    /**
     * The message is the same for every PinCheck value; dismissing the dialog clears the PIN view
     * for a new attempt.
     */
    public final void showPinError(final PinCheck pinType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_pin_error);
        builder.setPositiveButton(R.string.button_ok, null);
        final Dialog infoDialog = builder.create();
        infoDialog.setOnDismissListener(d -> pinView.reset());
        infoDialog.show();
    }

    public final void showRegistrationError(final DeviceRegResult result) {
        // The timeout is cancelled even when no dialog can be shown, so it no longer fires after a
        // failed attempt.
        cancelTimeout();
        if (!resumed) {
            return;
        }

        RegistrationErrorDialog.showErrorDialog(result, getActivity());
    }

    /**
     * Each of these three scene methods returns quietly when detached and otherwise asks the host
     * for a backward-animated switch; switchScene ignores a request for the scene already shown.
     */
    public final void showGeneralComplete() {
        if (getActivity() == null) {
            return;
        }

        RegistrationActivity regActivity = (RegistrationActivity) getActivity();
        regActivity.showSceneBackwardWithArgs(RegistrationActivity.RegistSceneType.GeneralComplete, buildSceneArgs());
    }

    public final void showPostRegistration() {
        if (getActivity() == null) {
            return;
        }

        RegistrationActivity regActivity = (RegistrationActivity) getActivity();
        regActivity.showSceneBackward(RegistrationActivity.RegistSceneType.PostRegistration);
    }

    public final void showWolSetting() {
        if (getActivity() == null) {
            return;
        }

        RegistrationActivity regActivity = (RegistrationActivity) getActivity();
        regActivity.showSceneBackward(RegistrationActivity.RegistSceneType.WolSetting);
    }

    /**
     * Uses the record cached in onCreate, not the one passed with the result.
     */
    private Bundle buildSceneArgs() {
        Bundle args = new Bundle();
        args.putString("settings_device_uuid", deviceRecord.getUuid());
        return args;
    }

    private void onRegisterSucceeded(final DeviceRecord record, final DeviceRegResult result) {
        navigateAfterRegistration(record, result);
    }

    private void onRegisterFailed(final DeviceRegResult result) {
        showRegistrationError(result);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }

        // On recreation the fragment removes itself with popBackStack and skips initialisation and
        // the timeout.
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            fragmentAdded = true;

            deviceRecord = ((RegistrationActivity) getActivity()).getDeviceRecord();

            // Without a selected device the activity closes, and the remaining fields stay null.
            if (deviceRecord == null) {
                getActivity().finish();
                return;
            }

            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(R.string.registration_activity_title);

            appContext = getActivity().getApplicationContext();
            connectionManager = ((TvSideView) getActivity().getApplication()).getConnectionManager();
            irccClient = ((RegistrationActivity) getActivity()).getIrccClient();

            // The timer starts here, so the 60 seconds cover the whole PIN step, typing included.
            startTimeout();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (container != null) {
            // Clears anything left in the container so that the PIN view is its only child.
            container.removeAllViews();
        }

        pinView = new PinEntryView(getActivity());
        pinView.setListener(this);
        pinView.startPolling();

        return pinView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot finish the activity after this fragment is
        // gone.
        cancelTimeout();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
    }

    public final void finishWithDialog() {
        // While resumed, a notice dialog finishes the activity on dismiss; otherwise the activity
        // finishes at once if it is still attached.
        if (resumed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.menu_eid_unselected);
            builder.setPositiveButton(R.string.button_ok, null);
            Dialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            // show() throws BadTokenException once the window is gone; the exception is dropped,
            // and in that case the activity is not finished here.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException ex) {
                // the activity window is no longer valid
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void handleTimeout() {
        finishWithDialog();
    }

    public final void startTimeout() {
        // closes the registration if no PIN was accepted in time
        handler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                handleTimeout();
            }
        };

        handler.postDelayed(timeoutRunnable, PIN_TIMEOUT_MS);
    }

    public final void cancelTimeout() {
        // Nulling the handler makes repeated calls harmless; timeoutRunnable is left as it is.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
    }

}
