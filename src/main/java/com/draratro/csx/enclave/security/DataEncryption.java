/*
 * Encrypts or decrypts a whole byte array in one pass with a JCA Cipher chosen by an integer
 * method code, writes the result to an OutputStream and reports a RESULT_ code instead of
 * throwing. encryptData and decryptData both call doCrypt, which looks the code up in
 * CIPHER_PARAMS, builds the transformation and key from a CipherParameter, runs doFinal and writes
 * the bytes. The two public methods then turn the checked cipher exceptions that doCrypt lets
 * through into direction-specific init or final error codes. CIPHER_PARAMS is static, built once,
 * and only read afterwards.
 */
package com.draratro.csx.enclave.security;

import android.util.SparseArray;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Keep
public class DataEncryption {

	private static final String TAG = DataEncryption.class.getSimpleName() + ".java";

	/**
	 * Status codes returned by encryptData and decryptData; 0 is success and the others name the
	 * step that failed.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_UNKNOWN_METHOD_ERROR = 1;
	public static final int RESULT_EMPTY_DATA_ERROR = 2;
	public static final int RESULT_SIZE_ZERO_ERROR = 3;
	public static final int RESULT_MEMORY_ALLOCATION = 4;
	public static final int RESULT_ENCRYPT_INIT_ERROR = 5;
	public static final int RESULT_ENCRYPT_UPDATE_ERROR = 6;
	public static final int RESULT_ENCRYPT_FINAL_ERROR = 7;
	public static final int RESULT_ENCRYPT_CLEANUP_ERROR = 8;
	public static final int RESULT_DECRYPT_INIT_ERROR = 9;
	public static final int RESULT_DECRYPT_UPDATE_ERROR = 10;
	public static final int RESULT_DECRYPT_FINAL_ERROR = 11;
	public static final int RESULT_DECRYPT_CLEANUP_ERROR = 12;
	public static final int RESULT_ERROR = 255;

	/**
	 * Method codes are the keys of CIPHER_PARAMS and the method argument of the public calls.
	 */
	public static final int ENC_DES_EDE3 = 1;
	public static final int ENC_DES_EDE3_ECB = 2;
	public static final int ENC_DES_EDE3_CFB64 = 3;
	public static final int ENC_DES_EDE3_CFB8 = 4;
	public static final int ENC_DES_EDE3_OFB = 5;
	public static final int ENC_DES_EDE3_CBC = 6;
	public static final int ENC_AES_128_ECB = 7;
	public static final int ENC_AES_128_CBC = 8;
	public static final int ENC_AES_128_CFB1 = 9; 
	public static final int ENC_AES_128_CFB8 = 10;
	public static final int ENC_AES_128_CFB128 = 11;
	public static final int ENC_AES_128_OFB = 12;
	public static final int ENC_AES_192_ECB = 13;
	public static final int ENC_AES_192_CBC = 14;
	public static final int ENC_AES_192_CFB1 = 15; 
	public static final int ENC_AES_192_CFB8 = 16;
	public static final int ENC_AES_192_CFB128 = 17;
	public static final int ENC_AES_192_OFB = 18;
	public static final int ENC_AES_256_ECB = 19;
	public static final int ENC_AES_256_CBC = 20;
	public static final int ENC_AES_256_CFB1 = 21; 
	public static final int ENC_AES_256_CFB8 = 22;
	public static final int ENC_AES_256_CFB128 = 23;
	public static final int ENC_AES_256_OFB = 24;

