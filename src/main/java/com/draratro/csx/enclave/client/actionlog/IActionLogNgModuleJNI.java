/*
 * Declares the native entry points behind ActionLogNg, each taking the raw handle and the wrapper.
 * JSON inputs arrive as strings the wrapper has already serialized, and ActionLogNg calls the
 * batch uploads only with non-empty arrays.
 */
package com.draratro.csx.enclave.client.actionlog;

public class IActionLogNgModuleJNI {
  public final static native void delete_ActionLogNg(long cPtr);

  public final static native int ActionLogNg_addActionLog(long cPtr, ActionLogNg self, String actionLog);

  public final static native int ActionLogNg_addActionLogByJsonObject(long cPtr, ActionLogNg self, String actionLogJson);

  public final static native int ActionLogNg_disableUpload(long cPtr, ActionLogNg self);

  public final static native int ActionLogNg_enableUpload(long cPtr, ActionLogNg self);

  public final static native int ActionLogNg_upload(long cPtr, ActionLogNg self);

  public final static native int ActionLogNg_uploadActionLog(long cPtr, ActionLogNg self, String[] actionLogArray);

  public final static native int ActionLogNg_uploadActionLogByJsonArray(long cPtr, ActionLogNg self, String actionLogArrayJson);

}
