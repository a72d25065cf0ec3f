/*
 * Answers yes-or-no questions about what a device record supports for reservations: quality
 * options, the new-model XSRS path, reservation availability, supported major types, destination
 * choices and two product-name checks. Every method is a stateless static test that reads the
 * record's device type, quality set, transfer flag or product name.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.util.recording.QualityUtil;
import com.draratro.tvsideview.common.util.recording.RecordingDeviceUtil;

import java.util.List;
import java.util.Set;

public class ReservationCapabilities {

    public static boolean hasQualityOptions(DeviceRecord deviceRecord) {
        // For the two recorder major types tested here, allowed qualities come from the device
        // type via QualityUtil, and any other type uses the record's own quality set. Null and
        // empty both mean no options.
        if (deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.BDR || deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.NASNE) {
            Set<String> qualities = QualityUtil.getAllowedQualities(deviceRecord.getDeviceType());
            return qualities != null && !qualities.isEmpty();
        } else {
            return deviceRecord.getQualitySet() != null && !deviceRecord.getQualitySet().isEmpty();
        }
    }

    /**
     * isXsrsCapable, isXsrsReservable and isXsrsRecordable all give the same answer from
     * XsrsClient.isNewModel.
     */
    public static boolean isXsrsCapable(DeviceRecord deviceRecord) {
        return XsrsClient.isNewModel(deviceRecord.getDeviceType());
    }

    public static boolean isReservationAvailable(DeviceRecord deviceRecord) {
        switch (deviceRecord.getDeviceType().getMajorType()) {
            case BDR:
            case NASNE:
                // For a recorder type whose device type uses XSRS reservation, a BDR10G device is
                // answered by the product-name exclusion check. Every other recorder case, XSRS or
                // not, falls to the isBdr10gDevice check, and non-recorder types depend only on
                // whether transfer is available.
                if (deviceRecord.getDeviceType().isXsrsReservation()) {
                    if (deviceRecord.getDeviceType() == DeviceType.BDR10G) {
                        return isBdr10gNotExcluded(deviceRecord);
                    }
                }
                return RecordingDeviceUtil.isBdr10gDevice(deviceRecord.getDeviceType());
            default:
                return deviceRecord.isTransferAvailable();
        }
    }

    public static boolean isXsrsReservable(DeviceRecord deviceRecord) {
        return XsrsClient.isNewModel(deviceRecord.getDeviceType());
    }

    public static boolean isXsrsRecordable(DeviceRecord deviceRecord) {
        return XsrsClient.isNewModel(deviceRecord.getDeviceType());
    }

    public static boolean isMajorTypeSupported(DeviceRecord deviceRecord) {
        switch (deviceRecord.getDeviceType().getMajorType()) {
            case CORETV:
            case NASNE:
            case BDR:
                return true;
            default:
                return false;
        }
    }

    public static boolean hasMultipleDestinations(DeviceRecord deviceRecord, String value) {
        List<String> strings = DestinationValues.getDestinations(deviceRecord, value);

        // A null destination list, or one with a single entry, gives false.
        return strings != null && strings.size() > 1;
    }

    public static boolean isBdrEtModel(DeviceRecord deviceRecord) {
        if (deviceRecord.getDeviceType() == DeviceType.BDR10G) {
            String productName = deviceRecord.getProductName();
            // Only BDR10G devices are checked; a null product name gives false.
            return productName != null && productName.startsWith("BDZ-ET");
        }
        return false;
    }

    public static boolean isBdr10gNotExcluded(DeviceRecord deviceRecord) {
        boolean result = false;
        if (deviceRecord.getDeviceType() == DeviceType.BDR10G) {
            String productName = deviceRecord.getProductName();
            // For BDR10G, a null product name counts as not excluded and only the two listed names
            // give false; every other device type gives false.
            result = (productName == null) || !((productName.equals("BDZ-E510") || productName.equals("BDZ-E520")));
        }
        return result;
    }
}
