/*
 * Wraps a native message object held by raw pointer and turns the JSON text written by the native
 * load call into a JSONObject for the caller; delete frees the native object only when this
 * wrapper owns it.
 */
package com.draratro.csx.enclave.client.noticemessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessage implements INoticeMessage {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public NoticeMessage(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(NoticeMessage obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The pointer is zeroed on the first call, so later calls, including the one from finalize, do
     * nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                INoticeMessageModuleJNI.delete_NoticeMessage(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    @Override
    public int loadMessage(String key, String type, JSONObject[] message) {
        int output;
        String[] strBuf = new String[1];
        try {
            output = INoticeMessageModuleJNI.NoticeMessage_loadMessage(swigCPtr, this, key, type, strBuf);
        } finally {
            // The message array needs at least one slot. It is written only when native returned
            // text, so otherwise it keeps its old value, and unparsable text becomes null.
            if (strBuf[0] != null) {
                try {
                    message[0] = new JSONObject(strBuf[0]);
                } catch (JSONException e) {
                    message[0] = null;
                }
            }
        }
        return output;
    }


}