	/**
	 * Maps each method code to its cipher settings; SparseArray.get returns null both for codes
	 * never put and for entries stored as null, and doCrypt treats either as unsupported.
	 */
	private static final SparseArray<CipherParameter>
			CIPHER_PARAMS = new SparseArray<CipherParameter>() {
		{
			put(ENC_DES_EDE3, new CipherParameter("DESede", 192, "ECB")); // ENC_DES_EDE3 is an alias of ENC_DES_EDE3_ECB
			put(ENC_DES_EDE3_ECB, new CipherParameter("DESede", 192, "ECB"));
			put(ENC_DES_EDE3_CFB64, new CipherParameter("DESede", 192, "CFB64"));
			put(ENC_DES_EDE3_CFB8, new CipherParameter("DESede", 192, "CFB8"));
			put(ENC_DES_EDE3_OFB, new CipherParameter("DESede", 192, "OFB"));
			put(ENC_DES_EDE3_CBC, new CipherParameter("DESede", 192, "CBC"));
			put(ENC_AES_128_ECB, new CipherParameter("AES", 128, "ECB"));
			put(ENC_AES_128_CBC, new CipherParameter("AES", 128, "CBC"));
			// The CFB1 codes are stored as null, so a request for them ends in RESULT_ERROR.
			put(ENC_AES_128_CFB1, null); // unsupported
			put(ENC_AES_128_CFB8, new CipherParameter("AES", 128, "CFB8"));
			put(ENC_AES_128_CFB128, new CipherParameter("AES", 128, "CFB128"));
			put(ENC_AES_128_OFB, new CipherParameter("AES", 128, "OFB"));
			put(ENC_AES_192_ECB, new CipherParameter("AES", 192, "ECB"));
			put(ENC_AES_192_CBC, new CipherParameter("AES", 192, "CBC"));
			put(ENC_AES_192_CFB1, null); // unsupported
			put(ENC_AES_192_CFB8, new CipherParameter("AES", 192, "CFB8"));
			put(ENC_AES_192_CFB128, new CipherParameter("AES", 192, "CFB128"));
			put(ENC_AES_192_OFB, new CipherParameter("AES", 192, "OFB"));
			put(ENC_AES_256_ECB, new CipherParameter("AES", 256, "ECB"));
			put(ENC_AES_256_CBC, new CipherParameter("AES", 256, "CBC"));
			put(ENC_AES_256_CFB1, null); // unsupported
			put(ENC_AES_256_CFB8, new CipherParameter("AES", 256, "CFB8"));
			put(ENC_AES_256_CFB128, new CipherParameter("AES", 256, "CFB128"));
			put(ENC_AES_256_OFB, new CipherParameter("AES", 256, "OFB"));
		}
	};

	/**
	 * Holds, for one method code, the JCA transformation string, the key length in bytes and
	 * whether the mode needs an IV.
	 */
	public static class CipherParameter {
		private final String mTrans;
		private final String mAlgorithm;
		private final boolean mUseIv;
		private final int mkeyLenByte;

		public CipherParameter(final String algorithm, final int keyLengthBits, final String mode) {
			// The length is only logged, not rejected; integer division then drops the remainder,
			// so 100 bits would give a 12-byte key.
			if (keyLengthBits % 8 != 0) {
				CommonLog.e(TAG, "CipherParameter() invalid key length " + keyLengthBits);
			}
			mAlgorithm = algorithm;
			// For example, ("AES", 128, "CBC") gives "AES/CBC/PKCS5Padding", a 16-byte key and an
			// IV, while ("DESede", 192, "CFB8") gives "DESede/CFB8/NoPadding" and a 24-byte key.
			mTrans = algorithm + "/" + mode + "/" + getPaddingType(mode);
			mkeyLenByte = keyLengthBits / 8;
			mUseIv = !mode.equals("ECB");
		}

		private String getPaddingType(final String mode) {
			// OFB and every CFB variant process data as a stream and take no padding, while ECB
			// and CBC get PKCS5Padding, so their ciphertext is a whole number of blocks.
			return (mode.equals("OFB") || mode.startsWith("CFB")) ? "NoPadding" : "PKCS5Padding";
		}

		/**
		 * Uses only the first mkeyLenByte bytes: a 32-byte key for an AES-128 method yields its
		 * first 16 bytes. A null or short key throws IllegalArgumentException, which doCrypt turns
		 * into RESULT_ERROR.
		 */
		public SecretKey generateSecretKey(final byte[] key) {
			if (key == null) {
				throw new IllegalArgumentException("key null");
			}
			if (key.length < mkeyLenByte) {
				throw new IllegalArgumentException(
						"too short key length=" + key.length + ". required length=" + mkeyLenByte);
			}
			// trim key
			return new SecretKeySpec(key, 0, mkeyLenByte, mAlgorithm);
		}

