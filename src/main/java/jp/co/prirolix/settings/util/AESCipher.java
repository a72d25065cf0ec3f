/*
 * Decrypts a stream or encrypts a byte array with AES under a raw key, using the provider's
 * default mode and padding for the name "AES", so both directions must run with the same provider.
 * Each method throws IllegalArgumentException for null or empty arguments but reports cipher and
 * I/O failures by returning null or false.
 */
package jp.co.prirolix.settings.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides a friendly way to manage AES(Advanced Encryption Standard)
 */

public class AESCipher {

	public static byte[] readAES(byte[] keydata, InputStream is) {

		if (keydata == null || keydata.length <= 0 || is == null) {
			throw new IllegalArgumentException();
		}

		// SecretKeySpec accepts a key of any non-empty length, but init throws InvalidKeyException
		// unless the key is 16, 24 or 32 bytes long, and that ends in null here.
		SecretKeySpec key = new SecretKeySpec(keydata, "AES");

		Cipher ci = null;
		byte[] data = null;

		try {
			data = new byte[is.available()];
			is.read(data);
		} catch (IOException ioEx) {
			return null;
		}

		try {
			ci = Cipher.getInstance("AES");
		} catch (NoSuchAlgorithmException ex) {
			return null;
		} catch (NoSuchPaddingException ex) {
			return null;
		}

		try {
			ci.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException ex) {
			return null;
		}

		try {
			// doFinal on bytes that are not a whole ciphertext under this key fails with a
			// block-size or padding error, which returns null.
			data = ci.doFinal(data);
		} catch (IllegalBlockSizeException ex) {
			return null;
		} catch (BadPaddingException ex) {
			return null;
		}

		return data;
	}

	public static boolean writeAES(byte[] keydata, OutputStream os, byte[] data) {

		if (keydata == null || keydata.length <= 0 || os == null || data == null || data.length <= 0) {
			throw new IllegalArgumentException();
		}

		SecretKeySpec key = new SecretKeySpec(keydata, "AES");

		Cipher ci = null;

		try {
			ci = Cipher.getInstance("AES");
		} catch (NoSuchAlgorithmException ex) {
			return false;
		} catch (NoSuchPaddingException ex) {
			return false;
		}

		try {
			ci.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException ex) {
			return false;
		}

		byte[] crypted = null;

		try {
			crypted = ci.doFinal(data);
		} catch (IllegalBlockSizeException ex) {
			return false;
		} catch (BadPaddingException ex) {
			return false;
		}

		try {
			// Only the ciphertext is written; this method does not close the stream, so the caller
			// must.
			os.write(crypted);
		} catch (IOException ex) {
			return false;
		}

		return true;
	}
}
