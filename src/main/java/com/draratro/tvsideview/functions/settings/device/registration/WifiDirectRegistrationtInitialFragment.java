/*
 * Drives registration of a device reached over Wi-Fi Direct. The fragment shows instructions, a
 * register button and a help link, connects to the peer given in its arguments and listens for the
 * detection service to report devices online. The inner WifiDirectListener wraps the app's
 * WifiDirectManager, keeps the last peer seen and the group info of a connection, and moves
 * connection results onto the UI thread through helper runnables. When a device matches a
 * registered IP or the group owner's address, beginRegistration stores it in RegistrationActivity
 * and switches to the NonRecorderInitial scene. Errors show a dialog while resumed and otherwise
 * close the activity, and onDestroy tears down the group, the connection and the detection
 * manager.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.wifidirectmanager.WifiDirectManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsUtils;
import com.draratro.tvsideview.phone.R;

import java.util.List;
import java.util.regex.Pattern;

public class WifiDirectRegistrationtInitialFragment extends Fragment implements DeviceDetectionAssistant.DeviceDetectionListener,
        DeviceDetectionAssistant.DeviceStatusListener {

    static final String TAG = WifiDirectRegistrationtInitialFragment.class
            .getSimpleName();

    /**
     * Read from arguments on first creation; if absent, no listeners are added and appContext
     * stays null, so every WifiDirectListener call that goes through getManager does nothing.
     */
    WifiP2pDevice peerDevice;

    public static final String WIFI_DIRECT_DEVICE_KEY = "WifiDirectDeviceRecord";

    /**
     * True only between onResume and onPause; the error paths use it to choose between showing a
     * dialog and finishing the activity.
     */
    private boolean resumed;

    private static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";

    protected int imageResId;

    private static final int TIMEOUT_MS = 10000;

    private DeviceConnectionManager detectionAssistant;

    private Context appContext;

    /**
     * Created with the fragment and set to null in onDestroy, so later callbacks must check it, as
     * handleRegistrationError and onKnownDeviceOnline do.
     */
    WifiDirectListener wifiDirectListener = new WifiDirectListener();

    /**
     * Bound to the looper of the thread that constructs the fragment; here it is used to cancel
     * timeoutRunnable once the device comes online.
     */
    final Handler handler = new Handler();

    private boolean fragmentAdded = false;

    protected Button actionButton;

    protected ProgressBar progressBar;

    /**
     * Built once per fragment and attached to the button in initViews.
     */
    private final View.OnClickListener onButtonClick = new RegisterButtonClickListener(this);

    // Entry point for the callback classes that start the registration
    static void requestRegistration(WifiDirectRegistrationtInitialFragment fragment, DeviceRecord device) {
        fragment.beginRegistration(device);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }
        if (fragmentAdded) {
            // Duplicate fragment, remove the fragment
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            fragmentAdded = true;

            // Arguments must be set before the fragment is added, since getArguments() is
            // dereferenced without a check.
            peerDevice = (WifiP2pDevice) getArguments().getParcelable(WIFI_DIRECT_DEVICE_KEY);
            if (peerDevice != null) {
                appContext = getActivity().getApplicationContext();
                // The connection manager comes from the application object, so the app context
                // must be TvSideView; the fragment registers as both a status and a detection
                // listener, and onDestroy releases the manager.
                detectionAssistant = ((TvSideView) appContext).getDeviceConnectionManager();
                detectionAssistant.addDeviceStatusListener((DeviceDetectionAssistant.DeviceStatusListener) this);
                detectionAssistant.addDeviceDetectionListener((DeviceDetectionAssistant.DeviceDetectionListener) this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the container leaves only this view in it; inflating with a null parent means
        // the root's XML layout params are not applied.
        if (container != null) {
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.add_registration_base_layout, null);
        initViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");

        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");

        peerDevice = null;
        // The group is removed before disconnecting, and the listener is then cleared so later
        // callbacks skip their Wi-Fi Direct work.
        if (wifiDirectListener != null) {
            wifiDirectListener.removeGroup();
            wifiDirectListener.disconnect();
            wifiDirectListener = null;
        }
        if (detectionAssistant != null) {
            detectionAssistant.release();
        }
        detectionAssistant = null;
        actionButton = null;
        progressBar = null;
        timeoutRunnable = null;
    }

    private void initViews(View v) {
        imageResId = com.draratro.beamly.R.drawable.illust_wfd_instruction_setting;

        final ImageView image = (ImageView) v.findViewById(R.id.add_registration_base_layout_image);
        image.setImageResource(imageResId);

        final TextView message = (TextView) v.findViewById(R.id.add_registration_base_layout_message);
        message.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_WIFI_DIRECT_REGISTRATION);
        message.setVisibility(View.VISIBLE);

        actionButton = (Button) v.findViewById(R.id.add_registration_base_layout_button);
        actionButton.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(onButtonClick);

        progressBar = (ProgressBar) v.findViewById(R.id.add_registration_base_layout_progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        final TextView wifiDirectLink = (TextView) v.findViewById(R.id.wifi_direct_help_link);
        setupHelpLink(wifiDirectLink);

    }

    private void setupHelpLink(TextView wifiDirectLink) {
        wifiDirectLink.setVisibility(View.VISIBLE);
        String helpLinkString = getString(com.draratro.beamly.R.string.IDMR_TEXT_WHEN_CANT_CONNECT);
        wifiDirectLink.setText(helpLinkString);
        wifiDirectLink.setFocusable(false);
        // The whole help text is compiled as the pattern, so the full message becomes one link,
        // with its target built from the scheme and the transform filter.
        Pattern regexPattern = Pattern.compile(helpLinkString);
        String scheme = HelpLinkAddress.getWifiDirectHelpUrl();

        Linkify.addLinks(wifiDirectLink, regexPattern, scheme, null, new HelpLinkTransformFilter(this, scheme));

        // If no installed activity can handle a VIEW intent for the help URL, the link is hidden.
        final List<ResolveInfo> intentInfoList =
                getActivity().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), 0);
        if (intentInfoList == null || intentInfoList.size() == 0) {
            wifiDirectLink.setVisibility(View.GONE);
        }
    }

    /**
     * An IP that matches a registered device registers that record and returns without connecting;
     * a null IP, or one with no match, falls back to a Wi-Fi Direct connect to peerDevice. E.g. an
     * IP equal to the second registered device's IP registers that device.
     */
    final void registerByIpAddress(String ipAddress) {
        if (ipAddress != null) {
            Logger.debug(TAG, "ipAddress is not null");
            for (DeviceRecord dev : DeviceSettingsUtils.getRegisteredDevices((TvSideView) appContext)) {
                if (ipAddress.equals(DeviceRecordHelper.getIpAddress(dev))) {
                    Logger.debug(TAG, "initializeRegistration");
                    beginRegistration(dev);
                    return;
                }
            }
            wifiDirectListener.connectToDevice(peerDevice);

        } else {
            Logger.debug(TAG, "ipAddress is null");
            wifiDirectListener.connectToDevice(peerDevice);
        }
    }

    /**
     * Needs an attached activity, since the cast result is used without the null check that
     * showInitialScene makes.
     */
    private void beginRegistration(DeviceRecord device) {
        Logger.debug(TAG, "initializeRegistration()");
        ((RegistrationActivity) getActivity()).setDeviceRecord(device);
        showInitialScene();
    }

    private void showInitialScene() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).changeScene(RegistrationActivity.RegistSceneType.NonRecorderInitial);
        }
    }

    /**
     * Group info is cleared first, so a later onKnownDeviceOnline no longer matches this group. No
     * peer seen, or a peer already CONNECTED, gives the general registration error; a peer in any
     * other status gives the retry message naming peerDevice.
     */
    final void handleRegistrationError() {
        if (wifiDirectListener != null) {
            wifiDirectListener.groupInfo = null;
            if (wifiDirectListener.lastPeer == null) {
                showErrorMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST));
            } else if (wifiDirectListener.lastPeer.status != WifiP2pDevice.CONNECTED) {
                showErrorMessage(String.format(getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY),
                        peerDevice.deviceName));
            } else {
                showErrorMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST));
            }
        }
    }

    /**
     * Package-visible and set to null in onDestroy; it is cancelled through handler when the
     * connected device comes online.
     */
    Runnable timeoutRunnable = new ConnectionTimeoutRunnable(this);

    final void showErrorMessage(String message) {
        // When not in the foreground, no dialog is shown and the activity just finishes.
        if (!resumed) {
            getActivity().finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING,
                    null);
            AlertDialog dialog = builder.create();
            // OK has no listener of its own, so closing is handled by the dismiss listener, which
            // runs on any dismissal; only outside touches are blocked.
            dialog.setOnDismissListener(new ErrorDialogDismissListener(this));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    final void showConnectErrorDialog() {
        if (!resumed) {
            getActivity().finish();
        } else {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (inflater != null) {
                View layout = inflater.inflate(R.layout.wfd_error_dialog_layout, null);

                TextView message = (TextView) layout.findViewById(com.draratro.beamly.R.id.message);
                // The device name of peerDevice is formatted into the message, so peerDevice must
                // still be set when this runs.
                message.setText(String.format((String) getText(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_WIFI_DIRECT_CONNECT), peerDevice.deviceName));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(layout).setInverseBackgroundForced(true);
                builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new ConnectErrorDialogDismissListener(this));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Inner, non-static class: it reads the fragment's appContext and calls getActivity(), so its
     * results only reach the screen while the fragment is attached.
     */
    class WifiDirectListener implements WifiDirectManager.ConnectionListener {
        private WifiDirectManager manager;

        WifiP2pInfo groupInfo = null;
        WifiP2pDevice connectedDevice = null;

        private WifiP2pDevice lastPeer = null;

        private WifiDirectListener() {
        }

        /**
         * The manager is fetched lazily and cached; a null appContext makes this return null, so
         * the wrapper methods below do nothing.
         */
        private WifiDirectManager getManager() {
            if (appContext == null) {
                return null;
            }
            if (manager == null) {
                manager = ((TvSideView) appContext).getWifiDirectManager();
            }
            return manager;
        }

        final void register() {
            if (getManager() != null) {
                getManager().setConnectionListener(this);
            }
        }

        final void discoverPeers() {
            if (getManager() != null) {

                getManager().requestPeers(new PeerDiscoveryCallback(this));

            }
        }

        @Override
        public void onResult(int result) {
        }

        @Override
        public void onPeerChanged(WifiP2pDevice dev) {
            // Only the latest peer is kept; handleRegistrationError reads its status to pick the
            // error text.
            lastPeer = dev;
        }

        private void removeGroup() {
            if (getManager() != null) {
                getManager().removeGroup();
            }

        }

        private void disconnect() {
            if (getManager() != null) {
                getManager().disconnect();
            }

        }

        private void connectToDevice(WifiP2pDevice device) {
            if (getManager() != null) {
                getManager().connect(device);
            }
        }

        @Override
        public void onConnectionResult(WifiP2pDevice device,
                WifiP2pInfo info, int resultCode) {
            // Results with no device or no device address are dropped, as are those arriving after
            // detach; the rest run on the UI thread.
            if (device != null && device.deviceAddress != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new ConnectionResultRunnable(this, device, resultCode, info));
                }
            }
        }

    }

    @Override
    public void onKnownDeviceOffline(String macAddress) {
        // Not use
    }

    @Override
    public void onUnknownDeviceOnline(DeviceRecord device) {
        Logger.debug(TAG, "onUnknownDeviceOnline()");
        if (getActivity() != null) {
            // The work is handed to UnknownDeviceOnlineRunnable on the UI thread and dropped when
            // the fragment is detached.
            getActivity().runOnUiThread(new UnknownDeviceOnlineRunnable(this, device));
        }
    }

    @Override
    public void onDeviceRemoved(String macAddress) {
        // Not use
    }

    @Override
    public void onKnownDeviceOnline(final String wifiDirectMacAddress) {
        Logger.debug(TAG, "onKnownDeviceOnline()");

        // Looked up by Wi-Fi Direct MAC, the device counts only if it has an IP equal to the group
        // owner address of the current connection; with no group info yet, nothing happens.
        final DeviceRecord device = ((TvSideView) appContext).getDeviceRecordManager().findByWifiDirectMacAddress(wifiDirectMacAddress);
        if (device != null && DeviceRecordHelper.getIpAddress(device) != null) {
            if (wifiDirectListener == null || wifiDirectListener.groupInfo == null) {
                //nop
            } else if (wifiDirectListener.groupInfo.groupOwnerAddress.getHostAddress().equals(DeviceRecordHelper.getIpAddress(device))) {
                Logger.debug(TAG, "Connected WifiP2pDevice became Online");
                // The record gets the MAC of the peer actually connected before registration
                // stores it in the activity.
                device.setWifiDirectMacAddress(wifiDirectListener.connectedDevice.deviceAddress);
                // The pending timeout is removed first so it cannot run after registration has
                // begun.
                handler.removeCallbacks(timeoutRunnable);
                beginRegistration(device);
            }
        }
    }

}
