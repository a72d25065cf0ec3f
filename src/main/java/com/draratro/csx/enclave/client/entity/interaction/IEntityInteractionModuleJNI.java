/*
 * Native entry points for entity interaction. Each passes the native handle along with the Java
 * object, and the executor travels as both its pointer and its object.
 */
package com.draratro.csx.enclave.client.entity.interaction;

public class IEntityInteractionModuleJNI {
  public final static native int EntityInteraction_execCommand(long jarg1, EntityInteraction jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  public final static native void delete_EntityInteraction(long jarg1);
  public final static native int EntityInteraction_setCommandExecutor(long jarg1, EntityInteraction jarg1_, long jarg2, IEntityCommandExecutorNative jarg2_);
  public final static native int EntityInteraction_unsetCommandExecutor(long jarg1, EntityInteraction jarg1_);
}