		public String getTransformation() {
			return mTrans;
		}

		public boolean useInitializationVector() {
			return mUseIv;
		}
	}

	/**
	 * Only static methods are offered, so no instances are created.
	 */
	private DataEncryption() {}

	/**
	 * decrypt data with using key and specified algorithm
	 *
	 * @param method number of encryption algorithm
	 * @param key use for decryption
	 * @param input data to be decrypted
	 * @param output decrypted data
	 * @return RESULT_XXX values in this class
	 */
	@Keep
	public static int decryptData(int method, byte[] key, byte[] input,
			OutputStream output) {
		try {
			return doCrypt(Cipher.DECRYPT_MODE, method, key, input, output);
		} catch (InvalidKeyException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_DECRYPT_INIT_ERROR;
		} catch (InvalidAlgorithmParameterException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_DECRYPT_INIT_ERROR;
		} catch (IllegalBlockSizeException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_DECRYPT_FINAL_ERROR;
		} catch (BadPaddingException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_DECRYPT_FINAL_ERROR;
		}
	}

	private static int doCrypt(final int opmode, int method, byte[] key,
			byte[] input, final OutputStream output)
			throws InvalidKeyException, InvalidAlgorithmParameterException, 
				IllegalBlockSizeException, BadPaddingException {
		// Only null is rejected here; a zero-length input still goes through to doFinal.
		if (input == null) {
			CommonLog.e(TAG, "doCrypt() src null");
			return RESULT_EMPTY_DATA_ERROR;
		} else if (output == null) {
			CommonLog.e(TAG, "doCrypt() dst null");
			return RESULT_ERROR;
		}
		final CipherParameter cipherParam = CIPHER_PARAMS.get(method);
		if (cipherParam == null) {
			CommonLog.e(TAG, "doCrypt() unsupported algorithm : " + method);
			return RESULT_ERROR;
		}

		try {
			// The Cipher is obtained before the key is built, so an unknown transformation yields
			// RESULT_UNKNOWN_METHOD_ERROR even when the key is also bad.
			final Cipher cipher = Cipher.getInstance(cipherParam.getTransformation());
			final SecretKey skey = cipherParam.generateSecretKey(key);
			if (cipherParam.useInitializationVector()) {
				// The IV is a new array of block-size length, zero-filled by Java (16 bytes for
				// AES, 8 for DESede), so encryption and decryption with the same method and key
				// derive the same IV without passing it.
				IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
				cipher.init(opmode, skey, iv);
			} else {
				cipher.init(opmode, skey);
			}
			// The whole input is processed in one doFinal call and written to the stream in one
			// write.
			final byte[] result = cipher.doFinal(input);
			output.write(result);
			return RESULT_SUCCESS;
		} catch (NoSuchAlgorithmException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_UNKNOWN_METHOD_ERROR;
		} catch (IllegalArgumentException e) {
			CommonLog.e(TAG, e.toString());
		} catch (NoSuchPaddingException e) {
			CommonLog.e(TAG, e.toString());
		} catch (IOException e) {
			CommonLog.e(TAG, e.toString());
		}

		return RESULT_ERROR;
	}

	/**
	 * encrypt data with using key and specified algorithm
	 *
	 * @param method number of encryption algorithm
	 * @param key use for encryption
	 * @param input data to be encrypted
	 * @param output encrypted data
	 * @return RESULT_XXX values in this class
	 */
	@Keep
	public static int encryptData(int method, byte[] key, byte[] input,
			OutputStream output) {
		// Same path as decryptData with ENCRYPT_MODE, mapping the same exceptions onto the encrypt
		// error codes.
		try {
			return doCrypt(Cipher.ENCRYPT_MODE, method, key, input, output);
		} catch (InvalidKeyException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_ENCRYPT_INIT_ERROR;
		} catch (InvalidAlgorithmParameterException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_ENCRYPT_INIT_ERROR;
		} catch (IllegalBlockSizeException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_ENCRYPT_FINAL_ERROR;
		} catch (BadPaddingException e) {
			CommonLog.e(TAG, e.toString());
			return RESULT_ENCRYPT_FINAL_ERROR;
		}
	}
}
