/*
 * Keeps one process-wide object that, once given a Context, passes the app's files directory to
 * native code and copies one bundled asset into that directory under the same name. The asset name
 * is stored as bytes and turned back into a String by XOR with a one-byte key at each use. The
 * static block loads the native libraries through CommonLoader and calls native_init before the
 * instance is built.
 */
package jp.co.prirolix.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Environment {
	
	private static final byte OBFUSCATE_KEY = 0x30;
	/**
	 * Asset name stored as bytes; unhide turns it into a String at each use.
	 */
	private static final byte[] ASSETS_FILE_NAME = {0x5f, 0x57, 0x47};

	private Context mContext = null;
	private java.io.File mFilesDir = null;
	
	static {
		CommonLoader.loadLibrary();
		native_init();
	}
	
	/**
	 * Built after the static block above, so native_init has already run.
	 */
	private static Environment instance = new Environment();
	
	
	private Environment() {}

	public static Environment getInstance() {
		return instance;
	}
	
	/**
	 * Copies the hidden asset file into the application's files directory.
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// A null context is rejected on every call, even after the first.
		if (context == null) {
			throw new IllegalArgumentException();
		}
		// Only the first Context is kept, and only then is the files path handed to native code;
		// later calls just copy the asset again.
		if (mContext == null) {
			mContext = context;
			ensureDirectory(mContext);
		}
		// Any exception, such as a missing asset, ends init quietly with nothing reported.
		try {
			java.io.File of = new java.io.File(mContext.getFilesDir(), unhide(ASSETS_FILE_NAME));
			InputStream is = mContext.getAssets().open(unhide(ASSETS_FILE_NAME));
			// FileOutputStream truncates an existing file, so each call rewrites the copy from the
			// start.
			java.io.OutputStream fos = new java.io.FileOutputStream(of);
			try {
				byte[] buf = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = is.read(buf, 0, buf.length)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void ensureDirectory(Context context) {
		mFilesDir = context.getFilesDir();
		// native_initialize runs only for a non-null files directory.
		if (mFilesDir != null) {
			native_initialize(mFilesDir.getAbsolutePath());
		}
	}
	
	/**
	 * XORs each byte with the one-byte key and decodes with the default charset; XOR-ing twice
	 * restores the input bytes.
	 */
	private String unhide(byte[] orig) {
		int len = orig.length;
		byte[] dest = new byte[len];
		for (int i = 0; i < len; i++) {
			dest[i] = (byte)(orig[i] ^ OBFUSCATE_KEY);
		}
		return new String(dest);
	}
	
	private static final native void native_init();
	private static final native void native_initialize(String path);
}
