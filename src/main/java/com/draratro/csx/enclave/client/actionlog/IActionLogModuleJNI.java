/*
 * Declares the native entry points behind ActionLog; each takes the raw handle and the wrapper.
 * The two addActionLog methods differ only in whether a function name is passed.
 */
package com.draratro.csx.enclave.client.actionlog;

public class IActionLogModuleJNI {
  public final static native void delete_ActionLog(long cPtr);

  public final static native int ActionLog_addActionLog__SWIG_0(long cPtr, ActionLog self, String service, String function,
      String[] params);

  public final static native int ActionLog_addActionLog__SWIG_1(long cPtr, ActionLog self, String service,
      String[] params);

  public final static native int ActionLog_disableUpload(long cPtr, ActionLog self);

  public final static native int ActionLog_enableUpload(long cPtr, ActionLog self);

  public final static native int ActionLog_upload(long cPtr, ActionLog self);

}
