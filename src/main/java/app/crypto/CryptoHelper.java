/*
 * Holds an AES-128 session key and IV, created by the constructor, and uses them to encrypt and
 * decrypt Base64 text in CBC mode with PKCS5 padding. A peer's RSA public key, given as Base64
 * X.509 text to setRsaPublicKey, drives encryptRsa. encryptSessionKey sends the hex key and hex IV
 * through encryptRsa so the peer can decrypt the AES traffic. setRsaPublicKey must run before
 * either RSA method, and generateKeys must have succeeded before any AES method, since every field
 * starts null.
 */
package app.crypto;

import android.util.Base64;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CryptoHelper {
    /**
     * One IV is shared by every encryptAes and decryptAes call on this instance, so a ciphertext
     * only decrypts while the same key and IV are held.
     */
    public byte[] aesIv;
    /**
     * The raw key, 16 bytes for the 128-bit key, hex-encoded into the session-key message.
     */
    public byte[] aesKeyBytes;
    public Key aesSecretKey;
    /**
     * DER bytes of an X.509 public key, set by setRsaPublicKey and null before that.
     */
    public byte[] rsaPublicKey;

    public CryptoHelper(Long seed) {
        generateKeys(seed);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so the output is twice the
     * input length; byte -1 masks to 255 and gives "FF", byte 10 gives "0A".
     */
    public final String toHex(byte[] bytes) {
        char[] hexArray = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[(bytes.length * 2)];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[(j * 2) + 1] = hexArray[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * The body is empty, so every message built for it, key strings included, is dropped.
     */
    public final void log(String msg) {
    }

    /**
     * Calling it again replaces both key and IV, so text encrypted before that no longer decrypts
     * with this instance.
     */
    public synchronized void generateKeys(Long seed) {
        // The four checked failures are caught and ignored, leaving the fields as they were: null
        // on first construction.
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            SecureRandom random = new SecureRandom();
            // The drawn bytes are discarded.
            random.nextBytes(new byte[16]);
            // A null seed throws NullPointerException on unboxing, which no catch block handles,
            // so the constructor fails.
            random.setSeed(seed.longValue() + System.currentTimeMillis());
            generator.init(128, random);
            this.aesSecretKey = generator.generateKey();
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; with no IV given, the provider picks one, read back
            // through getParameters.
            c.init(1, this.aesSecretKey);
            AlgorithmParameters aps = c.getParameters();
            // Fallback when the provider exposes no parameters: fill a 16-byte IV, one AES block,
            // from the same generator.
            if (aps == null) {
                log("*C/M for " + "getParameters");
                this.aesIv = new byte[16];
                random.nextBytes(this.aesIv);
            } else {
                this.aesIv = aps.getParameterSpec(IvParameterSpec.class).getIV();
            }
            this.aesKeyBytes = this.aesSecretKey.getEncoded();
            log("aes_key = " + toHex(this.aesKeyBytes));
            log("aes_iv = " + toHex(this.aesIv));
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (InvalidParameterSpecException e) {
        }
    }

    /**
     * Reverses encryptAes with the stored key and IV and builds the String in the platform default
     * charset; a mismatched key or corrupted data usually fails the padding check with
     * BadPaddingException to the caller.
     */
    public String decryptAes(String encodedData) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        log("decryptWithAESKey start");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, this.aesSecretKey, new IvParameterSpec(this.aesIv));
        String decryptedData = new String(c.doFinal(Base64.decode(encodedData, Base64.NO_WRAP)));
        log("DecyrptedData = " + decryptedData);
        log("decryptWithAESKey stop");
        return decryptedData;
    }

    public String encryptAes(String originalData) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        log("encryptWithAESKey start");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, this.aesSecretKey, new IvParameterSpec(this.aesIv));
        // Plaintext bytes use the platform default charset; NO_WRAP keeps the Base64 result on one
        // line.
        String encryptedData = new String(Base64.encode(c.doFinal(originalData.getBytes()), Base64.NO_WRAP));
        log("EncyrptedData = " + encryptedData);
        log("encryptWithAESKey stop");
        return encryptedData;
    }

    /**
     * PKCS#1 v1.5 allows at most the key size in bytes minus 11, e.g. 245 for a 2048-bit key;
     * longer input makes doFinal throw IllegalBlockSizeException.
     */
    public final String encryptRsa(String originalData) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException {
        log("encryptWithRSAPublicKey start");
        log("RSA originalData = " + originalData);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The public key is parsed again on each call; with rsaPublicKey still null the
        // X509EncodedKeySpec constructor throws NullPointerException.
        c.init(1, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(this.rsaPublicKey)));
        String encryptedData = new String(Base64.encode(c.doFinal(originalData.getBytes()), Base64.NO_WRAP));
        log("RSA EncyrptedData = " + encryptedData);
        log("encryptWithRSAPublicKey stop");
        return encryptedData;
    }

    /**
     * The message is 32 hex characters of key, a colon and 32 of IV: 65 ASCII bytes, inside the
     * RSA size limit.
     */
    public String encryptSessionKey() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, InvalidParameterSpecException {
        log("aes_key = " + toHex(this.aesKeyBytes));
        log("aes_iv = " + toHex(this.aesIv));
        return encryptRsa(toHex(this.aesKeyBytes) + ":" + toHex(this.aesIv));
    }

    public void setRsaPublicKey(String pubKey) {
        log("setRSAPublicKey rsa_pub_key = " + pubKey);
        // Android's Base64.decode throws IllegalArgumentException on malformed input, leaving the
        // previous key in place.
        this.rsaPublicKey = Base64.decode(pubKey, Base64.NO_WRAP);
        log("decodec byte array length = " + this.rsaPublicKey.length);
    }
}
