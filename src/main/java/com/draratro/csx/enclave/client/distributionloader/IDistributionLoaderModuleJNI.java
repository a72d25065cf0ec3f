/*
 * Native entry points behind DistributionLoader. Each takes the native object address and the Java
 * wrapper, then the id and, for lookups, the name. Lookup calls write their result into the first
 * slot of the given String array, and meta info comes back as text that the wrapper parses.
 */
package com.draratro.csx.enclave.client.distributionloader;

public class IDistributionLoaderModuleJNI {
  /**
   * Receives the listener both as an address and as the Java object that address was taken from.
   */
  public final static native int DistributionLoader_loadAsync(long cPtr, DistributionLoader self, String id, long listenerCPtr, ILoadProgressNativeListener listener);

  public final static native int DistributionLoader_getFilePath(long cPtr, DistributionLoader self, String id, String name, String[] filePath);

  public final static native int DistributionLoader_getAbsoluteFilePath(long cPtr, DistributionLoader self, String id,String name, String[] absoluteFilePath);

  public final static native int DistributionLoader_getMetaInfo(long cPtr, DistributionLoader self, String id,String name, String[] metaInfo);

  public final static native int DistributionLoader_getLatestMetaInfo(long cPtr, DistributionLoader self, String id,String name, String[] metaInfo);

  public final static native int DistributionLoader_load(long cPtr, DistributionLoader self, String id);

  public final static native int DistributionLoader_getText(long cPtr, DistributionLoader self, String id, String name, String[] text);

  public final static native int DistributionLoader_unload(long cPtr, DistributionLoader self, String id);

  public final static native int DistributionLoader_releaseObject(long cPtr, DistributionLoader self, String id);

  public final static native int DistributionLoader_cancelLoad(long cPtr, DistributionLoader self, String id);

  /**
   * Frees the native loader; DistributionLoader.delete calls it once for each owned address.
   */
  public final static native void delete_DistributionLoader(long cPtr);
}
