package app.lorratro;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

/**
 * 接続されたデバイスの情報をWebAppControllerに伝えるためのリスナです。
 */
public class LorraTroDeviceListener implements DeviceStateController.DeviceStateListener {

    public static final String TAG = "a";

    public final Context mContext;

    public LorraTroDeviceListener(Context context) {
        mContext = context;
    }

    @Override
    public void onDeviceInitialized(DeviceRecord record) {
        // Only devices that support LorraTro start a subsession, and only while the
        // application reports active work; otherwise the event is ignored.
        if (isLorraTroDevice(record) && ((TvSideViewApplication) mContext.getApplicationContext()).hasActiveWork()) {
            record.getUuid();

            ((TvSideViewApplication) mContext.getApplicationContext()).getWebAppController()
                    .connectDevice(record.getUuid());
        }
    }

    @Override
    public void onServiceDetected(DeviceRecord record, String svcType, SsdpServiceType ssdpSvcType) {
    }

    @Override
    public void onDeviceRegistered(DeviceRecord record) {
        // Same rule as onDeviceInitialized, so a device may connect through either event.
        if (isLorraTroDevice(record) && ((TvSideViewApplication) mContext.getApplicationContext()).hasActiveWork()) {
            record.getUuid();

            ((TvSideViewApplication) mContext.getApplicationContext()).getWebAppController()
                    .connectDevice(record.getUuid());
        }
    }

    @Override
    public void onDeviceUpdated(DeviceRecord record) {
        // Any update disconnects the subsession, with no LorraTro check; in this listener a
        // device is reconnected only by the initialized or registered events.
        record.getUuid();

        ((TvSideViewApplication) mContext.getApplicationContext()).getWebAppController()
                .disconnectDevice(record.getUuid());
    }

    @Override
    public void onDeviceUnregistered(String uuid) {
        ((TvSideViewApplication) mContext.getApplicationContext()).getWebAppController()
                .disconnectDevice(uuid);
    }

    /*
     * DeviceRecordがBroadcastLinkをサポートしている機器であるか判定します。
     */
    public static boolean isLorraTroDevice(DeviceRecord device) {
        // A null record or null remote type counts as unsupported, so callers need no null check.
        if (device == null || device.getDtvRemoteType() == null) {
            return false;
        }
        if (device.getDtvRemoteType().equals("DTV_BAARCo")) {
            // DtvRemoteTypeがDTV_BAARCoの機器は除外する
            return false;
        }
        // Otherwise support depends only on whether the device offers the LorraTro scalar
        // service.
        return DeviceRecordUtils.hasScalarService(device, TVSScalarService.LorraTro);
    }
}
