/*
 * Wraps a native DradaTec object held by its address and runs JSON requests through its JNI entry
 * point. The request goes over as text, and the reply text is parsed back into the caller's
 * one-slot array. delete frees the native object only when this wrapper owns it, and finalize
 * calls delete.
 */
package com.draratro.csx.enclave.client.dradatec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *            Interface class for Meta Front.
 *         This class abstracts DradaTec API of C++ enclave.
 */
public class DradaTec implements IDradaTec {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public DradaTec(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DradaTec obj)
  {
    // 0 stands for no object, which is also the state left after delete.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (this.swigCPtr != 0) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        IDradaTecModuleJNI.delete_DradaTec(this.swigCPtr);
      }
      this.swigCPtr = 0;
    }
  }

  @Override
  public int execDradaTecAPI(String moduleName, String moduleVersion, JSONObject httpRequest, JSONObject[] httpResponse) {
    String request = (httpRequest != null) ? httpRequest.toString() : null;
    String[] responses = new String[1];
    try {
      return IDradaTecModuleJNI.DradaTec_execDradaTecAPI(this.swigCPtr, this, moduleName, moduleVersion, request, responses);
    } finally {
      if (responses[0] != null) {
        try {
          httpResponse[0] = new JSONObject(responses[0]);
        } catch (JSONException e) {
          httpResponse[0] = null;
        }
      }
    }
  }

  @Override
  public void finalize() {
    delete();
  }

}
