/*
 * Classifies each device's remote content access expiry and turns it into warning text.
 * getRecordStatusCode reads the expire time and expire date from the record and maps them to one
 * of six status codes. The message methods map those codes to string resources and insert the days
 * left from RecordTimeUtil. filterRecords picks the devices that need a warning, using the last
 * check date stored by updateLastViewedTime so that a device is not warned about twice in one day,
 * and a time of 4294967295 marks an unset value, which is treated as expired.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.RecordTimeUtil;

import app.devices.DeviceRecordUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A utility class to assist to show the remote access expiration: - get text
 * for specific device status
 */
public class RecordingStatusUtil {
    public static final String TAG = "q";

    /**
     * Devices with this many days left or fewer count as expiring soon in isRecordingExpiringSoon.
     */
    public static final int EXPIRING_SOON_DAYS = 30;

    /**
     * These codes share one map key space with plain day counts in getMultipleStatusMessage, where
     * a STATUS_WITH_DATE entry is replaced by its number of days left.
     */
    public static final int STATUS_PENDING = 100;
    public static final int STATUS_PENDING_DEDICATED = 200;
    public static final int STATUS_EXPIRED = 300;
    public static final int STATUS_WITH_DATE = 400;
    public static final int STATUS_ZERO_DAYS = 500;
    public static final int STATUS_ONE_DAY = 600;

    /**
     * True only for a plain dated expiry: neither pending (time at most zero with a positive date)
     * nor the unset marker. For example, time 0 with date 0 is not pending, so it returns true.
     */
    public static boolean isUnsupportedRecord(DeviceRecord device) {
        long time = device.getRemoteAccessExpireTimeInMillis();
        long date = device.getRemoteAccessExpireDateTimeInMillis();
        return !isPendingStatus(time, date) && !isUnsetTime(time);
    }

    public static boolean isRecordedToday(final DeviceRecord device) {
        long lastCheck = device.getLastRemoteAccessExpireCheckDate();
        // Both timestamps are reduced to whole days since the epoch by integer division, so the
        // comparison is by UTC calendar day. A last check of zero or less means the device was
        // never checked and returns false. For example, 90,000,000 ms becomes 90,000 s, which is
        // day 1.
        return lastCheck > 0 && toDays(lastCheck / 1000L) == toDays(System.currentTimeMillis() / 1000L);
    }

    public static boolean isRecordingExpiringSoon(final DeviceRecord device) {
        long time = device.getRemoteAccessExpireTimeInMillis();
        long date = device.getRemoteAccessExpireDateTimeInMillis();
        // With neither value positive, there is no expiry to count down.
        if (time <= 0 && date <= 0) {
            return false;
        }
        long daysLeft = RecordTimeUtil.getDaysUntilRecord(device);
        // Negative day counts also pass this test, so expiries that have already elapsed are
        // reported as expiring soon.
        return daysLeft <= EXPIRING_SOON_DAYS;
    }

    /**
     * Integer division, so 172,799 seconds gives 1 day.
     */
    public static long toDays(long seconds) {
        return seconds / 86400L;
    }

    public static String getStatusMessage(Context context, List<DeviceRecord> filteredContents) {
        if (filteredContents == null || filteredContents.isEmpty()) {
            // no device at warning list
            return null;
        }

        String message;
        // A single device gets a sentence that names it; two or more get the grouped list from
        // getMultipleStatusMessage.
        if (filteredContents.size() == 1) {
            message = getSingleStatusMessage(context, filteredContents.get(0));
        } else {
            message = getMultipleStatusMessage(context, filteredContents);
        }
        return message;
    }

