/*
 * Keeps the stored Japanese-EPG flag in step with the selected device, and decides from the stored
 * country whether EPG is enabled. updateEpgState looks up the device record by id and derives the
 * flag through isJapanScalar. isEpgEnabled asks CountryConfiguration about the country code read
 * from EpgPreferences.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import app.devices.DeviceRecordUtils;
import app.epg.EpgPreferences;
import app.support.EpgPrefs;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class EpgHelper {

    public static void updateEpgState(Context context, boolean isDeviceSelected, String deviceId) {

        if (context == null) {
            return;
        }

        // Without a selected device the stored value is written back unchanged
        boolean isEpgJp = false;
        if (!isDeviceSelected) {
            isEpgJp = EpgPrefs.isSourceJp(context);
        } else if (!TextUtils.isEmpty(deviceId)) {

            DeviceRecord dr = DeviceRecordUtils.findRecordByUuid(context, deviceId);

            // An unknown id returns before anything is written. A selected device with an empty id
            // skips the lookup, so false is stored.
            if (dr == null) {
                return;
            }

            isEpgJp = isJapanScalar(dr);
        }

        EpgPrefs.setSourceJp(context, isEpgJp);
    }

    public static boolean isJapanScalar(DeviceRecord dr) {
        if (dr == null) {
            return false;
        }
        // Both conditions must hold: a dedicated scalar client in the JPN area. Any other client
        // type or area gives false.
        return ClientType.DEDICATED_SCALAR == dr.getClientType() && AreaCode.JPN == dr.getArea();
    }

    public static boolean isEpgEnabled(Context context) {
        if (context == null) {
            return false;
        }

        new EpgPreferences();
        String countryCode = EpgPreferences.getCountry();

        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }

        return CountryConfiguration.isEpgEnabled(countryCode);
    }
}
