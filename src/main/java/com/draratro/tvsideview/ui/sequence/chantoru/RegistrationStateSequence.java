/*
 * Checks a recorder's ChanToru registration against the server's device list and starts
 * registration when a matching entry is found. start runs checkLoginAndRegister; when loginHelper
 * returns false, it fails at once with the default Notlogined type, and otherwise the inherited
 * login check runs. startSequence fetches the device list, and DeviceListCallback hands it back
 * through processDeviceList. A match starts registration with registrationStarted set; no match,
 * or a null list, refreshes the local registration info and reports success with
 * registrationStarted false. Each outcome notifies the listener at most once, then syncs devices
 * when syncRequired is set.
 */
package com.draratro.tvsideview.ui.sequence.chantoru;

import android.app.Activity;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import lib.app.core.common.log.DebugLog;
import lib.app.core.common.chantoru.ChanToruDevice;
import lib.app.core.common.chantoru.util.ChanToruIdentifierHelper;
import lib.app.core.ui.sequence.chantoru.ChanToruRegistrationHelper;
import lib.app.core.ui.sequence.chantoru.ChanToruSequenceBase;
import lib.app.core.ui.sequence.chantoru.DeviceListCallback;
import lib.app.core.ui.sequence.chantoru.RegistrationStateResultCallback;

import java.util.List;

public class RegistrationStateSequence extends ChanToruSequenceBase {

    public static final String TAG = RegistrationStateSequence.class.getSimpleName();

    public RegistrationStateCallback listener;

    public List<ChanToruDevice> devices;
    public boolean registrationStarted = false;
    /**
     * Reported by sendFail unless changed; it stays Notlogined on the early login failure and
     * becomes Maintenance from onMaintenanceError.
     */
    public FailureType failureType = FailureType.Notlogined;
    /**
     * Stays empty except for maintenance failures, where it holds the maintenance date.
     */
    public String failureMessage = "";
    public boolean syncRequired = false;

    /**
     * Results of the registration started in registerWithIdentifier come back through this object.
     */
    public final ChanToruRegistrationHelper.RegistrationCallback registrationCallback = new RegistrationStateResultCallback(this);

    public interface RegistrationStateCallback {

        void onSuccess(boolean registrationStarted);

        void onFailure(FailureType failureType, String message);

        void onCancelled();

    }

    public enum FailureType {
        Notlogined, Maintenance, General;
    }

    public RegistrationStateSequence(Activity activity, DeviceRecord deviceRecord, RegistrationStateCallback listener) {
        super(activity, deviceRecord);
        this.listener = listener;
    }

    @Override
    public void startSequence() {
        checkDeviceList();
    }

    @Override
    public void sendCancel() {
        if (listener != null) {
            listener.onCancelled();
            listener = null;
        }
    }

    @Override
    public void sendFail() {
        DebugLog.debug(TAG, "sendFail()");
        if (listener != null) {
            // The listener is notified before the sync starts; InitializationSequence does these
            // in the opposite order.
            listener.onFailure(failureType, failureMessage);
            listener = null;
        }

        syncDevicesIfRequired();
    }

    private void sendSuccess() {
        DebugLog.debug(TAG, "sendSuccess()");
        if (listener != null) {
            listener.onSuccess(registrationStarted);
            listener = null;
        }

        syncDevicesIfRequired();
    }

    private void checkDeviceList() {
        DebugLog.debug(TAG, "checkDeviceList()");
        syncHelper.requestDeviceList(new DeviceListCallback(this));
    }

    private void matchDeviceList(List<ChanToruDevice> devices) {
        // handleDeviceList has already filtered out a null list, so this loop only ever sees a
        // real list.
        for (ChanToruDevice chanToruDevice : devices) {
            String generatedIdentifier = ChanToruIdentifierHelper.generateIdentifier(deviceRecord.getRecorderId());

            // the generated identifier may match either the DVR identifier or the Wi-Fi identifier
            if (chanToruDevice.getDvrIdentifier().equals(generatedIdentifier) || chanToruDevice.getDvrWifiIdentifier().equals(generatedIdentifier)) {

                DebugLog.debug(TAG, "Matched DvrIdentifier = " + chanToruDevice.getDvrIdentifier() + " DvrWifiIdentifier = " + chanToruDevice.getDvrWifiIdentifier() + " generatedIdentifier = " + generatedIdentifier);

                // The first match wins, and ipOnly is false, so the server identifier is not
                // forwarded.
                registerWithIdentifier(chanToruDevice.getPort(), chanToruDevice.getDvrIdentifier(), false);
                return;
            }
            DebugLog.debug(TAG, "Not Matched DvrIdentifier = " + chanToruDevice.getDvrIdentifier() + " DvrWifiIdentifier = " + chanToruDevice.getDvrWifiIdentifier() + " generatedIdentifier = " + generatedIdentifier);
        }

        registerAndFinish();
    }

