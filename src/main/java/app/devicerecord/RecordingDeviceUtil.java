/*
 * Classifies a DeviceRecord by the major type of its device type. BDR and NASNE always count as
 * recorders. CORETV counts for recording only when the application's remote client manager, looked
 * up by the device's UUID, reports recording support. Every other major type yields false in both
 * checks.
 */
package app.devicerecord;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

public class RecordingDeviceUtil {
    //レコーダー機ならtrue
    public static boolean isRecorderDevice(DeviceRecord deviceRecord) {
        DeviceType deviceType = deviceRecord.getDeviceType();
        switch (deviceType.getMajorType()) {
            case BDR:
            case NASNE:
                return true;
            default:
                break;
        }
        return false;
    }

    // レコーダー機、もしくはTV機がレコーダー系サービス対応機器ならtrue
    public static boolean isAvailableForRecording(DeviceRecord deviceRecord, Context context) {
        if (deviceRecord == null) {
            return false;
        }

        DeviceType deviceType = deviceRecord.getDeviceType();
        switch (deviceType.getMajorType()) {
            case BDR:
            case NASNE:
                return true;
            case CORETV:
                // CORETVはデバイス情報から録画機器として扱うかを判断する
                if (context == null) {
                    return false;
                }
                // The application object must be a TvSideViewApplication, or the cast throws
                // ClassCastException. The support flag comes from the record that getRecord
                // returns for this device's UUID.
                TvSideViewApplication tsv = (TvSideViewApplication) context.getApplicationContext();
                return tsv.getRemoteClientManager().getRecord(deviceRecord.getUuid()).isRecordingSupported();
        }
        return false;
    }
}
