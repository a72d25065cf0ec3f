/*
 * Registers and unregisters a CoreTV record for remote access through two asynchronous services.
 * register sends a capture request for all services carrying the user's friendly name and Scalar
 * Web API client id. Only when that capture succeeds does it mark the record and chain into
 * registerWithDeviceManager, which asks DeviceManager for a GCM registration id and reports the
 * final result. unregister clears the record's flag and asks DeviceCapture to release the device.
 * Outcomes reach the caller only through the supplied callback.
 */
package app.remote.register;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.remoteaccess.CaptureParam;
import com.draratro.tvsideview.common.remoteaccess.CaptureSubSystem;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapture;
import com.draratro.tvsideview.common.remoteaccess.DeviceIdHolder;
import com.draratro.tvsideview.common.remoteaccess.DeviceManager;
import com.draratro.tvsideview.common.remoteaccess.RAError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Registrar for CoreTV endpoints. Handles register/unregister; updateRegistration does nothing.
 */
public class CoreTvRegistrar implements RegistrationStrategy {
    public static final String logTag = "f";

    /**
     * Must be the TvSideViewApplication instance itself, because register casts it directly; any
     * other Context makes that cast throw ClassCastException.
     */
    public final Context context;

    /**
     * Instantiates a new Core tv registrar.
     *
     * @param context the context
     */
    public CoreTvRegistrar(Context context) {
        this.context = context;
    }

    /**
     * Static bridge used by the capture callback so the second registration step runs against this
     * registrar with the same record and listener.
     */
    public static void invokeRegisterDevice(CoreTvRegistrar coreTvRegistrar, DeviceRecord record, RemoteAccessListener.UnregistrationCallback listener) {
        coreTvRegistrar.registerWithDeviceManager(record, listener);
    }

    @Override
    public void unregister(final DeviceRecord record, RemoteAccessClientType clientType, final RemoteAccessListener.RegistrationCallback callback) {
        // The flag is cleared before the release is attempted, so it stays false even when the
        // release later reports an error.
        record.setRemoteRecRegistered(false);
        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        DeviceCapture.ReleaseCallback rcb = new DeviceCapture.ReleaseCallback() {
            @Override
            public void onError2(RAError raError) {
                callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }

            @Override
            public void onSuccess() {
                callback.onResult(record, RemoteAccessListener.RARegResult.SUCCESS);
            }
        };

        // Release outcomes collapse to two results: onSuccess gives SUCCESS and any RAError gives
        // GENERAL_ERROR.
        deviceCapture.releaseDeviceAsync(record.getTelepathyDeviceId(), true, rcb);
    }

    @Override
    public void updateRegistration(DeviceRecord record, RemoteAccessListener.UnregistrationCallback handler) {

    }

    @Override
    public void register(final DeviceRecord record, RemoteAccessClientType clientType, final RemoteAccessListener.UnregistrationCallback listener) {
        // Sized for the two entries put below.
        Map<String, String> captureParameter = new HashMap<>(2);
        AppPreferences prefs = ((TvSideViewApplication) context).getPreferences();
        captureParameter.put("UserFriendlyName", prefs.getUserFriendlyName());
        captureParameter.put("ScalarWebAPIClientId", prefs.getScalarWebApiClientId());

        CaptureParam captureParam = new CaptureParam(CaptureParam.allServices, captureParameter);

        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        DeviceCapture.CaptureCallback cb = new DeviceCapture.CaptureCallback() {
            @Override
            public void onSuccess(Map<CaptureSubSystem, DeviceCapture.SubsystemRegistration> result) {
                // The record is marked registered as soon as capture succeeds, before the GCM
                // step; a later GCM failure reports GENERAL_ERROR but leaves this flag true.
                record.setRemoteRecRegistered(true);
                invokeRegisterDevice(CoreTvRegistrar.this, record, listener);
            }

            @Override
            public void onError2(RAError raError) {
                Objects.toString(raError);
                listener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }
        };

        // The false argument is the parameter NextvRegistrar passes as its update flag, so this
        // capture is always sent as a fresh registration.
        deviceCapture.captureDeviceAsync(record.getTelepathyDeviceId(), cb, false, captureParam);
    }

    public final void registerWithDeviceManager(final DeviceRecord record, final RemoteAccessListener.UnregistrationCallback unregistrationCallback) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        DeviceManager.GcmRegistrationCallback callback = new DeviceManager.GcmRegistrationCallback() {
            @Override
            public void onGcmRegistration(DeviceIdHolder deviceIdHolder) {
                String deviceId = deviceIdHolder.deviceId;
                // The id from DeviceManager is stored on the record before SUCCESS is reported, so
                // the caller already sees the stored value inside its callback.
                record.setEncryptedGcmRegistrationId(deviceIdHolder.deviceId);
                unregistrationCallback.onResult(record, RemoteAccessListener.RARegResult.SUCCESS);
            }

            @Override
            public void onError2(RAError raError) {
                Objects.toString(raError);
                unregistrationCallback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }
        };

        // The GCM request is keyed by the same Telepathy device id used for the capture.
        deviceManager.requestGcmRegistrationId(record.getTelepathyDeviceId(), callback);
    }

}
