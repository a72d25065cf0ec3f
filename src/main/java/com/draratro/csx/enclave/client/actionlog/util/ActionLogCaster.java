package com.draratro.csx.enclave.client.actionlog.util;

import com.draratro.csx.enclave.client.consolelog.Log;

/**
 * Caster for ActionLog.
 */
public class ActionLogCaster {
    private static final String TAG = ActionLogCaster.class.getSimpleName(); // Tag for console log.

    /**
     * Cast Object to Integer.
     * 
     * @param obj Object.
     * @return Integer type object. null if couldn't cast obj.
     */
    public static Integer object2Integer(Object obj) {
        Integer i = null;
        // No conversion is tried: a Long, a Short or a numeric String yields null, as does null
        // itself.
        if (obj instanceof Integer) {
            i = (Integer) obj;
        } else {
            Log.d(TAG, "Cast failed. obj = " + obj);
        }
        return i;
    }

    /**
     * Cast Object to Long.
     * 
     * @param obj Object.
     * @return Long type object. null if couldn't cast obj.
     */
    public static Long object2Long(Object obj) {
        Long l = null;
        // An Integer is not widened; only a Long instance is returned.
        if (obj instanceof Long) {
            l = (Long) obj;
        } else {
            Log.d(TAG, "Cast failed. obj = " + obj);
        }
        return l;
    }

    /**
     * Cast Object to String.
     * 
     * @param obj Object.
     * @return String type object. null if couldn't cast obj.
     */
    public static String object2String(Object obj) {
        String str = null;
        // Other types are not converted with toString; they yield null.
        if (obj instanceof String) {
            str = (String) obj;
        } else {
            Log.d(TAG, "Cast failed. obj = " + obj);
        }
        return str;
    }
}
