/*
 * Runs up to four native checks in a fixed order through checkRoot and stops at the first one that
 * does not return ROOT_CHECK_OK. Each check maps its result the same way: 0 to status 1 with code
 * 4096, 1 to 2/8192, and anything else to 3/12288. An NG result from any check first calls
 * outputLog, which runs the command held in COMMAND_PM and writes its standard output to a file
 * under the external files directory. The static block loads the native library that the native
 * methods need.
 */
package jp.co.prirolix.settings;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.prirolix.security.sc.SecurityReport;
import jp.co.prirolix.util.ScLoader;

public class Storage {

	private static final String TAG = "Storage";

	private static final int ROOT_CHECK_OK = 0;

	private static final int ROOT_CHECK_NG = 1;

	private static final int ROOT_CHECK_ERROR_UNKNOWN = -1;

	/**
	 * unhide XORs each byte of the arrays below with this key to turn them into strings.
	 */
	private static final byte OBFUSCATE_KEY = 0x7b;

	private static final byte[] LOG_DIR_NAME = { 0x17, 0x14, 0x1c, 0x08 };

	private static final byte[] COMMAND_PM = { 0x0b, 0x16, 0x5b, 0x17, 0x12,
			0x08, 0x0f, 0x5b, 0x0b, 0x1a, 0x18, 0x10, 0x1a, 0x1c, 0x1e };

	private static final byte[] LOG_FILE_NAME_PM = { 0x0b, 0x16, 0x55, 0x17, 0x14, 0x1c };

	private Context mContext;

	static {
		ScLoader.loadLibrary();
	}

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public Storage(Context context) {
		if (context != null) {
			this.mContext = context;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public SecurityReport checkRoot() {

		int typeStatus = 0;
		int typeCode = 0;

		// call native function
		int type = native_getUseFromJNI();

		switch (type) {

			case ROOT_CHECK_OK:
				typeStatus = 1;
				typeCode = 4096;
				break;

			case ROOT_CHECK_NG:
				typeStatus = 2;
				typeCode = 8192;

				// コマンドの実行結果をログファイルに出力
				outputLog();
				break;

			case ROOT_CHECK_ERROR_UNKNOWN:
			default:
				typeStatus = 3;
				typeCode = 12288;
				break;
		}

		// A failing first check returns at once. The nested else branches give the order use,
		// rest, all, count, and each check is reached only when every earlier one passed.
		if (type != ROOT_CHECK_OK) {
			return new SecurityReport(typeStatus, typeCode);
		} else {

			// call native function
			type = native_getRestFromJNI();

			switch (type) {

				case ROOT_CHECK_OK:
					typeStatus = 1;
					typeCode = 4096;
					break;

				case ROOT_CHECK_NG:
					typeStatus = 2;
					typeCode = 8192;

					// コマンドの実行結果をログファイルに出力
					outputLog();
					break;

				case ROOT_CHECK_ERROR_UNKNOWN:
				default:
					typeStatus = 3;
					typeCode = 12288;
					break;
			}

			if (type != ROOT_CHECK_OK) {
				return new SecurityReport(typeStatus, typeCode);
			} else {

				// call native function
				type = native_getAllFromJNI();

				switch (type) {

					case ROOT_CHECK_OK:
						typeStatus = 1;
						typeCode = 4096;
						break;

					case ROOT_CHECK_NG:
						typeStatus = 2;
						typeCode = 8192;

						// コマンドの実行結果をログファイルに出力
						outputLog();
						break;

					case ROOT_CHECK_ERROR_UNKNOWN:
					default:
						typeStatus = 3;
						typeCode = 12288;
						break;
				}

				if (type != ROOT_CHECK_OK) {
					return new SecurityReport(typeStatus, typeCode);
				} else {

					// call native function
					type = native_getCountFromJNI();

					switch (type) {

						case ROOT_CHECK_OK:
							typeStatus = 1;
							typeCode = 4096;
							break;

						case ROOT_CHECK_NG:
							typeStatus = 2;
							typeCode = 8192;

							// コマンドの実行結果をログファイルに出力
							outputLog();
							break;

						case ROOT_CHECK_ERROR_UNKNOWN:
						default:
							typeStatus = 3;
							typeCode = 12288;
							break;
					}
					// The last check's mapping is returned as is, so status 1 with 4096 means all
					// four checks passed.
					return new SecurityReport(typeStatus, typeCode);
				}
			}
		}
	}

	/**
	 * Reports whether PackageManager knows the named package: getApplicationInfo returns normally
	 * for an installed package and throws NameNotFoundException otherwise. A null name throws
	 * IllegalArgumentException and a missing PackageManager throws IllegalStateException.
	 */
	private boolean isPackageInstalled(String packagename) {

		if (packagename == null) {
			throw new IllegalArgumentException();
		}

		PackageManager pm = mContext.getPackageManager();
		if (pm == null) {
			throw new IllegalStateException();
		}

		boolean installed;

		try {
			pm.getApplicationInfo(packagename, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	private String unhide(byte[] buffer) {

		int len = buffer.length;
		byte[] unhidden = new byte[len];
		for (int i = 0; i < len; i++) {
			unhidden[i] = (byte) (buffer[i] ^ OBFUSCATE_KEY);
		}

		return new String(unhidden);
	}

	/**
	 * Runs the decoded command, creates the log directory if needed, and copies the process output
	 * in 1024-byte blocks into the log file, replacing any earlier contents. An IOException ends
	 * the copy quietly; the finally block closes both streams and destroys the process whatever
	 * happened.
	 */
	private void outputLog() {

		String command = unhide(COMMAND_PM);
		Process process = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			process = Runtime.getRuntime().exec(command);

			// Set log file path
			File filedir = new File(mContext.getExternalFilesDir(null), unhide(LOG_DIR_NAME));
			if (!filedir.exists()) {
				filedir.mkdirs();
			}

			File file = new File(filedir, unhide(LOG_FILE_NAME_PM));

			// Get stdout
			input = process.getInputStream();
			output = new FileOutputStream(file);

			// Write out into a file
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, len);
			}
		} catch (IOException e) {
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	private native int native_getUseFromJNI();

	private native int native_getRestFromJNI();

	private native int native_getAllFromJNI();

	private native int native_getCountFromJNI();
}
