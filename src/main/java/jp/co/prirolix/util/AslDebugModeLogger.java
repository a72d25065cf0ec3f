/*
 * Keeps one process-wide debug logger that hands messages to native code, which receives a logs
 * folder under the app's external files directory and the name LOG_FILE_NAME. Whether logging is
 * on is a boolean in shared preferences. initializeLogger reads it once and opens the native log
 * only when it is set and the folder exists. finalizeLogger closes the log and resets the state.
 * While enabled, each level method writes natively and then passes the folder's files to the media
 * scanner through sync. A setLogMode change takes effect only at the next initializeLogger that
 * runs while the logger is uninitialized.
 */
package jp.co.prirolix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AslDebugModeLogger implements DebugModeLogger {

	/**
	 * Preference key for the stored on/off flag; an absent key reads as false, so logging starts
	 * disabled.
	 */
	private static final String MODE_KEY = "LogMode";
	/**
	 * Preference name
	 */
	private static final String PREFERENCE_NAME = "LogModePreference";
	/**
	 * Log Tag
	 */
	private static final String TAG = "ASL_DML_J";

	static {
		// The native libraries must be loaded before native_init is called, or that call fails
		// with UnsatisfiedLinkError; the block runs once, on first use of the class.
		CommonLoader.loadLibrary();
		native_init();
	}

	private Context m_context = null;
	private SharedPreferences m_pref;
	/**
	 * True once initializeLogger has run, whether or not native setup succeeded; only
	 * finalizeLogger clears it.
	 */
	private boolean m_isInitialized;
	/**
	 * Absolute path of the logs folder, or null when external storage was unavailable or the
	 * folder could not be made.
	 */
	private String m_logDirectory;
	/**
	 * Live switch read by every log method; it is true only after native_initialize returned
	 * normally.
	 */
	private boolean m_logMode;

	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context.
	 */
	private static AslDebugModeLogger logger = null;
	private static int count = 0;

	private AslDebugModeLogger(Context context) {

		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}
		m_isInitialized = false;
		m_logMode = false;
		m_pref = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		m_context = context;
		// The folder is settled here, once; a later change in storage state is not seen by this
		// instance.
		confirmLogDirectory(context);
	}

	/**
	 * ログディレクトリを確認し、なければ生成する
	 * 
	 * @param context
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private void confirmLogDirectory(Context context) {
		// Null when shared storage is not currently available; native logging and clearing are
		// then never done.
		File tmpDir = context.getExternalFilesDir(null);
		if (tmpDir == null) {
			Log.v(TAG, "getExternalFilesDir is null");
			m_logDirectory = null;
			return;
		}
		// Appends /logs to the path, so a files dir of A/files gives A/files/logs.
		StringBuffer tmp = new StringBuffer();
		tmp.append(tmpDir.toString());
		tmp.append("/logs");
		String logPath = new String(tmp);
		File logDir = new File(logPath);
		// An existing entry at the path is taken as is; if it is not a directory, the later
		// listFiles calls return null and only log that.
		if (logDir.exists()) {
			Log.v(TAG, "log directory exists.");
			m_logDirectory = logPath;
		} else {
			if (logDir.mkdirs()) {
				Log.v(TAG, "log directory created.");
				m_logDirectory = logPath;
			} else {
				Log.v(TAG, "log directory create failed.");
				m_logDirectory = null;
			}
		}
	}

	/**
	 * インスタンスを取得する。
	 * 
	 * @param context
	 *            {@link Context}
	 * @return インスタンス
	 */
	public static AslDebugModeLogger getInstance(Context context) {

		if (logger == null) {
			logger = new AslDebugModeLogger(context);
		}
		return logger;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#initializeLogger()
	 */
	@Override
	public void initializeLogger() {

		synchronized (this) {
			if (!m_isInitialized) {
				m_logMode = getLogMode();
				// Native setup needs both the stored flag and a usable folder; otherwise logging
				// stays off.
				if (m_logMode && m_logDirectory != null) {
					try {
						native_initialize(m_logDirectory, LOG_FILE_NAME);
					} catch (RuntimeException e) {
						Log.v(TAG, "native_initialize: exception occur.", e);
						m_logMode = false;
					} catch (OutOfMemoryError e) {
						Log.v(TAG, "native_initialize: error occur.", e);
						m_logMode = false;
					}
				} else {
					Log.v(TAG, "initialize failed: log directory: "
							+ m_logDirectory + ", read log mode: " + m_logMode);
					m_logMode = false;
				}

				// Set even after a failure, so no retry happens until finalizeLogger resets it.
				m_isInitialized = true;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#finalizeLogger()
	 */
	@Override
	public void finalizeLogger() {

		synchronized (this) {
			// m_logMode is true only if native_initialize succeeded, so native_finalize runs only
			// for an opened log.
			if (m_logMode) {
				native_finalize();
			}

			// Clearing both lets the next initializeLogger reread the preference and open the
			// native log again.
			m_logMode = false;
			m_isInitialized = false;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#getLogFileDirectory()
	 */
	@Override
	public String getLogFileDirectory() {

		return m_logDirectory;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#clearLogFile()
	 */
	@Override
	public void clearLogFile() {
		if(m_logDirectory != null) {
			File f = new File(m_logDirectory);
			try {
				// listFiles returns null when the path is not a directory or cannot be read.
				File[] fl = f.listFiles();
				if(fl == null) {
					Log.v(TAG, "Log Directory is not directory?: " + m_logDirectory);
				} else {
					for(File file: fl) {
						try {
							// The boolean result is not checked; only a SecurityException is
							// logged, and the loop goes on to the next file.
							file.delete();
						} catch(SecurityException e) {
							Log.v(TAG, "File delete failed: " + file.toString());
						}
					}
				}
			} catch (SecurityException e) {
				Log.v(TAG, "Log Directory read failed: " + m_logDirectory);
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#isInitialized()
	 */
	@Override
	public boolean isInitialized() {

		return m_isInitialized;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#getLogMode()
	 */
	@Override
	public boolean getLogMode() {

		// Reads the stored preference, not the live m_logMode, so the two can differ.
		return m_pref.getBoolean(MODE_KEY, false);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#setLogMode(boolean)
	 */
	@Override
	public void setLogMode(boolean mode) {

		// apply saves asynchronously; the running logger keeps its state until reinitialized.
		m_pref.edit().putBoolean(MODE_KEY, mode).apply();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#v(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void v(String tag, String message) {

		// When logging is off the call returns without touching native code; the other level
		// methods work the same way.
		if (m_logMode) {
			native_v(tag, message);
			sync();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#d(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void d(String tag, String message) {

		if (m_logMode) {
			native_d(tag, message);
			sync();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#i(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void i(String tag, String message) {

		if (m_logMode) {
			native_i(tag, message);
			sync();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#w(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void w(String tag, String message) {

		if (m_logMode) {
			native_w(tag, message);
			sync();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.prirolix.util.DebugModeLogger#e(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void e(String tag, String message) {

		if (m_logMode) {
			native_e(tag, message);
			sync();
		}
	}

	/**
	 * Lists the logs folder and hands every file path to MediaScannerConnection.scanFile with no
	 * MIME types and no callback, so the system scans the files again after a write.
	 */
	private void sync() {

		// When count is a multiple of ten, the counter is advanced and this call does no scan.
		if ((count % 10) == 0) {
			count++;
		} else {
			List<String> fl = new ArrayList<String>();
			if (m_logDirectory != null) {
				File f = new File(m_logDirectory);
				try {
					File[] lf = f.listFiles();
					if (lf == null) {
						Log.v(TAG, "Log Directory is not directory?: "
								+ m_logDirectory);
					} else {
						for (File file : lf) {
							Log.v(TAG, "File: " + file.toString());
							fl.add(file.toString());
						}
					}
				} catch (SecurityException e) {
					Log.v(TAG, "Log Directory read failed: " + m_logDirectory);
				}

				MediaScannerConnection.scanFile(m_context,
						fl.toArray(new String[fl.size()]), null, null);
			}
		}
	}

	/**
	 * Native entry points; native_initialize receives the logs folder path and LOG_FILE_NAME.
	 */
	private static final native void native_init();
	private final native void native_initialize(String logDirPath, String fileName);
	private final native void native_finalize();
	private final native void native_v(String tag, String message);
	private final native void native_d(String tag, String message);
	private final native void native_i(String tag, String message);
	private final native void native_w(String tag, String message);
	private final native void native_e(String tag, String message);

}
