/*
 * Runs the first step of registering a non-recorder device: it shows a message and picture that
 * fit the device's registration type, then either waits for a button tap (legacy type) or starts
 * registration as soon as it resumes. Auto-pairing devices first get a short Bluetooth LE scan,
 * which may need the location permission or Bluetooth to be switched on, and only then call the
 * connection manager. Results come back through the listener objects into the static dispatch
 * methods and onDeviceRegistered, which pick the next scene on the hosting RegistrationActivity.
 * The resumed and permissionChecking flags keep a pending permission dialog from restarting
 * registration, and suppress result messages while paused.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.bluetooth.BluetoothHelper;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.DeviceRegistrar;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.RemoteControlClient;
import com.draratro.tvsideview.common.util.ConnectivityUtils;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.OsVersionUtil;
import com.draratro.tvsideview.common.util.PackagePermissionUtil;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.epg.tuner.EpgLiveTunerChecker;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NonRecorderRegistrationInitialFragment extends Fragment implements RequestLocationPermissionDialog.LocationPermissionCallback {

    /**
     * Package-visible so helper classes in this package can log under the same tag.
     */
    static final String TAG = NonRecorderRegistrationInitialFragment.class.getSimpleName();

    /**
     * Bundle keys under which onSaveInstanceState stores the flags and regId that onCreate reads
     * back.
     */
    private static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";
    private static final String REG_ID_KEY = "regId";
    private static final String PERMISSION_CHECK_KEY = "permission_check";

    /**
     * Upper bound in milliseconds that the background task waits for a scan hit before registering
     * anyway.
     */
    private static final int DISCOVERY_TIMEOUT_MS = 1000;
    private static final int REGISTRATION_TIMEOUT_MS = 3000;

    /**
     * True once the fragment has set itself up; when it comes back true from saved state, onCreate
     * pops the back stack instead of setting up again.
     */
    private boolean fragmentAdded = false;
    DeviceConnectionManager deviceConnector;

    /**
     * True while the location permission dialog is pending; onResume then skips starting
     * registration.
     */
    private boolean permissionChecking = false;

    Context appContext;

    /**
     * Set by onResume and cleared by onPause; handleRegistrationResult shows results only while it
     * is true.
     */
    boolean resumed;

    /**
     * Passed to registerWithRegId after discovery; null unless restored from saved state or set
     * from outside this class.
     */
    String regId;

    Button registerButton;

    ProgressBar progressBar;

    private DeviceRecord device;

    BluetoothDiscoveryTask discoveryTask;

    private final View.OnClickListener clickListener = new RegisterClickListener(this);

    private final DeviceRegistrar.ConnectionEventListener registrationCallback = new DeviceRecordReceiver(this);

    // Entry points used by the registration listener.
    static void dispatchRegistrationResult(NonRecorderRegistrationInitialFragment fragment, DeviceRegResult result) {
        // Static so package helpers holding only a fragment reference can reach the private
        // handler.
        fragment.handleRegistrationResult(result);
    }

    static void dispatchIrccResult(NonRecorderRegistrationInitialFragment fragment, RemoteControlClient result) {
        fragment.handleIrccResult(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        // State is read before super.onCreate so that fragmentAdded is already known when the
        // branch below runs.
        if (savedInstanceState != null) {
            this.fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
            this.regId = savedInstanceState.getString(REG_ID_KEY, null);
            this.permissionChecking = savedInstanceState.getBoolean(PERMISSION_CHECK_KEY, false);
        }

        super.onCreate(savedInstanceState);

        if (this.fragmentAdded) {
            // Only the connection manager is fetched on this path, since onPause still calls
            // disconnect on it; device stays null, so onResume returns at once.
            deviceConnector = ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager();
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            this.fragmentAdded = true;

            AppCompatActivity act = (AppCompatActivity) getActivity();
            act.getSupportActionBar().setTitle(R.string.IDMR_TEXT_REGIST_DEVICE);

            appContext = getActivity().getApplicationContext();

            final TvSideView tvSideView = (TvSideView) getActivity().getApplication();
            deviceConnector = tvSideView.getDeviceConnectionManager();

            device = ((RegistrationActivity) getActivity()).getDeviceRecord();
            // Without a device record there is nothing to register, so the whole activity is
            // closed.
            if (device == null) {
                Logger.debug(TAG, "Device is null.");
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Clears any view left in the container so that only this fragment's layout is shown
            // there.
            container.removeAllViews();
        }

        View view = inflater.inflate(com.draratro.tvsideview.phone.R.layout.add_registration_base_layout_2, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, this.fragmentAdded);
        outState.putString(REG_ID_KEY, regId);
        outState.putBoolean(PERMISSION_CHECK_KEY, this.permissionChecking);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the case where the restored fragment popped itself in onCreate and never loaded a
        // device.
        if (device == null) {
            return;
        }

        // The dialog is still open, so registration is not started a second time; the permission
        // callbacks continue the flow.
        if (this.permissionChecking) {
            this.resumed = true;
            return;
        }

        // Every type except LEGACY starts registration on resume; LEGACY waits for the register
        // button instead.
        if (!RegistrationType.LEGACY.equals(DeviceRecordHelper.getRegistrationType(device))) {
            startRegistration();
        } else {
            registerButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops any connection in progress and interrupts a running scan
        // through cancel(true).
        deviceConnector.disconnect();

        if (discoveryTask != null) {
            discoveryTask.cancel(true);
        }

        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Runs from onCreateView, so deviceConnector and device must already be set by onCreate. The
     * button starts hidden, and only the LEGACY case shows it and attaches the click listener.
     */
    private void setupViews(final View view) {
        RegistrationType type = deviceConnector.getRegistrationType(device);
        Logger.debug(TAG, ">> RegisterType : " + type);

        TextView tv = (TextView) view.findViewById(com.draratro.tvsideview.phone.R.id.add_registration_base_layout_message);
        ImageView iv = (ImageView) view.findViewById(com.draratro.tvsideview.phone.R.id.add_registration_base_layout_image);

        registerButton = (Button) view.findViewById(com.draratro.tvsideview.phone.R.id.add_registration_base_layout_button);
        registerButton.setVisibility(View.GONE);
        registerButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);

        progressBar = (ProgressBar) view.findViewById(com.draratro.tvsideview.phone.R.id.add_registration_base_layout_progressbar);

        switch (type) {
            case DIRECT:
                tv.setText(R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING);
                iv.setImageResource(R.drawable.illust_popover_registration_direct);
                break;
            case AUTO_PARING:
            case PIN:
                tv.setText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING);
                iv.setImageResource(R.drawable.illust_popover_registration_pin);
                break;
            case LEGACY:
                registerButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                registerButton.setOnClickListener(clickListener);
                tv.setText(R.string.IDMR_TEXT_IPHONE_NORMAL_REGISTRATION_MESSAGE_STRING);
                iv.setImageResource(R.drawable.illust_popover_registration_normal);
                break;
            // These types hide both the message and the picture, so only the button and progress
            // bar stay on screen.
            case NOT_SUPPORTED:
            case XSRS:
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses Bluetooth LE discovery for auto-pairing devices when available,
     * otherwise registers the device directly.
     */
    final void startRegistration() {
        // The scan path needs all three: an auto-pairing device, BLE support in the OS version,
        // and the BLE hardware feature. Failing any one of them gives a direct registration with
        // no regId.
        if (RegistrationType.AUTO_PARING == device.getRegistrationType() && OsVersionUtil.supportsBle()
                && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (OsVersionUtil.skipsLocationPermission()) {
                startBluetoothDiscovery();
            } else if (!PackagePermissionUtil.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                startBluetoothDiscovery();
            }
        } else {
            registerDevice();
        }
    }

    private void showLocationPermissionDialog() {
        // Set before the dialog is shown so that an onResume during the prompt returns early.
        this.permissionChecking = true;

        RequestLocationPermissionDialog dialog = RequestLocationPermissionDialog.newInstance(this);
        dialog.show(getFragmentManager(), "REQUEST_PERMISSION_DIALOG");
    }

    @TargetApi(18)
    private void startBluetoothDiscovery() {
        BluetoothHelper bluetoothHelper = new BluetoothHelper(appContext);
        // Example: with Bluetooth on, a task with a 1000 ms limit runs on the shared executor and
        // registers in onPostExecute. With Bluetooth off and skipping allowed, registration runs
        // at once. Otherwise a receiver listens for adapter state and scan-mode changes and the
        // user is asked to turn Bluetooth on.
        if (bluetoothHelper.isEnabled()) {
            discoveryTask = new BluetoothDiscoveryTask(bluetoothHelper, false, DISCOVERY_TIMEOUT_MS);
            discoveryTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else if (ConnectivityUtils.shouldSkipBluetooth(appContext)) {
            registerDevice();
        } else {
            IntentFilter intentReceiverFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentReceiverFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            BluetoothStateReceiver receiver = new BluetoothStateReceiver(this, bluetoothHelper);
            appContext.registerReceiver(receiver, intentReceiverFilter);
            bluetoothHelper.requestEnable();
        }
    }

    /**
     * Runs the blocking scan on a worker thread and then registers on the main thread. Because it
     * is created with stopDiscoveryOnFinish false, neither of its stopDiscovery calls runs here.
     */
    class BluetoothDiscoveryTask extends AsyncTask<Void, Void, Void> {
        final int timeoutMillis;

        final BluetoothHelper bluetoothHelper;

        final boolean stopDiscoveryOnFinish;

        public BluetoothDiscoveryTask(BluetoothHelper bluetoothHelper, boolean stopDiscoveryOnFinish, int timeoutMillis){
            this.stopDiscoveryOnFinish = stopDiscoveryOnFinish;
            this.bluetoothHelper = bluetoothHelper;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        protected Void doInBackground(Void... params) {
            discoverAndWait();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(stopDiscoveryOnFinish) {
                bluetoothHelper.stopDiscovery();
            }
            // Not reached after cancel, because AsyncTask calls onCancelled instead of
            // onPostExecute, so a paused fragment does not start registration.
            deviceConnector.registerWithRegId(device, registrationCallback, regId);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if(stopDiscoveryOnFinish) {
                bluetoothHelper.stopDiscovery();
            }
        }

        /**
         * The latch has a count of one. The scan callback gets the latch, and the wait ends at the
         * first count-down or after timeoutMillis, whichever comes first. The await result is
         * ignored, so a timeout still leads to registration.
         */
        private void discoverAndWait() {
            CountDownLatch latch = new CountDownLatch(1);
            try {
                bluetoothHelper.createScanner(device.getUuid()).setCallback(new DiscoveryCallback(this, latch)).start();

                // cancel(true) from onPause interrupts this wait; the exception is only logged.
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.error(e);
            }

            // Runs after success, timeout and interruption alike, so the scanner is always
            // stopped.
            bluetoothHelper.stopScan();
        }
    }


    private void registerDevice() {
        deviceConnector.register(device, registrationCallback);
    }

    @Override
    public void onGranted() {
        this.permissionChecking = false;
        // With permission granted the flow resumes where startRegistration would have gone.
        startBluetoothDiscovery();
    }

    @Override
    public void onDenied() {
        this.permissionChecking = false;
        // Without location permission the scan is skipped and the device is registered without a
        // regId.
        registerDevice();
    }

    @Override
    public void onPermissionCancelled() {
        this.permissionChecking = false;
        // The activity may already be gone when the dialog is dismissed, hence the null check.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void handleRegistrationResult(DeviceRegResult regConTaskResult) {
        // Results that arrive while paused are dropped and not shown later.
        if (this.resumed) {
            RegistrationResultNotifier.show(regConTaskResult, getActivity());
        }
    }

    private void handleIrccResult(RemoteControlClient result) {
        // The client must be stored on the activity before the PIN scene opens.
        notifyIrccResult(result);
        showPinScene();
    }

    /**
     * Records the device UUID on the activity, marks tuner entries in DeviceStore, then picks the
     * next scene by client type.
     */
    final void onDeviceRegistered(DeviceRecord device, DeviceRegResult regConTaskResult) {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).setDeviceUuid(device.getUuid());
        }

        // An AV live tuner is stored under the fixed key "Mobile"; other tuners found by the EPG
        // check are stored under their UUID.
        if (device.isAvVideoLiveTuner()) {
            new DeviceStore(appContext).save("Mobile", 1);
        } else if (EpgLiveTunerChecker.isLiveTuner(device.getUuid(), appContext)) {
            new DeviceStore(appContext).save(device.getUuid(), 1);
        }
        new DeviceStore(appContext).save(device.getUuid(), 0);

        // Example: a DEDICATED_SCALAR device with SUCCESS_WOL_DISABLED goes to WolSetting. Any
        // other result for that type, and any HYBRID_CHANTORU_XSRS_SCALAR device, goes to
        // PostRegistration. All other client types go to GeneralComplete.
        switch (device.getClientType()) {
            case DEDICATED_SCALAR:
                if (DeviceRegResult.SUCCESS_WOL_DISABLED.equals(regConTaskResult)) {
                    showWolSettingScene();
                } else {
                    showPostRegistrationScene();
                }
                break;
            case HYBRID_CHANTORU_XSRS_SCALAR:
                showPostRegistrationScene();
                break;
            default:
                showGeneralCompleteScene();
                break;
        }
    }

    /**
     * The key must match the one that the GeneralComplete scene reads the device UUID from.
     */
    private Bundle createDeviceArguments(){
        Bundle args = new Bundle();
        args.putString("settings_device_uuid", device.getUuid());
        return args;
    }

    private void notifyIrccResult(RemoteControlClient result) {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).setIrccClient(result);
        }
    }

    /**
     * Like the other scene helpers, it does nothing when the callback arrives after the fragment
     * has been detached.
     */
    private void showPinScene() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).changeScene(RegistrationActivity.RegistSceneType.NonRecorderPin);
        }
    }

    private void showGeneralCompleteScene() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).changeSceneWithArguments(RegistrationActivity.RegistSceneType.GeneralComplete,createDeviceArguments());
        }
    }

    private void showWolSettingScene() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).changeScene(RegistrationActivity.RegistSceneType.WolSetting);
        }
    }

    private void showPostRegistrationScene() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).changeScene(RegistrationActivity.RegistSceneType.PostRegistration);
        }
    }
}
