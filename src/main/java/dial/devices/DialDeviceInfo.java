/*
 * Builds DIAL launch descriptions for known remote devices: each DeviceRecord is read once, in the
 * constructor, into an id, a DIAL app name, a model field and the DIAL service URL. fromRecord
 * drops any record for which resolveAppName yields no name. listDialDevices applies that filter to
 * the records the application's RemoteClientManager holds for the SCALAR and UNR protocols.
 * Instances sort by device id, then app name, then model, with nulls first.
 */
package dial.devices;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class DialDeviceInfo implements Comparable<DialDeviceInfo> {

    public static final String CORE_TV_DIAL_ID = "FY13_CoreTV_DIAL";

    public static final String ANDROID_TV_DIAL_ID = "Android_TV_DIAL";

    public static final String ANDROID_TV_DIAL_V1_ID = "Android_TV_DIAL_v1.0.0";

    public static final String BDP_DIAL_ID = "FY13_BDP_DIAL";

    /**
     * Public mutable fields. The getters return them unchanged, and compareTo reads them through
     * those getters.
     */
    public String deviceId;

    public String dialAppName;

    /**
     * Filled from the record's UUID, not from a model name.
     */
    public String deviceModel;

    public String dialUrl;

    public DialDeviceInfo() {
    }

    public DialDeviceInfo(DeviceRecord record) {
        deviceId = record.getDeviceId();
        // resolveAppName runs before deviceModel and dialUrl are set. It reads only the record, so
        // this order does not change its result.
        dialAppName = resolveAppName(record);
        deviceModel = record.getUuid();
        dialUrl = DeviceRecordUtils.getServiceUrl(record, SsdpServiceType.DIAL);
    }

    /**
     * Returns null for a null record, or for one whose app name is null or empty, so callers only
     * get devices with a usable DIAL app.
     */
    public static DialDeviceInfo fromRecord(DeviceRecord record) {
        if (record == null) {
            return null;
        }
        DialDeviceInfo dialDeviceInfo = new DialDeviceInfo(record);
        if (TextUtils.isEmpty(dialDeviceInfo.dialAppName)) {
            return null;
        }

        return dialDeviceInfo;
    }

    /**
     * Returns null, not an empty list, when there is no context, no application context or no
     * manager; otherwise it returns a possibly empty list. The application context must be the
     * app's own Application subclass, or the cast throws.
     */
    public static List<DialDeviceInfo> listDialDevices(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return null;
        }
        RemoteClientManager remoteClientManager = ((TvSideViewApplication) context.getApplicationContext())
                .getRemoteClientManager();
        if (remoteClientManager == null) {
            return null;
        }

        ArrayList<DeviceRecord> deviceList = remoteClientManager.getRecordsByProtocol(
                ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.UNR);
        List<DialDeviceInfo> result = new ArrayList<DialDeviceInfo>();
        DialDeviceInfo dialDeviceInfo;
        for (DeviceRecord record : deviceList) {
            dialDeviceInfo = DialDeviceInfo.fromRecord(record);
            if (dialDeviceInfo != null) {
                result.add(dialDeviceInfo);
            }
        }

        return result;
    }

    @Override
    public int compareTo(DialDeviceInfo another) {
        int result = compareNullable(getDeviceId(), another.getDeviceId());
        if (result == 0) {
            result = compareNullable(getDialAppName(), another.getDialAppName());
        }
        if (result == 0) {
            result = compareNullable(getDeviceModel(), another.getDeviceModel());
        }
        return result;
    }

    /**
     * Orders null before any string and treats two nulls as equal; otherwise it uses
     * String.compareTo.
     */
    private static int compareNullable(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Precedence runs in three steps. For the two device types tested first, a metadata type
     * starting with ANDROID_TV_DIAL_ID is used as is, and anything else falls back to
     * ANDROID_TV_DIAL_V1_ID. For every other type, a non-empty metadata type wins. Only then does
     * the major type pick a fixed id; each major type maps just one device type, and the rest give
     * null.
     */
    public final String resolveAppName(DeviceRecord deviceRecord) {
        if (deviceRecord.getDeviceType() == DeviceType.BRAVIA2015
                || deviceRecord.getDeviceType() == DeviceType.BRAVIA2016) {
            String metaUxModel = deviceRecord.getMetaUxDeviceType();
            if (metaUxModel != null && metaUxModel.startsWith(ANDROID_TV_DIAL_ID)) {
                return metaUxModel;
            }
            return ANDROID_TV_DIAL_V1_ID;
        }

        if (!TextUtils.isEmpty(deviceRecord.getMetaUxDeviceType())) {
            return deviceRecord.getMetaUxDeviceType();
        }

        // Reached only when the metadata type is null or empty. getDeviceType() must be non-null
        // here, or getMajorType throws.
        switch (deviceRecord.getDeviceType().getMajorType()) {
            case CORETV:
                if (deviceRecord.getDeviceType() == DeviceType.BRAVIA2013) {
                    return CORE_TV_DIAL_ID;
                }
                return null;
            case BDP:
                if (deviceRecord.getDeviceType() == DeviceType.BDP8G) {
                    return BDP_DIAL_ID;
                }
                return null;
            case BDV:
                if (deviceRecord.getDeviceType() == DeviceType.BDV6G) {
                    return BDP_DIAL_ID;
                }
                return null;
            default:
                return null;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDialAppName() {
        return dialAppName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

}
