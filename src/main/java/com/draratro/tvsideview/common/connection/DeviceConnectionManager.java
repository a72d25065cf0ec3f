/*
 * Gives the rest of the app one entry point for device work by passing each call on to a
 * DeviceDetectionAssistant, an IrccDeviceInitializer, a RegistrationController or the
 * application's RemoteClientManager. The constructor connects detection to IRCC: when a registered
 * device with a SCALAR or UNR client is found, its IRCC registration is started on the main
 * thread, and when a registered device is lost, its client state is reset. Remote access
 * registration and unregistration first wait for RecorderSupportManager to unlock, then go through
 * RegistrationDispatcher, and store the returned record before the caller hears the result. The
 * context passed in must be the TvSideViewApplication, because every RemoteClientManager lookup
 * casts it.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import app.recording.query.RecordingSettings;
import app.remote.register.RegistrationDispatcher;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Manages device detection, IRCC initialization, registration and remote access.
 */
public class DeviceConnectionManager {

    /**
     * The manager itself never sends this action or ACTION_DEVICE_LOST; createActionFilter builds
     * a filter that matches both, so a receiver can listen for them together.
     */
    public static final String ACTION_DEVICE_DISCOVERED = "com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED";

    public static final String ACTION_DEVICE_LOST = "com.draratro.tvsideview.common.connection.ACTION_DEVICE_LOST";

    public static final String EXTRA_BARE_DEVICE_INFO = "com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO";

    public static final String TAG = "a";

    /**
     * Must be the TvSideViewApplication instance: getRemoteClientManager casts it, so any other
     * Context causes a ClassCastException on the first client manager lookup, including inside the
     * detection listener.
     */
    public final Context context;

    public final DeviceDetectionAssistant assistant;

    public final IrccDeviceInitializer irccInitializer;

    public final RegistrationController registrationController;

    /**
     * Set to true once the remote access dispatch starts and back to false in its result callback,
     * so isRegistering reports true only while a dispatcher request is pending.
     */
    public boolean registering;

