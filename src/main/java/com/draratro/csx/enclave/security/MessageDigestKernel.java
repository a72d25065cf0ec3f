/*
 * Computes lowercase hexadecimal message digests with java.security.MessageDigest, either over a
 * whole InputStream or step by step through init, update and digest. The MessageDigest is created
 * lazily, by init() or by the first getHashvalue(InputStream), and until then digest, reset and
 * update only log and return null or false. The static getHashvalue uses a fresh instance per
 * call. An instance keeps its MessageDigest between calls, so getHashvalue on an instance first
 * discards anything fed through update.
 */
package com.draratro.csx.enclave.security;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public class MessageDigestKernel {

	private static final String TAG
			= MessageDigestKernel.class.getSimpleName() + ".java";

	@Keep
	public static String getHashvalue(String algorithm, InputStream is) {
		return (new MessageDigestKernel(algorithm).getHashvalue(is));
	}

	private MessageDigest mMd = null;
	private final String mAlgorithm;

	@Keep
	public MessageDigestKernel(String algorithm) {
		mAlgorithm = algorithm;
	}

	private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
	/**
	 * Each byte becomes two characters, high nibble first: 0xA5 gives v=165, 165>>>4=10 selects
	 * 'a' and 165&0x0F=5 selects '5', giving "a5".
	 */
	private String binToHexString(byte[] bytes) {
		if (bytes == null) {
			CommonLog.e(TAG, "binToHexString() parameter null");
			return null;
		}

		char[] hexChars = new char[bytes.length * 2];
		for (int idx = 0; idx < bytes.length; ++idx) {
			// Masking turns a negative byte such as -91 into 165, so both table indexes stay in
			// 0..15.
			int v = bytes[idx] & 0xFF;
			hexChars[idx * 2] = HEX_ARRAY[v >>> 4];
			hexChars[idx * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}

	@Keep
	public String digest() {
		if (mMd == null) {
			CommonLog.e(TAG, "digest() not initialized");
		} else {
			// MessageDigest.digest also resets the digest, so later update calls start a new hash.
			return binToHexString(mMd.digest());
		}
		return null;
	}

	@Keep
	public void init() {
		// A second init keeps the existing digest and its data; an unknown algorithm leaves mMd
		// null, so later calls keep failing.
		if (mMd != null) {
			CommonLog.d(TAG, "init() initialized already");
		} else if (mAlgorithm == null) {
			CommonLog.e(TAG, "init() algorithm null");
		} else {
			try {
				mMd = MessageDigest.getInstance(mAlgorithm);
			} catch (NoSuchAlgorithmException e) {
				CommonLog.e(TAG, e.toString());
			}
		}
	}

	@Keep
	public void reset() {
		if (mMd == null) {
			CommonLog.e(TAG, "reset() not initialized");
		} else {
			mMd.reset();
		}
	}

	@Keep
	public boolean update(byte[] buffer) {
		if (buffer == null) {
			CommonLog.e(TAG, "update() parameter null");
			return false;
		}

		if (mMd == null) {
			CommonLog.e(TAG, "update() not initialized");
			return false;
		}
		mMd.update(buffer);
		return true;
	}

	@Keep
	public String getHashvalue(InputStream is) {
		if (is == null) {
			CommonLog.e(TAG, "getHashvalue() parameter null");
			return null;
		}

		try {
			if (mMd == null) {
				if (mAlgorithm == null) {
					CommonLog.e(TAG, "getHashvalue() algorithm null");
					return null;
				}
				mMd = MessageDigest.getInstance(mAlgorithm);
			} else {
				// An existing digest is reset so that data passed to update() earlier doesn't
				// enter this hash.
				mMd.reset();
			}

			final int BUF_LEN = 256;
			byte[] buffer = new byte[BUF_LEN];
			int length;
			int totalLength = 0;
			while (true) {
				length = is.read(buffer);
				// Stops at end of stream (-1) and also on a zero-length read.
				if (length <= 0) {
					break;
				}
				totalLength += length;
				mMd.update(buffer, 0, length);
			}

			// A stream that yields no bytes returns null rather than the hash of empty input.
			if (totalLength > 0) {
				return binToHexString(mMd.digest());
			} else {
				mMd.reset();
			}
		} catch (NoSuchAlgorithmException e) {
			CommonLog.e(TAG, e.toString());
		} catch (IOException e) {
			CommonLog.e(TAG, e.toString());
		}

		return null;
	}
}
