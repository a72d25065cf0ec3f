/*
 * Wraps a native resource-saving object by its address and forwards each call with enums turned
 * into their int values. delete() frees the native object at most once, only if this wrapper owns
 * it, and zeroes the address whether it owns it or not.
 */
package com.draratro.csx.enclave.client.resource.saving;

public class ResourceSaving implements IResourceSaving {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ResourceSaving(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ResourceSaving obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IResourceSavingModuleJNI.delete_ResourceSaving(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public int setLevel(ResourceType resourceType, SavingLevel savingLevel) {
    // A null resourceType or savingLevel throws NullPointerException here, before any native call.
    return IResourceSavingModuleJNI.ResourceSaving_setLevel(swigCPtr, this, resourceType.swigValue(), savingLevel.swigValue());
  }

  @Override
  public int getLevel(ResourceType resourceType, SavingLevel[] savingLevel) {
    return IResourceSavingModuleJNI.ResourceSaving_getLevel(swigCPtr, this, resourceType.swigValue(), savingLevel);
  }

}
