package com.draratro.csx.enclave.client.util.actionlog;

import com.draratro.csx.enclave.client.consolelog.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common utility methods for ActionLog.
 */
public class Util {
    /** Tag of this class */
    private static final String TAG = Util.class.getSimpleName();

    /** Character set */
    private static final String CHARSET = "UTF-8";

    /**
     * Get the user's time zone, e.g. +0900.
     * 
     * @return time zone
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset excludes daylight saving. During summer time the string shows the standard
        // offset, e.g. "+0100" for a zone at UTC+1 even while it runs at UTC+2.
        return getTimeZone(timeZone.getRawOffset());
    }

    /**
     * Get the user's specified time zone, e.g. +0900.
     * 
     * @param offsetMillis
     *            the offset in milliseconds
     * @return time zone
     */
    public static String getTimeZone(int offsetMillis) {
        StringBuilder sb = new StringBuilder();
        // The sign is taken first and the offset made positive, so hour and minute are both
        // non-negative. For example, -12600000 ms gives "-", 3 h and 30 min, i.e. "-0330".
        if (offsetMillis < 0) {
            offsetMillis *= -1;
            sb.append("-");
        } else {
            sb.append("+");
        }
        
        // Hour
        int hour = offsetMillis / (60 * 60 * 1000);
        // For 19800000 ms: 19800000 / 3600000 = 5 hours, and 1800000 left / 60000 = 30 minutes,
        // giving "+0530".
        addTime(hour, sb);
        
        // Minute
        int minute = offsetMillis % (60 * 60 * 1000) / (60 * 1000);
        addTime(minute, sb);
        
        return sb.toString();
    }
    
    /**
     * Add time.
     * 
     * @param time
     *            time (hour or minute)
     * @param sb
     *            StringBuilder
     */
    private static void addTime(int time, StringBuilder sb) {
        String str = String.valueOf(time);
        // Pads to two digits; a value of 100 or more would be appended in full.
        if (1 == str.length()) {
            sb.append("0");
        }
        sb.append(str);
    }
    
    /**
     * Convert Map to JSONObject.
     * 
     * @param src
     *            Map
     * @return JSONObject
     * @throws JSONException
     *             error
     */
    public static JSONObject map2JSONObject(Map<?, ?> src) throws JSONException {
        if (src == null) {
            return null;
        }

        JSONObject dst = new JSONObject();
        for (Map.Entry<?, ?> entry : src.entrySet()) {
            Object key = entry.getKey();
            // Entries with null keys are dropped; other keys become their toString().
            if (null != key) {
                Object value = entry.getValue();
                // Nested maps and lists convert recursively; other values go to put unchanged. A
                // null value leaves no key, as org.json's put removes the mapping.
                dst.put(key.toString(), convertObject(value));
            }
        }

        return dst;
    }

    /**
     * Convert value.
     * 
     * @param value
     *            value
     * @return value
     * @throws JSONException
     *             error
     */
    private static Object convertObject(Object value) throws JSONException {
        if (value instanceof Map) {
            value = map2JSONObject((Map<?, ?>) value);
        } else if (value instanceof List) {
            value = list2JSONArray((List<?>) value);
        }

        return value;
    }
    
    /**
     * Convert List to JSONArray.
     * 
     * @param src
     *            List
     * @return JSONArray
     * @throws JSONException
     *             error
     */
    public static JSONArray list2JSONArray(List<?> src) throws JSONException {
        if (src == null) {
            return null;
        }

        JSONArray dst = new JSONArray();
        for (Object object : src) {
            // Unlike a map value, a null element is appended and keeps its slot.
            dst.put(convertObject(object));
        }

        return dst;
    }

    /**
     * Check if log size exceeds the specified value.
     * 
     * @param str
     *            log
     * @param maxSize
     *            max size
     * @return true if log size does not exceed max size, otherwise false.
     */
    public static boolean checkLogSize(String str, Integer maxSize) {
        // Null input or a negative limit always fails, while a size equal to maxSize passes.
        if (str == null || maxSize == null || maxSize < 0) {
            return false;
        }

        try {
            // Counts UTF-8 bytes, so 'é' counts 2 and a CJK character 3.
            Integer size = str.getBytes(CHARSET).length;

            if (size > maxSize) {
                Log.e(TAG, "Log size is " + size + " (over " + maxSize + " byte).");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported Encoding.");
        }

        return true;
    }

    /**
     * Check if str is null or empty.
     * 
     * @param str
     *            string
     * @return true if str is null or empty, otherwise false.
     */
    public static boolean isEmpty(String str) {
        // A string of only whitespace is not empty here.
        return str == null || str.length() == 0;
    }
}
