/*
 * Declares the native entry points behind the loader. Each takes the native handle of a loader
 * object as a long, the Java object itself, and the same group and loader IDs that the interface
 * uses. Results come back through the int return and, for lookups, a String array.
 */
package com.draratro.csx.enclave.client.distributionloader;

public class IDistributionLoaderNgModuleJNI {
  public final static native int DistributionLoaderNg_load(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3);
  public final static native int DistributionLoaderNg_getText(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  public final static native int DistributionLoaderNg_getFilePath(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  public final static native int DistributionLoaderNg_getAbsoluteFilePath(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  /**
   * Meta info crosses as a String array here, while the interface hands out JSONObject values, so
   * the two ends differ in type.
   */
  public final static native int DistributionLoaderNg_getMetaInfo(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  public final static native int DistributionLoaderNg_getLatestMetaInfo(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  public final static native void delete_DistributionLoaderNg(long jarg1);
  /**
   * The listener goes across both as its native pointer and as its Java object.
   */
  public final static native int DistributionLoaderNg_loadAsync(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3, long jarg4, ILoadProgressNativeListenerNg jarg4_);
  public final static native int DistributionLoaderNg_unload(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3);
  public final static native int DistributionLoaderNg_releaseObject(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3);
  public final static native int DistributionLoaderNg_cancelLoad(long jarg1, DistributionLoaderNg jarg1_, String jarg2, String jarg3);
}
