/*
 * Picks which device records each app feature should list. getRecordsForCategory validates its
 * arguments and dispatches a FuntionCategory to one helper. Watch lists merge registered remote
 * clients with the phone's own device list, and remote lists filter by the connect types
 * ConnectUtil reports. Recording and reminder categories delegate to DeviceRecordFilters, and the
 * rest filter the remote client manager's records by protocol or by LorraTro support. Every helper
 * reads the application's managers afresh, so the result reflects the current registrations.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.channelvisibilitysettings.ChannelsVisibilitySettingsUtils;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import devicecontrol.ChannelTuner;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceRecordに関するユーティリティをまとめたクラス
 */
public class DeviceRecordUtil {

    /**
     * FuntionCategory
     *
     * DeviceRecordUtilクラスのgetRecordsForCategoryメソッドの引数に使うカテゴリを定義する
     *
     */
    public enum FuntionCategory {
        WATCH, WATCH_CHANNEL, REMOTE, MINI_REMOTE, RECORDING_TITLE, RECORDING_USER_TIMER_LIST, RECORDING_OMAKASE_LIST, RECORDING_ERROR_LIST, RECORDING_RESERVATION, DEVICESETTINGS, IMANUAL, BROADCAST_LINK, REMINDER_RESERVATION;

        /**
         * Returns a new array on each call, in declaration order, so a caller can change it
         * without affecting others.
         */
        public static FuntionCategory[] allCategories() {
            return new FuntionCategory[] { WATCH, WATCH_CHANNEL, REMOTE, MINI_REMOTE, RECORDING_TITLE, RECORDING_USER_TIMER_LIST, RECORDING_OMAKASE_LIST, RECORDING_ERROR_LIST, RECORDING_RESERVATION, DEVICESETTINGS, IMANUAL, BROADCAST_LINK, REMINDER_RESERVATION};
        }
    }

    /**
     * getRecordsForCategory
     *
     * @param context Contextオブジェクト
     * @param category パラメータに使う機能カテゴリ
     */
    public static List<DeviceRecord> getRecordsForCategory(Context context, FuntionCategory category) {
        // Both arguments are checked before the switch, because switching on a null enum would
        // throw a NullPointerException with no message.
        if (context == null || category == null) {
            throw new IllegalArgumentException("Null Context or Null FunctionCategory is not allowed");
        }

        switch (category) {
            case WATCH:
                return getWatchRecords(context, false);
            case WATCH_CHANNEL:
                return getWatchRecords(context, true);
            case REMOTE:
                return getRemoteRecords(context, false);
            case MINI_REMOTE:
                return getRemoteRecords(context, true);
            // Six categories share getRecordingRecords, which switches on the category again to
            // pick the matching DeviceRecordFilters query.
            case RECORDING_TITLE:
            case RECORDING_USER_TIMER_LIST:
            case RECORDING_OMAKASE_LIST:
            case RECORDING_ERROR_LIST:
            case RECORDING_RESERVATION:
            case REMINDER_RESERVATION:
                return getRecordingRecords(context, category);
            case DEVICESETTINGS:
                return getVisibilitySettingRecords(context);
            case IMANUAL:
                return getLorraTroRecords(context);
            case BROADCAST_LINK:
                return getConnectedRecords(context);
            // Every current constant has its own case, so no current category reaches this null.
            default:
                return null;
        }
    }

