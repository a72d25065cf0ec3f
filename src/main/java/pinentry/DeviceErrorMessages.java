/*
 * Maps device connection and function failures to localized error strings. Each method switches on
 * a result or function type and uses the DeviceRecord's device type and registration flags to pick
 * a string resource; several fill in the device's client alias name. getFunctionErrorResId is the
 * shared core: it is called through getFunctionErrorMessage and by getWolErrorResId for every
 * result other than the two network errors. It delegates to getReservationErrorResId or
 * getRecordErrorResId depending on whether the device is a recorder.
 */
package pinentry;

import android.content.Context;

import app.permission.PhonePermissionDialog;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel;
import com.draratro.tvsideview.ui.fragment.WolModel;
import com.draratro.tvsideview.util.DialogUtils;

public class DeviceErrorMessages {
    public static String getInitErrorMessage(Context activity, DeviceInitResult result, DeviceRecord record) {
        // Both network results share the Wi-Fi message; any other result, including those not
        // listed, gets the generic cannot-connect text.
        switch (result){
            case WIFI_ERROR:
            case NETWORK_ERROR:
                return activity.getString(R.string.IDMR_TEXT_CONNECTION_ERROR_WIFI);
            case AUTH_FAILED_DISPLAY_OFF:
                return activity.getString(R.string.IDMR_TEXT_AUTHENTICATION_FAILED_ON_ANDROID);
        }
        return activity.getString(R.string.IDMR_TEXT_CANNOT_CONNECT_DEVICE);
    }

    public static String getFunctionErrorMessage(Context activity, DeviceRecord record, ConnectUtil.FunctionType fn) {
        int mes = getFunctionErrorResId(record, fn);
        // The resource text is used as a format pattern with the alias name as its only argument.
        return String.format(activity.getString(mes), record.getClientAliasName());
    }

    public static String getRemoteInitErrorMessage(Context activity, RemoteInitializeModel.RemoteInitResult result, String logScope, DeviceRecord record) {
        switch (result) {
            case out_of_connection:
                return activity.getString(R.string.IDMR_TEXT_UNABLE_TO_REGISTER, record.getClientAliasName());
            case access_denied_expire:
                return activity.getString(R.string.TRC_STBINFOLIST_ERROR_UNABLECONNECT_NEW, record.getClientAliasName());
            case access_denied:
                // Checked in order: CORETV devices first, then devices where isXsrsReservation is
                // true, otherwise the paired-device message.
                if (record.getDeviceType().getMajorType() == MajorDeviceType.CORETV) {
                    return activity.getString(R.string.TRC_TV_ACCESEEDERROR_STBLIST);
                }
                if(record.getDeviceType().isXsrsReservation())
                    return activity.getString(R.string.IDS_R_TITLE_SIDEVIEW_DISCREPANCY);
                return activity.getString(R.string.TRC_PAIREDTV_ACCESEEDERROR_STBLIST);
            case time_not_adjusted:
                return activity.getString(R.string.IDMR_TEXT_OUT_OF_SYNC_ANDROID);
            case system_permission_error:
                return PhonePermissionDialog.getRationaleMessage(activity, record);
        }

        // Unlisted results get a general message built from the log scope and the result's value.
        return DialogUtils.buildErrorMessage(activity, activity.getString(R.string.IDMR_TEXT_UNABLE_TO_CONNECT, record.getClientAliasName()), logScope, result.getValue());
    }

    public static int getFunctionErrorResId(final DeviceRecord record, ConnectUtil.FunctionType fn) {
        // Recorder here means BDR or NASNE major type, as decided by isRecorderType.
        boolean isMediaMajor = isRecorderType(record.getDeviceType().getMajorType());
        switch (fn) {
            // Title info and detail failures on recorders use the reservation message chain;
            // non-recorders get fixed messages.
            case FUNCTION_GET_REC_TITLE_INFO:
                if (isMediaMajor)
                    return getReservationErrorResId(record);
                return R.string.IDMR_TEXT_CANNOT_CONNECT_VIDEO_NG;
            case FUNCTION_GET_REC_TITLE_DETAIL:
                if (isMediaMajor)
                    return getReservationErrorResId(record);
                return R.string.IDMR_TEXT_UNABLE_TO_CONNECT;
            case FUNCTION_DELETE_TIMER_TITLE:
            case FUNCTION_STOP_TIMER_RECORDING:
            case FUNCTION_ADD_TIMER:
            case FUNCTION_GET_TIMER_TITLE_LIST:
            case FUNCTION_GET_ERROR_TITLE_LIST:
            case FUNCTION_PROTECT_REC_TITLE:
            case FUNCTION_DELETE_REC_TITLE:
            case FUNCTION_GET_REC_TITLE_LIST:
                // For these record and timer functions the roles flip: non-recorders go through
                // getRecordErrorResId, recorders get the plain unable-to-connect text.
                if (!isMediaMajor)
                    return getRecordErrorResId(record);
                return R.string.IDMR_TEXT_UNABLE_TO_CONNECT;
            case FUNCTION_PELNERA:
            case FUNCTION_DMS:
            case FUNCTION_STREAMING:
                // No break: streaming functions on devices that are neither BDR10G-or-later nor
                // NASNE fall through to the default message.
                if (DeviceType.isBDR10GorLater(record.getDeviceType()) ||
                        record.getDeviceType().getMajorType() == MajorDeviceType.NASNE) {
                    return R.string.IDMR_TEXT_CANNOT_CONNECT_MEDIA;
                }
            default:
                return R.string.IDMR_TEXT_CANNOT_CONNECT_VIDEO_NG;
        }
    }

    public static int getRecordErrorResId(final DeviceRecord record) {
        // Remote recording registration wins over telepathy support when both are set.
        if (record.isRemoteRecRegistered())
            return R.string.IDMR_TEXT_UNABLE_TO_CONNECT;
        else if (record.isTelepathySupported()) {
            return R.string.IDMR_TEXT_CANNOT_RECORD_SETTINGS_ANDROID;
        }
        return R.string.IDMR_TEXT_CANNOT_CONNECT_VIDEO_NG;
    }

    public static int getReservationErrorResId(final DeviceRecord record) {
        // Remote play registration is checked before the XSRS reservation type.
        if (record.isRemotePlayRegistered())
            return R.string.IDMR_TEXT_UNABLE_TO_CONNECT;
        else if (record.getDeviceType().isXsrsReservation()) {
            return R.string.IDS_SRW33_STR_TXT_ERROR_CANT_REGISTER_RESERVATIONS;
        }
        return R.string.IDMR_TEXT_CANNOT_RECORD_SETTINGS_ANDROID;
    }

    public static int getWolErrorResId(Context activity, WolModel.WolResult result, DeviceRecord record, ConnectUtil.FunctionType fn) {
        switch (result) {
            case NetworkNotConnectedError:
            case WiFiError:
                return R.string.IDMR_TEXT_CONNECTION_ERROR_WIFI;
            // Timeout and general errors give the same result as any unlisted value.
            case Timeout:
            case GeneralError:
                return getFunctionErrorResId(record, fn);
        }
        return getFunctionErrorResId(record, fn);
    }

    public static boolean isRecorderType(MajorDeviceType type) {
        // NASNE counts as a recorder alongside BDR in every mapping above.
        return type == MajorDeviceType.BDR
                || type == MajorDeviceType.NASNE;
    }
}
