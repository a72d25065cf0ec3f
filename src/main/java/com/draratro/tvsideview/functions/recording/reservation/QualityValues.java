/*
 * Lists the recording qualities a device supports, sorted numerically, and the label shown for
 * each. getQualities takes the allowed list for BDR and NASNE devices and the device's own quality
 * set otherwise. toDisplayNames picks one of three label tables by device type, and
 * getDefaultQualityIndex finds the preselected entry in the sorted list. The tables differ: the
 * BDR12G-or-later table adds 270 and relabels 260, and the NASNE table has only 100 and 230.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.recording.QualityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualityValues {
    public static final Map<String, Integer> LABEL_IDS_DEFAULT = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put("100", R.string.quality_100);
            put("210", R.string.quality_210);
            put("220", R.string.quality_220);
            put("230", R.string.quality_230);
            put("240", R.string.quality_240);
            put("250", R.string.quality_250);
            put("260", R.string.quality_260);
        }
    });

    public static final Map<String, Integer> LABEL_IDS_BDR12G =  Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put("100", R.string.quality_100);
            put("210", R.string.quality_210);
            put("220", R.string.quality_220);
            put("230", R.string.quality_230);
            put("240", R.string.quality_240);
            put("250", R.string.quality_250);
            put("260", R.string.quality_260_2);
            put("270",  R.string.quality_270);
        }
    });

    public static final Map<String, Integer> LABEL_IDS_NASNE = Collections.unmodifiableMap(new HashMap<String, Integer>() {
      private static final long serialVersionUID = 1L;
      {
          put("100", R.string.quality_100);
          put("230", R.string.quality_230_2);
      }
    });

    /**
     * Returns the position of "230" in the sorted list from getQualities, or -1 if the device does
     * not offer it; e.g. [100, 210, 230, 240] gives 2.
     */
    public static int getDefaultQualityIndex(DeviceRecord device)
    {
        if (isNasne(device.getDeviceType())) {
            return getQualities(device).indexOf("230");
        }
        return getQualities(device).indexOf("230");
    }

    /**
     * The NASNE check runs before the BDR12G check, so a NASNE type always uses the NASNE table.
     * Each quality has to be a key of the chosen table, or unboxing the null lookup throws
     * NullPointerException. Passing the same type as the device given to getQualities keeps the
     * list and the table in step.
     */
    public static List<String> toDisplayNames(Context context, List<String> qualities, DeviceType type)
    {
        List<String> names = new ArrayList<String>();
        if(QualityValues.isNasne(type)) {
            for (String quality : qualities) {
                names.add(context.getString(LABEL_IDS_NASNE.get(quality)));
            }
        } else if(DeviceType.isBDR12GorLater(type)) {
            for (String quality : qualities) {
                names.add(context.getString(LABEL_IDS_BDR12G.get(quality)));
            }
        } else {
            for (String quality : qualities) {
                names.add(context.getString(LABEL_IDS_DEFAULT.get(quality)));
            }
        }
        return names;
    }

    public static List<String> getQualities(DeviceRecord device)
    {
        List<String> qualities = new ArrayList<String>();
        if (device.getDeviceType().getMajorType() == MajorDeviceType.BDR || device.getDeviceType().getMajorType() == MajorDeviceType.NASNE) {
            qualities.addAll(QualityUtil.getAllowedQualities(device.getDeviceType()));
        } else {
            qualities.addAll(device.getQualitySet());
        }

        // numeric ascending order; non-numeric values compare as equal
        Collections.sort(qualities, new Comparator<String>() {
            @Override
            public int compare(String quality1, String quality2) {
                try {
                    // The sign of the difference orders the pair; e.g. "100" against "230" gives
                    // -130, so 100 comes first.
                    return Integer.parseInt(quality1) - Integer.parseInt(quality2);
                } catch (NumberFormatException nfe) {
                }
                return 0;
            }
        });

        return qualities;
    }

    /**
     * Tests the exact DeviceType, whereas getQualities tests the major type.
     */
    public static boolean isNasne(DeviceType type) {
        return DeviceType.NASNE == type;
    }
}
