/*
 * Reports a screen-view action log for the detail screen. logDetailLaunch reads the id, service
 * and info type from the launch Bundle, and logDetailAction maps service and info type to a
 * ScreenID through getScreenId. sendScreenLog then hands that ScreenID to the application's action
 * logger. The Bundle keys read here are the ones DetailNavigator writes.
 */
package detail;

import android.content.Context;
import android.os.Bundle;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;

/**
 * 詳細画面のActionLog送信
 */

public class DetailActionLogger {

    /**
     * Bundleの内容からActionLogを送信する
     */
    public static void logDetailLaunch(Context context, Bundle extras, ExecuteType actionlogExecuteType) {
        String id = getDetailId(extras);

        DetailConfig.Service service = (DetailConfig.Service) extras.getSerializable("service");
        DetailConfig.InfoType infoType = (DetailConfig.InfoType) extras.getSerializable("info_type");
        // Bundles without a service, such as the one built by DetailNavigator.showDemo, produce no
        // log at all.
        if (service == null) {
            return;
        }
        logDetailAction(context, id, service, infoType, actionlogExecuteType);
    }

    /**
     * 画面IDを指定してActionLogを送信する
     */
    public static void sendScreenLog(Context context, ScreenID screenID, ExecuteType actionlogExecuteType) {
        // The application context must be a TvSideViewApplication, otherwise this cast throws
        // ClassCastException.
        TvSideViewApplication tvSideView = (TvSideViewApplication)context.getApplicationContext();
        tvSideView.getActionLogger().reportScreenView(screenID, actionlogExecuteType);
    }

    public static void logDetail(Context context, String id, DetailConfig.Service service, DetailConfig.InfoType infoType, ExecuteType actionlogExecuteType) {
        logDetailAction(context, id, service, infoType, actionlogExecuteType);
    }

    public static void logDetailAction(Context context, String id, DetailConfig.Service service, DetailConfig.InfoType type, ExecuteType actionlogExecuteType) {
        ScreenID screenID = getScreenId(service, type);
        // Callers may pass null here, and the report then uses ExecuteType.detail.
        if (actionlogExecuteType == null) {
            actionlogExecuteType = ExecuteType.detail;
        }

        // Both branches send the same screen view, and the id never reaches the logger.
        if (id == null) {
            sendScreenLog(context, screenID, actionlogExecuteType);
        } else {
            // Airing Id, Program Idは送信しない
            sendScreenLog(context, screenID, actionlogExecuteType);
        }
    }

    /**
     * Keys are checked in priority order, so a Bundle holding both detail_id and an airing id
     * yields detail_id; a key present with a null value returns null instead of falling through to
     * the next key.
     */
    public static String getDetailId(Bundle extras) {
        if (extras.containsKey("detail_id")) {
            return extras.getString("detail_id");
        }

        if (extras.containsKey("program_detail_airing_id_key")) {
            return extras.getString("program_detail_airing_id_key");
        }

        if (extras.containsKey("cast_detail_id_key")) {
            return extras.getString("cast_detail_id_key");
        }

        return null;
    }

    public static ScreenID getScreenId(DetailConfig.Service service, DetailConfig.InfoType infoType) {
        // Cast info wins over the service: a RECORDING service with InfoType.CAST still maps to
        // CATEGORY_CASTNCREW.
        if (infoType == DetailConfig.InfoType.CAST) {
            return ScreenID.CATEGORY_CASTNCREW;
        }

        switch (service) {
            case EPG:
                return ScreenID.CATEGORY_EPG;
            case RECORDING:
                return ScreenID.CATEGORY_RECORDING;
            case CSS:
                return ScreenID.FEATURE_CSS;
            // Services not listed here, such as DYNAMIC_VOD and RECORDING_REMINDER used by
            // DetailNavigator, map to CATEGORY_ERROR.
            default:
                return ScreenID.CATEGORY_ERROR;
        }
    }
}
