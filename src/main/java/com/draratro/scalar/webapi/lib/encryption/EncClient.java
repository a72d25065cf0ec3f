package com.draratro.scalar.webapi.lib.encryption;

import android.util.Base64;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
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

/**
 * Crypto Utility APIs for AES and RSA.
 */
public class EncClient {
	private byte[] aes_key;
	private byte[] aes_iv;
	private byte[] rsa_pub;
	private Key aesKey;

	/**
	 * Constructor.<br>
	 * Create new AES key and iv.
	 */
	public EncClient(Long seed) {
		createNewAESKey(seed);
	}

	/**
	 * Generate new AES key and iv. Key length is 128bit.<br>
	 * @param seed - 64bit number as seed (phone time is added inside)
	 */
	public synchronized void createNewAESKey(Long seed) {
		try{
			KeyGenerator keygen = KeyGenerator.getInstance("AES");

			SecureRandom rand = new SecureRandom();
			// let the generator seed itself first so that the given seed only supplements it
			rand.nextBytes(new byte[1]);
			rand.setSeed(seed + System.currentTimeMillis()); // mix in the current time

			keygen.init(128, rand);

			aesKey = keygen.generateKey();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);

			AlgorithmParameters param = cipher.getParameters();
			if (param != null) {
				IvParameterSpec spec = param.getParameterSpec(IvParameterSpec.class);
				aes_iv = spec.getIV();
			} else {
				log("*C/M for getParameters");
				aes_iv = new byte[16];
				rand.nextBytes(aes_iv);
			}

			aes_key = aesKey.getEncoded();
			log("aes_key = " + bytesToHex(aes_key));
			log("aes_iv = " + bytesToHex(aes_iv));

		}catch (NoSuchAlgorithmException ne){
		}catch (NoSuchPaddingException ne){
		}catch (InvalidKeyException ie) {
		}catch (InvalidParameterSpecException ie) {
		}
	}

	/**
	 * Return AES key and iv encrypted with RSA public key.
	 */
	public String getEncryptedAESKeyIv() throws InvalidKeyException,
											NoSuchAlgorithmException,
											InvalidKeySpecException,
											BadPaddingException,
											IllegalBlockSizeException,
											NoSuchPaddingException {
		log("aes_key = " + bytesToHex(aes_key));
		log("aes_iv = " + bytesToHex(aes_iv));
		return encryptWithRSAPublicKey(bytesToHex(aes_key)+":"+bytesToHex(aes_iv));
	}

	/**
	 * Encrypt original string with AES Key.<br>
	 *
	 * @param originalData - original String data
	 * @return String data which has been encrypted
	 */
	public String encryptWithAESKey(String originalData) throws InvalidAlgorithmParameterException,
															InvalidKeyException,
															NoSuchAlgorithmException,
															BadPaddingException,
															IllegalBlockSizeException,
															NoSuchPaddingException {
		log("encryptWithAESKey start");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(aes_iv));
		byte[] encBytes = cipher.doFinal(originalData.getBytes());
		byte[] base64EncBytes = Base64.encode(encBytes, Base64.NO_WRAP);
		String encyrptedData = new String(base64EncBytes);
		log("EncyrptedData = " + encyrptedData);
		log("encryptWithAESKey stop");
		return encyrptedData;
	}

	/**
	 * Decrypt encrypted string with AES Key.<br>
	 *
	 * @param encyrptedData - ecrypted String data
	 * @return String data which has been decrypted
	 */
	public String decryptWithAESKey(String encyrptedData)  throws InvalidAlgorithmParameterException,
															InvalidKeyException,
															NoSuchAlgorithmException,
															BadPaddingException,
															IllegalBlockSizeException,
															NoSuchPaddingException {
		log("decryptWithAESKey start");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(aes_iv));
		byte[] decBase64Bytes = cipher.doFinal(Base64.decode(encyrptedData, Base64.NO_WRAP));
		String originalData = new String(decBase64Bytes);
		log("DecyrptedData = " + originalData);
		log("decryptWithAESKey stop");
		return originalData;
	}

	/**
	 * Set RSA public key for encryption.
	 */
	public void setRSAPublicKey(String rsa_pub_key) {
		log("setRSAPublicKey rsa_pub_key = " + rsa_pub_key);
		this.rsa_pub = Base64.decode(rsa_pub_key, Base64.NO_WRAP);
		log("decodec byte array length = " + rsa_pub.length );
	}

	/**
	 * Encrypt original string with RSA public key.<br>
	 *
	 * @param originalData - original String data
	 * @return String data which has been encrypted and appended base64 encode
	 */
	private String encryptWithRSAPublicKey(String originalData) throws InvalidKeyException,
																	NoSuchAlgorithmException,
																	InvalidKeySpecException,
																	BadPaddingException,
																	IllegalBlockSizeException,
																	NoSuchPaddingException {
		log("encryptWithRSAPublicKey start");
		log("RSA originalData = " + originalData);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		KeyFactory keyFact = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec x509Keys = new X509EncodedKeySpec(rsa_pub);
		PublicKey pub_key = keyFact.generatePublic(x509Keys);

		cipher.init(Cipher.ENCRYPT_MODE, pub_key);
		byte[] encBytes = cipher.doFinal(originalData.getBytes());
		byte[] base64EncBytes = Base64.encode(encBytes, Base64.NO_WRAP);
		String encyrptedData = new String(base64EncBytes);
		log("RSA EncyrptedData = " + encyrptedData);
		log("encryptWithRSAPublicKey stop");
		return encyrptedData;
	}

	// Logging is disabled.
	private void log(String log_str) {
	}

	//
	// Convert bytes to Hex String
	//
	private String bytesToHex(byte[] bytes) {
	    final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}


}
