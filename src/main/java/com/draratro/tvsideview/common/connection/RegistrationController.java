/*
 * Runs device registrations for callers, one session at a time. register and registerWithPin build
 * a DeviceConnector, record it in a RegistrationSession with the caller's listener, and start it;
 * the connector answers through the ConnectListener methods. Each callback acts only if its
 * connector is still the current session's, then clears session, so late callbacks from replaced
 * or cancelled attempts are ignored. onConnectCanceled is where a device is stored: it marks the
 * record, hands the clients to the remote client manager, logs the registration, broadcasts for
 * XSRS clients and reports the result. onConnectFinished only reports the result, passing on the
 * kept client when a PIN or confirmation is still needed.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.InterfaceType;
import com.draratro.tvsideview.common.activitylog.RegistrationType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.ProtocolClient;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.util.NullChecks;

import java.util.Objects;
import java.util.Set;

public class RegistrationController implements DeviceConnector.ConnectListener {

    public static final String TAG = "k";

    public interface DeviceIdCallback {
        void onDeviceId(String uuid);
    }

    public final Context context;

    /**
     * Optional UUID receiver, called only when a device is stored in onConnectCanceled and cleared
     * by reset.
     */
    public DeviceIdCallback callback;

    /**
     * The current attempt, or null when idle. Each register or registerWithPin call replaces it.
     */
    public RegistrationSession session;

    /**
     * Set only by register. It is cleared when a finish needs no PIN or confirmation, when a
     * device is stored, or by cancel when no session exists.
     */
    public DeviceRecord pendingRecord;

    public interface RegistrationListener {
        void onDeviceId(String uuid);
        void onRegistrationResult(DeviceRecord result, DeviceRegResult regResult, IrccController regSession);
    }

    /**
     * Pairs a connector with its listener so callbacks can be matched to the attempt by identity.
     */
    public class RegistrationSession {
        public final DeviceConnector registration;
        public final RegistrationListener listener;

        public RegistrationSession(DeviceConnector registration, RegistrationListener listener) {
            this.registration = registration;
            this.listener = listener;
        }
    }

    /**
     * Local broadcast action sent once for each XSRS client of a stored device, namespaced by this
     * class's name.
     */
    public static final String ACTION_XSRS_REGISTER = RegistrationController.class.getName() + ".XSRS_DEVICE_REGISTER_ACTION";

    public RegistrationController(Context context) {
        NullChecks.requireNonNull(context);
        this.context = context;
    }

    @Override
    public void onConnectStarted(DeviceRegistrationTasks.RegistrationContext regContext, DeviceConnector registration) {

        //  Pass the device UUID to the caller and end the session.
        if (null != session && session.registration == registration) {
            if (null != session.listener) {
                // Ending the session here means any later callback from the same connector no
                // longer matches and is ignored.
                session.listener.onDeviceId(regContext.record.getUuid());
            }
            session = null;
        }
    }

    @Override
    public void onConnectFinished(DeviceRegistrationTasks.RegistrationContext regContext, DeviceConnector registration) {

        //  Registration attempt did not complete; notify caller of the result code.
        if (null != session && session.registration == registration) {
            //  Preserve session if PIN needs to be entered.
            IrccController regSession = null;
            DeviceRegResult result = regContext.result;
            // NEEDS_PIN and NEEDS_CONFIRMATION both hand scalarClient to the listener for a later
            // registerWithPin call. Every other result passes null and forgets pendingRecord.
            if (DeviceRegResult.NEEDS_PIN == result) {
                regSession = regContext.scalarClient;
            } else if (DeviceRegResult.NEEDS_CONFIRMATION == result) {
                regSession = regContext.scalarClient;
            } else {
                pendingRecord = null;
            }

            if (null != session.listener) {
                session.listener.onRegistrationResult(regContext.record, regContext.result, regSession);
            }
            session = null;
        }
    }

    @Override
    public void onConnectCanceled(DeviceRegistrationTasks.RegistrationContext regContext, DeviceConnector registration) {
        regContext.record.getUuid();
        Objects.toString(regContext.result);

        //  Registration completed; store the device and notify the caller.
        if (null != session && session.registration == registration) {
            //  Mark the device as registered.
            markRegistered(regContext.record);
            // markRegistered runs first, so the record stored by finishRegistration already has
            // wifiEverUsed set.
            finishRegistration(regContext.record, regContext.clients, regContext.context);

            //  Notify the callback of the device UUID.
            if (null != callback) {
                // The UUID callback fires before the listener's result callback.
                callback.onDeviceId(regContext.record.getUuid());
            }

            if (null != session.listener) {
                session.listener.onRegistrationResult(regContext.record, regContext.result, regContext.scalarClient);
            }
            session = null;
            pendingRecord = null;
        }
    }

    public void setCallback(DeviceIdCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts registering the given device.
     * @return true if registration was started successfully; otherwise false.
     */
    public boolean register(DeviceRecord record, RegistrationListener registrationListener, String friendlyName) {
        // A null listener is allowed, because every callback checks it before use.
        NullChecks.requireNonNull(record);

        //  Connect...
        DeviceConnector connector = new DeviceConnector(context, this);
        session = new RegistrationSession(connector, registrationListener);
        pendingRecord = record;
        // Returns whatever connect returns, and session and pendingRecord are already set even
        // when it returns false.
        return connector.connect(record, friendlyName);
    }

    public PinCodeStatus registerWithPin(DeviceRecord record, IrccController regSession, String pin, RegistrationListener registrationListener) {
        NullChecks.requireNonNull(record, regSession, pin);

        //  Validate PIN first!
        PinCodeStatus status = validatePin(pin, record);
        // A failed validation returns before any connector is made, so the current session stays
        // untouched.
        if (PinCodeStatus.OK != status) {
            return status;
        }

        //  Connect through existing session...
        DeviceConnector connector = new DeviceConnector(context, this);
        session = new RegistrationSession(connector, registrationListener);
        connector.connectWithClient(record, regSession, pin);
        // OK only means the connection was started; the registration outcome arrives later through
        // the listener.
        return status;
    }

    public void cancel() {
        //  Cancel appropriate activity.
        if (null != session) {
            // The connector is asked to stop and session is cleared so its callbacks are ignored.
            // pendingRecord stays set in this branch.
            session.registration.cancelCurrent();
            session = null;
        } else if (null != pendingRecord) {
            pendingRecord = null;
        }
    }

    public void reset() {
        if (null != session) {
            session.registration.cancelCurrent();
            session = null;
        }
        // Unlike cancel, reset also drops the UUID callback and never touches pendingRecord.
        callback = null;
    }

    public final void finishRegistration(DeviceRecord result, Set<ProtocolClient> clients, Context context) {
        result.getDeviceId();

        //  Store the registered clients for the device.
        TvSideViewApplication app = (TvSideViewApplication)context;
        // context must be the TvSideViewApplication instance for this cast to succeed.
        app.getRemoteClientManager().registerDevice(result, clients);

        //  Report registration to the activity log.
        boolean wifiDirect = !result.getWifiDirectMacAddress().isEmpty();
        // Wi-Fi Direct is inferred from a non-empty Wi-Fi Direct MAC address, so
        // getWifiDirectMacAddress must not return null here.
        logRegistration(app, result, wifiDirect);

        //  Broadcast for each registered XSRS client.
        for (ProtocolClient client : clients) {
            // One broadcast goes out per XSRS client, so two XSRS clients produce two identical
            // intents.
            if (client.getType() == ClientType.ClientProtocol.XSRS) {
                Intent intent = new Intent(ACTION_XSRS_REGISTER);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    public final void logRegistration(TvSideViewApplication app, DeviceRecord result, boolean wifiDirect) {
        //  Skip reporting when no activity log is available.
        if (null == app) {
            return;
        }
        ActionLogManager activityLog = app.getActivityLog();
        if (null == activityLog) {
            return;
        }

        //  Report registration.
        if (wifiDirect) {
            activityLog.reportRegisterDevice(result,
                    InterfaceType.WiFiDirect, getRegistrationType(result));
        } else {
            activityLog.reportRegisterDevice(result,
                    InterfaceType.Other, getRegistrationType(result));
        }
    }

    public final RegistrationType getRegistrationType(DeviceRecord record) {
        // Records registered by IP report IPAddress, and all others report Normal.
        if (record.isRegisteredByIp()) {
            return RegistrationType.IPAddress;
        }
        return RegistrationType.Normal;
    }

    public final PinCodeStatus validatePin(String pin, DeviceRecord record) {
        // The checks run in order and the first failure decides. With schema version 4, "" gives
        // NO_INPUT, "123" gives INVALID_LENGTH, "12a4" gives NOT_NUMBER and "1234" gives OK.
        if (TextUtils.isEmpty(pin)) {
            return PinCodeStatus.NO_INPUT;
        }

        if (record.getSchemaVersion() != pin.length()) {
            return PinCodeStatus.INVALID_LENGTH;
        }

        try {
            // The parse is done only for its check. A digit string too large for an int also
            // throws and yields NOT_NUMBER.
            Integer.valueOf(pin);
        } catch (NumberFormatException e) {
            return PinCodeStatus.NOT_NUMBER;
        }

        return PinCodeStatus.OK;
    }

    public final void markRegistered(DeviceRecord record) {
        record.setWifiEverUsed(true);
    }
}
