package com.draratro.telepathy.android.client;

import android.util.Log;

/**
 * Wraps android.util.Log with per-level switches. A disabled call logs nothing and returns 0. v, d
 * and i are package-private, while w, e and wtf are public.
 */
public class Logger
{

  private static boolean sEnableVerbose   = true;
  private static boolean sEnableDebug     = true;
  private static boolean sEnableInfo      = true;
  private static boolean sEnableWarn      = true;
  private static boolean sEnableError     = true;
  /**
   * Every level logs until setLogLevel is called.
   */
  private static boolean sEnableAssert    = true;

  /**
   * Calling this will set the desired log level.
   * Use android.util.log level integers.
   * 
   * <pre>
   * Log.VERBOSE = 2;
   * Log.DEBUG   = 3;
   * Log.INFO    = 4;
   * Log.WARN    = 5;
   * Log.ERROR   = 6;
   * 
   * Log.assert()/None - 7
   * </pre>
   * 
   * @param level One of the android.util.Log level integers.
   * @see Log#VERBOSE
   * @see Log#DEBUG
   * @see Log#INFO
   * @see Log#WARN
   * @see Log#ERROR
   */
  public static void setLogLevel(int level) {
    // A level stays on when it is at or above the given level. For example, setLogLevel(5) leaves
    // warn, error and wtf on and turns verbose, debug and info off. Any value above 7 turns all
    // off, and 2 or lower turns all on.
    sEnableVerbose = level <= android.util.Log.VERBOSE;
    sEnableDebug = level <= android.util.Log.DEBUG;
    sEnableInfo = level <= android.util.Log.INFO;
    sEnableWarn = level <= android.util.Log.WARN;
    sEnableError = level <= android.util.Log.ERROR;
    sEnableAssert = level <= android.util.Log.ASSERT;
  }

  /**
   * This is identical to android.util.Log.v(String, String)
   * 
   * @see android.util.Log.v(String, String)
   */
  static int v(String tag, String message) {
    int result = 0;
    if (sEnableVerbose) {
      result = Log.v(tag, message);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.v(String, String, Throwable)
   * 
   * @see android.util.Log.v(String, String, Throwable)
   */
  static int v(String tag, String message, Throwable throwable) {
    int result = 0;
    if (sEnableVerbose) {
      result = Log.v(tag, message, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.d(String, String)
   * 
   * @see android.util.Log.d(String, String)
   */
  static int d(String tag, String message) {
    int result = 0;
    if (sEnableDebug) {
      result = Log.d(tag, message);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.d(String, String, Throwable)
   * 
   * @see android.util.Log.d(String, String, Throwable)
   */
  static int d(String tag, String message, Throwable throwable) {
    int result = 0;
    if (sEnableDebug) {
      result = Log.d(tag, message, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.i(String, String)
   * 
   * @see android.util.Log.i(String, String)
   */
  static int i(String tag, String message) {
    int result = 0;
    if (sEnableInfo) {
      result = Log.i(tag, message);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.i(String, String, Throwable)
   * 
   * @see android.util.Log.i(String, String, Throwable)
   */
  static int i(String tag, String message, Throwable throwable) {
    int result = 0;
    if (sEnableInfo) {
      result = Log.i(tag, message, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.w(String, String)
   * 
   * @see android.util.Log.w(String, String)
   */
  public static int w(String tag, String message) {
    int result = 0;
    if (sEnableWarn) {
      result = Log.w(tag, message);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.w(String, String, Throwable)
   * 
   * @see android.util.Log.w(String, String, Throwable)
   */
  public static int w(String tag, String message, Throwable throwable) {
    int result = 0;
    if (sEnableWarn) {
      result = Log.w(tag, message, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.w(String, Throwable)
   * 
   * @see android.util.Log.w(String, Throwable)
   */
  public static int w(String tag, Throwable throwable) {
    int result = 0;
    if (sEnableWarn) {
      result = Log.w(tag, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.e(String, String)
   * 
   * @see android.util.Log.e(String, String)
   */
  public static int e(String tag, String message) {
    int result = 0;
    if (sEnableError) {
      result = Log.e(tag, message);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.e(String, String, Throwable)
   * 
   * @see android.util.Log.e(String, String, Throwable)
   */
  public static int e(String tag, String message, Throwable throwable) {
    int result = 0;
    if (sEnableError) {
      result = Log.e(tag, message, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.wtf(String, String)
   * 
   * @see android.util.Log.wtf(String, String)
   */
  public static int wtf(String tag, String message) {
    int result = 0;
    if (sEnableAssert) {
      // wtf follows the ASSERT switch, so setLogLevel(7) leaves only wtf calls logging.
      result = Log.wtf(tag, message);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.wtf(String, Throwable)
   * 
   * @see android.util.Log.wtf(String, Throwable)
   */
  public static int wtf(String tag, Throwable throwable) {
    int result = 0;
    if (sEnableAssert) {
      result = Log.wtf(tag, throwable);
    }
    return result;
  }

  /**
   * This is identical to android.util.Log.wtf(String, String, Throwable)
   * 
   * @see android.util.Log.wtf(String, String, Throwable)
   */
  public static int wtf(String tag, String message, Throwable throwable) {
    int result = 0;
    if (sEnableAssert) {
      result = Log.wtf(tag, message, throwable);
    }
    return result;
  }

  /**
   * All members are static, so no instance is needed.
   */
  private Logger() {}

}
