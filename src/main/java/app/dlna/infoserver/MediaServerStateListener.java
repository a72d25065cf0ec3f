/*
 * Reacts to device initialization and registration by resolving the device's media server UDN.
 * Each event creates a fresh MediaServerFinder and calls resolveMediaServer, which may store a
 * newly found UDN in the device record and its database entry. The callback given here takes no
 * action on the result. Unregister, update and service-detected events are ignored.
 */
package app.dlna.infoserver;

import android.content.Context;

import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

/**
 * Class that implements {@link DeviceStateController.DeviceStateListener} interface.
 * 
 */
public class MediaServerStateListener implements DeviceStateController.DeviceStateListener
{

    public static final String TAG = "e";

    public final Context context;

    public MediaServerStateListener(Context context)
    {
        super();
        this.context = context;
    }

    private void refreshDevice(final DeviceRecord deviceRecord)
    {
        // A new finder per event, so its thread map only ever holds this one search.
        MediaServerFinder mediaServerFinder = new MediaServerFinder(context);
        mediaServerFinder.resolveMediaServer(deviceRecord, new MediaServerFinder.UdnCallback() {

            @Override
            public void onResult(String udn, boolean isSupported)
            {
                if (isSupported)
                {
                }
            }

        });
    }

    @Override
    public void onDeviceInitialized(DeviceRecord deviceRecord)
    {
        // A null record makes resolveMediaServer throw IllegalArgumentException.
        refreshDevice(deviceRecord);
    }

    @Override
    public void onDeviceRegistered(DeviceRecord deviceRecord)
    {
        refreshDevice(deviceRecord);
    }

    @Override
    public void onDeviceUnregistered(String idString)
    {
    }

    @Override
    public void onDeviceUpdated(DeviceRecord deviceRecord)
    {
    }

    @Override
    public void onServiceDetected(DeviceRecord deviceRecord, String serviceId, SsdpServiceType serviceType)
    {
    }

}
