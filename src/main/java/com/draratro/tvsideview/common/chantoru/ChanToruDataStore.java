/*
 * Keeps a pair of session cookie values in shared preferences, AES-encrypted, and rebuilds them on
 * request. storeCookies splits a cookie string on semicolons and creates a random 16-character
 * seed on its first run. It turns the seed into a key through the native nGetKey, then stores the
 * encrypted session id, the encrypted chtId and the expiry time. getCookies reverses this only
 * while the stored expiry is not before now, and returns "JSESSIONID=...;chtId=...". clearCookies
 * blanks the seed, values and expiry so later reads return null; a separate flag records whether
 * an account exists.
 */
package com.draratro.tvsideview.common.chantoru;

import android.content.SharedPreferences;
import android.util.Base64;

import com.draratro.tvsideview.common.SharedPrefsProvider;
import com.draratro.tvsideview.common.util.DevLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class ChanToruDataStore {
    /**
     * Turns the stored seed into the key text whose bytes become the AES key; a null result makes
     * both storing and reading give up.
     */
    private static final native String nGetKey(String seed);
    private static final native String nGetBasicAuthToken();

    static {
        System.loadLibrary("cdatastore");
    }

    private static final String logTag = ChanToruDataStore.class.getSimpleName();

    /**
     * Every preference key carries this prefix so these entries stay apart from other entries in
     * the same preferences.
     */
    private static final String PREFIX = "chantoru_";
    private static final String SESSION_ID = "JSESSIONID";
    private static final String CHT_ID = "chtId";
    private static final String EXPIRES = "Expires";
    private static final String SEED_KEY = PREFIX + "seed";
    private static final String SESSION_ID_KEY = PREFIX + SESSION_ID;
    private static final String CHT_ID_KEY = PREFIX + CHT_ID;
    private static final String EXPIRES_KEY = PREFIX + EXPIRES;
    /**
     * Matches an expiry given as weekday, day-month-two-digit-year and time, followed by a literal
     * GMT; kk is the hour field counted 1 to 24.
     */
    private static final String DATE_FORMAT = "EEE, dd-MMM-yy kk:mm:ss 'GMT'";
    private static final String HAS_ACCOUNT_KEY = PREFIX + "hasAccount";

    private static final int SEED_LENGTH = 16;

    protected static void storeCookies(String cookies) {
        // Does nothing when preferences are unavailable or no cookie string is given.
        if (SharedPrefsProvider.getPreferences() == null || cookies == null) return;

        // For example "JSESSIONID=abc;chtId=42" splits into "JSESSIONID=abc" and "chtId=42", and
        // each part is matched below by its prefix.
        String[] cookieList = cookies.split(";");
        if (cookieList == null) return;

        SharedPreferences.Editor e = SharedPrefsProvider.getPreferences().edit();
        // The seed is created once and then reused, so every later call derives the same key and
        // values stored earlier stay decryptable.
        String seed = SharedPrefsProvider.getPreferences().getString(SEED_KEY, "");
        if (seed.isEmpty()) {
            SecureRandom rand = new SecureRandom();
            byte[] rawSeed = new byte[SEED_LENGTH];
            rand.nextBytes(rawSeed);
            // 16 random bytes give 24 Base64 characters, of which only the first 16 are kept as
            // the seed.
            seed = Base64.encodeToString(rawSeed, Base64.DEFAULT).substring(0, SEED_LENGTH);
            e.putString(SEED_KEY, seed);
            // Committed at once so the seed is saved even when a later step returns early.
            e.commit();
            DevLog.d(logTag, "store seed = " + seed);
        }

        // Without a key nothing beyond the seed is written.
        String secretKey = nGetKey(seed);
        if (secretKey == null) return;
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
        try {
            for (String cookie : cookieList) {
                if (cookie.startsWith(SESSION_ID)) {
                    // Takes everything after the first '=', so "JSESSIONID=abc" gives "abc"; a
                    // part with no '=' gives indexOf -1, and the whole part is kept.
                    String sessionId = cookie.substring(cookie.indexOf("=") + 1);

                    // The transformation names only the algorithm, so mode and padding come from
                    // the provider's defaults; getCookies uses the same string to decrypt.
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    // The ciphertext is stored as Base64 text because these preference entries
                    // hold strings.
                    String encData = Base64.encodeToString(cipher.doFinal(sessionId.getBytes()), Base64.DEFAULT);
                    e.putString(SESSION_ID_KEY, encData);
                    e.commit();
                    DevLog.d(logTag, "store encSessionId = " + encData);

                } else if (cookie.startsWith(CHT_ID)) {
                    String chtId = cookie.substring(cookie.indexOf("=") + 1);

                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    String encData = Base64.encodeToString(cipher.doFinal(chtId.getBytes()), Base64.DEFAULT);
                    e.putString(CHT_ID_KEY, encData);
                    e.commit();
                    DevLog.d(logTag, "store encChtId = " + encData);

                } else if (cookie.startsWith(EXPIRES)) {
                    String dateStr = cookie.substring(cookie.indexOf("=") + 1);

                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
                    try {
                        // Stored as epoch milliseconds, which getCookies compares with the current
                        // time.
                        long expires = format.parse(dateStr).getTime();
                        e.putLong(EXPIRES_KEY, expires);
                        e.commit();
                        DevLog.d(logTag, "store expires = " + expires);

                    } catch (ParseException pe) {
                        DevLog.stackTrace(pe);
                        // An unparseable expiry ends the whole call, so later parts of the string
                        // are skipped; values already committed remain.
                        return;
                    }
                }
            }

        } catch (NoSuchAlgorithmException e1) {
            DevLog.stackTrace(e1);
        } catch (NoSuchPaddingException e2) {
            DevLog.stackTrace(e2);
        } catch (InvalidKeyException e3) {
            DevLog.stackTrace(e3);
        } catch (IllegalBlockSizeException e4) {
            DevLog.stackTrace(e4);
        } catch (BadPaddingException e5) {
            DevLog.stackTrace(e5);
        }
   }

    protected static String getCookies() {
        if (SharedPrefsProvider.getPreferences() == null) return null;

        // A missing expiry reads as 0, which is before the current time, so nothing is returned
        // until storeCookies has saved an expiry.
        long expires = SharedPrefsProvider.getPreferences().getLong(EXPIRES_KEY, 0);
        long now = new Date().getTime();
        DevLog.d(logTag, "expire = " + expires + ", now = " + now);
        if (expires < now) return null;

        String seed = SharedPrefsProvider.getPreferences().getString(SEED_KEY, "");
        DevLog.d(logTag, "seed = " + seed);
        // An empty seed means storeCookies has not stored one yet or clearCookies blanked it.
        if (seed.isEmpty()) return null;

        String secretKey = nGetKey(seed);
        if (secretKey == null) return null;

        String encSessionId = SharedPrefsProvider.getPreferences().getString(SESSION_ID_KEY, "");
        String encChtId = SharedPrefsProvider.getPreferences().getString(CHT_ID_KEY, "");
        // Both ids must be present; a partial pair yields null.
        if (encSessionId.isEmpty() || encChtId.isEmpty()) return null;
        // The same seed yields the same key text, and so the same AES key that encrypted the
        // values.
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");

        try {
            byte[] sessionIdBytes = Base64.decode(encSessionId, Base64.DEFAULT);
            Cipher sessionIdCipher = Cipher.getInstance("AES");
            sessionIdCipher.init(Cipher.DECRYPT_MODE, key);
            // new String uses the platform default charset, as getBytes() did when the value was
            // encrypted.
            String sessionId =  new String(sessionIdCipher.doFinal(sessionIdBytes));
            DevLog.d(logTag, "encSessionId = " + encSessionId);

            byte[] chtIdBytes = Base64.decode(encChtId, Base64.DEFAULT);
            Cipher chtIdCipher = Cipher.getInstance("AES");
            chtIdCipher.init(Cipher.DECRYPT_MODE, key);
            String chtId =  new String(chtIdCipher.doFinal(chtIdBytes));
            DevLog.d(logTag, "encChtId = " + encChtId);

            // For example a session id "abc" and a chtId "42" give "JSESSIONID=abc;chtId=42".
            String data = SESSION_ID + "=" + sessionId + ";" + CHT_ID + "=" + chtId;
            return data;

        } catch (NoSuchAlgorithmException e1) {
            DevLog.stackTrace(e1);
        } catch (NoSuchPaddingException e2) {
            DevLog.stackTrace(e2);
        } catch (InvalidKeyException e3) {
            DevLog.stackTrace(e3);
        } catch (IllegalBlockSizeException e4) {
            DevLog.stackTrace(e4);
        } catch (BadPaddingException e5) {
            DevLog.stackTrace(e5);
        }

        // Reached only after a crypto failure has been caught and logged.
        return null;
    }

    protected static void clearCookies() {
        if (SharedPrefsProvider.getPreferences() != null) {
            DevLog.d(logTag, "clearCookie()");

            SharedPreferences.Editor e = SharedPrefsProvider.getPreferences().edit();

            // A blank seed makes the next storeCookies create a new seed and key; the hasAccount
            // flag is left as it is.
            e.putString(SEED_KEY, "");
            e.putString(SESSION_ID_KEY, "");
            e.putString(CHT_ID_KEY, "");
            e.putLong(EXPIRES_KEY, 0);

            e.commit();
        }
    }

    /**
     * Returns the native token unchanged and logs only that the call happened.
     */
    protected static String getBasicAuthToken2() {
        String simpleKey = nGetBasicAuthToken();
        DevLog.d(logTag, "getBasicAuthToken()");
        return simpleKey;
    }

    protected static boolean getHasAccount() {
        if (SharedPrefsProvider.getPreferences() != null) {
            // False when the flag was never set.
            return SharedPrefsProvider.getPreferences().getBoolean(HAS_ACCOUNT_KEY, false);
        }

        return false;
    }

    /**
     * Skips the write without notice when preferences are unavailable.
     */
    protected static void setHasAccount(boolean hasAccount) {
        if (SharedPrefsProvider.getPreferences() != null) {
            SharedPreferences.Editor e = SharedPrefsProvider.getPreferences().edit();
            e.putBoolean(HAS_ACCOUNT_KEY, hasAccount);
            e.commit();
        }
    }
}
