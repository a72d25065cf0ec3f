/*
 * Wraps a native listener object by its pointer and tracks whether Java owns that memory. The
 * no-argument constructor creates a Java-owned native object and links it back to this instance,
 * so native callbacks reach Java overrides. delete, called directly or from finalize, frees that
 * object at most once.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.proguard.Keep;

@Keep
public class ILoadProgressNativeListener implements ILoadProgressListener {
  private long swigCPtr;
  /**
   * True when Java must free the native object; delete clears it before freeing, so a repeat call
   * cannot free twice.
   */
  protected boolean swigCMemOwn;

  public ILoadProgressNativeListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ILoadProgressNativeListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILoadProgressListenerModuleJNI.delete_ILoadProgressNativeListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ILoadProgressNativeListener() {
    this(ILoadProgressListenerModuleJNI.new_ILoadProgressNativeListener(), true);
    ILoadProgressListenerModuleJNI.ILoadProgressNativeListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFinished(String assetId, int resultCode) {
    ILoadProgressListenerModuleJNI.ILoadProgressNativeListener_onFinished(swigCPtr, this, assetId, resultCode);
  }

  public void onProgress(String assetId, long writeSize, long totalSize) {
    ILoadProgressListenerModuleJNI.ILoadProgressNativeListener_onProgress(swigCPtr, this, assetId, writeSize, totalSize);
  }

  /**
   * Drops ownership first, so delete only zeroes the pointer and leaves the native object alive.
   */
  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    ILoadProgressListenerModuleJNI.ILoadProgressNativeListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ILoadProgressListenerModuleJNI.ILoadProgressNativeListener_change_ownership(this, swigCPtr, true);
  }

}
