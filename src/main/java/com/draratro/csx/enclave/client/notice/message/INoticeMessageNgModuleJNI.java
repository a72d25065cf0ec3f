/*
 * Native entry points for NoticeMessageNg: one loads a message for a language and content and
 * returns the result text in results[0], the other frees the object.
 */
package com.draratro.csx.enclave.client.notice.message;

/**
 *            JNI for NoticeMessageNg class.
 */
public class INoticeMessageNgModuleJNI {
    public final static native int NoticeMessageNg_loadMessage(long jarg1, NoticeMessageNg jarg1_, String jarg2, String jarg3, String[] results);

    public final static native void delete_NoticeMessageNg(long jarg1);
}
