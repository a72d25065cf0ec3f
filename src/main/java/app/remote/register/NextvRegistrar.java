/*
 * Registers, updates and unregisters NextV remote access for a record through DeviceCapture,
 * attaching endpoint info built from the user's friendly name. register and updateRegistration
 * share sendRegistration, differing only in capture parameters and update flag. register
 * additionally marks the record for remote play, adds the TVS player and asks for a database
 * update once capture succeeds. unregister picks one of two release paths by client type and
 * clears the record's remote-play state before the release result is known.
 */
package app.remote.register;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.remoteaccess.CaptureParam;
import com.draratro.tvsideview.common.remoteaccess.CaptureSubSystem;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapture;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.RaEndpointInfo;

import java.util.Map;
import java.util.Objects;

/**
 * Registrar for NextV remote access endpoints. Handles register/unregister/update.
 */
public class NextvRegistrar implements RegistrationStrategy {

    public static final String logTag = "c";

    public final Context context;

    /**
     * Instantiates a new Nextv registrar.
     *
     * @param context the context
     */
    public NextvRegistrar(Context context) {
        super();
        this.context = context;
    }

    /**
     * Shared by register with isUpdate false and updateRegistration with isUpdate true; each
     * branch of the capture callback reports one result.
     */
    private void sendRegistration(final DeviceRecord record, final boolean isUpdate, final RemoteAccessListener.UnregistrationCallback callback) {

        final String remoteDeviceId = record.getTelepathyDeviceId();
        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        DeviceCapture.CaptureCallback cb = new DeviceCapture.CaptureCallback() {
            @Override
            public void onSuccess(Map<CaptureSubSystem, DeviceCapture.SubsystemRegistration> result) {
                record.getTelepathyDeviceId();
                // A successful capture still counts as a failure unless the result map holds a
                // NEXTV_RA entry, so success of other subsystems alone gives GENERAL_ERROR.
                if (result.get(CaptureSubSystem.NEXTV_RA) != null) {
                    callback.onResult(record, RemoteAccessListener.RARegResult.SUCCESS);
                } else {
                    callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
                }
            }

            @Override
            public void onError2(RAError raError) {
                record.getTelepathyDeviceId();
                Objects.toString(raError);
                RemoteAccessListener.RARegResult result;
                // Three RAError codes map to their matching results; every other code becomes
                // GENERAL_ERROR.
                switch (raError) {
                    case RA_REG_REJECTED:
                        result = RemoteAccessListener.RARegResult.REG_REJECTED;
                        break;
                    case TP_REG_NUM_EXCEEDED:
                        result = RemoteAccessListener.RARegResult.REG_NUM_EXCEEDED;
                        break;
                    case SERVER_TIME_NOT_ADJUSTED:
                        result = RemoteAccessListener.RARegResult.SERVER_TIME_NOT_ADJUSTED;
                        break;
                    default:
                        result = RemoteAccessListener.RARegResult.GENERAL_ERROR;
                        break;
                }
                callback.onResult(record, result);
            }
        };

        // The context is cast straight to TvSideViewApplication, so it must be the application
        // object itself.
        AppPreferences prefs = ((TvSideViewApplication) context).getPreferences();

        String userFriendlyName = prefs.getUserFriendlyName();
        CaptureParam captureParameter;

        // A first registration asks for all services, while an update passes null instead of a
        // service set.
        if (!isUpdate) {
            captureParameter = new CaptureParam(CaptureParam.allServices);
        } else {
            captureParameter = null;
        }

        // Host carries the user's friendly name while secret and token both carry the fixed
        // application name; unregisterSubSystem builds identical endpoint info.
        RaEndpointInfo raEndpointInfo = new RaEndpointInfo.EndpointInfoBuilder()
                .setHost(userFriendlyName)
                .setSecret(APP_NAME)
                .setToken(APP_NAME)
                .build();

        raEndpointInfo.getHost();
        raEndpointInfo.getToken();
        raEndpointInfo.getSecret();

        // Worked cases: updateRegistration always sends true; register sends true when the
        // record's device type reports isXsrsReservation and false otherwise.
        boolean update = (isUpdate || record.getDeviceType().isXsrsReservation());

        deviceCapture.captureDeviceAsync(remoteDeviceId, cb, update, captureParameter, raEndpointInfo);
    }