    public DeviceConnectionManager(Context context) {
        this.context = context;

        irccInitializer = new IrccDeviceInitializer(context);

        registrationController = new RegistrationController(context);

        // The listener built here holds the only link from detection to IRCC setup and to client
        // resets; the public listener methods below register other listeners with the same
        // assistant.
        assistant = new DeviceDetectionAssistant(new DeviceDetectionAssistant.DeviceListener() {

            @Override
            public void onRegisteredDeviceFound(final String uuid) {
                getTag();
                RemoteClientManager cm = getRemoteClientManager();

                ClientType type = cm.getRecord(uuid).getClientType();
                getTag();
                Objects.toString(type);
                // Only devices whose client type supports SCALAR or UNR continue. A device with
                // only XSRS, for example, returns here and gets no IRCC registration.
                if (!type.isSupportedProtocol(ClientType.ClientProtocol.SCALAR) &&
                        !type.isSupportedProtocol(ClientType.ClientProtocol.UNR)) {
                    return;
                }

                // The registration is posted to a Handler on the main looper, so registerDevice
                // runs on the main thread whatever thread the assistant calls back on; the
                // callback itself returns without waiting.
                new Handler(context.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        getTag();
                        irccInitializer.registerDevice(uuid);
                    }
                });
            }

            @Override
            public void onRegisteredDeviceLost(String scalarUuid) {
                getTag();
                RemoteClientManager cm = getRemoteClientManager();
                // Clears the client manager's state for the lost device so that a later find
                // starts again from the registered record.
                cm.resetDevice(scalarUuid);
            }
        });

        // The assistant is initialized only after its listener exists, so no found or lost event
        // can come before the IRCC wiring is in place.
        assistant.init(context);

        registering = false;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * This accessor and the ones after it are static so the anonymous listeners can reach manager
     * state through an explicit instance.
     */
    public static RemoteClientManager remoteClientManagerOf(DeviceConnectionManager manager) {
        return manager.getRemoteClientManager();
    }

    public static IrccDeviceInitializer irccInitializerOf(DeviceConnectionManager manager) {
        return manager.irccInitializer;
    }

    public static Context contextOf(DeviceConnectionManager manager) {
        return manager.context;
    }

    /**
     * Returns the value it stored, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setRegistering(DeviceConnectionManager manager, boolean isRegistering) {
        manager.registering = isRegistering;
        return isRegistering;
    }

    public static IntentFilter createActionFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DEVICE_DISCOVERED);
        intentFilter.addAction(ACTION_DEVICE_LOST);
        return intentFilter;
    }

    public void setDeviceListener(DeviceDetectionAssistant.DeviceListener listener) {
        assistant.setDeviceListener(listener);
    }

    public void addListener(DeviceDetectionAssistant.DeviceListener listener) {
        assistant.addListener(listener);
    }

    public void removeListener(DeviceDetectionAssistant.DeviceListener listener) {
        assistant.removeListener(listener);
    }

    /**
     * Does the same check as isRegisteredUuid; both ask the assistant whether the UUID is
     * registered.
     */
    public boolean containsDevice(String uuid) {
        return assistant.isRegistered(uuid);
    }

    public void restartDetection() {
        assistant.restartMonitoring();
    }

    public void stopDetection() {
        assistant.stopDiscovery();
    }

    /**
     * Starts network monitoring.
     *
     * @throws ObservationController.NetworkMonitoringStateException
     */
    public void startMonitoring() throws ObservationController.NetworkMonitoringStateException {
        // Despite the method name, the assistant is asked to restart its network side; any
        // NetworkMonitoringStateException passes on to the caller.
        assistant.restartNetwork();
    }

    public void connect(String host, int port, final DeviceDetectionAssistant.ConnectStatusCallback callback)
            throws IPAddressFormatException {
        assistant.connectTo(host, port, callback);
    }

    /**
     * detection callback
     */
    public void setDialRequestHandler(DeviceDetectionAssistant.DialRequestHandler handler) {
        assistant.setDialHandler(handler);
    }

    /**
     * ircc success listener
     */
    public void setSuccessListener(IrccDeviceInitializer.SuccessListener listener) {
        irccInitializer.setSuccessListener(listener);
    }

    public void setCommandCallback(IrccController.CommandCallback callback) {
        RemoteClientManager cm = getRemoteClientManager();
        cm.setCommandListener(callback);
    }

    /**
     * device id callback
     */
    public void setDeviceIdCallback(RegistrationController.DeviceIdCallback callback) {
        registrationController.setCallback(callback);
    }

    public boolean register(DeviceRecord devInfo, RegistrationController.RegistrationListener listener) {
        // Registers without a PIN by passing null to registerDevice; registerWithPin is the path
        // that takes a PIN.
        return registerDevice(devInfo, listener, null);
    }

    public boolean registerDevice(
            DeviceRecord devInfo,
            RegistrationController.RegistrationListener listener,
            String pin) {
        return registrationController.register(devInfo, listener, pin);
    }

    public boolean authorize(String uuid, IrccDeviceInitializer.ResultListener listener, IrccDeviceInitializer.AuthMode auth) {
        return irccInitializer.authorize(uuid, listener, auth);
    }

    public void refreshIrcc(String deviceId) {
        irccInitializer.refresh(deviceId);
    }

    public void cancelRegistration() {
        registrationController.cancel();
    }

    public PinCodeStatus registerWithPin(
            DeviceRecord devRecord,
            IrccController irccController,
            String pinCode,
            RegistrationController.RegistrationListener listener) {
        return registrationController.registerWithPin(devRecord, irccController, pinCode, listener);
    }

    public void removeDevice(String uuid) {
        assistant.removeDevice(uuid);
    }

    public boolean isDetecting() {
        return assistant.isMonitoring();
    }

    public boolean isStarted() {
        return assistant.isNetworkActive();
    }

    /**
     * True when the registered device with this UUID has an XSRS client; false for an unregistered
     * device or one of another protocol.
     */
    public boolean hasXsrsClient(String uuid) {
        try {
            return getRemoteClientManager().getXsrsClient(uuid) != null;
        } catch (IllegalArgumentException | RemoteClientManager.ClientTypeException e) {
            return false;
        }
    }

    public boolean isActive(String uuid) {
        return assistant.isUpnpCompatible(uuid);
    }

    public void startDiscovery(DeviceDetectionAssistant.StartListener listener) {
        assistant.startDiscovery(listener);
    }

    public void stopUpnpObservation() {
        assistant.stopUpnpObservation();
    }

    public void removeRegistrationListener(DeviceDetectionAssistant.RegistrationListener listener) {
        assistant.removeRegistrationListenerOf(listener);
    }

    public void addRegistrationListener(DeviceDetectionAssistant.RegistrationListener listener) {
        assistant.addRegistrationListener(listener);
    }

    public void removeUnknownListener(DeviceDetectionAssistant.UnknownDeviceListener listener) {
        assistant.removeUnknownListener(listener);
    }

    public void addUnknownListener(DeviceDetectionAssistant.UnknownDeviceListener listener) {
        assistant.addUnknownListener(listener);
    }

    public void detectDevice(String uuid, int timeout, DeviceDetectionAssistant.ConnectionCallback response)
            throws IPAddressFormatException {
        assistant.startConnect(uuid, timeout, response);
    }

    public boolean isRegisteredUuid(String uuid) {
        return assistant.isRegistered(uuid);
    }

    /**
     * True when the device is not found on the home network and is reached through remote access
     * instead.
     */
    public boolean isRemoteDevice(DeviceRecord record) {
        // A record that is not registered with the assistant and supports telepathy gives true; a
        // registered record gives false even if it supports telepathy, and an unregistered record
        // without telepathy support also gives false.
        return !isRegisteredRecord(record) && record.isTelepathySupported();
    }

    public boolean isRegisteredRecord(DeviceRecord record) {
        return assistant.isRegistered(record.getUuid());
    }

    /**
     * true while a remote access registration is in progress.
     */
    public boolean isRegistering() {
        return registering;
    }

    public void setEnabled(boolean enabled) {
        assistant.setActive(enabled);
    }

    public DeviceConnectionInfo getDeviceRecord(String scalarUuid) {
        return assistant.getDeviceInfo(scalarUuid);
    }

    public DeviceIdentity getDeviceIdentity(String key) {
        return assistant.findObservation(key);
    }

    public Set<DeviceIdentity> findObservations(String key) {
        return assistant.findObservations(key);
    }

    public RegistrationType getRegistrationType(DeviceRecord dr) {
        return DeviceRecordUtils.getRegistrationType(dr);
    }

    public ArrayList<DeviceRecord> getProtocolRecords() {
        RemoteClientManager cm = getRemoteClientManager();
        // Asks the client manager for records whose client protocol is UNR, SCALAR or XSRS, the
        // three protocols this manager deals with.
        ArrayList<DeviceRecord> list = cm.getRecordsByProtocol(
                ClientType.ClientProtocol.UNR,
                ClientType.ClientProtocol.SCALAR,
                ClientType.ClientProtocol.XSRS);
        return list;
    }

    public Collection<DeviceRecord> getRegisteredRecords() {
        return assistant.getRegisteredDevices();
    }

    public Collection<DeviceRecord> getAllRecords() {
        // Returns a new list, so callers can change it without touching the assistant's
        // collection; it holds only the devices the assistant reports as unregistered.
        List<DeviceRecord> list = new ArrayList<DeviceRecord>();
        list.addAll(assistant.getUnregisteredDevices());
        return list;
    }

    public final RemoteClientManager getRemoteClientManager() {
        // The cast ties this manager to the application class; it is the source of the
        // precondition on the context field.
        return ((TvSideViewApplication) context).getRemoteClientManager();
    }

    public void unregisterDevice(String uuid) {
        RemoteClientManager cm = getRemoteClientManager();
        // Order matters: the device leaves the client manager first, then the assistant, then the
        // recording settings are reset, and detection is restarted last so it runs without the
        // removed device.
        cm.removeRegisteredDevice(uuid);
        removeDevice(uuid);
        if (context != null) {
            RecordingSettings.getInstance(context).reset();
        }
        try {
            // A monitoring state exception is swallowed here, so unregistering still finishes and
            // the caller sees no error when the restart fails.
            startMonitoring();
        } catch (ObservationController.NetworkMonitoringStateException e) {
            // ignore.
        }
    }

    public void registerRemoteAccess(final DeviceRecord deviceRecord,
                                     final RemoteAccessClientType clientType,
                                     final RemoteAccessListener.UnregistrationCallback callback) {
        // Records without a telepathy device id, whether null or empty, are rejected with
        // IllegalArgumentException before any flag or manager state is touched.
        if (TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            throw new IllegalArgumentException("registerRemoteAccess not telepathy device");
        }
        deviceRecord.getTelepathyDeviceId();
        Objects.toString(deviceRecord.getClientType());

        // The dispatch is deferred: nothing is sent until RecorderSupportManager calls onFinish
        // from whenUnlocked, and only then does the registering flag turn true.
        RecorderSupportManager.OnFinishListener onFinishListener = new RecorderSupportManager.OnFinishListener() {
            @Override
            public void onFinish() {
                setRegistering(DeviceConnectionManager.this, true);
                RegistrationDispatcher.getInstance(context).register(deviceRecord, clientType, new RemoteAccessListener.UnregistrationCallback() {

                    @Override
                    public void onResult(DeviceRecord record, RemoteAccessListener.RARegResult result) {
                        setRegistering(DeviceConnectionManager.this, false);
                        // The returned record is handed to the database writer asynchronously, so
                        // the caller's callback can run before the write completes.
                        DeviceDbAccessor.getInstance().updateAsync(record);
                        // The caller's callback is invoked after the flag is cleared, so
                        // isRegistering already reads false inside it.
                        callback.onResult(record, result);
                    }

                });
            }
        };

        // RecorderSupportManager is initialized with this context only when it has none yet; a
        // context it already holds is kept.
        if (!RecorderSupportManager.getInstance().hasContext()) {
            RecorderSupportManager.getInstance().initialize(context);
        }
        // Registration continues only through onFinishListener; if the manager never unlocks,
        // neither the dispatch nor the callback happens.
        RecorderSupportManager.getInstance().whenUnlocked(onFinishListener);
    }

    /**
     * Follows registerRemoteAccess step for step, with the same telepathy id check, unlock wait,
     * flag handling and asynchronous record update, but asks the dispatcher to unregister.
     */
    public void unregisterRemoteAccess(final DeviceRecord deviceRecord, final RemoteAccessClientType clientType, final RemoteAccessListener.RegistrationCallback callback) {
        if (TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            throw new IllegalArgumentException("registerRemoteAccess not telepathy device");
        }
        deviceRecord.getTelepathyDeviceId();
        Objects.toString(deviceRecord.getClientType());

        RecorderSupportManager.OnFinishListener onFinishListener = new RecorderSupportManager.OnFinishListener() {
            @Override
            public void onFinish() {
                // The registering flag is also true while an unregistration is pending, so
                // isRegistering cannot tell the two operations apart.
                setRegistering(DeviceConnectionManager.this, true);
                RegistrationDispatcher.getInstance(context).unregister(deviceRecord, clientType, new RemoteAccessListener.RegistrationCallback() {

                    @Override
                    public void onResult(DeviceRecord record, RemoteAccessListener.RARegResult result) {
                        setRegistering(DeviceConnectionManager.this, false);
                        DeviceDbAccessor.getInstance().updateAsync(record);
                        callback.onResult(record, result);
                    }
                });
            }
        };

        // Lazy initialization as in registerRemoteAccess, so whichever of the two methods runs
        // first supplies the context.
        if (!RecorderSupportManager.getInstance().hasContext()) {
            RecorderSupportManager.getInstance().initialize(context);
        }
        RecorderSupportManager.getInstance().whenUnlocked(onFinishListener);
    }

}
