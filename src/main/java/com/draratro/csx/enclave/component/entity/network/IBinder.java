/*
 * Wraps a native object address so Java can invoke its transaction handlers through
 * IBinderModuleJNI, each call passing the stored address and this wrapper. delete() frees the
 * native object only when this wrapper owns it, then zeroes the address so later calls, including
 * finalize(), skip the release.
 */
package com.draratro.csx.enclave.component.entity.network;

public class IBinder {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public int onTransact(String interfaceName, String methodServiceName, String[] mapData) {
    return IBinderModuleJNI.IBinder_onTransact(swigCPtr, this, interfaceName, methodServiceName, mapData);
  }

  public int onTransact(String interfaceName, String methodServiceName, String[] mapData, byte[] mapDataLength) {
    return IBinderModuleJNI.IBinder_onTransact__SWIG_1(swigCPtr, this, interfaceName, methodServiceName, mapData, mapDataLength);
  }

  public IBinder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IBinder obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IBinderModuleJNI.delete_IBinder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }
}
