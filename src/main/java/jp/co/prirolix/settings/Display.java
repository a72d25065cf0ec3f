/*
 * Runs two native checks in order through checkProcess and turns each integer result into a
 * SecurityReport made of a status and a code. The second check runs only when the first returns
 * PROCESS_CHECK_OK. On an NG result, outputLog runs the command held in COMMAND_PS and saves its
 * standard output to a file under the app's external files directory. The static block loads the
 * native library before any native method can be called.
 */
package jp.co.prirolix.settings;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.prirolix.security.sc.SecurityReport;
import jp.co.prirolix.util.ScLoader;

public class Display {

	private static final String TAG = "Display";

	private static final int PROCESS_CHECK_OK = 0;

	private static final int PROCESS_CHECK_NG = 1;

	private static final int PROCESS_CHECK_NG_DETECT_ADBD = 2;

	private static final int PROCESS_CHECK_ERROR_UNKNOWN = -1;

	private static final int PROCESS_CHECK_ERROR_MEMORY = -2;

	/**
	 * unhide XORs each byte of the three arrays below with this key to turn them into strings.
	 */
	private static final byte OBFUSCATE_KEY = 0x7b;

	private static final byte[] LOG_DIR_NAME = { 0x17, 0x14, 0x1c, 0x08 };

	private static final byte[] COMMAND_PS = { 0x0b, 0x08 };

	private static final byte[] LOG_FILE_NAME_PS = { 0x0b, 0x08, 0x55, 0x17, 0x14, 0x1c };

	private Context mContext;

	static {
		ScLoader.loadLibrary();
	}

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public Display(Context context) {
		// A null context is rejected here because outputLog later needs it to find the external
		// files directory.
		if (context != null) {
			this.mContext = context;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public SecurityReport checkProcess() {

		int typeStatus = 0;
		int typeCode = 0;

		// call native function
		int type = native_getTypeFromJNI();

		// Maps the first native result: 0 gives status 1 with code 4096, 1 gives 2/8448, 2 gives
		// 2/8449, -2 gives 3/12289, and -1 or any other value gives 3/12288.
		switch (type) {

			case PROCESS_CHECK_OK:
				typeStatus = 1;
				typeCode = 4096;
				break;

			case PROCESS_CHECK_NG:
				typeStatus = 2;
				typeCode = 8448;

				// コマンドの実行結果をログファイルに出力
				outputLog();
				break;

			case PROCESS_CHECK_NG_DETECT_ADBD:
				typeStatus = 2;
				typeCode = 8449;

				// コマンドの実行結果をログファイルに出力
				outputLog();
				break;

			case PROCESS_CHECK_ERROR_MEMORY:
				typeStatus = 3;
				typeCode = 12289;
				break;

			case PROCESS_CHECK_ERROR_UNKNOWN:
			default:
				typeStatus = 3;
				typeCode = 12288;
				break;
		}

		// Any result other than OK returns here, so the mode check runs only after a passing type
		// check.
		if (type != PROCESS_CHECK_OK) {
			return new SecurityReport(typeStatus, typeCode);
		}

		// call native function
		int mode = native_getModeFromJNI();

		// Here -2 has no case of its own, so a memory error from this check falls to default and
		// reports 3/12288.
		switch (mode) {

			case PROCESS_CHECK_OK:
				typeStatus = 1;
				typeCode = 4096;
				break;

			case PROCESS_CHECK_NG:
				typeStatus = 2;
				typeCode = 8448;

				// コマンドの実行結果をログファイルに出力
				outputLog();
				break;

			default:
				typeStatus = 3;
				typeCode = 12288;
				break;
		}

		return new SecurityReport(typeStatus, typeCode);
	}

	private String unhide(byte[] buffer) {
		int len = buffer.length;
		byte[] unhidden = new byte[len];
		for (int i = 0; i < len; i++) {
			unhidden[i] = (byte) (buffer[i] ^ OBFUSCATE_KEY);
		}
		return new String(unhidden);
	}

	private void outputLog() {
		String command = unhide(COMMAND_PS);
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
			File file = new File(filedir, unhide(LOG_FILE_NAME_PS));

			// Get stdout
			input = process.getInputStream();
			// FileOutputStream is opened without append mode, so it replaces any earlier log and
			// the file holds only the latest command output.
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

	private native int native_getTypeFromJNI();

	private native int native_getModeFromJNI();
}
