/*
 * Decides whether a list of protocol-info strings carries a profile name accepted by a list of
 * keys. findMatchingAny tries the DLNA.ORG_PN marker first and then the SONY.COM_PN marker. For
 * each marker, findMatchingInList narrows each list entry down to the piece holding the marker,
 * using findMatching, and tests that piece with containsAny.
 */
package app.dlna;

import android.text.TextUtils;

import java.util.List;

public class ProtocolInfoMatcher {
    public static final String TAG = "d";

    public static final String PN_KEY_DLNA = "DLNA.ORG_PN";
    public static final String PN_KEY_SONY = "SONY.COM_PN";

    /**
     * Returns the first element that contains key anywhere in it, or null if none does.
     */
    public static String findMatching(String[] array, String key) {
        for (String s : array) {
            if (s.indexOf(key) != -1) {
                return s;
            }
        }
        return null;
    }

    /**
     * Example with key DLNA.ORG_PN and entry
     * "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_OP=01". Splitting on quotes leaves
     * the whole entry. Splitting on ';' keeps "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC".
     * Splitting on ':' keeps "DLNA.ORG_PN=MPEG_PS_NTSC", which is then passed to containsAny. The
     * first entry that passes all steps returns true.
     */
    public static boolean findMatchingInList(List<String> list, String[] keys, String key) {
        for (String s : list) {
            if (s.indexOf(key) != -1) {
                // Narrow the entry down by quotes, then ';', then ':'
                String pn = findMatching(s.split("\""), key);
                if (!TextUtils.isEmpty(pn)) {
                    pn = findMatching(pn.split(";"), key);
                    if (!TextUtils.isEmpty(pn)) {
                        pn = findMatching(pn.split(":"), key);
                        if (!TextUtils.isEmpty(pn) && containsAny(pn, keys)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when some element of keys contains the given string as a substring. An empty keys array
     * gives false.
     */
    public static boolean containsAny(String key, String[] keys) {
        for (String s : keys) {
            if (s.indexOf(key) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list or null keys gives false. Otherwise the DLNA marker is checked before the SONY
     * marker, and either match is enough.
     */
    public static boolean findMatchingAny(List<String> list, String[] keys) {
        if (null == list || null == keys) {
            return false;
        }
        if (findMatchingInList(list, keys, PN_KEY_DLNA)) {
            return true;
        }
        if (findMatchingInList(list, keys, PN_KEY_SONY)) {
            return true;
        }
        return false;
    }
}
