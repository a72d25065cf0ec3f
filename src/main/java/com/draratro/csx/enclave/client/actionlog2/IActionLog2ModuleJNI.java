/*
 * Native entry points behind ActionLog2. Each takes the native object address and the Java
 * wrapper, and the JSON-based calls take text the wrapper has already produced.
 */
package com.draratro.csx.enclave.client.actionlog2;

public class IActionLog2ModuleJNI {
  public final static native int ActionLog2_addActionLog(long cPtr, ActionLog2 self, String actionLog);

  /**
   * Frees the native object; ActionLog2.delete calls it at most once for each owned address.
   */
  public final static native void delete_ActionLog2(long cPtr);

  public final static native int ActionLog2_enableUpload(long cPtr, ActionLog2 self);

  public final static native int ActionLog2_disableUpload(long cPtr, ActionLog2 self);

  public final static native int ActionLog2_upload(long cPtr, ActionLog2 self);

  public final static native int ActionLog2_addActionLogByJsonObject(long cPtr, ActionLog2 self, String actionLog);

  public final static native int ActionLog2_uploadActionLog(long cPtr, ActionLog2 self, String[] actionLogs);

  public final static native int ActionLog2_uploadActionLogByJsonArray(long cPtr, ActionLog2 self, String actionLogs);
}
