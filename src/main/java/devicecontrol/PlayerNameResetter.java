/*
 * Listens for device state changes and acts only when a device is unregistered: it then checks
 * whether any watch-category device is a live tuner, and clears the stored player name if none is.
 */
package devicecontrol;

import android.content.Context;

import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.List;

public class PlayerNameResetter implements DeviceStateController.DeviceStateListener {

    public Context context;

    public PlayerNameResetter(Context context) {
        this.context = context;
    }

    @Override
    public void onDeviceRegistered(DeviceRecord deviceRecord) {

    }

    @Override
    public void onDeviceInitialized(DeviceRecord info) {

    }

    @Override
    public void onServiceDetected(DeviceRecord record, String deviceUdn, SsdpServiceType serviceType) {

    }

    @Override
    public void onDeviceUpdated(DeviceRecord info) {

    }

    @Override
    public void onDeviceUnregistered(String deviceUdn) {
        // deviceUdn is not used; the whole watch-category list is re-read and checked.
        List<DeviceRecord> watchRecordList = DeviceRecordUtil.getRecordsForCategory(context, DeviceRecordUtil.FuntionCategory.WATCH);
        AiringAvailability airingAvailability = new AiringAvailability(context, watchRecordList);
        // A null or empty list also counts as no watchable device, so the name is cleared in that
        // case too.
        if(!airingAvailability.hasWatchableDevice()){
            PlayerNamePrefs.clearPlayerName(context);
        }

    }
}
