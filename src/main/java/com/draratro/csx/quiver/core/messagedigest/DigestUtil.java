package com.draratro.csx.quiver.core.messagedigest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.logging.CoreLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class to provide message digest methods.
 */
public class DigestUtil
{
    public static final String TAG = DigestUtil.class.getSimpleName();

    public static final String MESSAGE_DIGEST_ALGORITHM_SHA1 = "SHA-1";

    public static final String MESSAGE_DIGEST_ALGORITHM_SHA256 = "SHA-256";

    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private DigestUtil() { }

    /**
     * Calculates the SHA-1 digest of the given data.
     *
     * @param data Data to digest.
     * @return {@code byte[]} SHA-1 digest data. {@code null} if no such algorithm.
     */
    @Nullable
    public static byte[] sha1(@NonNull byte[] data)
    {
        return digest(data, MESSAGE_DIGEST_ALGORITHM_SHA1);
    }

    /**
     * Calculates the SHA-1 digest of the given data, and converts it to hex string.
     *
     * @param data Data to digest.
     * @return {@code String} SHA-1 digest data converted to hex string. {@code null} if no such algorithm.
     */
    @Nullable
    public static String sha1Hex(@NonNull byte[] data)
    {
        return byteArrayToHexString(sha1(data));
    }

    /**
     * Calculates the SHA-256 digest of the given data.
     *
     * @param data Data to digest.
     * @return {@code byte[]} SHA-256 digest data. {@code null} if no such algorithm.
     */
    @Nullable
    public static byte[] sha256(@NonNull byte[] data)
    {
        return digest(data, MESSAGE_DIGEST_ALGORITHM_SHA256);
    }

    /**
     * Calculates the SHA-256 digest of the given data, and converts it to hex string.
     *
     * @param data Data to digest.
     * @return {@code String} SHA-256 digest data converted to hex string. {@code null} if no such algorithm.
     */
    @Nullable
    public static String sha256Hex(@NonNull byte[] data)
    {
        return byteArrayToHexString(sha256(data));
    }

    /**
     * A fresh MessageDigest is created on every call, so concurrent callers never share digest
     * state. If the algorithm is unavailable, the failure is logged at debug level and null is
     * returned instead of an exception. Every public method passes that null through.
     */
    @Nullable
    private static byte[] digest(@NonNull byte[] data, @NonNull String algorithm)
    {
        try {
            // Empty input is accepted and still yields a full-length digest: 20 bytes for SHA-1
            // and 32 bytes for SHA-256.
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            CoreLogger.getInstance().d(TAG, "MessageDigest error: %s", e.toString());
        }

        return null;
    }

    /**
     * Null in gives null out, so a missing algorithm reaches the hex methods as a null string
     * rather than a NullPointerException.
     */
    @Nullable
    private static String byteArrayToHexString(@Nullable byte[] data)
    {
        return null != data ? HexUtil.encodeHexString(data) : null;
    }

    /**
     * Calculates the SHA-1 digest of the given data.
     *
     * @param data Data to digest.
     * @return {@code byte[]} SHA-1 digest data. {@code null} if no such algorithm.
     */
    @Nullable
    public static byte[] sha1(@NonNull String data)
    {
        return digest(data, MESSAGE_DIGEST_ALGORITHM_SHA1);
    }

    /**
     * Calculates the SHA-256 digest of the given data.
     *
     * @param data Data to digest.
     * @return {@code byte[]} SHA-256 digest data. {@code null} if no such algorithm.
     */
    @Nullable
    public static byte[] sha256(@NonNull String data)
    {
        return digest(data, MESSAGE_DIGEST_ALGORITHM_SHA256);
    }

    /**
     * Calculates the SHA-1 digest of the given data, and converts it to hex string.
     *
     * @param data Data to digest.
     * @return {@code String} SHA-1 digest data converted to hex string. {@code null} if no such algorithm.
     */
    @Nullable
    public static String sha1Hex(@NonNull String data)
    {
        return byteArrayToHexString(sha1(data));
    }

    /**
     * Calculates the SHA-256 digest of the given data, and converts it to hex string.
     *
     * @param data Data to digest.
     * @return {@code String} SHA-256 digest data converted to hex string. {@code null} if no such algorithm.
     */
    @Nullable
    public static String sha256Hex(@NonNull String data)
    {
        return byteArrayToHexString(sha256(data));
    }

    /**
     * Strings are always encoded as UTF-8 before hashing, so the result equals the byte[] overload
     * given the same UTF-8 bytes. Using another charset would change the digest of any non-ASCII
     * text.
     */
    @Nullable
    private static byte[] digest(@NonNull String data, @NonNull String algorithm)
    {
        return digest(data.getBytes(StandardCharsets.UTF_8), algorithm);
    }
}
