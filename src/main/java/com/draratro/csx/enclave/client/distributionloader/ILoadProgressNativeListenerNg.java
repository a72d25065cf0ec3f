/*
 * Java wrapper around a native progress listener that reports by group and loader ID and adds a
 * retry callback. It holds a native pointer and an ownership flag. The default constructor makes a
 * Java-owned native object and connects it back to this instance, and delete frees that object
 * once before zeroing the pointer.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.proguard.Keep;

@Keep
public class ILoadProgressNativeListenerNg implements ILoadProgressListenerNg {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ILoadProgressNativeListenerNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null listener, so a null listener crosses as a null native pointer.
   */
  public static long getCPtr(ILoadProgressNativeListenerNg obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILoadProgressListenerNgModuleJNI.delete_ILoadProgressNativeListenerNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ILoadProgressNativeListenerNg() {
    this(ILoadProgressListenerNgModuleJNI.new_ILoadProgressNativeListenerNg(), true);
    ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFinished(String groupId, String loaderId, int resultCode) {
    ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_onFinished(swigCPtr, this, groupId, loaderId, resultCode);
  }

  public void onProgress(String groupId, String loaderId, long writeSize, long totalSize) {
    ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_onProgress(swigCPtr, this, groupId, loaderId, writeSize, totalSize);
  }

  public void onRetry(String groupId, String loaderId, int retryCount) {
    ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_onRetry(swigCPtr, this, groupId, loaderId, retryCount);
  }

  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * From here on Java stops freeing the native object, and change_ownership with false tells the
   * native side.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_change_ownership(this, swigCPtr, false);
  }

  /**
   * Reverses swigReleaseOwnership, so Java frees the native object again on delete or finalize.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_change_ownership(this, swigCPtr, true);
  }

}
