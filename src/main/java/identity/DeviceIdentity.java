/*
 * Builds a persistent device identifier and keeps it in the application's preferences. On first
 * use a random UUID is SHA-256 hashed into hex, lowercased, prefixed and saved; later calls return
 * the saved value unchanged.
 */
package identity;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.draratro.csx.meta.StringUtil;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdentity {

    /**
     * Each byte becomes two uppercase hex digits, so a byte of -1 gives "FF" and a 32-byte digest
     * gives 64 characters.
     */
    public static String toHex(byte[] bytes) {
        if(bytes == null) return null;
        StringBuilder ret = new StringBuilder();
        for(byte b : bytes) {
            ret.append(String.format("%02X", b));
        }
        return ret.toString();
    }

    public static byte[] sha256(byte[] data){
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // The null passes through toHex as null, and hashOrSelf then falls back to the
            // unhashed input.
            return null;
        }
    }

    /**
     * Returns the saved UUID, or creates, saves and returns a new hashed one.
     */
    public static String getOrCreateUuid(Context context) {
        final TvSideViewApplication appContext = (TvSideViewApplication) context.getApplicationContext();
        final AppPreferences preferences = appContext.getPreferences();

        String savedUuid = preferences.getUuid();
        // A null or empty saved value counts as missing, so a new one is generated and overwrites
        // it.
        if (!TextUtils.isEmpty(savedUuid)) {
            return savedUuid;
        }

        final String prefix = "Android_UUI_2_";

        String hashedAdId;
        hashedAdId = UUID.randomUUID().toString();
        // The 36-character UUID becomes 64 hex characters, or stays as the raw UUID if hashing
        // fails.
        hashedAdId = hashOrSelf(hashedAdId);
        // upper to lower
        hashedAdId = StringUtil.toLowerCaseEngCheck(hashedAdId);
        hashedAdId = prefix + hashedAdId;
        preferences.setUuid(hashedAdId);

        return hashedAdId;
    }

    public static String hashOrSelf(@NonNull String str) {
        String hashed = sha256Hex(str);
        if (TextUtils.isEmpty(hashed)) {
            return str;
        }
        return hashed;
    }

    /**
     * Returns null when UTF-8 encoding or the SHA-256 algorithm is unavailable.
     */
    public static String sha256Hex(String text) {
        byte[] sha2bytes;
        try {
            sha2bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return toHex(sha256(sha2bytes));
    }
}
