package adid;

import android.content.Context;

import com.draratro.tvsideview.common.util.DebugLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising ID information from Google Play services. The call blocks, so it
 * must not run on the main thread.
 */
public class AdvertisingInfoProvider {

    public static final String TAG = AdvertisingInfoProvider.class.getSimpleName();

    private AdvertisingInfoProvider() {
    }

    /**
     * When the information cannot be read (no Play services, called on the main thread, an I/O
     * error), returns an Info with no ID and ad tracking limited, so nothing is matched against it.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "no advertising id info: " + e);
            return new AdvertisingIdClient.Info(null, true);
        }
    }
}
