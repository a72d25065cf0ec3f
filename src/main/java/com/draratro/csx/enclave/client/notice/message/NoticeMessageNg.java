/*
 * Wraps a native NoticeMessageNg object by its address. loadMessage passes the language and
 * content strings to native and parses the returned text into a JSON object in the caller's
 * one-slot array. delete frees the native object once, and only if this wrapper owns it.
 */
package com.draratro.csx.enclave.client.notice.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *            Wrapper class for NoticeMessageNg.
 *         This class abstracts NoticeMessage module of C++ enclave.
 */
public class NoticeMessageNg implements INoticeMessageNg {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    public NoticeMessageNg(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(NoticeMessageNg obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                // Ownership is dropped before the native delete and the address is zeroed after
                // it, so later calls, including the one from finalize, do nothing.
                this.swigCMemOwn = false;
                INoticeMessageNgModuleJNI.delete_NoticeMessageNg(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    @Override
    public void finalize() {
        this.delete();
    }

    @Override
    public int loadMessage(String language, String content, JSONObject[] results) {
        // results must have at least one slot. It keeps its old value if native returns no text,
        // and becomes null if the text is not valid JSON.
        String[] resp = new String[1];
        try {
            return INoticeMessageNgModuleJNI.NoticeMessageNg_loadMessage(this.swigCPtr, this, language, content, resp);
        } finally {
            if (resp[0] != null) {
                try {
                    results[0] = new JSONObject(resp[0]);
                } catch (JSONException e) {
                    results[0] = null;
                }
            }

        }
    }
}