    public static String getMultipleStatusMessage(Context context, List<DeviceRecord> list) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.msg_recording_list_remote_content_access_limit_multi));
        sb.append("\n");
        sb.append(context.getString(R.string.IDMR_TEXT_SEE_LIST));
        sb.append("\n");

        // Keys are status codes, except that STATUS_WITH_DATE is replaced by the days left, so
        // devices with the same status or the same day count are grouped under one key. For
        // example, two devices with 12 days left each end up as one entry under key 12 that lists
        // both alias names.
        Map<Long, String> devices = new ConcurrentHashMap<Long, String>();
        for (DeviceRecord device : list) {
            long statuscode = getRecordStatusCode(device);
            // status code has the number of days left
            if (statuscode == STATUS_WITH_DATE) {
                statuscode = RecordTimeUtil.getDaysUntilRecord(device);
            }

            String oldString = devices.get(statuscode);
            if (oldString == null) { // first device of this type
                String newString = device.getClientAliasName() + ":\n";
                devices.put(statuscode, newString);
            } else {
                // there are other devices of this type, add this one
                String newValue = oldString + device.getClientAliasName() + ":\n";
                devices.put(statuscode, newValue);
            }
        }

        // Groups are emitted in the map's iteration order, which is not sorted by key. Each group
        // prints its alias lines followed by one message chosen by the key. Any key other than the
        // five fixed codes handled below is treated as a day count.
        for (long ndays : devices.keySet()) {
            sb.append("\n");
            sb.append(devices.get(ndays));
            switch ((int) ndays) {
                case STATUS_PENDING_DEDICATED:
                    sb.append(context.getString(R.string.msg_recording_fetching_content_list_failed));
                    break;
                case STATUS_PENDING:
                    sb.append(context.getString(R.string.msg_recording_checking_remote_content_access_limit));
                    break;
                case STATUS_EXPIRED:
                    sb.append(context.getString(R.string.IDMR_TEXT_CONTENTS_LIST_COULD_NOT_BE_RETRIEVED));
                    break;
                case STATUS_ZERO_DAYS:
                    sb.append(context.getString(R.string.msg_recording_remote_content_expiring_zero_days));
                    break;
                case STATUS_ONE_DAY:
                    sb.append(context.getString(R.string.msg_recording_remote_content_expiring_one_day));
                    break;
                default: // number of days left
                    sb.append(context.getString(R.string.msg_recording_remote_content_expiring, ndays));
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    public static String getSingleStatusMessage(Context context, DeviceRecord device) {
        StringBuilder sb = new StringBuilder();
        // Each case passes the device alias name into the string resource, and STATUS_WITH_DATE
        // also passes the days left. The default returns null before the see-list line is added.
        switch (getRecordStatusCode(device)) {
            case STATUS_PENDING_DEDICATED:
                sb.append(context.getString(R.string.msg_recording_fetching_content_list_failed_for_device, device.getClientAliasName()));
                break;
            case STATUS_PENDING:
                sb.append(context.getString(R.string.msg_recording_checking_remote_content_access_limit_for_device, device.getClientAliasName()));
                break;
            case STATUS_EXPIRED:
                sb.append(context.getString(R.string.msg_recording_retrieval_failed, device.getClientAliasName()));
                break;
            case STATUS_WITH_DATE:
                sb.append(context.getString(R.string.msg_recording_content_expiring_soon, device.getClientAliasName(),
                        RecordTimeUtil.getDaysUntilRecord(device)));
                break;
            case STATUS_ZERO_DAYS:
                sb.append(context.getString(R.string.msg_recording_remote_content_expiring_zero_cell, device.getClientAliasName()));
                break;
            case STATUS_ONE_DAY:
                sb.append(context.getString(R.string.msg_recording_remote_content_expiring_one_day_cell, device.getClientAliasName()));
                break;
            default:
                return null;
        }

        sb.append("\n");
        sb.append(context.getString(R.string.IDMR_TEXT_SEE_LIST));

        return sb.toString();
    }

    /**
     * Wraps one device in a list and filters with isWarningDisplay false. A pending or unset
     * device is therefore always returned, while a dated one is returned only if it expires soon
     * and was not checked today.
     */
    public static List<DeviceRecord> filterSingleRecord(DeviceRecord device) {
        List<DeviceRecord> list = new ArrayList<DeviceRecord>();
        list.add(device);
        return filterRecords(list, false);
    }

    public static List<DeviceRecord> filterRecords(List<DeviceRecord> allContents, boolean isWarningDisplay) {
        List<DeviceRecord> filteredContents = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : allContents) {
            long time = device.getRemoteAccessExpireTimeInMillis();
            long date = device.getRemoteAccessExpireDateTimeInMillis();
            // Pending and unset devices are always candidates, but when isWarningDisplay is true
            // they are suppressed once checked today. Dated devices ignore isWarningDisplay and
            // need both an unchecked day and an expiry within EXPIRING_SOON_DAYS.
            if (isPendingStatus(time, date) || isUnsetTime(time)) {
                if (!isWarningDisplay || !isRecordedToday(device)) {
                    filteredContents.add(device);
                }
            } else if (!isRecordedToday(device) && isRecordingExpiringSoon(device)) {
                filteredContents.add(device);
            }
        }
        return filteredContents;
    }

    public static String getStatusText(Context context, DeviceRecord device) {
        // Short per-device text without the see-list line; only STATUS_EXPIRED names the device.
        // Any other code returns null.
        switch (getRecordStatusCode(device)) {
            case STATUS_PENDING:
                return context.getString(R.string.msg_recording_checking_remote_content_access_limit);
            case STATUS_PENDING_DEDICATED:
                return context.getString(R.string.msg_recording_fetching_content_list_failed);
            case STATUS_EXPIRED:
                return context.getString(R.string.msg_recording_retrieval_failed, device.getClientAliasName());
            case STATUS_WITH_DATE:
                long daysUntilRecord = RecordTimeUtil.getDaysUntilRecord(device);
                return context.getString(R.string.msg_recording_remote_content_expiring, daysUntilRecord);
            case STATUS_ZERO_DAYS:
                return context.getString(R.string.msg_recording_remote_content_expiring_zero_days);
            case STATUS_ONE_DAY:
                return context.getString(R.string.msg_recording_remote_content_expiring_one_day);
        }

        return null;
    }

    /**
     * Translates the remote access expire time value to a status code.
     *
     * @param targetDevice the selected device instance
     * @return status code
     */
    public static int getRecordStatusCode(DeviceRecord targetDevice) {
        long time = targetDevice.getRemoteAccessExpireTimeInMillis();
        long date = targetDevice.getRemoteAccessExpireDateTimeInMillis();
        // Only the two pending outcomes depend on this flag: a device that
        // DeviceRecordUtils.isNasne accepts gets STATUS_PENDING_DEDICATED instead of
        // STATUS_PENDING.
        boolean isNasneDevice = DeviceRecordUtils.isNasne(targetDevice);

        // Pending is tested before the unset marker, and then the day count decides. For example,
        // time -5 with date 0 is neither pending nor unset. It skips RecordTimeUtil because the
        // time is negative, keeps daysUntilRecord at 0 and returns STATUS_ZERO_DAYS.
        if (isPendingStatus(time, date)) {
            if (isNasneDevice) {
                return STATUS_PENDING_DEDICATED;
            } else {
                return STATUS_PENDING;
            }
        }

        if (isUnsetTime(time)) {
            return STATUS_EXPIRED;
        }

        // case if remoteAccessExpireTime = 0, 1 or valid time
        long daysUntilRecord = 0;
        if (time >= 0) {
            daysUntilRecord = RecordTimeUtil.getDaysUntilRecord(targetDevice);
        }
        if (daysUntilRecord == 0) {
            return STATUS_ZERO_DAYS;
        }

        if (daysUntilRecord == 1) {
            return STATUS_ONE_DAY;
        }

        // A negative day count can only come from RecordTimeUtil when the time is non-negative,
        // and it is reported as pending rather than expired.
        if (daysUntilRecord < 0) {
            if (isNasneDevice) {
                return STATUS_PENDING_DEDICATED;
            } else {
                return STATUS_PENDING;
            }
        }

        return STATUS_WITH_DATE;
    }

    public static boolean isPendingStatus(long time, long date) {
        return time <= 0 && date > 0;
    }

    public static boolean isExpired(DeviceRecord aDeviceAtRemoteList) {
        long time = aDeviceAtRemoteList.getRemoteAccessExpireTimeInMillis();
        long date = aDeviceAtRemoteList.getRemoteAccessExpireDateTimeInMillis();
        // pending status?
        if (isPendingStatus(time, date)) {
            // Pending counts as expired here, whereas getRecordStatusCode reports it as a pending
            // status.
            return true;
        }

        // case if remoteAccessExpireTime = 0, 1 or valid time
        long daysUntilRecord = 0;
        if (time >= 0) {
            daysUntilRecord = RecordTimeUtil.getDaysUntilRecord(aDeviceAtRemoteList);
        }
        // Zero or fewer days left counts as expired, including the default of 0 used when the time
        // is negative.
        return daysUntilRecord <= 0;
    }

    /**
     * Returns whether the expire time holds the unset marker value (0xFFFFFFFF).
     */
    public static boolean isUnsetTime(long time) {
        return time == 4294967295L;
    }

    /**
     * marks last check as TODAY
     */
    public static void updateLastViewedTime(DeviceRecord device) {
        // A negative expire time leaves the last check date untouched. Otherwise the current time
        // is written to the record and persisted asynchronously. filterRecords then stops
        // reporting the device for the rest of the UTC day; for pending and unset devices this
        // happens only when isWarningDisplay is true.
        if (device.getRemoteAccessExpireTimeInMillis() >= 0) {
            device.setLastRemoteAccessExpireCheckDate(System.currentTimeMillis());
            DeviceDbAccessor.getInstance().updateAsync(device);
        }
    }
}
