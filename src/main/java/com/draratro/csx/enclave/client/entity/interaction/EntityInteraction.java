/*
 * Java face of a native entity-interaction object. execCommand sends a command with JSON text
 * arguments and turns the reply text back into a JSONObject. setCommandExecutor hands a Java
 * executor to native code so that native code can call it back.
 */
package com.draratro.csx.enclave.client.entity.interaction;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityInteraction implements IEntityInteraction {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  /**
   * IEntityCommandExecutor does not implement IEntityCommandExecutorNative
   * so it can't call the native function directly.
   * IEntityCommandExecutorNativeProxy is a proxy class to handle this.
   */
  public static class IEntityCommandExecutorNativeProxy extends IEntityCommandExecutorNative
  {
    /**
     * The wrapped executor; every exec on the proxy forwards to it.
     */
    private IEntityCommandExecutor 	delegate = null;
    public IEntityCommandExecutorNativeProxy(IEntityCommandExecutor delegate)
    {
      super();
      this.delegate = delegate;
    }

    public int exec(Map<String, String> headers, JSONObject args, JSONObject[] results)
    {
      return delegate.exec(headers, args, results);
    }
  }

  /**
   * Holding the executor passed to native keeps it reachable; a proxy made here owns its native
   * object, so if it were collected its finalize would delete what native still points to.
   */
  IEntityCommandExecutorNative pExecutorNative;

  /**
   * Uses an executor that already has a native side as it is, and wraps any other executor in a
   * proxy.
   */
  private static IEntityCommandExecutorNative makeNative(IEntityCommandExecutor executor)
  {
    if (executor instanceof  IEntityCommandExecutorNative)
    {
      return (IEntityCommandExecutorNative) executor;
    }
    return new IEntityCommandExecutorNativeProxy(executor);
  }



  public EntityInteraction(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(EntityInteraction obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IEntityInteractionModuleJNI.delete_EntityInteraction(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int execCommand(String entityId, String command, JSONObject args, JSONObject[] results) {
    // Without a slot to write the result into, it returns an error code and skips the native call.
    if(results == null || results.length == 0){
      return 201392389;
    }
    String str_args = null;
    if(args != null){
      str_args = args.toString();
    }

    String[] results_json = new String[1];
    try{
      return IEntityInteractionModuleJNI.EntityInteraction_execCommand(swigCPtr, this, entityId, command, str_args, results_json);
    }finally {
      // Runs even if the native call throws; a reply that is not valid JSON leaves null in
      // results[0], and no reply leaves results[0] as it was.
      try {
        if (results_json[0] != null) {
          results[0] = new JSONObject(results_json[0]);
        }
      } catch (JSONException e) {
        results[0] = null;
      }
    }
  }

  public int setCommandExecutor(IEntityCommandExecutor executor) {
    pExecutorNative = makeNative(executor);
    return IEntityInteractionModuleJNI.EntityInteraction_setCommandExecutor(swigCPtr, this, IEntityCommandExecutorNative.getCPtr(pExecutorNative), pExecutorNative);
  }

  public int unsetCommandExecutor() {
    return IEntityInteractionModuleJNI.EntityInteraction_unsetCommandExecutor(swigCPtr, this);
  }

}
