package com.draratro.tvsideview.common.foreigndevice;

import android.text.TextUtils;

public class FCUtils {
    public static final String TAG = FCUtils.class.getSimpleName();

    /**
     * A UUID is valid when it contains exactly four '-' separators.
     * @param uuid UUID to check
     */
    public static boolean isUuidValid(String uuid){
        if (uuid == null) return false;
        // Deletes everything except '-' and counts what remains; "a-b-c-d-e" passes as well as a
        // real UUID, with no check of hex digits or group lengths.
        if (uuid.replaceAll("[^" + '-' + "]", "").length() != 4) return false;
        return true;
    }

    /**
     * count occurance of character c in string s
     * @param s String to count
     * @param c Character to check
     * @return number to occurance.
     */
    public static int countOccurance(String s, char c){
        if (s == null) return 0;
        // c is placed unescaped inside a regex character class, so it must not be a character with
        // special meaning there, such as ']', '^' or '\\'.
        return s.replaceAll("[^" + c + "]", "").length();
    }

    /**
     * return true if Both major and minor channel are same
     * @param ch1str Channel(string) could be 2 elements separate by "." such as "22.1" OR just a number such as "22"
     * @param major major number
     * @param minor minor number
     */
    public static boolean isChannelSame(String ch1str, int major, int minor){
        // ch1str must be non-null. "22.1" matches (22, 1); "22" matches only (22, 0); "22.1.3"
        // splits into three parts, so both stay 0 and it matches (0, 0).
        int ch1major = 0;
        int ch1minor = 0;
        if (ch1str.contains(".")){
            String[] strs = ch1str.split("\\.");
            if (strs != null && strs.length == 2){
                ch1major = parseInt(strs[0]);
                ch1minor = parseInt(strs[1]);
            }
        }
        else{
            ch1major = parseInt(ch1str);
        }
        if (ch1major == major && ch1minor == minor){
            return true;
        }
        return false;
    }

    /**
     * return true if Only major channel are same
     * @param ch1str Channel(string) could be 2 elements separate by "." such as "22.1" OR just a number such as "22"
     * @param major major number
     */
    public static boolean isChannelSimilar(String ch1str, int major){
        // Minor is ignored: "22", "22.5" and "22.x" all match major 22, while ch1str must be
        // non-null.
        int ch1major = 0;
        if (ch1str.contains(".")){
            String[] strs = ch1str.split("\\.");
            if (strs != null && strs.length == 2){
                ch1major = parseInt(strs[0]);
            }
        }
        else{
            ch1major = parseInt(ch1str);
        }
        if (ch1major == major){
            return true;
        }
        return false;
    }

    /**
     * A safe parser to parse string material into integer
     * @param val the string to be parsed
     * @return parsed value, or 0 if it can't be parsed
     */
    public static int parseInt(String val){
        // Null, empty, non-numeric or out-of-int-range input all yield 0, the same as "0".
        int ret = 0;
        if (!TextUtils.isEmpty(val)){
            try {
                ret = Integer.parseInt(val);
            }
            catch (NumberFormatException ex){

            }
        }
        return ret;
    }
}
