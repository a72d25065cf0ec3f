/*
 * Registers and unregisters a device for DTCP remote play by chaining asynchronous steps.
 * Registration starts a RegisterHelper, initializes it, and captures the device through the shared
 * DeviceCapture instance. It then reports through a wrapping callback that stops the helper and,
 * on success, marks the DeviceRecord as registered and saves it asynchronously. Unregistration
 * clears the record's remote play fields at once, starts a helper, and asks DeviceCapture to
 * release the device. The helper is stopped when the release reports back. Unregistration and
 * updateRegistration first require selectPlayer to find a player; register makes no such check.
 */
package app.remote.register;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.IPv4AddressUtils;
import com.draratro.tvsideview.common.network.NoResultException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.RegisterHelper;
import com.draratro.tvsideview.common.remoteaccess.CaptureParam;
import com.draratro.tvsideview.common.remoteaccess.CaptureSubSystem;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapture;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.RequestConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class DtcpRegistrar implements RegistrationStrategy {
    public static final String TAG = "a";

    /**
     * Must be the TvSideViewApplication itself. startCaptureSession and the release in
     * unregisterOnlySubSystem cast it directly to read the access key, while getLocalIpAddress
     * goes through getApplicationContext instead.
     */
    public final Context context;

    public DtcpRegistrar(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * A static bridge that the anonymous callbacks use to reach startCaptureSession on the given
     * instance.
     */
    public static void startCapture(DtcpRegistrar dtcpRegistrar, DeviceRecord deviceRecord, boolean withReservation, RemoteAccessListener.UnregistrationCallback unregistrationCallback) {
        dtcpRegistrar.startCaptureSession(deviceRecord, withReservation, unregistrationCallback);
    }

    public static Context getContext(DtcpRegistrar dtcpRegistrar) {
        return dtcpRegistrar.context;
    }

    public final void unregisterOnlySubSystem(DeviceRecord deviceRecord, RemoteAccessListener.RegistrationCallback registrationCallback) {
        // Without an available player, the method reports GENERAL_ERROR and leaves the record
        // untouched.
        if (selectPlayer(deviceRecord.getUuid()) == null) {
            registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }
        // The record is cleared in memory before the release is even attempted, so it stays
        // cleared if the release fails. This method never writes the record through
        // DeviceDbAccessor.
        deviceRecord.setRemotePlayRegistered(false);
        deviceRecord.setRemotePlayRegisteredDateTimeInMillis(-1L);
        deviceRecord.clearDtcpPlayers();
        RegisterHelper registerHelper = new RegisterHelper(this.context);
        // Both outcomes of the release stop the helper first, then report SUCCESS or GENERAL_ERROR
        // to the caller.
        DeviceCapture.ReleaseCallback releaseCallback = new DeviceCapture.ReleaseCallback() {
            @Override // com.draratro.tvsideview.common.remoteaccess.DeviceCapture.ReleaseCallback
            public void onError2(RAError rAError) {
                DtcpRegistrar.getTag();
                deviceRecord.getTelepathyDeviceId();
                Objects.toString(rAError);
                registerHelper.stop();
                registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }

            @Override // com.draratro.tvsideview.common.remoteaccess.DeviceCapture.ReleaseCallback
            public void onSuccess() {
                DtcpRegistrar.getTag();
                deviceRecord.getTelepathyDeviceId();
                registerHelper.stop();
                registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.SUCCESS);
            }
        };
        registerHelper.start(new RegisterHelper.ResultCallback() {
            @Override // com.draratro.tvsideview.common.player.RegisterHelper.ResultCallback
            public void onResult(RegisterHelper.ResultCode resultCode) {
                // The device is released only after the helper starts successfully, using a
                // RequestConfig that carries the stored access key. Any other start result reports
                // GENERAL_ERROR directly and skips the release.
                if (RegisterHelper.ResultCode.SUCCESS == resultCode) {
                    DtcpRegistrar.getTag();
                    String accessKey = ((TvSideViewApplication) DtcpRegistrar.getContext(DtcpRegistrar.this)).getPreferences().getAccessKey();
                    RequestConfig requestConfigBuild = new RequestConfig.RequestConfigBuilder()
                            .setAccessKey(accessKey)
                            .setUserName("TV SideView")
                            .setServerUrl("TV SideView")
                            .setToken("DTCPTvsPlugin")
                            .build();
                    DeviceCapture.getInstance().releaseDeviceAsync(deviceRecord.getTelepathyDeviceId(), true, releaseCallback, requestConfigBuild);
                    return;
                }
                DtcpRegistrar.getTag();
                registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }
        });
    }

    public final void unregisterWithSubSystem(DeviceRecord deviceRecord, RemoteAccessListener.RegistrationCallback registrationCallback) {
        if (selectPlayer(deviceRecord.getUuid()) == null) {
            registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }
        // Differs from unregisterOnlySubSystem in also clearing the remote recording flag when the
        // device type reports isXsrsReservation.
        if (deviceRecord.getDeviceType().isXsrsReservation()) {
            deviceRecord.setRemoteRecRegistered(false);
        }
        deviceRecord.setRemotePlayRegistered(false);
        deviceRecord.setRemotePlayRegisteredDateTimeInMillis(-1L);
        deviceRecord.clearDtcpPlayers();
        RegisterHelper registerHelper = new RegisterHelper(this.context);
        DeviceCapture deviceCapture = DeviceCapture.getInstance();
        // Handles the release the same way as unregisterOnlySubSystem: stop the helper, then
        // report.
        DeviceCapture.ReleaseCallback releaseCallback = new DeviceCapture.ReleaseCallback() {
            @Override // com.draratro.tvsideview.common.remoteaccess.DeviceCapture.ReleaseCallback
            public void onError2(RAError rAError) {
                DtcpRegistrar.getTag();
                deviceRecord.getTelepathyDeviceId();
                Objects.toString(rAError);
                registerHelper.stop();
                registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }

            @Override // com.draratro.tvsideview.common.remoteaccess.DeviceCapture.ReleaseCallback
            public void onSuccess() {
                DtcpRegistrar.getTag();
                deviceRecord.getTelepathyDeviceId();
                registerHelper.stop();
                registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.SUCCESS);
            }
        };
        registerHelper.start(new RegisterHelper.ResultCallback() {
            @Override // com.draratro.tvsideview.common.player.RegisterHelper.ResultCallback
            public void onResult(RegisterHelper.ResultCode resultCode) {
                if (RegisterHelper.ResultCode.SUCCESS == resultCode) {
                    DtcpRegistrar.getTag();
                    // This release call takes no RequestConfig, unlike the one in
                    // unregisterOnlySubSystem.
                    deviceCapture.releaseDeviceAsync(deviceRecord.getTelepathyDeviceId(), true, releaseCallback);
                    return;
                }
                DtcpRegistrar.getTag();
                registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }
        });
    }

    @Override
    public void register(DeviceRecord deviceRecord, RemoteAccessClientType remoteAccessClientType, RemoteAccessListener.UnregistrationCallback unregistrationCallback) {
        // The client type is ignored, and capture runs without a requested reservation. No player
        // check is made here, unlike in updateRegistration.
        registerDevice(deviceRecord, false, unregistrationCallback);
    }

    @Override
    public void unregister(DeviceRecord deviceRecord, RemoteAccessClientType remoteAccessClientType, RemoteAccessListener.RegistrationCallback registrationCallback) {
        // Only the two unregister types are handled. Any other type, including null, reports
        // GENERAL_ERROR without touching the record.
        if (remoteAccessClientType == RemoteAccessClientType.Unregister_Only_SubSystem) {
            unregisterOnlySubSystem(deviceRecord, registrationCallback);
        }
        else if (remoteAccessClientType == RemoteAccessClientType.Unregister_With_SubSystem) {
            unregisterWithSubSystem(deviceRecord, registrationCallback);
        }
        else {
            registrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        }
    }

    @Override
    public void updateRegistration(DeviceRecord deviceRecord, RemoteAccessListener.UnregistrationCallback unregistrationCallback) {
        // Without a player, the caller gets GENERAL_ERROR and no registration step runs.
        if (selectPlayer(deviceRecord.getUuid()) == null) {
            unregistrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        }
        else {
            // Re-registration asks for a reservation during capture, so withReservation is true
            // here.
            registerDevice(deviceRecord, true, unregistrationCallback);
        }
    }

    /**
     * In registerDevice, this runs after the helper initializes successfully, with finishCallback
     * as its callback.
     */
    public final void startCaptureSession(DeviceRecord deviceRecord, boolean withReservation, RemoteAccessListener.UnregistrationCallback unregistrationCallback) {
        deviceRecord.getTelepathyDeviceId();
        DeviceCapture deviceCaptureInstance = DeviceCapture.getInstance();
        DeviceCapture.CaptureCallback captureCallback = new DeviceCapture.CaptureCallback() {
            @Override // com.draratro.tvsideview.common.remoteaccess.DeviceCapture.CaptureCallback
            public void onError2(RAError rAError) {
                DtcpRegistrar.getTag();
                deviceRecord.getTelepathyDeviceId();
                Objects.toString(rAError);
                RemoteAccessListener.RARegResult rARegResult;
                // Three capture errors map to results of their own; every other RAError becomes
                // GENERAL_ERROR.
                switch (rAError) {
                    case RA_REG_REJECTED:
                        rARegResult = RemoteAccessListener.RARegResult.REG_REJECTED;
                        break;
                    case SERVER_TIME_NOT_ADJUSTED:
                        rARegResult = RemoteAccessListener.RARegResult.SERVER_TIME_NOT_ADJUSTED;
                        break;
                    case TP_REG_NUM_EXCEEDED:
                        rARegResult = RemoteAccessListener.RARegResult.REG_NUM_EXCEEDED;
                        break;
                    default:
                        rARegResult = RemoteAccessListener.RARegResult.GENERAL_ERROR;
                        break;
                }
                // The mapped result goes to the given callback, which in registerDevice is
                // finishCallback.
                unregistrationCallback.onResult(deviceRecord, rARegResult);
            }

            @Override // com.draratro.tvsideview.common.remoteaccess.DeviceCapture.CaptureCallback
            public void onSuccess(Map<CaptureSubSystem, DeviceCapture.SubsystemRegistration> map) {
                DtcpRegistrar.getTag();
                deviceRecord.getTelepathyDeviceId();
                // Success needs a DTCP_RA entry with at least one registration host. Only the
                // first host is used, and only its port is stored on the record.
                DeviceCapture.SubsystemRegistration subsystemRegistration = map.get(CaptureSubSystem.DTCP_RA);
                if (subsystemRegistration != null) {
                    Iterator<DeviceCapture.RemoteHost> it = subsystemRegistration.registration.registrationHosts.iterator();
                    if (it.hasNext()) {
                        DeviceCapture.RemoteHost next = it.next();
                        DtcpRegistrar.getTag();
                        String str = next.host;
                        deviceRecord.setRaRegisterPort(next.port);
                        unregistrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.SUCCESS);
                        return;
                    }
                }
                // A missing DTCP_RA entry and an empty host list both report GENERAL_ERROR, even
                // though the capture call itself succeeded.
                DtcpRegistrar.getTag();
                unregistrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            }
        };
        // The capture request carries the stored access key, fixed user, server and token values,
        // and port 1.
        RequestConfig requestConfigBuild = new RequestConfig.RequestConfigBuilder().setAccessKey(((TvSideViewApplication) this.context).getPreferences().getAccessKey()).setUserName("TV SideView").setServerUrl("TV SideView").setToken("DTCPTvsPlugin").setPort(1).build();
        requestConfigBuild.getServerUrl();
        requestConfigBuild.getUserName();
        requestConfigBuild.getToken();
        requestConfigBuild.getAccessKey();
        // A reservation is requested when the caller asks for one or when the device type reports
        // isXsrsReservation. For example, register passes false, yet such a device still captures
        // with reservation set to true.
        deviceCaptureInstance.captureDeviceAsync(deviceRecord.getTelepathyDeviceId(), captureCallback, withReservation || deviceRecord.getDeviceType().isXsrsReservation(), new CaptureParam(CaptureParam.dlfOnlyServices), requestConfigBuild);
    }

    /**
     * Returns the Wi-Fi address as text, or an empty string when the address cannot be read or
     * formatted.
     */
    public final String getLocalIpAddress() {
        WifiInterfaceManager wifiInterfaceManager = ((TvSideViewApplication) this.context.getApplicationContext()).getWifiInterfaceManager();
        try {
            return IPv4AddressUtils.bytesToString(wifiInterfaceManager.getAddressForMode());
        } catch (IPAddressFormatException | NoResultException unused) {
            return "";
        }
    }

    /**
     * The player that is found is discarded. A call that does not throw yields
     * DtcpPlayer.TVSPlayer, and NoPlayerAvailableException yields null, which every caller here
     * treats as GENERAL_ERROR.
     */
    public final DtcpPlayer selectPlayer(String uuid) {
        PlayerSelector playerSelectorInstance = PlayerSelector.getInstance();
        try {
            playerSelectorInstance.findAvailablePlayer(this.context, uuid);
            return DtcpPlayer.TVSPlayer;
        } catch (PlayerSelector.NoPlayerAvailableException unused) {
            return null;
        }
    }

    /**
     * Runs the chain of start, initialize, then capture. Each callback is created before the step
     * that uses it, because the anonymous classes capture them as final locals.
     */
    public void registerDevice(final DeviceRecord deviceRecord, final boolean withReservation, final RemoteAccessListener.UnregistrationCallback unregistrationCallback) {
        final RegisterHelper registerHelper = new RegisterHelper(this.context);
        // Wraps the caller's callback so the helper is stopped on every initialization or capture
        // result. Only SUCCESS marks the record registered now, adds TVSPlayer and queues a
        // database update, all before the caller hears back.
        final RemoteAccessListener.UnregistrationCallback finishCallback = new RemoteAccessListener.UnregistrationCallback() {
            @Override // com.draratro.tvsideview.common.connection.RemoteAccessListener.UnregistrationCallback
            public void onResult(DeviceRecord record, RemoteAccessListener.RARegResult rARegResult) {
                registerHelper.stop();
                if (RemoteAccessListener.RARegResult.SUCCESS == rARegResult) {
                    record.setRemotePlayRegistered(true);
                    record.setRemotePlayRegisteredNow();
                    record.addDtcpPlayer(DtcpPlayer.TVSPlayer);
                    DeviceDbAccessor.getInstance().updateAsync(record);
                }
                unregistrationCallback.onResult(record, rARegResult);
            }
        };
        // After initialization, SUCCESS moves on to capture. Each known failure code is translated
        // to the matching RARegResult, and an unknown code becomes GENERAL_ERROR; all of these
        // still pass through finishCallback.
        final RegisterHelper.ResultOnlyCallback resultOnlyCallback = new RegisterHelper.ResultOnlyCallback() {
            @Override // com.draratro.tvsideview.common.player.RegisterHelper.ResultOnlyCallback
            public void onResult(RegisterHelper.ResultCode resultCode) {
                if (RegisterHelper.ResultCode.SUCCESS == resultCode) {
                    DtcpRegistrar.getTag();
                    DtcpRegistrar.startCapture(DtcpRegistrar.this, deviceRecord, withReservation, finishCallback);
                    return;
                }
                DtcpRegistrar.getTag();
                if (RegisterHelper.ResultCode.ERR_DETECT_SECURITY_RISK == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_DETECT_SECURITY_RISK);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_DETECT_ILLEGAL_PRCESSS_ADBD == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_DETECT_ILLEGAL_PRCESSS_ADBD);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_ILLEGAL_LICENSE == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_ILLEGAL_LICENSE);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_DETECT_FALSIFICATION == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_DETECT_FALSIFICATION);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_DETECT_ILLEGAL_PRCESSS == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_DETECT_ILLEGAL_PRCESSS);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_AUTHORIZED == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_AUTHORIZED);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_NETWORK_OFFLINE == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_NETWORK_OFFLINE);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_REMOTE_SERVER == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_REMOTE_SERVER);
                    return;
                }
                if (RegisterHelper.ResultCode.ERR_REMOTE_SERVER_MAINTENANCE == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_REMOTE_SERVER_MAINTENANCE);
                } else if (RegisterHelper.ResultCode.ERR_NO_MEMORY == resultCode) {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.ERROR_NO_MEMORY);
                } else {
                    finishCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
                }
            }
        };
        // This is the first step. If the helper fails to start, the caller gets GENERAL_ERROR
        // directly, bypassing finishCallback, so the record is not modified.
        registerHelper.start(new RegisterHelper.ResultCallback() {
            @Override // com.draratro.tvsideview.common.player.RegisterHelper.ResultCallback
            public void onResult(RegisterHelper.ResultCode resultCode) {
                if (RegisterHelper.ResultCode.SUCCESS == resultCode) {
                    DtcpRegistrar.getTag();
                    // initialize runs only after a successful start and reports through
                    // resultOnlyCallback.
                    registerHelper.initialize(resultOnlyCallback);
                }
                else {
                    DtcpRegistrar.getTag();
                    unregistrationCallback.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
                }
            }
        });
    }
}
