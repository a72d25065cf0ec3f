/*
 * Decides whether a recording can be transferred, and as HD, SD, both or neither. It also reports
 * storage sizes for a file. The three getTransferType entry points start from metadata, a device
 * record or a device id. Each narrows to the record-based rule when less is known. Whenever the
 * device feature or the device check fails, the result depends only on sdMode: ONLY_SD or
 * CAN_NOT_TRANSFER.
 */
package com.draratro.tvsideview.common.telvalin;

import browse.VideoCodecSupport;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.io.File;
import java.util.ArrayList;

import app.devices.DeviceRecordUtils;

public class TelvaLinUtil {

    public static final String TAG = "TelvaLinUtil";

    /**
     * Returns -1 for a null or missing file, so callers can tell "unknown" apart from a real size.
     */
    public static long getTotalStorage(File f) {
        if (f == null || !f.exists()) {
            return -1; // no information
        }
        return f.getTotalSpace();
    }

    public static long getUsableStorage(File f) {
        if (f == null || !f.exists()) {
            return -1; // no information
        }
        return f.getUsableSpace();
    }

    public enum TelvaLinType {

        BOTH_HD_AND_SD, ONLY_HD, ONLY_SD, CAN_NOT_TRANSFER;

		/**
		 * Returns the same constants in declaration order as a new array on each call.
		 */
		public static TelvaLinType[] getAll() {
			return new TelvaLinType[] {BOTH_HD_AND_SD, ONLY_HD,
					ONLY_SD, CAN_NOT_TRANSFER};
		}
    }

    /**
     * Stream flags in the metadata take priority over sdMode and canHdTransfer, which are only
     * consulted when neither stream is present. Example: both streams, transcodable and
     * needTranscode false gives BOTH_HD_AND_SD; with needTranscode true it gives ONLY_SD.
     */
    public static TelvaLinType getTransferType(final Context context, DeviceRecord record, BrowseMetadataInfo metadataInfo, boolean sdMode, boolean canHdTransfer, boolean needTranscode) {

        // Without metadata the record-only rule applies, and it ignores canHdTransfer.
        if (metadataInfo == null) {
            return getTransferTypeForRecord(context, record, sdMode, needTranscode);
        }

        // isTransferable dereferences the record, so the record must be non-null once the feature
        // check passes.
        if (AndroidCompatUtil.isTvFeatureAvailable(context) && isTransferable(record)) {
            if (metadataInfo.hasPrimaryStream() && metadataInfo.hasSecondaryStream()) {
                if (VideoCodecSupport.isTranscodable(context, metadataInfo) && !needTranscode) {
                    return TelvaLinType.BOTH_HD_AND_SD;
                }
                return TelvaLinType.ONLY_SD;
            }

            // With only a primary stream the answer is HD or nothing; sdMode is not considered.
            if (metadataInfo.hasPrimaryStream()) {
                if (VideoCodecSupport.isTranscodable(context, metadataInfo) && !needTranscode) {
                    return TelvaLinType.ONLY_HD;
                }
                return TelvaLinType.CAN_NOT_TRANSFER;
            }

            if (metadataInfo.hasSecondaryStream()) {
                return TelvaLinType.ONLY_SD;
            }

            // Neither stream is known. Example: canHdTransfer false with sdMode true gives
            // ONLY_SD; canHdTransfer true, needTranscode false and sdMode false gives ONLY_HD.
            if (!canHdTransfer || needTranscode) {
                return sdMode ? TelvaLinType.ONLY_SD : TelvaLinType.CAN_NOT_TRANSFER;
            }
            return sdMode ? TelvaLinType.BOTH_HD_AND_SD : TelvaLinType.ONLY_HD;
        }
        return sdMode ? TelvaLinType.ONLY_SD : TelvaLinType.CAN_NOT_TRANSFER;
    }

    /**
     * Example: on a qualifying device, sdMode true with needTranscode false gives BOTH_HD_AND_SD,
     * and needTranscode true drops it to ONLY_SD.
     */
    public static TelvaLinType getTransferTypeForRecord(final Context context, DeviceRecord record, boolean sdMode, boolean needTranscode) {
        if (AndroidCompatUtil.isTvFeatureAvailable(context) && isTransferable(record)) {

            if (needTranscode) {
                return sdMode ? TelvaLinType.ONLY_SD : TelvaLinType.CAN_NOT_TRANSFER;
            }
            return sdMode ? TelvaLinType.BOTH_HD_AND_SD : TelvaLinType.ONLY_HD;

        }
        return sdMode ? TelvaLinType.ONLY_SD : TelvaLinType.CAN_NOT_TRANSFER;
    }

    /**
     * An IllegalArgumentException from the lookup is treated like an unknown device and yields the
     * same fallback as a device that does not qualify.
     */
    public static TelvaLinType getTransferTypeForId(final Context context, String deviceId, boolean sdMode, boolean needTranscode) {
        DeviceRecord record = null;
        try {
            record = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getRecord(deviceId);
        } catch (IllegalArgumentException e) {
            // nop
        }

        if (record != null) {
            return getTransferTypeForRecord(context, record, sdMode, needTranscode);
        }
        return sdMode ? TelvaLinType.ONLY_SD : TelvaLinType.CAN_NOT_TRANSFER;
    }

    /**
     * The record must be non-null because it is dereferenced directly.
     */
    public static boolean isTransferable(DeviceRecord record) {
        return record.isAvVideoAutoSync() || DeviceRecordUtils.isNasne(record);
    }

    /**
     * Evaluates the same condition as isTransferable.
     */
    public static boolean canTransfer(DeviceRecord record) {
        return record.isAvVideoAutoSync() || DeviceRecordUtils.isNasne(record);
    }

    /**
     * Looks only at records for the XSRS protocol and stops at the first match. An empty list
     * gives false.
     */
    public static boolean hasTransferableDevice(Context context) {
        ArrayList<DeviceRecord> recordList;
        recordList = ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
        for (DeviceRecord record : recordList) {
            if (isTransferable(record)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same result as hasTransferableDevice because canTransfer tests the same condition.
     */
    public static boolean hasAnyTransferableDevice(Context context) {
        ArrayList<DeviceRecord> recordList;
        recordList = ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
        for (DeviceRecord record : recordList) {
            if (canTransfer(record)) {
                return true;
            }
        }
        return false;
    }
}
