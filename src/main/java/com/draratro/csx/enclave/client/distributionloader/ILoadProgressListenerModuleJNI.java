/*
 * Binds the native side of the progress listener that reports by a single asset ID. Java calls
 * into native through the static natives. Native calls back through the SwigDirector methods,
 * which dispatch to the listener object's own onFinished and onProgress.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.proguard.Keep;

public class ILoadProgressListenerModuleJNI {
  public final static native void delete_ILoadProgressNativeListener(long jarg1);
  public final static native long new_ILoadProgressNativeListener();
  public final static native void ILoadProgressNativeListener_director_connect(ILoadProgressNativeListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ILoadProgressNativeListener_change_ownership(ILoadProgressNativeListener obj, long cptr, boolean take_or_release);
  public final static native void ILoadProgressNativeListener_onFinished(long jarg1, ILoadProgressNativeListener jarg1_, String jarg2, int jarg3);
  public final static native void ILoadProgressNativeListener_onProgress(long jarg1, ILoadProgressNativeListener jarg1_, String jarg2, long jarg3, long jarg4);

  static {
    // Runs once when the class is loaded, before any native method here is used.
    swig_module_init();
  }
  private final static native void swig_module_init();

  /**
   * Kept by name because only native code calls it, so a shrinker would otherwise remove or rename
   * it.
   */
  @Keep
  public static void SwigDirector_ILoadProgressNativeListener_onFinished(ILoadProgressNativeListener jself, String jarg2, int jarg3) {
    jself.onFinished(jarg2, jarg3);
  }

  @Keep
  public static void SwigDirector_ILoadProgressNativeListener_onProgress(ILoadProgressNativeListener jself, String jarg2, long jarg3, long jarg4) {
    jself.onProgress(jarg2, jarg3, jarg4);
  }
}
