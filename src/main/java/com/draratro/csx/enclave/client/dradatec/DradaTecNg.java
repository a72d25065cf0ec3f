/*
 * Works like DradaTec but is bound to the Ng JNI module. It holds a native address and an
 * ownership flag, sends execDradaTecAPI across as strings, and rebuilds the JSON reply in the
 * caller's one-slot array.
 */
package com.draratro.csx.enclave.client.dradatec;

import org.json.JSONException;
import org.json.JSONObject;

public class DradaTecNg implements IDradaTecNg {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    public DradaTecNg(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(DradaTecNg obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                IDradaTecNgModuleJNI.delete_DradaTecNg(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    @Override
    public int execDradaTecAPI(String moduleName, String moduleVersion, JSONObject httpRequest, JSONObject[] httpResponse) {
        String request = httpRequest != null ? httpRequest.toString() : null;
        // The native side fills this one-slot array with the reply text. httpResponse also needs
        // at least one slot, or the finally block throws.
        String[] responses = new String[1];
        try {
            return IDradaTecNgModuleJNI.DradaTecNg_execDradaTecAPI(this.swigCPtr, this, moduleName, moduleVersion, request, responses);
        } finally {
            // This runs even when the native call throws. A null reply leaves httpResponse[0] as
            // the caller set it, and text that does not parse sets it to null.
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
        this.delete();
    }

}
