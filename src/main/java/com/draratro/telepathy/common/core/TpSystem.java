package com.draratro.telepathy.common.core;

/**
 * The constructor is private, so instances come only from create(). Config types 0 to 8 name
 * individual services, while DEVICE (256) and COMMON (512) sit apart from that range.
 */
public class TpSystem implements TpError {
    /**
     * Indicates that the system configuration file is of undefined type.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_UNDEF = 0;

    /**
     * Indicates that the system configuration file is a Telepathy Management System configuration file.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_TMS = 1;

    /**
     * Indicates that the system configuration file is a Telepathy Network service configuration file.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_TNS = 2;

    /**
     * Indicates that the system configuration file is a Telepathy Key service configuration file.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_TKS = 3;

    /**
     * Indicates that the system configuration file is a Telepathy Relay server configuration file.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_TRS = 4;

    /**
     * Indicates that the system configuration file is a TSS configuration file.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_TSS = 5;

    /**
     * Indicates that the system configuration file is a TDS configuration file.
     */
    public static final int TP_SYSTEM_CONFIGTYPE_TDS = 6;

    /**
     * Indicates that the system configuration file is a TAS configuration file.
     * */

    public static final int TP_SYSTEM_CONFIGTYPE_TAS = 7;
    /**
     * Indicates that the system configuration file is a Telepathy Time service configuration file.
     * */
    public static final int TP_SYSTEM_CONFIGTYPE_TTS = 8;
    /**
     * Indicates that the system configuration file is a common system configuration file, which can be used for all the services.
     * */
    public static final int TP_SYSTEM_CONFIGTYPE_COMMON = 512;

    /**
     * Indicates that the system configuration file is a device system configuration file.
     * */
    public static final int TP_SYSTEM_CONFIGTYPE_DEVICE = 256;

    /**
     * @param[out]  system Created TpSystem Object.<br/>
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public static int create (TpSystem system[]) {
        // A null array returns 2 before the native create runs.
        if(system == null) return 2;
        // One-slot out array that receives the native handle.
        long[] ptr = new long[1];
        int ret = jniCreate(ptr);
        // On failure the native error code is returned, and system[0] is left as it was.
        if (ret != 0) return ret;
        // system needs at least one slot; index 0 receives the new wrapper.
        system[0] = new TpSystem(ptr[0]);
        return ret;
    }
    private static final native int jniCreate(long[] ptr);

    /**
     * Calls a Data Object API.
     * @param procfunc [IN] Data Object functional command.
     * @param param [IN] Array of function parameters.
     * @param param_size [IN] Number of parameter elements in the array.
     * @param out_param [OUT] Array of return parameters.
     * @param out_param_size Number of return parameter elements in the array.
     * @param res [OUT] Result.
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public static int dalCallFunc (long procfunc, byte[] param[], long param_size, byte[] out_param[], long out_param_size, long[] res) {
        // param, out_param and res must be non-null, else 2. The two sizes are passed as given and
        // are not checked against the array lengths here.
        return (param == null || out_param == null || res == null)? 2 : jniDalCallFunc(procfunc, param, param_size, out_param, out_param_size, res);
    }
    private static final native int jniDalCallFunc(long procfunc, byte[] param[], long param_size, byte[] out_param[], long out_param_size, long[] res);

    /**
     * Free Data Object parameter arrays.
     * @param param [IN] Data Object param array.
     * @param param_size [IN] Number of elements in the array.
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public static int dalFreeParam (byte[] param[], long param_size) {
        // Only a null param is rejected; param_size is not compared with param.length.
        return (param == null)? 2 : jniDalFreeParam(param, param_size);
    }
    private static final native int jniDalFreeParam(byte[] param[], long param_size);

    /**
     * Discontinue starting a static library.
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public int cancel () { return jniCancel(nativePtr); }
    private static final native int jniCancel(long nativePtr);

    /**
     * Free a TpSystem Object.
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public int free () { return jniFree(nativePtr); }
    private static final native int jniFree(long nativePtr);

    /**
     * Get a native Object handle.
     * @return native Object handle.
     */
    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * Get a static library state.
     * @param state Static library state. Must not be null.
     * @param stateChange Whether a static library state change is in progress or not. Must not be null.
     * @param stateMaster Whether state is master or not.
     * @param stateChangeReason State change reason. Must not be null.
     * @param kv Key-Value container for a state change reason, or a security check result on start.<br/>
     *           Must not be null.
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public int getState (int[] state, boolean[] stateChange, boolean[] stateMaster, int[] stateChangeReason, TpKeyValueContainer kv) {
        // state, stateChange, stateChangeReason and kv must be non-null, else 2. kv is passed by
        // its native handle.
        return (state == null || stateChange == null || stateChangeReason == null || kv == null)? 2 :
            jniGetState(nativePtr, state, stateChange, stateMaster, stateChangeReason, kv.getNativePtr());
    }
    private static final native int jniGetState(long nativePtr, int[] state, boolean[] stateChange, boolean[] stateMaster, int[] stateChangeReason, long kv);

    /**
     * Notify a system event.
     * @param state System event code to notify<br/>
     * @param kv Key-value container for the system event, or null<br/>
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public int notifySysEvent (int state, TpKeyValueContainer kv) { return jniNotifySysEvent(nativePtr, state, (kv == null)? 0 : kv.getNativePtr()); }
    /**
     * A null kv is sent as handle 0 rather than rejected.
     */
    private static final native int jniNotifySysEvent(long nativePtr, int state, long kv);

    /**
     * Starts the static library.
     * Null IDs are passed to the native side as null.
     */
    public int start (String systemFile, String correctFile, TpID dataObject, TpID deviceConf, byte[] securityConf, long timeout, long appCheck, long systemTypeFile, String deviceKey, long deviceKeySize) {
        // Null dataObject or deviceConf reach native code as null. The strings and securityConf
        // are passed without null checks.
        return jniStart(nativePtr, systemFile, correctFile,
                        (dataObject == null)? null : dataObject.getVal(), (deviceConf == null)? null : deviceConf.getVal(),
                        securityConf, timeout, appCheck, systemTypeFile, deviceKey, deviceKeySize);
    }
    private static final native int jniStart(long nativePtr, String systemFile, String correctFile, byte[] dataObject, byte[] deviceConf, byte[] securityConf, long timeout, long appCheck, long systemTypeFile, String deviceKey, long deviceKeySize);

    /**
     * Stops the static library.
     * @return  TP_RET_OK or TP_RET_INVARG.
     */
    public int stop () { return jniStop(nativePtr); }
    private static final native int jniStop(long nativePtr);

    /**
     * Finalize the Telepathy library.<br />
     * @return  TP_RET_OK / TP_RET_NORES.
     */
    public static int tpFinalize () {return jniTpFinalize();}
    private static final native int jniTpFinalize();

    /**
     * Initialize the Telepathy Library.<br/>
     * @return  TP_RET_OK / TP_RET_NORES.
     */
    public static int tpInitialize () {return jniTpInitialize();}
    private static final native int jniTpInitialize();

    private long nativePtr = 0;

    /**
     * Reached only from create(), after the native create has returned 0.
     */
    private TpSystem (long nativePtr) {this.nativePtr = nativePtr;}
}
