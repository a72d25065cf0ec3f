/*
 * Swaps digit-pad key types between the keys the app uses and the keys it sends, and does so only
 * for Japan-region setups without QuickSet. The Context overloads fetch region and QuickSet from
 * DigitKeyConvertUtil, whose first call may trigger the provider load, and delegate to the
 * explicit overloads. Those return the key unchanged when QuickSet is on or the region is not
 * JAPAN, and otherwise choose a vendor-specific table or an other-vendor table by an exact,
 * case-sensitive vendor match. The correct-direction tables turn delimiter, enter or last-channel
 * keys into DIGIT_11 and DIGIT_12, and the raw-direction tables map those back, so each pair is
 * inverse on the keys it remaps.
 */
package com.draratro.tvsideview.functions.remote.ir;

import android.content.Context;

import com.draratro.remotecontrol.ir.DeviceCategory;
import com.draratro.remotecontrol.ir.KeyType;
import com.draratro.tvsideview.functions.remote.ir.DigitKeyConvertUtil.IrRegion;

public class DigitKeyConvertWorkaround {

    public static KeyType convertToCorrectKeyType(Context context, KeyType keyType, DeviceCategory category, String vendor) {

        return convertToCorrectKeyType(keyType, category, vendor, DigitKeyConvertUtil.readRegion(context), DigitKeyConvertUtil
                .useQuickSet(context));
    }

    public static KeyType convertToRawKeyType(Context context, KeyType keyType, DeviceCategory deviceCategory, String vendor) {

        return convertToRawKeyType(keyType, deviceCategory, vendor, DigitKeyConvertUtil.readRegion(context), DigitKeyConvertUtil
                .useQuickSet(context));
    }

    /**
     * Example: ENTER, TV, a null vendor, JAPAN, useQuickSet false: the vendor test fails, so the
     * other-vendor table returns DIGIT_12; with useQuickSet true, ENTER comes back unchanged.
     */
    public static KeyType convertToCorrectKeyType(KeyType keyType, DeviceCategory category, String vendor, IrRegion irRegion, boolean useQuickSet) {

        if (useQuickSet) {
            return keyType;
        }

        if (irRegion != IrRegion.JAPAN) {
            return keyType;
        }

        if ("Sony".equals(vendor)) {

            return convertToCorrectKeyType_Sony_JpNoQS(keyType, category);

        } else {

            return convertToCorrectKeyType_Others_JpNoQS(keyType, category);
        }
    }

    /**
     * Example: DIGIT_11, BLU_RAY_RECORDER, a non-matching vendor, JAPAN, useQuickSet false returns
     * LAST_CHANNEL, undoing the correct-direction mapping.
     */
    public static KeyType convertToRawKeyType(KeyType keyType, DeviceCategory category, String vendor, IrRegion irRegion, boolean useQuickSet) {

        if (useQuickSet) {
            return keyType;
        }

        if (irRegion != IrRegion.JAPAN) {
            return keyType;
        }

        if ("Sony".equals(vendor)) {

            return convertToRawKeyType_Sony_JpNoQS(keyType, category);

        } else {

            return convertToRawKeyType_Others_JpNoQS(keyType, category);
        }
    }

    /**
     * Only TV, STB and Blu-ray recorder keys are remapped; recorders place LAST_CHANNEL on
     * DIGIT_11, where TV and STB use DELIMITER.
     */
    private static KeyType convertToCorrectKeyType_Others_JpNoQS(KeyType keyType, DeviceCategory category) {

        if (category != DeviceCategory.TV && category != DeviceCategory.STB && category != DeviceCategory.BLU_RAY_RECORDER) {
            return keyType;
        }

        if (category == DeviceCategory.BLU_RAY_RECORDER) {

            // keyType must be non-null here, because a switch on a null enum throws
            // NullPointerException.
            switch (keyType) {
            case IR_KEY_ENTER:
                return KeyType.IR_KEY_DIGIT_12;
            case IR_KEY_LAST_CHANNEL:
                return KeyType.IR_KEY_DIGIT_11;
            default:
                return keyType;
            }

        } else {

            switch (keyType) {
            case IR_KEY_DELIMITER:
                return KeyType.IR_KEY_DIGIT_11;
            case IR_KEY_ENTER:
                return KeyType.IR_KEY_DIGIT_12;
            default:
                return keyType;
            }
        }
    }

    /**
     * The vendor-specific table remaps TV keys only; every other category passes through
     * unchanged.
     */
    private static KeyType convertToCorrectKeyType_Sony_JpNoQS(KeyType keyType, DeviceCategory category) {

        if (category != DeviceCategory.TV) {
            return keyType;
        }

        switch (keyType) {
        case IR_KEY_DELIMITER:
            return KeyType.IR_KEY_DIGIT_11;
        case IR_KEY_ENTER:
            return KeyType.IR_KEY_DIGIT_12;
        default:
            return keyType;
        }
    }

    /**
     * Inverse of the correct-direction table for other vendors, using the same category filter and
     * the same recorder split.
     */
    private static KeyType convertToRawKeyType_Others_JpNoQS(KeyType keyType, DeviceCategory category) {

        if (category != DeviceCategory.TV && category != DeviceCategory.STB && category != DeviceCategory.BLU_RAY_RECORDER) {
            return keyType;
        }

        if (category == DeviceCategory.BLU_RAY_RECORDER) {

            switch (keyType) {
            case IR_KEY_DIGIT_11:
                return KeyType.IR_KEY_LAST_CHANNEL;
            case IR_KEY_DIGIT_12:
                return KeyType.IR_KEY_ENTER;
            default:
                return keyType;
            }

        } else {

            switch (keyType) {
            case IR_KEY_DIGIT_11:
                return KeyType.IR_KEY_DELIMITER;
            case IR_KEY_DIGIT_12:
                return KeyType.IR_KEY_ENTER;
            default:
                return keyType;
            }
        }
    }

    /**
     * Inverse of the vendor-specific correct-direction table: for a TV, DIGIT_11 maps back to
     * DELIMITER and DIGIT_12 maps back to ENTER.
     */
    private static KeyType convertToRawKeyType_Sony_JpNoQS(KeyType keyType, DeviceCategory category) {

        if (category != DeviceCategory.TV) {
            return keyType;
        }

        switch (keyType) {
        case IR_KEY_DIGIT_11:
            return KeyType.IR_KEY_DELIMITER;
        case IR_KEY_DIGIT_12:
            return KeyType.IR_KEY_ENTER;
        default:
            return keyType;
        }
    }
}