    /**
     * Registered remote clients come first, kept only when core TV is available and a record
     * exists. Dedicated XSRS clients are dropped when the flag is set. The IR devices registered on
     * this phone are then appended without filtering.
     */
    public static List<DeviceRecord> getWatchRecords(Context context, boolean doesExcludeDedicatedXsrs) {
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();

        // The ArrayList constructor copies the registered UUIDs, so the loop walks a snapshot.
        List<String> remoteList = new ArrayList<String>(((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRegisteredUuids());
        RemoteClientManager rcm = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();

        for (String uuid : remoteList) {
            // A registered client is listed only when ChannelTuner reports core TV for it and the
            // manager still holds a record for its UUID.
            if (!ChannelTuner.isCoreTvAvailable(uuid, context)) {
                continue;
            }
            DeviceRecord systemRecord = rcm.getRecord(uuid);
            if (systemRecord == null) {
                continue;
            }

            if (doesExcludeDedicatedXsrs && systemRecord.getClientType().equals(ClientType.DEDICATED_XSRS)) {
                continue;
            }
            result.add(systemRecord);
        }

        // The data manager's devices are appended after the remote clients and skip every check
        // above, so remote clients always come first.
        for (DeviceRecord item : ((TvSideView) context.getApplicationContext()).getDataManager().getDevices()) {
            result.add(item);
        }
        return result;
    }

    /**
     * isPelneRa chooses FUNCTION_PELNERA connect types (mini remote) or FUNCTION_FULLREMOTE ones
     * (full remote) for each record's device type.
     */
    public static List<DeviceRecord> getRemoteRecords(Context context, boolean isPelneRa) {
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        final ArrayList<DeviceRecord> allScrollRecords = new ArrayList<DeviceRecord>(((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS));

        for (DeviceRecord scrollRecord : allScrollRecords) {
            List<ConnectUtil.ConnectType> supportedFullremoteConnectTypesList = new ArrayList<ConnectUtil.ConnectType>();
            supportedFullremoteConnectTypesList = isPelneRa ?
                    ConnectUtil.getConnectTypes(scrollRecord.getDeviceType(), ConnectUtil.FunctionType.FUNCTION_PELNERA)
                    : ConnectUtil.getConnectTypes(scrollRecord.getDeviceType(), ConnectUtil.FunctionType.FUNCTION_FULLREMOTE);
            // A record is kept unless its connect types include NOT_SUPPORTED, so an empty
            // connect-type list also keeps it.
            if (!supportedFullremoteConnectTypesList.contains(ConnectUtil.ConnectType.NOT_SUPPORTED)) {
                result.add(scrollRecord);
            }
        }
        result.size();
        return result;
    }

    public static List<DeviceRecord> getRecordingRecords(Context context, FuntionCategory category) {
        switch (category) {
            case RECORDING_TITLE:
                return DeviceRecordFilters.getDedicatedXsrsDevices(context);
            case RECORDING_USER_TIMER_LIST:
                return DeviceRecordFilters.getRecordableScalarXsrsDevices(context);
            case RECORDING_OMAKASE_LIST:
                return DeviceRecordFilters.getXsrsReservationDevices(context);
            case RECORDING_ERROR_LIST:
                return DeviceRecordFilters.getScalarRecordDevices(context);
            case RECORDING_RESERVATION:
                return DeviceRecordFilters.getScalarOrXsrsRecordDevices(context);
            case REMINDER_RESERVATION:
                return DeviceRecordFilters.getSupportedScalarDevices(context);
        }
        // Categories without a case here, such as WATCH, get an empty list, not null.
        return new ArrayList<DeviceRecord>();
    }

    public static List<DeviceRecord> getLorraTroRecords(Context context) {
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        // Unlike getRemoteRecords, the returned list is iterated directly without a copy, and XSRS
        // records are not requested.
        final ArrayList<DeviceRecord> allScrollRecords = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR);

        for (DeviceRecord scrollRecord : allScrollRecords) {
            // Records without a display name and demo devices are dropped.
            if (DeviceRecordUtils.hasDisplayName(scrollRecord) && !scrollRecord.isDemoDevice()) {
                result.add(scrollRecord);
            }
        }
        return result;
    }

    public static List<DeviceRecord> getVisibilitySettingRecords(Context context) {
        return ChannelsVisibilitySettingsUtils.getVisibleDevices(context);
    }

    /**
     * Keeps SCALAR-only records that isLorraTroDevice accepts.
     */
    public static List<DeviceRecord> getConnectedRecords(Context context) {
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        // isLorraTroDevice gives the same acceptance rule as DeviceRecordHelper, but UNR records
        // that hasLorraTroDevice would count are never fetched here.
        final ArrayList<DeviceRecord> allScrollRecords = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);

        for (DeviceRecord scrollRecord : allScrollRecords) {
            if (DeviceRecordHelper.isLorraTroDevice(scrollRecord)) {
                result.add(scrollRecord);
            }
        }
        return result;
    }
}
