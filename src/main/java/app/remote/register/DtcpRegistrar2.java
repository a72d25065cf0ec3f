/*
 * Routes registration requests for NASNE and BDR records either to a direct DeviceCapture call or
 * to one of two sub-registrars chosen from the record's Telepathy capability map. Two client types
 * can skip the capability check: Register_Without_SubSystem always captures the device directly,
 * and Unregister_With_SubSystem releases it directly when remote play is not registered. Otherwise
 * a TP_NEXTV_RA capability sends the call to NextvRegistrar, a TP_DTCP_RA capability to
 * DtcpRegistrar, and a record with neither gets GENERAL_ERROR.
 */
package app.remote.register;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.IPv4AddressUtils;
import com.draratro.tvsideview.common.network.NoResultException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.remoteaccess.CaptureParam;
import com.draratro.tvsideview.common.remoteaccess.CaptureSubSystem;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapture;
import com.draratro.tvsideview.common.remoteaccess.RAError;

import java.util.Map;
import java.util.Objects;

/**
 * Registrar for NASNE and BDR devices. Picks the NextV or DTCP registrar from the device capabilities.
 */
public class DtcpRegistrar2 implements RegistrationStrategy {

    public static final String logTag = "b";

    public static final String PLUGIN_NAME = "DTCPTvsPlugin";

    public static final String APP_NAME = "TV SideView";

    public static final String DEVICE_FRIENDLY_NAME_KEY = "DeviceFriendlyName";

    public static final String REMOTE_ACCESS_APP_NAME_KEY = "RemoteAccessAppName";

    public static final String MEDIA_PLAYER_NAME_KEY = "MediaPlayerName";

    public static final String IP_ADDR_KEY = "IpAddr";

    /**
     * Both sub-registrars are built once per DtcpRegistrar2 with the same context and reused for
     * every call dispatched through this instance.
     */
    public final DtcpRegistrar dtcpHandler;

    public final NextvRegistrar nextvRegistrar;

    public final Context context;

    /**
     * Instantiates a new Dtcp registrar 2.
     *
     * @param context the context
     */
    public DtcpRegistrar2(Context context) {
        this.context = context;
        this.dtcpHandler = new DtcpRegistrar(context);
        this.nextvRegistrar = new NextvRegistrar(context);
    }

    private void unregisterDevice(final DeviceRecord record, final RemoteAccessListener.RegistrationCallback callback) {
        // Only the recording flag is cleared here; this path is reached only when the record
        // reports remote play as not registered.
        record.setRemoteRecRegistered(false);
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

        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        // Any release error is reported as GENERAL_ERROR and success as SUCCESS.
        deviceCapture.releaseDeviceAsync(record.getTelepathyDeviceId(), true, rcb);
    }

    @Override
    public void unregister(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.RegistrationCallback callback) {
        // With both conditions true the device is released here; if remote play is still
        // registered, the call falls through to the capability check so the chosen sub-registrar
        // handles it. Every other client type always takes the capability path.
        if ((clientType == RemoteAccessClientType.Unregister_With_SubSystem) && !record.isRemotePlayRegistered()) {
            unregisterDevice(record, callback);
            return;
        }
        Map<DeviceCapability, String> map = record.getTelepathyDeviceCapabilityMap();
        // TP_NEXTV_RA is checked first, so a record advertising both capabilities is always
        // handled by NextvRegistrar.
        if (map.containsKey(DeviceCapability.TP_NEXTV_RA)) {
            nextvRegistrar.unregister(record, clientType, callback);
        } else if (map.containsKey(DeviceCapability.TP_DTCP_RA)) {
            dtcpHandler.unregister(record, clientType, callback);
        } else {
            callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        }

    }

    @Override
    public void updateRegistration(DeviceRecord record, RemoteAccessListener.UnregistrationCallback callback) {
        // Same capability order as register and unregister, with no client-type shortcut because
        // updates carry no client type.
        final Map<DeviceCapability, String> map = record.getTelepathyDeviceCapabilityMap();
        if (map.containsKey(DeviceCapability.TP_NEXTV_RA)) {
            nextvRegistrar.updateRegistration(record, callback);
        } else if (map.containsKey(DeviceCapability.TP_DTCP_RA)) {
            dtcpHandler.updateRegistration(record, callback);
        } else {
            callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        }
    }

    @Override
    public void register(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.UnregistrationCallback callback) {
        // This shortcut ignores the capability map entirely, so it also works for records with
        // neither remote-access capability.
        if ((clientType == RemoteAccessClientType.Register_Without_SubSystem)) {
            registerDevice(record, callback);
            return;
        }
        Map<DeviceCapability, String> map = record.getTelepathyDeviceCapabilityMap();
        if (map.containsKey(DeviceCapability.TP_NEXTV_RA)) {
            nextvRegistrar.register(record, clientType, callback);
        } else if (map.containsKey(DeviceCapability.TP_DTCP_RA)) {
            dtcpHandler.register(record, clientType, callback);
        } else {
            callback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        }
    }

    public final void registerDevice(final DeviceRecord record, final RemoteAccessListener.UnregistrationCallback listener) {
        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        DeviceCapture.CaptureCallback cb = new DeviceCapture.CaptureCallback() {

            @Override
            public void onSuccess(Map<CaptureSubSystem, DeviceCapture.SubsystemRegistration> result) {
                // mark the device as registered
                record.setRemoteRecRegistered(true);
                listener.onResult(record, RemoteAccessListener.RARegResult.SUCCESS);
            }

            @Override
            public void onError2(RAError raError) {
                Objects.toString(raError);
                RemoteAccessListener.RARegResult result = RemoteAccessListener.RARegResult.GENERAL_ERROR;
                // Specific rejection results are reported only for device types whose
                // isXsrsReservation is true; for any type where it is false, an RA_REG_REJECTED
                // error still reports GENERAL_ERROR.
                if (record.getDeviceType().isXsrsReservation()) {
                    switch (raError) {
                        case RA_REG_REJECTED:
                            result = RemoteAccessListener.RARegResult.REG_REJECTED;
                            break;
                        case TP_REG_NUM_EXCEEDED:
                            result = RemoteAccessListener.RARegResult.REG_NUM_EXCEEDED;
                            break;
                        default:
                            break;
                    }
                }
                listener.onResult(record, result);
            }
        };

        CaptureParam param;
        // NASNE captures all services; every other type reaching here, such as BDR, is limited to
        // the dlfOnlyServices set.
        if (record.getDeviceType() == DeviceType.NASNE) {
            param = new CaptureParam(CaptureParam.allServices);
        } else {
            param = new CaptureParam(CaptureParam.dlfOnlyServices);
        }
        // Sent with the update flag false and without endpoint info, unlike NextvRegistrar's
        // registration.
        deviceCapture.captureDeviceAsync(record.getTelepathyDeviceId(), cb, false, param);
    }

    private String getLocalIpAddress() {
        String ipAddress;
        // Goes through getApplicationContext, so unlike the other casts in these registrars this
        // accepts any Context whose application is TvSideViewApplication.
        WifiInterfaceManager wifiInterfaceManager = ((TvSideViewApplication) context.getApplicationContext()).getWifiInterfaceManager();
        try {
            byte[] ipBytes = wifiInterfaceManager.getAddressForMode();
            ipAddress = IPv4AddressUtils.bytesToString(ipBytes);
        } catch (IPAddressFormatException e) {
            // Both a malformed address and a missing one yield an empty string rather than a
            // thrown exception.
            ipAddress = "";
        } catch (NoResultException e) {
            ipAddress = "";
        }
        return ipAddress;
    }

}