    private static final String APP_NAME = "TV SideView";

    private void unregisterSubSystem(final DeviceRecord record, final RemoteAccessListener.RegistrationCallback callback) {
        // Flag and player list are cleared before the release completes, so they stay cleared even
        // if the release fails.
        record.setRemotePlayRegistered(false);
        record.clearDtcpPlayers();

        DeviceCapture.ReleaseCallback rcb = new DeviceCapture.ReleaseCallback() {
            @Override
            public void onError2(RAError raError) {
                record.getTelepathyDeviceId();
                Objects.toString(raError);
                callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }

            @Override
            public void onSuccess() {
                record.getTelepathyDeviceId();
                callback.onResult(record, RemoteAccessListener.RARegResult.SUCCESS);
            }
        };
        AppPreferences prefs = ((TvSideViewApplication) context).getPreferences();
        String userFriendlyName = prefs.getUserFriendlyName();
        RaEndpointInfo raEndpointInfo = new RaEndpointInfo.EndpointInfoBuilder()
                .setHost(userFriendlyName)
                .setSecret(APP_NAME)
                .setToken(APP_NAME)
                .build();

        raEndpointInfo.getHost();
        raEndpointInfo.getToken();
        raEndpointInfo.getSecret();

        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        // This release passes endpoint info, unlike unregisterWithSubSystem, which releases by
        // device id alone.
        deviceCapture.releaseDeviceAsync(record.getTelepathyDeviceId(), true, rcb, raEndpointInfo);
    }

    private void unregisterWithSubSystem(final DeviceRecord record, final RemoteAccessListener.RegistrationCallback callback) {
        // The recording flag is cleared only for device types reporting isXsrsReservation; remote
        // play and the DTCP player list are cleared for all types.
        if (record.getDeviceType().isXsrsReservation()) {
            record.setRemoteRecRegistered(false);
        }

        record.setRemotePlayRegistered(false);
        record.clearDtcpPlayers();
        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        DeviceCapture.ReleaseCallback rcb = new DeviceCapture.ReleaseCallback() {
            @Override
            public void onError2(RAError raError) {
                record.getTelepathyDeviceId();
                Objects.toString(raError);
                callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }

            @Override
            public void onSuccess() {
                record.getTelepathyDeviceId();
                callback.onResult(record, RemoteAccessListener.RARegResult.SUCCESS);
            }
        };

        deviceCapture.releaseDeviceAsync(record.getTelepathyDeviceId(), true, rcb);
    }

    @Override
    public void unregister(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.RegistrationCallback callback) {
        // Any client type other than these two is rejected with GENERAL_ERROR without touching the
        // record.
        if (clientType == RemoteAccessClientType.Unregister_Only_SubSystem) {
            unregisterSubSystem(record, callback);
        } else if (clientType == RemoteAccessClientType.Unregister_With_SubSystem) {
            unregisterWithSubSystem(record, callback);
        } else {
            callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        }
    }

    @Override
    public void updateRegistration(DeviceRecord record, RemoteAccessListener.UnregistrationCallback callback) {
        // Updates leave the record's flags and player list unchanged whatever the result.
        sendRegistration(record, true, callback);
    }

    @Override
    public void register(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.UnregistrationCallback callback) {
        sendRegistration(record, false, new RemoteAccessListener.UnregistrationCallback() {
            @Override
            public void onResult(DeviceRecord record, RemoteAccessListener.RARegResult result) {
                // Record changes happen only on SUCCESS and before the result is forwarded, so the
                // callback sees the updated record; updateAsync is called without waiting on its
                // completion.
                if (RemoteAccessListener.RARegResult.SUCCESS == result) {
                    record.setRemotePlayRegistered(true);
                    record.addDtcpPlayer(DtcpPlayer.TVSPlayer);
                    DeviceDbAccessor.getInstance().updateAsync(record);
                }
                callback.onResult(record, result);
            }
        });
    }

}
