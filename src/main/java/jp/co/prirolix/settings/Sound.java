/*
 * Checks the app's own signing certificate. checkSignature reads the package's signatures from
 * PackageManager, passes the bytes of the single signature to a native check and maps its integer
 * result into a SecurityReport. A failed lookup, or a signature count other than one, reports
 * status 3 with code 12288.
 */
package jp.co.prirolix.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.co.prirolix.security.sc.SecurityReport;
import jp.co.prirolix.util.ScLoader;

public class Sound {

	private static final String TAG = "Sound";

	private static final int SIGNATURE_CHECK_OK = 0;

	private static final int SIGNATURE_CHECK_NG = 1;

	private static final int SIGNATURE_CHECK_ERROR_UNKNOWN = -1;

	private static final int SIGNATURE_CHECK_ERROR_MEMORY = -2;

	private Context mContext;

	static {
		ScLoader.loadLibrary();
	}

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public Sound(Context context) {
		if (context != null) {
			this.mContext = context;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public SecurityReport checkSignature() {

		int typeStatus = 0;
		int typeCode = 0;

		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		if (pm == null || packageName == null) {
			return new SecurityReport(3, 12288);
		}

		// get signature from PackageManager
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return new SecurityReport(3, 12288);
		}

		// Only exactly one signature is checked; a null array, an empty one or several signatures
		// all skip the native call and fall through to the error report below.
		if (pi.signatures != null && pi.signatures.length == 1) {
			// call native function
			int type = native_getTypeFromJNI(pi.signatures[0].toByteArray());
			// 0 maps to 1/4096, 1 to 2/8960, -2 to 3/12289, and anything else to 3/12288.
			switch (type) {

				case SIGNATURE_CHECK_OK:
					typeStatus = 1;
					typeCode = 4096;
					break;

				case SIGNATURE_CHECK_NG:
					typeStatus = 2;
					typeCode = 8960;
					break;

				case SIGNATURE_CHECK_ERROR_MEMORY:
					typeStatus = 3;
					typeCode = 12289;
					break;

				case SIGNATURE_CHECK_ERROR_UNKNOWN:
				default:
					typeStatus = 3;
					typeCode = 12288;
					break;
			}
			return new SecurityReport(typeStatus, typeCode);
		}

		return new SecurityReport(3, 12288);
	}

	private native int native_getTypeFromJNI(byte[] signature);
}
