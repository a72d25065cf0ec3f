/*
 * Static logging front end. On class load it picks a backend: AndroidLogger when android.util.Log
 * can be loaded, JavaLogger otherwise. Each level method forwards to that backend only when its
 * level passes the current threshold.
 */
package com.draratro.csx.enclave.client.consolelog;

public class Log {
  /**
   * Ordered from least to most severe, and isLoggable compares by this order; SUPPRESS ranks above
   * ERROR, so setting it blocks every level.
   */
  public enum Level {
    VERBOSE, // V
    DEBUG, // D
    INFO, // I
    WARN, // W
    ERROR, // E
    SUPPRESS,
  };

  private static final String TAG = Log.class.getSimpleName();
  private static ILog log;

  private static final String ANDROID_LOGCLASSNAME = "android.util.Log";
  static {
    try {
      Class.forName(ANDROID_LOGCLASSNAME);
      log = new AndroidLogger();
    } catch (final ClassNotFoundException cnfe) {
      log = new JavaLogger();
      // Calls the backend directly, so this notice skips the level threshold.
      log.i(TAG, ANDROID_LOGCLASSNAME + " not found");
    }
  }

  /**
   * Defaults to WARN, so only warn and error calls are forwarded until setLogLevel changes it.
   */
  private static Level logLevel = Level.WARN;

  public static void d(final String tag, final String msg) {
    if (Log.isLoggable(Level.DEBUG)) {
      log.d(tag, msg);
    }
  }

  public static void e(final String tag, final String msg) {
    if (!Log.isLoggable(Level.ERROR)) {
      return;
    }
    log.e(tag, msg);
  }

  public static ILog getLogger() {
    return log;
  }

  public static void i(final String tag, final String msg) {
    if (Log.isLoggable(Level.INFO)) {
      log.i(tag, msg);

    }
  }

  public static boolean isLoggable(final Level level) {
    // True when level is at or above the threshold; with the threshold at WARN, ERROR passes and
    // INFO does not.
    return logLevel.compareTo(level) <= 0;
  }

  public static void setLogLevel(final Level level) {
    Log.logLevel = level;
  }

  public static void v(final String tag, final String msg) {
    if (Log.isLoggable(Level.VERBOSE)) {
      log.v(tag, msg);

    }
  }

  public static void w(final String tag, final String msg) {
    if (Log.isLoggable(Level.WARN)) {
      log.w(tag, msg);

    }
  }
}
