package com.draratro.ui.utils;

import com.draratro.ui.R;

import android.content.Context;


public class Disk {
    /**
     * Convert a number of bytes to something more human-readable
     *
     * @param context Application context
     * @param bytes Number to convert
     * @param si For decimal (true) or binary (false) bytes. True will use powers of 1000 as a divisor, false will use powers of 1024.
     * @param omitI Allow or disallow "i" in the short form (ex "KiB" vs "KB")
     * @param formatString How many decimal points to return as a part of the string. Formatted like '%.2f'.
     * @param showZeros If rounded numbers of the number of bytes will have .0 appended ("5 GB" vs "5.0 GB")
     */
    public static String bytesToString(Context context, long bytes, boolean si, boolean omitI, String formatString, boolean showZeros) {
        int unit = si ? 1000 : 1024;
        int exp;
        String pre;

        // A null or empty format falls back to one decimal place.
        if (formatString == null || formatString.length() <= 0) {
            formatString = "%.1f";
        }

        String result;

        if (bytes < unit) {
            result = bytes + " B";
        } else {
            // Floor of the log in base unit picks the prefix. For example, 1536 bytes in binary
            // gives exp 1 and a value of 1.5.
            exp = (int) (Math.log(bytes) / Math.log(unit));
            // Since bytes >= unit, exp is at least 1, and Long.MAX_VALUE keeps it at most 6, so
            // the index stays within the six letters.
            pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (omitI ? "" : "i");
            String value = String.format(formatString, bytes / Math.pow(unit, exp));

            // A value ending in zero after a decimal point loses its trailing zeros, and the point
            // too if nothing is left after it, so "5.0" becomes "5" and "1.50" becomes "1.5".
            if (!showZeros && value.endsWith("0") && value.contains(".")) {
                // Drop trailing zeros so we don't show .0
                value = value.replaceAll("0+$", "");
                if (value.endsWith(".")) {
                    value = value.substring(0, value.indexOf("."));
                }
            }

            result = context.getResources().getString(R.string.disk_size_suffix, value, pre + "B");
        }

        return result;
    }
}
