/*
 * Checks the installed app's integrity and returns each outcome as a SecurityReport built from a
 * status and a result code. The online and offline checks compute an MD5 of the APK file once,
 * keep it in localHash, and compare it with a hash and latest version parsed from XML. The online
 * check fetches that XML from a KdsClient on a worker thread, and the offline check reads the copy
 * that updateRegularBinaryInfo saved under the private directory fcv01. In both checks a native
 * call made at the end can override the Java result. checkLibrary writes an asset copy and ten
 * random files into the files directory, then hands that directory and its parent to native code.
 */
package jp.co.prirolix.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.prirolix.ka.kds.FetchProductExtensionRequest;
import jp.co.prirolix.ka.kds.FetchProductExtensionResponse;
import jp.co.prirolix.ka.kds.KdsClient;
import jp.co.prirolix.ka.kds.KdsServerException;
import jp.co.prirolix.ka.kds.ServerBusyException;
import jp.co.prirolix.ka.kds.UnderMaintenanceException;
import jp.co.prirolix.security.sc.SecurityReport;
import jp.co.prirolix.settings.util.SecretFile;
import jp.co.prirolix.util.ScLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Application {
	/**
	 * Zero and above are outcomes; the negative codes below are errors returned by
	 * getLocalBinaryInfo, updateRegularBinaryInfo and fetchProductExtension.
	 */
	private static final int FALSIFICATION_CHECK_OK = 0;
	private static final int FALSIFICATION_CHECK_NG = 1;
	private static final int FALSIFICATION_CHECK_OUT_OF_TARGET = 2;

	private static final int FALSIFICATION_CHECK_ERROR_UNKNOWN = -1;
	private static final int FALSIFICATION_CHECK_ERROR_NETWORK_OFFLINE = -2;
	private static final int FALSIFICATION_CHECK_ERROR_SERVER = -3;
	private static final int FALSIFICATION_CHECK_ERROR_SERVER_MAINTENANCE = -4;
	private static final int FALSIFICATION_CHECK_ERROR_SERVER_TIMEOUT = -5;
	private static final int FALSIFICATION_CHECK_ERROR_MEMORY = -6;

	/**
	 * unhide XORs each byte of the arrays below with this key to produce the file names
	 * checkLibrary writes.
	 */
	private static final byte OBFUSCATE_KEY = (byte) 99;
	private static final byte[] CORRECT_HASH_DIR_NAME = { 5, 0, 21, 83, 81 };
	private static final byte[] ASSETS_FILE_NAME = { 12, 8, 13 };
	private static final byte[] CORRECT_HASH_FILE_NAME = { 13, 8, 26, 14 };
	private static final byte[] DUMMY_HASH_FILE_NAME_1 = { 13, 16 };
	private static final byte[] DUMMY_HASH_FILE_NAME_2 = { 5, 9, 16, 8 };
	private static final byte[] DUMMY_HASH_FILE_NAME_3 = { 14, 17, 26, 14 };
	private static final byte[] DUMMY_HASH_FILE_NAME_4 = { 5, 8, 14, 23 };
	private static final byte[] DUMMY_HASH_FILE_NAME_5 = { 13, 8, 14, 17 };
	private static final byte[] DUMMY_HASH_FILE_NAME_6 = { 16, 10, 23 };
	private static final byte[] DUMMY_HASH_FILE_NAME_7 = { 11, 26, 16 };
	private static final byte[] DUMMY_HASH_FILE_NAME_8 = { 11, 17, 23 };
	private static final byte[] DUMMY_HASH_FILE_NAME_9 = { 2, 16, 7 };
	private static final byte[] DUMMY_HASH_FILE_NAME_10 = { 12, 16, 8 };

	private static final String TAG = "Application";

	/**
	 * versionName of the installed package, looked up once by whichever of getLocalBinaryInfo or
	 * updateRegularBinaryInfo runs first.
	 */
	private String mCurrentVersion;
	private String mLatestVersion;

	/**
	 * Text found under bin/hash/apk; parseRegularBinaryInfo resets it to null and sets it only on
	 * a successful parse.
	 */
	private String remoteHash;
	/**
	 * Lower-case hex MD5 of the APK; once set it is not recomputed, so both checks reuse the first
	 * hash.
	 */
	private String localHash;

	/**
	 * Outcome of the most recent check, overwritten step by step and wrapped in the returned
	 * SecurityReport.
	 */
	private int status;
	private int resultCode;
	/**
	 * Set only after the asset copy and every random file are written, so a failed attempt is
	 * retried on the next checkLibrary call.
	 */
	private boolean mIsHashFileCreated = false;

	static {
		// Loads the native library before any native_ method of this class can be called.
		ScLoader.loadLibrary();
	}

	private Context mContext;

	public Application(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		mContext = context;
	}

	/**
	 * Hashes the APK if needed, fetches the expected info within timeout milliseconds, and maps
	 * the result to a status and code; the native result then has the final say.
	 */
	public SecurityReport checkFalsificationOnline(long timeout) {
		boolean ret;

		ret = false;
		// ret records a failure to hash the APK, which skips the server step and leaves the
		// 3/12288 error in place.
		if (localHash == null) {
			switch (getLocalBinaryInfo()) {
			default:
			case FALSIFICATION_CHECK_ERROR_UNKNOWN:
				status = 3;
				resultCode = 12288;
				ret = true;
				break;
			case FALSIFICATION_CHECK_OK:
				status = 1;
				resultCode = 4096;
				break;
			}
		}

		// fetch the regular binary info from the server
		if (!ret) {
			switch (updateRegularBinaryInfo(timeout)) {
			case FALSIFICATION_CHECK_OK:
				// Equal hashes and equal versions give 1/4096; equal hashes with a different
				// latest version give 2/9472; a hash mismatch gives 2/8704 whatever the versions.
				if (remoteHash.equals(localHash)) {
					if (mLatestVersion.equals(mCurrentVersion)) {
						status = 1;
						resultCode = 4096;
					} else {
						status = 2;
						resultCode = 9472;
					}
				} else {
					status = 2;
					resultCode = 8704;
				}
				break;
			case FALSIFICATION_CHECK_ERROR_NETWORK_OFFLINE:
				status = 3;
				resultCode = 12290;
				break;
			case FALSIFICATION_CHECK_ERROR_SERVER:
				status = 3;
				resultCode = 12544;
				break;
			case FALSIFICATION_CHECK_ERROR_SERVER_MAINTENANCE:
				status = 3;
				resultCode = 12545;
				break;
			case FALSIFICATION_CHECK_ERROR_SERVER_TIMEOUT:
				status = 3;
				resultCode = 12546;
				break;
			default:
			case FALSIFICATION_CHECK_ERROR_UNKNOWN:
				status = 3;
				resultCode = 12288;
				break;
			}
		}
		// Checked after every branch: 0 keeps the Java outcome, 2 forces 1/4096, and any other
		// value forces 3/12288.
		switch (native_getRevisionFromJNI()) {
		case 0:
			break;
		case 2:
			status = 1;
			resultCode = 4096;
			break;
		default:
			status = 3;
			resultCode = 12288;
			break;
		}

		return new SecurityReport(status, resultCode);
	}

	/**
	 * Same flow as the online check, but uses the XML that an earlier successful
	 * updateRegularBinaryInfo saved; a missing or unparsable copy gives 3/12288.
	 */
	public SecurityReport checkFalsificationOffline() {
		boolean ret;

		ret = false;
		if (localHash == null) {
			switch (getLocalBinaryInfo()) {
			default:
			case FALSIFICATION_CHECK_ERROR_UNKNOWN:
				status = 3;
				resultCode = 12288;
				ret = true;
				break;
			case FALSIFICATION_CHECK_OK:
				status = 1;
				resultCode = 4096;
				break;
			}
		}

		// read the stored regular binary info
		if (!ret) {
			switch (readRegularBinaryInfo()) {
			case FALSIFICATION_CHECK_OK:
				if (remoteHash.equals(localHash)) {
					if (mLatestVersion.equals(mCurrentVersion)) {
						status = 1;
						resultCode = 4096;
					} else {
						status = 2;
						resultCode = 9472;
					}
				} else {
					status = 2;
					resultCode = 8704;
				}
				break;
			default:
			case FALSIFICATION_CHECK_ERROR_UNKNOWN:
				status = 3;
				resultCode = 12288;
				break;
			}
		}
		// Same override rule as the online check: 0 keeps the outcome, 2 forces 1/4096, anything
		// else 3/12288.
		switch (native_getDateFromJNI()) {
		case 0:
			break;
		case 2:
			status = 1;
			resultCode = 4096;
			break;
		default:
			status = 3;
			resultCode = 12288;
			break;
		}

		return new SecurityReport(status, resultCode);
	}

	private native int native_getDateFromJNI();

	/**
	 * Finds the APK path through PackageManager and streams the whole file through an MD5
	 * DigestInputStream in 64 KiB reads; the digest covers the full file only once read returns
	 * -1.
	 */
	private int getLocalBinaryInfo() {
		PackageManager pm;
		String apkPath;
		try {
			String pkgName;
			pm = mContext.getPackageManager();
			pkgName = mContext.getPackageName();
			if (pm == null || pkgName == null) {
				return FALSIFICATION_CHECK_ERROR_UNKNOWN;
			}
			// Cached so later calls and updateRegularBinaryInfo reuse the same version string.
			if (mCurrentVersion == null) {
				mCurrentVersion = pm.getPackageInfo(pkgName,
						PackageManager.GET_META_DATA).versionName;
			}
			apkPath = pm.getApplicationInfo(pkgName,
					PackageManager.GET_META_DATA).sourceDir;

		} catch (PackageManager.NameNotFoundException e) {
			return FALSIFICATION_CHECK_ERROR_UNKNOWN;
		}

		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			DigestInputStream dis = new DigestInputStream(new FileInputStream(
					apkPath), md);

			byte[] buf = new byte[65536];
			while (-1 != dis.read(buf, 0, buf.length))
				;
			dis.close();

			byte[] hash = md.digest();
			if (hash.length <= 0) {
				return FALSIFICATION_CHECK_ERROR_UNKNOWN;
			}
			// Masking with 0xff keeps negative bytes to two hex digits, e.g. (byte)-1 prints as
			// ff; a 16-byte MD5 yields 32 characters.
			localHash = ""; //$NON-NLS-1$
			for (int i = 0; i < hash.length; i++) {
				localHash += String.format("%02x", hash[i] & 0xff); //$NON-NLS-1$
			}
		} catch (NoSuchAlgorithmException ex) {
			return FALSIFICATION_CHECK_ERROR_UNKNOWN;
		} catch (FileNotFoundException ex) {
			return FALSIFICATION_CHECK_ERROR_UNKNOWN;
		} catch (IOException ex) {
			return FALSIFICATION_CHECK_ERROR_UNKNOWN;
		}

		return FALSIFICATION_CHECK_OK;
	}

	/**
	 * Reads the saved XML from the private directory fcv01, passing localHash bytes as the first
	 * argument; callers reach this only after localHash is set.
	 */
	private int readRegularBinaryInfo() {
		byte[] hash = SecretFile.read(localHash.getBytes(), mContext.getDir("fcv01", Context.MODE_PRIVATE).getAbsolutePath());
		if (hash == null || !parseRegularBinaryInfo(new String(hash))) {
			return FALSIFICATION_CHECK_ERROR_UNKNOWN;
		}
		return FALSIFICATION_CHECK_OK;
	}

	/**
	 * Requests the extension for the key package:versionName. On success it strips an optional
	 * CDATA wrapper, parses the text into remoteHash and mLatestVersion, and saves the unwrapped
	 * text for the offline check.
	 */
	private int updateRegularBinaryInfo(long timeout) {
		PackageManager pm;
		String pkgName;
		try {
			pm = mContext.getPackageManager();
			pkgName = mContext.getPackageName();
			if (pm == null || pkgName == null) {
				return FALSIFICATION_CHECK_ERROR_UNKNOWN;
			}
			if (mCurrentVersion == null) {
				mCurrentVersion = pm.getPackageInfo(pkgName,
						PackageManager.GET_META_DATA).versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return FALSIFICATION_CHECK_ERROR_UNKNOWN;
		}
		FetchProductExtensionResult result = fetchProductExtension(pkgName
				+ ":" + mCurrentVersion, timeout); //$NON-NLS-1$
		int ret = result.getResult();
		if (ret == FALSIFICATION_CHECK_OK) {
			String ext = result.getResponse().getExtension();
			// The marker match ignores case; stripping drops the 9 leading and 3 trailing marker
			// characters.
			if (ext.toUpperCase().startsWith("<![CDATA[")
					&& ext.toUpperCase().endsWith("]]>")) {
				ext = ext.substring("<![CDATA[".length(), ext.length()
						- "]]>".length());
			}
			if (!parseRegularBinaryInfo(ext)) {
				return FALSIFICATION_CHECK_ERROR_UNKNOWN;
			}
			// Text is saved only after it parses, so readRegularBinaryInfo gets XML that already
			// parsed once.
			if (!SecretFile.write(remoteHash.getBytes(), mContext.getDir("fcv01", Context.MODE_PRIVATE).getAbsolutePath(), ext.getBytes())) {
				return FALSIFICATION_CHECK_ERROR_UNKNOWN;
			}
		}
		// Non-OK fetch codes pass through unchanged so the caller can map each to its own result
		// code.
		return ret;
	}

	/**
	 * Walks the XML with a pull parser, tracking which of bin, hash, apk, version and latest are
	 * open (case-insensitive). Text seen while bin, hash and apk are all open becomes the hash,
	 * and text under bin, version and latest becomes the latest version. Returns true as soon as
	 * both are seen; returns false on parser errors or if either is missing.
	 */
	private boolean parseRegularBinaryInfo(String xml) {
		if (xml == null) {
			return false;
		}
		// Cleared first so a failed parse leaves both null instead of values from an earlier
		// document.
		remoteHash = null;
		mLatestVersion = null;
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new StringReader(xml));
			int eventType = pullParser.getEventType();
			boolean inBin = false;
			boolean hasHash = false;
			boolean hasApk = false;
			boolean hasVer = false;
			boolean hasLatest = false;
			String hash = null;
			String latest = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (pullParser.getName().toLowerCase().equals("bin")) { //$NON-NLS-1$
						inBin = true;
					} else if (pullParser.getName().toLowerCase().equals("hash")) { //$NON-NLS-1$
						hasHash = true;
					} else if (pullParser.getName().toLowerCase().equals("apk")) { //$NON-NLS-1$
						hasApk = true;
					} else if (pullParser.getName().toLowerCase().equals("version")) { //$NON-NLS-1$
						hasVer = true;
					} else if (pullParser.getName().toLowerCase().equals("latest")) { //$NON-NLS-1$
						hasLatest = true;
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().toLowerCase().equals("bin")) { //$NON-NLS-1$
						inBin = false;
					} else if (pullParser.getName().toLowerCase().equals("hash")) { //$NON-NLS-1$
						hasHash = false;
					} else if (pullParser.getName().toLowerCase().equals("apk")) { //$NON-NLS-1$
						hasApk = false;
					} else if (pullParser.getName().toLowerCase().equals("version")) { //$NON-NLS-1$
						hasVer = false;
					} else if (pullParser.getName().toLowerCase().equals("latest")) { //$NON-NLS-1$
						hasLatest = false;
					}
					break;
				case XmlPullParser.TEXT:
					// Order of nesting is not checked, only that the flags are set, e.g.
					// <bin><apk><hash>x</hash></apk></bin> also yields hash x.
					if (inBin && hasHash && hasApk) {
						hash = pullParser.getText();
					} else if (inBin && hasVer && hasLatest) {
						latest = pullParser.getText();
					}
					break;
				}
				if (hash != null && latest != null) {
					remoteHash = hash;
					mLatestVersion = latest;
					return true;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Each execute call starts a new thread with a KdsClient built from empty Properties and hands
	 * either the response or a caught exception to the callback.
	 */
	class FetchProductExtensionExecutor {
		public void execute(
				final FetchProductExtensionRequest request,
				final FetchProductExtensionCallback callback) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Properties prop = new Properties();
					KdsClient client = new KdsClient(prop);
					FetchProductExtensionResponse response = null;
					try {
						response = client.fetchProductExtension(request);
						callback.notifyResponse(response);
					} catch (UnderMaintenanceException e) {
						callback.notifyException(e);
					} catch (ServerBusyException e) {
						callback.notifyException(e);
					} catch (SocketException e) {
						callback.notifyException(e);

					} catch (KdsServerException e) {
						callback.notifyException(e);

					} catch (RuntimeException e) {
						callback.notifyException(e);
					}
				}
			}).start();
		}
	}

	/**
	 * Passes one result from the worker thread to the waiting caller through a lock and condition.
	 */
	class FetchProductExtensionCallback {
		private final Lock mLock;
		private final Condition mCondition;
		private FetchProductExtensionResponse mResponse;
		private Exception mException;

		FetchProductExtensionCallback() {
			mLock = new ReentrantLock();
			mCondition = mLock.newCondition();
			mResponse = null;
			mException = null;
		}

		/**
		 * The field is set before signalling, so a caller woken from await sees the response.
		 */
		public void notifyResponse(FetchProductExtensionResponse response) {
			mResponse = response;
			try {
				mLock.lock();
				mCondition.signal();
			} finally {
				mLock.unlock();
			}
		}

		public void notifyException(Exception exception) {
			mException = exception;
			try {
				mLock.lock();
				mCondition.signal();
			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Returns true at once if a result already arrived; otherwise waits up to timeout
		 * milliseconds and returns false if no signal came in time.
		 */
		public boolean awaitResponse(long timeout) throws InterruptedException {
			try {
				mLock.lock();
				if (mResponse != null || mException != null) {
					return true;
				}
				if (mResponse == null && mException == null) {
					return mCondition.await(timeout, TimeUnit.MILLISECONDS);
				}
			} finally {
				mLock.unlock();
			}
			return false;
		}

		public FetchProductExtensionResponse getResponse() {
			return mResponse;
		}

		public Exception getException() {
			return mException;
		}
	}

	/**
	 * Pairs one of the check codes with the server response, if one was received.
	 */
	class FetchProductExtensionResult {
		private int mResult;
		private FetchProductExtensionResponse mResponse;

		public FetchProductExtensionResult(int result,
				FetchProductExtensionResponse response) {
			mResult = result;
			mResponse = response;
		}

		public int getResult() {
			return mResult;
		}

		public FetchProductExtensionResponse getResponse() {
			return mResponse;
		}

	}

	/**
	 * True only when an active network exists and reports connected; no active network counts as
	 * offline.
	 */
	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null) ? info.isConnected() : false;
	}

	/**
	 * Returns NETWORK_OFFLINE without a request when not connected. Otherwise it waits up to
	 * timeout ms: no result gives SERVER_TIMEOUT and a response gives OK. An exception maps by
	 * type: maintenance to SERVER_MAINTENANCE, socket to UNKNOWN, and busy, KDS server or runtime
	 * errors to SERVER.
	 */
	private FetchProductExtensionResult fetchProductExtension(String productCode, long timeout) {
		FetchProductExtensionResponse response = null;
		int result = FALSIFICATION_CHECK_ERROR_UNKNOWN;
		if (isConnected()) {
			FetchProductExtensionRequest request = new FetchProductExtensionRequest(productCode);
			FetchProductExtensionCallback officeCallback = new FetchProductExtensionCallback();
			new FetchProductExtensionExecutor().execute(request, officeCallback);
			try {
				boolean check = officeCallback.awaitResponse(timeout);
				if (!check) {
					result = FALSIFICATION_CHECK_ERROR_SERVER_TIMEOUT;
				} else {
					response = officeCallback.getResponse();
					if (response != null) {
						result = FALSIFICATION_CHECK_OK;
						return new FetchProductExtensionResult(FALSIFICATION_CHECK_OK, response);
					} else {
						Exception exception = officeCallback.getException();
						if (exception instanceof SocketException) {
							result = FALSIFICATION_CHECK_ERROR_UNKNOWN;
						} else if (exception instanceof UnderMaintenanceException) {
							result = FALSIFICATION_CHECK_ERROR_SERVER_MAINTENANCE;
						} else if (exception instanceof ServerBusyException) {
							result = FALSIFICATION_CHECK_ERROR_SERVER;
						} else if (exception instanceof KdsServerException) {
							result = FALSIFICATION_CHECK_ERROR_SERVER;
						} else if (exception instanceof RuntimeException) {
							result = FALSIFICATION_CHECK_ERROR_SERVER;
						}
					}
				}
			} catch (InterruptedException e) {
			}
			// Re-reading picks up a response that arrived after a timeout or interrupt, though
			// result keeps its error code.
			response = officeCallback.getResponse();

		} else {
			result = FALSIFICATION_CHECK_ERROR_NETWORK_OFFLINE;
		}
		return new FetchProductExtensionResult(result, response);
	}


	private native int native_getRevisionFromJNI();

	private String unhide(byte[] buf) {
		int len = buf.length;
		byte[] temp = new byte[len];
		for (int n = 0; n < len; n++) {
			temp[n] = (byte)(buf[n] ^ OBFUSCATE_KEY);
		}
		return new String(temp);
	}

	/**
	 * Copies an asset into the files directory under an unhidden name, then writes ten more files
	 * of the same length filled with random bytes. It then passes the files directory and its
	 * parent to native code. An IOException leaves the flag false so the next call retries; the
	 * native step runs either way.
	 */
	public SecurityReport checkLibrary() {
		int s;
		int c;
		int nRet;
		String isolated;
		InputStream is;
		FileOutputStream fos;
		byte buf[];
		byte originalHashBlock[];
		int i;
		File hashFile;
		AssetManager as;

		s = 1;
		c = 0;
		isolated = mContext.getFilesDir().getAbsolutePath();

		if (!mIsHashFileCreated) {
			buf = new byte[1024];
			i = 0;
			hashFile = new File(isolated, unhide(CORRECT_HASH_FILE_NAME));
			as = mContext.getResources().getAssets();
			try {
				is = as.open(unhide(ASSETS_FILE_NAME));
				fos = new FileOutputStream(hashFile);
				while ((c = is.read(buf, 0, buf.length)) != -1) {
					fos.write(buf, 0, c);
					i += c;
				}
				fos.close();
				is.close();

				// dummy files of the same size, filled with random bytes
				originalHashBlock = new byte[i];
				Random r = new Random();
				r.nextBytes(originalHashBlock);
				
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_1));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();
				
				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_2));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_3));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_4));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_5));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_6));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_7));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_8));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_9));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				r.nextBytes(originalHashBlock);
				hashFile = new File(isolated, unhide(DUMMY_HASH_FILE_NAME_10));
				fos = new FileOutputStream(hashFile);
				fos.write(originalHashBlock);
				fos.close();

				mIsHashFileCreated = true;
			} catch (IOException ex) {
			}
		}

		// Defaults cover any unlisted native result: 0 gives 1/4096, 1 gives 2/8192, -6 keeps
		// status 3 with code 12289, and anything else stays 3/12288.
		c = 12288;
		s = 3;
		nRet = native_registerFromJNI(isolated, mContext.getFilesDir()
				.getParentFile().getAbsolutePath());
		switch (nRet) {
		case 0:
			s = 1;
			c = 4096;
			break;
		case 1:
			s = 2;
			c = 8192;
			break;
		case -6:
			c = 12289;
			break;
		}

		return new SecurityReport(s, c);
	}

	private native int native_registerFromJNI(String src, String dst);
}
