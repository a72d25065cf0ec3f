/*
 * Binds the native side of the listener that reports by group and loader ID and also reports
 * retries. The natives carry calls from Java to the native object, and the SwigDirector methods
 * carry callbacks from native back into the Java listener.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.proguard.Keep;

public class ILoadProgressListenerNgModuleJNI {
  public final static native long new_ILoadProgressNativeListenerNg();
  public final static native void ILoadProgressNativeListenerNg_director_connect(ILoadProgressNativeListenerNg obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ILoadProgressNativeListenerNg_change_ownership(ILoadProgressNativeListenerNg obj, long cptr, boolean take_or_release);
  public final static native void delete_ILoadProgressNativeListenerNg(long jarg1);
  public final static native void ILoadProgressNativeListenerNg_onFinished(long jarg1, ILoadProgressNativeListenerNg jarg1_, String jarg2, String jarg3, int jarg4);
  public final static native void ILoadProgressNativeListenerNg_onProgress(long jarg1, ILoadProgressNativeListenerNg jarg1_, String jarg2, String jarg3, long jarg4, long jarg5);
  public final static native void ILoadProgressNativeListenerNg_onRetry(long jarg1, ILoadProgressNativeListenerNg jarg1_, String jarg2, String jarg3, int jarg4);

  static {
    // Runs the native module setup once when the class is loaded, before any method here is
    // called.
    swig_module_init();
  }
  private final static native void swig_module_init();

  @Keep
  public static void SwigDirector_ILoadProgressNativeListenerNg_onFinished(ILoadProgressNativeListenerNg jself, String jarg2, String jarg3, int jarg4) {
    jself.onFinished(jarg2, jarg3, jarg4);
  }

  @Keep
  public static void SwigDirector_ILoadProgressNativeListenerNg_onProgress(ILoadProgressNativeListenerNg jself, String jarg2, String jarg3, long jarg4, long jarg5) {
    jself.onProgress(jarg2, jarg3, jarg4, jarg5);
  }

  /**
   * Like the other two callbacks, only native code finds it, so the Keep mark stops it being
   * stripped or renamed; the retry count is passed through unchanged.
   */
  @Keep
  public static void SwigDirector_ILoadProgressNativeListenerNg_onRetry(ILoadProgressNativeListenerNg jself, String jarg2, String jarg3, int jarg4) {
    jself.onRetry(jarg2, jarg3, jarg4);
  }
}
