/*
 * Native calls NoticeMessage uses to load a message as JSON text and to free its native object.
 */
package com.draratro.csx.enclave.client.noticemessage;

public class INoticeMessageModuleJNI {
    public final static native int NoticeMessage_loadMessage(long jarg1, NoticeMessage jarg1_, String jarg2, String jarg3, String[] jarg4);
    public final static native void delete_NoticeMessage(long jarg1);
}
