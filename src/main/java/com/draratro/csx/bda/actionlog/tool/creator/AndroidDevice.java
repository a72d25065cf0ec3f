/*
 * Static helpers that describe the running device: a Phone or Tablet label from the screen
 * configuration, plus the manufacturer and model strings from Build.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import android.content.Context;
import android.os.Build;

public class AndroidDevice {

    public static String hardType(Context context) {
        // A smallestScreenWidthDp of 600 or more gives "Tablet", so 599 gives "Phone" and 600
        // gives "Tablet".
        int minimumScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        return (minimumScreenWidthDp >= 600) ?
                "Tablet" :
                "Phone";
    }

    public static String manufacturer() {
        return Build.MANUFACTURER;
    }

    public static String model() {
        return Build.MODEL;
    }
}
