/*
 * Native bindings for the command executor, plus the callback that native code uses to run a Java
 * executor.
 */
package com.draratro.csx.enclave.client.entity.interaction;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IEntityCommandExecutorModuleJNI {
  public final static native long new_IEntityCommandExecutorNative();
  public final static native void IEntityCommandExecutorNative_director_connect(IEntityCommandExecutorNative obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IEntityCommandExecutorNative_change_ownership(IEntityCommandExecutorNative obj, long cptr, boolean take_or_release);
  public final static native void delete_IEntityCommandExecutorNative(long jarg1);
  /**
   * Arguments cross as JSON text, and the reply comes back through a String array.
   */
  public final static native int IEntityCommandExecutorNative_exec(long jarg1, IEntityCommandExecutorNative jarg1_, Map<String, String> jarg2, String jarg3, String[] jarg4);

  static {
    swig_module_init();
  }
  private final static native void swig_module_init();

  @Keep
  public static int SwigDirector_IEntityCommandExecutorNative_exec(IEntityCommandExecutorNative jself, HashMap jarg2, String jarg3, ArrayList jarg4) {
    try{
      JSONObject args = null;
      if(jarg3 != null){
        args = new JSONObject(jarg3);
      }
      JSONObject results[] = new JSONObject[1];
      int result_code = jself.exec(jarg2, args, results);

      if(result_code == 0 && (results[0] != null && jarg4 != null)) {
        jarg4.add(results[0].toString());
      }
      return result_code;

    }catch (JSONException e){
      return 201392385;
    }
  }
}