    private void matchDeviceByType(List<ChanToruDevice> devices) {
        for (ChanToruDevice chanToruDevice : devices) {
            // DEDICATED_CHANTORU records match on port alone. On a match the server status is also
            // saved, after registration has started.
            if (chanToruDevice.getPort().equals(deviceRecord.getPort())) {

                registerWithIdentifier(chanToruDevice.getPort(), chanToruDevice.getDvrIdentifier(), false);

                ChanToruIdentifierHelper.saveStatus(deviceRecord, Integer.valueOf(chanToruDevice.getStatus()));
                return;
            }
        }

        registerAndFinish();
    }

    private void registerWithIdentifier(String port, String dvrIdentifier, boolean ipOnly) {
        // Set before the helper call, so a success reported for this path tells the caller that
        // registration was attempted.
        registrationStarted = true;

        if (!ipOnly) {
            ChanToruRegistrationHelper.registerDevice(port, deviceRecord, activity, registrationCallback);
        } else {
            ChanToruRegistrationHelper.registerDeviceWithIdentifier(port, dvrIdentifier, deviceRecord, activity, registrationCallback);
        }
    }

    private void registerAndFinish() {
        // Refreshes the local registration info for the record, then reports success while
        // registrationStarted is still false.
        ChanToruIdentifierHelper.updateRegistration(activity, deviceRecord);
        sendSuccess();
    }

    private void handleDeviceList(List<ChanToruDevice> devices) {
        if (devices == null) {
            registerAndFinish();
            return;
        }

        // The client type decides the matching rule: port for DEDICATED_CHANTORU, identifier for
        // every other type.
        switch (deviceRecord.getClientType()) {
            case DEDICATED_CHANTORU:
                matchDeviceByType(devices);
                break;

            default:
                matchDeviceList(devices);
                break;
        }
    }

    private void checkLoginAndRegister() {
        // A false result skips the login check and fails with the default Notlogined type and an
        // empty message.
        if (loginHelper.checkLoginRequiredOrNot()) {
            checkChantoruLoginStatus();
        } else {
            sendFail();
        }
    }

    private void syncDevicesIfRequired() {
        if (syncRequired) {
            SyncDevicesSequence.startWithTargets(activity, null, devices);
        }
    }

    @Override
    public void onMaintenanceError(String maintenanceDate) {
        failureType = FailureType.Maintenance;
        failureMessage = maintenanceDate;
        sendFail();
    }

    public static void start(Activity activity, DeviceRecord deviceRecord, RegistrationStateCallback listener) {
        RegistrationStateSequence sequence = new RegistrationStateSequence(activity,deviceRecord, listener);
        sequence.checkLoginAndRegister();
    }

    public static void processDeviceList(RegistrationStateSequence sequence, List<ChanToruDevice> devices) {
        sequence.handleDeviceList(devices);
    }

    public static List<ChanToruDevice> setDevices(RegistrationStateSequence sequence, List<ChanToruDevice> devices) {
        sequence.devices = devices;
        return devices;
    }

    public static boolean setSyncRequired(RegistrationStateSequence sequence, boolean syncRequired) {
        sequence.syncRequired = syncRequired;
        return syncRequired;
    }

    public static FailureType setFailureType(RegistrationStateSequence sequence, FailureType failureType) {
        sequence.failureType = failureType;
        return failureType;
    }

    /**
     * Lets the registration callback finish with the current registrationStarted value.
     */
    public static void finishSuccess(RegistrationStateSequence sequence) {
        sequence.sendSuccess();
    }
}
