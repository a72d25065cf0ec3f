/*
 * Java side of a native command executor. Construction creates a Java-owned native object and
 * connects it to this instance, so native calls to exec reach whichever subclass overrides it.
 */
package com.draratro.csx.enclave.client.entity.interaction;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.Map;

import org.json.JSONObject;

@Keep
public class IEntityCommandExecutorNative implements IEntityCommandExecutor {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public IEntityCommandExecutorNative(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null executor gives pointer 0.
   */
  public static long getCPtr(IEntityCommandExecutorNative obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IEntityCommandExecutorModuleJNI.delete_IEntityCommandExecutorNative(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IEntityCommandExecutorNative() {
    this(IEntityCommandExecutorModuleJNI.new_IEntityCommandExecutorNative(), true);
    IEntityCommandExecutorModuleJNI.IEntityCommandExecutorNative_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Base behaviour when no subclass overrides exec: returns a fixed code and leaves results
   * untouched.
   */
  public int exec(Map<String, String> headers, JSONObject args, JSONObject[] results) {
    return 201392386;
  }

  /**
   * Clears ownership before delete, so only the pointer is dropped and the native object is not
   * freed.
   */
  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    IEntityCommandExecutorModuleJNI.IEntityCommandExecutorNative_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    IEntityCommandExecutorModuleJNI.IEntityCommandExecutorNative_change_ownership(this, swigCPtr, true);
  }
}
