/*
 * Declares the native entry points behind EnclaveWrapperNg. Most take the native handle as a long
 * plus the owning Java object. Results come back as int codes, booleans, long handles, or strings
 * written into slot 0 of a String array passed in. delete_EnclaveWrapperNg takes only the handle.
 */
package com.draratro.csx.enclave.client;

public class IEnclaveWrapperNgModuleJNI
{
    public final static native int EnclaveWrapperNg_execServerApi(long jarg1, EnclaveWrapperNg jarg1_, String jarg2, String jarg3, String jarg4, String[] jarg5);

    /**
     * Takes the whole request as one JSON string, whereas EnclaveWrapperNg_execServerApi takes
     * method and path separately.
     */
    public final static native int EnclaveWrapperNg_execServerApi__SWIG_2(long jarg1, EnclaveWrapperNg jarg1_, String jarg2, String[] jarg3);

    public final static native int EnclaveWrapperNg_exit(long jarg1, EnclaveWrapperNg jarg1_);

    public final static native long EnclaveWrapperNg_getApi(long jarg1, EnclaveWrapperNg jarg1_, int jarg2);
    
    public final static native long EnclaveWrapperNg_getAsynchronizer(long jarg1, EnclaveWrapperNg jarg1_);
    
    public final static native int EnclaveWrapperNg_getEnclaveInfo(long jarg1, EnclaveWrapperNg jarg1_, String[] jarg2);

    public final static native long EnclaveWrapperNg_getWebClient(long jarg1, EnclaveWrapperNg jarg1_);

    public final static native int EnclaveWrapperNg_init(long jarg1, EnclaveWrapperNg jarg1_, String jarg2, Object jarg3);

    public final static native boolean EnclaveWrapperNg_isInit(long jarg1, EnclaveWrapperNg jarg1_);
    
    public final static native int EnclaveWrapperNg_registerApplication(long jarg1, EnclaveWrapperNg jarg1_);
    
    public final static native int EnclaveWrapperNg_setApiKey(long jarg1, EnclaveWrapperNg jarg1_, String jarg2);
    public final static native void delete_EnclaveWrapperNg(long jarg1);
}
