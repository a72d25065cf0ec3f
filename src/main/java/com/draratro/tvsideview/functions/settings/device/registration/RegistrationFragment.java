/*
 * Drives the registration of one device record. onResume picks a Bluetooth-assisted path or a
 * legacy path, and both end in DeviceConnectionManager calls that report back through
 * registrationCallback. For auto-pairing records on phones with Bluetooth LE, it checks the scan
 * permissions, shows a permission dialog if needed, switches Bluetooth on if it is off, and runs
 * BluetoothScanTask to find the device's serial before registering with it. The callback sends
 * success to the next RegistrationActivity scene, a PIN request to the PIN scene, and any other
 * result to an error dialog. The resumed and permissionCheck flags keep a permission dialog from
 * restarting the flow, and they stop Bluetooth work after a pause.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.bluetooth.ResultListener;
import com.draratro.tvsideview.common.bluetooth.UuidScanner;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RegistrationController;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.util.ThreadPoolExecutorWrapper;
import devicecontrol.ChannelTuner;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RegistrationFragment extends Fragment implements LocationPermissionDialog.PermissionDialogListener, RequestBluetoothPermissionDialog.PermissionDialogListener {

    /**
     * Keys under which onSaveInstanceState stores fragmentAdded, registrationId and
     * permissionCheck, read back in onCreate.
     */
    public static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";
    public static final String REG_ID_KEY = "regId";
    public static final String PERMISSION_CHECK_KEY = "permission_check";
    public static final String LOG_TAG = "a";
    public static final String PERMISSION_DIALOG_TAG = "REQUEST_PERMISSION_DIALOG";

    /**
     * Scan wait used when Bluetooth was already on.
     */
    public static final int SHORT_TIMEOUT_MS = 1000;
    /**
     * Longer scan wait used after this fragment switched Bluetooth on. That task also calls
     * disable2 when it finishes or is cancelled.
     */
    public static final int LONG_TIMEOUT_MS = 3000;

    /**
     * Set once onCreate has set the fragment up. A recreated instance that restores true pops the
     * back stack instead.
     */
    public boolean fragmentAdded = false;
    /**
     * True while a permission dialog is open, so onResume does not restart registration underneath
     * it. Every dialog outcome clears it.
     */
    public boolean permissionCheck = false;

    public DeviceRecord deviceRecord;
    public Context context;
    public DeviceConnectionManager connectionManager;
    /**
     * The last scan task started. onPause cancels it.
     */
    public BluetoothScanTask bluetoothTask;
    /**
     * Serial reported by the Bluetooth scan and passed to registerDevice. It keeps its previous
     * value, null at first, if no match arrives before the timeout.
     */
    public String registrationId;
    /**
     * True between onResume and onPause. It decides whether an error dialog is shown and whether a
     * newly enabled adapter gets scanned.
     */
    public boolean resumed;
    public Button legacyButton;
    public ProgressBar progressBar;

    /**
     * Shared by the legacy path and the Bluetooth path.
     */
    public final RegistrationController.RegistrationListener registrationCallback = new RegistrationController.RegistrationListener() {
        @Override
        public void onDeviceId(String deviceId) {
            // do nothing
        }

        @Override
        public void onRegistrationResult(DeviceRecord record, DeviceRegResult regResult, IrccController controller) {
            // Every result, success included, is sent to the activity log before dispatch. The
            // cast works because context holds the application object.
            record.getClientAliasName();
            regResult.name();
            ((TvSideView) context).getActivityLog().reportRegisterError(regResult, record);

            switch (regResult) {
                case SUCCESS:
                case SUCCESS_WOL_DISABLED:
                    handleRegistrationResult(record, regResult);
                    break;
                case NEEDS_PIN:
                    handlePinRequired(controller);
                    break;
                case MAYBE_OFFLINE:
                    connectionManager.removeDevice(record.getUuid());
                    // falls through to the error dialog
                default:
                    showRegistrationError(regResult);
                    break;
            }
        }
    };

    /**
     * Hides the button, shows progress, then runs the same entry point as onResume. Unless the
     * record's own type is AUTO_PARING, that falls through to startLegacyRegistration.
     */
    public final View.OnClickListener legacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            legacyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            startBluetoothRegistration();
        }
    };

    /**
     * From API 31 (S), Bluetooth scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT instead of
     * fine location. The dialog chosen here matches the check in hasBluetoothPermissions.
     */
    public final void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            showLocationPermissionDialog();
        } else {
            showBluetoothPermissionDialog();
        }
    }

    @Override
    public void onDialogCancelled() {
        permissionCheck = false;
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestDeclined() {
        permissionCheck = false;
        startLegacyRegistration();
    }

    public final void startBluetoothRegistration() {
        // The Bluetooth path needs an AUTO_PARING record and a phone that reports Bluetooth LE. If
        // a permission is missing, the flow continues from the dialog callbacks instead of
        // scanning here.
        if (RegistrationType.AUTO_PARING == deviceRecord.getRegistrationType() && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!hasBluetoothPermissions()) {
                requestPermissions();
            } else {
                startBluetoothScan();
            }
        } else {
            startLegacyRegistration();
        }
    }

    /**
     * If Bluetooth is on, this scans with the short timeout and leaves the adapter as it was.
     * Otherwise it registers a receiver, asks for Bluetooth to be enabled and waits for STATE_ON.
     * If the enable request fails at once, it falls back to legacy registration.
     */
    public final void startBluetoothScan() {
        UuidScanner bluetoothManager = new UuidScanner(context);
        if (bluetoothManager.isEnabled2()) {
            bluetoothTask = new BluetoothScanTask(bluetoothManager, false, SHORT_TIMEOUT_MS);
            bluetoothTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else {
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            final BroadcastReceiver recv = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent in) {
                    in.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Scan-mode broadcasts do not carry EXTRA_STATE, so they read -1 and are
                    // ignored, as is every state other than STATE_ON. The receiver unregisters
                    // itself on the first STATE_ON.
                    if (in.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        context.unregisterReceiver(this);
                        // If the fragment paused while Bluetooth was coming on, the adapter is
                        // switched back via disable2 and no registration starts.
                        if (resumed) {
                            // Passes true because this fragment turned Bluetooth on, so the task
                            // calls disable2 afterwards and waits the longer 3000 ms.
                            bluetoothTask = new BluetoothScanTask(bluetoothManager, true, LONG_TIMEOUT_MS);
                            bluetoothTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
                        } else {
                            bluetoothManager.disable2();
                        }
                    }
                }
            };

            // Registered before enable2 is called, so the STATE_ON broadcast cannot arrive before
            // anyone is listening.
            context.registerReceiver(recv, intentFilter);
            if (!bluetoothManager.enable2()) {
                // A failed enable request produces no state change, so the receiver is removed
                // here rather than left waiting.
                context.unregisterReceiver(recv);
                startLegacyRegistration();
            }
        }
    }

    public final void startLegacyRegistration() {
        // Registers without a scanned serial. The outcome arrives through registrationCallback.
        connectionManager.register(deviceRecord, registrationCallback);
    }

    /**
     * Passes the UUID to the activity. It then saves last-device entries: type 1 gets "Mobile" for
     * a live-tuner record, or the UUID when a core TV is available, and type 0 always gets the
     * UUID. A DEDICATED_SCALAR client goes to the WOL setting scene when the result is
     * SUCCESS_WOL_DISABLED and to post-registration otherwise. Every other client type gets the
     * general complete scene with a UUID bundle.
     */
    private void handleRegistrationResult(DeviceRecord deviceRecord, DeviceRegResult regResult) {
        if (getActivity() != null) {
            ((RegistrationActivity)getActivity()).setDeviceResult(deviceRecord.getUuid());
        }

        if (deviceRecord.isAvVideoLiveTuner()) {
            new LastControlDeviceStore(context).saveDeviceForType("Mobile", 1);
        } else if (ChannelTuner.isCoreTvAvailable(deviceRecord.getUuid(), context)) {
            new LastControlDeviceStore(context).saveDeviceForType(deviceRecord.getUuid(), 1);
        }
        new LastControlDeviceStore(context).saveDeviceForType(deviceRecord.getUuid(), 0);

        switch (deviceRecord.getClientType()) {
            case DEDICATED_SCALAR:
                if (DeviceRegResult.SUCCESS_WOL_DISABLED.equals(regResult)) {
                    showWolSettingScene();
                } else {
                    showPostRegistrationScene();
                }
                break;
            default:
                showGeneralCompleteScene();
                break;
        }
    }

    private void showGeneralCompleteScene() {
        // This method and the scene methods below return quietly when the fragment is detached,
        // because the registration callback can arrive after the activity is gone.
        if (getActivity() == null) {
            return;
        }
        ((RegistrationActivity) getActivity()).showSceneBackwardWithArgs(RegistrationActivity.RegistSceneType.GeneralComplete,
                createDeviceBundle());
    }

    private void showPostRegistrationScene() {
        if (getActivity() == null) {
            return;
        }
        ((RegistrationActivity) getActivity()).showSceneBackward(RegistrationActivity.RegistSceneType.PostRegistration);
    }

    private void showWolSettingScene() {
        if (getActivity() == null) {
            return;
        }
        ((RegistrationActivity) getActivity()).showSceneBackward(RegistrationActivity.RegistSceneType.WolSetting);
    }

    public final void showNonRecorderPinScene() {
        if (getActivity() == null) {
            return;
        }

        ((RegistrationActivity) getActivity()).showSceneBackward(RegistrationActivity.RegistSceneType.NonRecorderPin);
    }

    private void showPinDialog(IrccController controller) {
        if (getActivity() == null) {
            return;
        }
        ((RegistrationActivity) getActivity()).setIrccClient(controller);
    }

    private void showRegistrationError(DeviceRegResult regResult) {
        // Results that arrive while the fragment is paused are dropped without a dialog. When the
        // dialog is shown, dismissing it finishes the activity.
        if (!resumed) {
            return;
        }
        RegistrationErrorDialog.showErrorDialog(regResult, getActivity());
    }

    /**
     * The controller is handed to the activity first, so it is already set when the PIN scene is
     * shown.
     */
    public final void handlePinRequired(IrccController controller) {
        showPinDialog(controller);
        showNonRecorderPinScene();
    }

    private Bundle createDeviceBundle() {
        Bundle bundle = new Bundle();
        // Carries the record's UUID to the GeneralComplete scene.
        bundle.putString("settings_device_uuid", deviceRecord.getUuid());
        return bundle;
    }

    /**
     * Scans on the executor's background thread, then registers on the main thread with whatever
     * serial was found.
     */
    public class BluetoothScanTask extends AsyncTask<Void, Void, Void> {
        public final UuidScanner bluetoothManager;
        public final boolean disconnectOnFinish;
        public final int timeoutMs;

        public BluetoothScanTask(final UuidScanner bluetoothManager,
                          final boolean disconnectOnFinish,
                          final int timeoutMs) {
            this.disconnectOnFinish = disconnectOnFinish;
            this.bluetoothManager = bluetoothManager;
            this.timeoutMs = timeoutMs;
        }

        public final void runScan() {
            // runScan blocks until the listener reports a match or timeoutMs passes. For example,
            // it waits at most 1000 ms when Bluetooth was already on. stop runs in every case,
            // including interruption by cancel(true).
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                bluetoothManager.setUuid(deviceRecord.getUuid())
                        .setListener(new ResultListener<UuidScanner.Match>() {
                            @Override
                            public void onResult(final UuidScanner.Match match) {
                                registrationId = match.getSerial();
                                latch.countDown();
                            }
                        })
                        .start();
                // The boolean result is ignored, so a timeout carries on with registrationId
                // unchanged.
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // ignore
            }
            bluetoothManager.stop();
        }

        @Override
        public Void doInBackground(Void... voids) {
            runScan();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (disconnectOnFinish) {
                bluetoothManager.disable2();
            }
            connectionManager.registerDevice(deviceRecord, registrationCallback, registrationId);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (disconnectOnFinish) {
                bluetoothManager.disable2();
            }
        }
    }

    public final boolean hasBluetoothPermissions() {
        // Below API 31, fine location is enough. From 31, both BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT must be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return PermissionUtil.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return (PermissionUtil.isPermissionGranted(getActivity(), Manifest.permission.BLUETOOTH_SCAN)
                && PermissionUtil.isPermissionGranted(getActivity(), Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
            registrationId = savedInstanceState.getString(REG_ID_KEY, null);
            permissionCheck = savedInstanceState.getBoolean(PERMISSION_CHECK_KEY,false);
        }

        // A restored true pops the back stack and returns before context, connectionManager and
        // deviceRecord are set.
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        fragmentAdded = true;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.IDMR_TEXT_REGISTERING_REMOTE_PLAY_DEVICE);

        // Keeps the application context, which registrationCallback casts to TvSideView.
        context = getActivity().getApplicationContext();
        connectionManager = ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager();
        deviceRecord = ((RegistrationActivity)getActivity()).getDeviceRecord();
        if (deviceRecord == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears views already in the container. The layout is inflated without attaching, so the
        // fragment manager adds it.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.settings_registration_main, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any pending registration and scan. With resumed false, a late STATE_ON broadcast
        // switches Bluetooth back and any error dialog is suppressed.
        connectionManager.cancelRegistration();
        if (bluetoothTask != null) {
            bluetoothTask.cancel(true);
        }
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume caused by a permission dialog closing does not restart registration. The dialog
        // callbacks continue the flow.
        if (permissionCheck) {
            resumed = true;
            return;
        }
        // Every type other than LEGACY enters startBluetoothRegistration, which can still fall
        // back to legacy registration.
        if (!RegistrationType.LEGACY.equals(DeviceRecordUtils.getRegistrationType(deviceRecord)) ) {
            startBluetoothRegistration();
        } else {
            // For LEGACY, registration waits for the button press.
            legacyButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
        outState.putString(REG_ID_KEY, registrationId);
        outState.putBoolean(PERMISSION_CHECK_KEY, permissionCheck);
    }

    /**
     * The button is hidden and labelled by default. Only LEGACY shows it and attaches the click
     * listener, and every other type keeps the progress bar.
     */
    public final void setupViews(View view) {
        TextView registrationInfo = (TextView) view.findViewById(R.id.idmr_identification_title);
        ImageView image = (ImageView) view.findViewById(R.id.idmr_identificaton_image);
        legacyButton = (Button) view.findViewById(R.id.bt_next_legacy);
        legacyButton.setVisibility(View.GONE);
        legacyButton.setText(R.string.IDMR_TEXT_ENTER_PIN);
        progressBar = (ProgressBar) view.findViewById(R.id.autoregist_progress);

        // The layout here follows connectionManager's view of the type, while onResume uses
        // DeviceRecordUtils.
        RegistrationType regType = connectionManager.getRegistrationType(deviceRecord);
        Objects.toString(regType);
        switch (regType) {
            case AUTO_PARING:
            case PIN:
                registrationInfo.setText(R.string.IDMR_TEXT_REGISTERING);
                image.setImageResource(R.drawable.im_11_register_tv_enter_pin);
                break;
            case LEGACY:
                legacyButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                legacyButton.setOnClickListener(legacyClickListener);
                registrationInfo.setText(R.string.IDMR_TEXT_PRESS_NEXT_AND_ENTER_PIN);
                image.setImageResource(R.drawable.im_div_tv_is_turned_on);
                break;
            case XSRS:
            case NOT_SUPPORTED:
                registrationInfo.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                break;
            case DIRECT:
                registrationInfo.setText(R.string.IDMR_TEXT_TURN_ON_ENABLE_REMOTE_SETTING_AND_SELECT_DEVICE);
                image.setImageResource(R.drawable.im_11_register_external_accessories);
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    public final void showBluetoothPermissionDialog() {
        // Set before the dialog appears, so the resume that follows it is ignored.
        permissionCheck = true;
        DialogFragment dialogFragment = RequestBluetoothPermissionDialog.newInstance(this);
        dialogFragment.show(getParentFragmentManager(), PERMISSION_DIALOG_TAG);
    }

    public final void showLocationPermissionDialog() {
        permissionCheck = true;
        DialogFragment dialogFragment = LocationPermissionDialog.newInstance(this);
        dialogFragment.show(getParentFragmentManager(), PERMISSION_DIALOG_TAG);
    }

    @Override
    public void onCancelled() {
        permissionCheck = false;
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Granting through the Bluetooth dialog starts the scan.
     */
    @Override
    public void onGranted() {
        permissionCheck = false;
        startBluetoothScan();
    }

    @Override
    public void onDenied() {
        permissionCheck = false;
        startBluetoothScan();
    }

    @Override
    public void onPermissionDenied() {
        permissionCheck = false;
        startBluetoothScan();
    }
}
