package com.draratro.csx.enclave.client.dradatec;

/**
 *            JNI for DradaTec class.
 */
public class IDradaTecModuleJNI {
  /**
   * <p>Requests Meta-Front API.</p>
   *
   * @param  jarg1 DradaTec class address
   * @param  jarg1_ DradaTec object
   * @param  jarg2 module name
   * @param  jarg3 module version
   * @param  jarg4 DradaTec Http Request object
   * @param  jarg5  DradaTec Http Response object
   * 
   * @return          result code
   */
  public final static native int DradaTec_execDradaTecAPI(long jarg1, DradaTec jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);
  /**
   * Deletes DradaTec class
   * @param  jarg1 DradaTec class address
   */
  public final static native void delete_DradaTec(long jarg1);
}
