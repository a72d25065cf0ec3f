/*
 * Formats a byte count as a localized megabyte or gigabyte string. It switches to gigabytes at
 * 1024^3 bytes and divides by 1024 per step.
 */
package com.draratro.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.tvsideview.common.CommonStringIds;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FileSizeUtil {
    static private final long SIZE_OF_ONE_GB = 1073741824; // 1024 * 1024 * 1024 = 1GB
    static private final double unit = 1024.0;

    static public String GetFormattedSize(Context context, double fileSize) {
        DecimalFormat mbFormat = new DecimalFormat("0.0");
        // Pattern "0.0" with HALF_UP always shows one decimal: 1610612736 bytes give 1.5 GB, and
        // 524288 bytes give 0.5 MB. DecimalFormat uses the default locale, so the separator may be
        // a comma.
        mbFormat.setRoundingMode(RoundingMode.HALF_UP);

        if (fileSize >= SIZE_OF_ONE_GB) {
            String fileSizeText = mbFormat.format(fileSize / unit / unit / unit);
            return fileSizeText + context.getString(CommonStringIds.StringIds.UNIT_GB);
        }
        else {
            String fileSizeText = mbFormat.format(fileSize / unit / unit);
            return fileSizeText + context.getString(CommonStringIds.StringIds.UNIT_MB);
        }
    }

    static public String GetFormattedSizeNoDecimalMB(Context context, double fileSize) {
        DecimalFormat mbFormat = new DecimalFormat("0.0");
        mbFormat.setRoundingMode(RoundingMode.HALF_UP);

        // "#" rounds megabytes to a whole number, so 1.5 MB becomes 2, while gigabytes keep one
        // decimal.
        DecimalFormat mbNoDigitsFormat = new DecimalFormat("#");
        mbNoDigitsFormat.setRoundingMode(RoundingMode.HALF_UP);

        if (fileSize >= SIZE_OF_ONE_GB) {
            String fileSizeText = mbFormat.format(fileSize / unit / unit / unit);
            return fileSizeText + context.getString(CommonStringIds.StringIds.UNIT_GB);
        }
        else {
            String fileSizeText = mbNoDigitsFormat.format(fileSize / unit / unit);
            return fileSizeText + context.getString(CommonStringIds.StringIds.UNIT_MB);
        }
    }

    @NonNull
    public static String getMByteFormatSize(@NonNull Context context, double fileSize) {
        // 小数点第1位まで表示
        final DecimalFormat mbNoDigitsFormat = new DecimalFormat("#.#");
        // Never switches to gigabytes, so 2 GiB reads as 2048 MB. "#.#" drops a zero decimal, so
        // 1.0 MB prints 1. It keeps DecimalFormat's default HALF_EVEN rounding, so 1.25 prints
        // 1.2.
        final String fileSizeText = mbNoDigitsFormat.format(fileSize / unit / unit);
        return fileSizeText + context.getString(CommonStringIds.StringIds.UNIT_MB);
    }
}
