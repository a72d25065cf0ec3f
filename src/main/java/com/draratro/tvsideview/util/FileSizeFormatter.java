/*
 * Formats a byte count as megabytes or gigabytes using binary units, with at most one decimal and
 * no space before the unit.
 */
package com.draratro.tvsideview.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileSizeFormatter {

    public static final String MEGABYTE_SUFFIX = "MB";
    public static final String GIGABYTE_SUFFIX = "GB";

    public static final long BYTES_PER_GIGABYTE = 1024L * 1024L * 1024L;

    /**
     * Values from 1 GiB (1,073,741,824) up use GB, so 1,610,612,736 gives "1.5GB". Smaller values
     * use MB: 5,000,000 gives "4.8MB" and 10,000 gives "0MB". The decimal separator follows the
     * default locale.
     */
    public static String formatFileSize(double calculateSize) {
        String suffix;

        NumberFormat format = new DecimalFormat("#.#");
        if (calculateSize >= (double) BYTES_PER_GIGABYTE) {
            calculateSize = calculateSize / 1024.0 / 1024.0 / 1024.0;
            suffix = GIGABYTE_SUFFIX;
        } else {
            calculateSize = calculateSize / 1024.0 / 1024.0;
            suffix = MEGABYTE_SUFFIX;
        }
        return format.format(calculateSize) + suffix;
    }
}
