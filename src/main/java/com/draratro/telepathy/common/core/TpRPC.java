package com.draratro.telepathy.common.core;

/**
 * RPC Object.<br/>
 * Refer to {@link TpType} for universal type definition and {@link TpError} for error definition.
 */
public class TpRPC implements TpError {

    /** Native Object handle */
    private long nativePtr = 0;
    
    /**
     * Wraps an existing native handle as is; a handle of 0 yields an object for which isValid() is
     * false.
     */
    public TpRPC(long nativePtr) {
        this.nativePtr = nativePtr;
    }
    
    /**
     * Constructor.
     * @param app Creator app object
     */
    public TpRPC (TpApp app) {
        // With a null app the handle stays 0, so isValid() reports false and every later call
        // hands 0 to native code.
        if(app != null) this.nativePtr = jniConstructor(app.getNativePtr());
    }
    private static final native long  jniConstructor (long app);

    /** Do RPC call */
    public int call () { return jniCall(this.nativePtr); }
    private static final native int jniCall(long nativePtr);

    /**
     * Same call as call() but with an explicit timeout; call() sends only the handle.
     */
    public int call (long timeout) { return jniCall(this.nativePtr, timeout); }
    private static final native int jniCall(long nativePtr, long timeout);

    /** Cancel RPC */
    public int cancel () { return jniCancel(this.nativePtr); }
    private static final native int jniCancel(long nativePtr);

    /** Clear reqContainer */
    public int clearReqContainer () { return jniClearReqContainer(this.nativePtr); }
    private static final native int jniClearReqContainer(long nativePtr);

    /** Clear respContainer */
    public int clearRespContainer () { return jniClearRespContainer(this.nativePtr); }
    private static final native int jniClearRespContainer(long nativePtr);

    /**
     * Synchronized, and the handle is zeroed after freeing, so a second delete() skips jniDelete
     * rather than freeing the same handle twice. Afterwards isValid() is false.
     */
    public synchronized void delete () {
        if(this.nativePtr != 0) jniDelete(this.nativePtr);
        this.nativePtr = 0;
    }
    private static final native void jniDelete(long nativePtr);

    public void dump() { jniDump(this.nativePtr); }
    private static final native void jniDump(long nativePtr);

    /**
     * Get a connectionIndex that request of RPC will sent through.
     * @return  Connection Index
     */
    public long getConnectionIndex () { return jniGetConnectionIndex(this.nativePtr); }
    /**
     * Native side returns int; getConnectionIndex widens it to long keeping the sign, so
     * TPCONNECTION_INDEX_UNDEF (-1) arrives as -1L.
     */
    private static final native int jniGetConnectionIndex(long nativePtr);

    /**
     * Get a cryptoType that request of RPC will sent through.
     * @param cryptoType [OUT] TP_CRYPTO_TYPE_ENC/TP_CRYPTO_TYPE_NOENC/TP_CRYPTO_TYPE_AUTHNOENC
     */
    public int getCryptoType (int[] cryptoType) { return (cryptoType == null)? 2 : jniGetCryptoType(nativePtr, cryptoType); }
    /**
     * A null out array returns 2 before any native call; otherwise the array goes to native code
     * to fill.
     */
    private static final native int jniGetCryptoType(long nativePtr, int[] cryptoType);

    /**
     * Get destination of the RPC Object.
     * @param ownerID [OUT]
     * @param deviceID [OUT]
     * @param serviceID [OUT]
     * @return TP_RET_OK, TP_RET_INVARG or TP_RET_NORES
     */
    public int getDest (TpID ownerID, TpID deviceID, TpID serviceID) {
        // All three IDs must be non-null; if any is null, 2 is returned and native code is not
        // reached.
        return (ownerID == null || deviceID == null || serviceID == null)?
                2 : jniGetDest(nativePtr, ownerID.getVal(), deviceID.getVal(), serviceID.getVal());
    }
    private static final native int jniGetDest(long nativePtr, byte[] ownerID, byte[] deviceID, byte[] serviceID);

    /**
     * Returns 0 after delete() has run, or when the object was built from a null app.
     */
    public long getNativePtr () { return nativePtr; }

    /**
     * Get reqContainer of RPC.
     * @param contType [OUT] {@link TpContainer Container} Type.
     * @param contVal [OUT] Container Value.
     * @param contSize [OUT] Container Size.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int getReqContainer (int[] contType, byte[][] contVal, long[] contSize) {
        // Each of the three out arrays must be non-null; otherwise 2 is returned without a native
        // call.
        return (contType == null || contVal == null || contSize == null)?
                2 : jniGetReqContainer(nativePtr, contType, contVal, contSize);
    }
    private static final native int jniGetReqContainer(long nativePtr, int[] contType, byte[][] contVal, long[] contSize);

    /**
     * Get reqTpContainer of RPC.
     * @param out [OUT] Output Container object.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int getReqTpContainer (TpContainer out) {
        // Passes the container's native handle, not the Java object; a null container returns 2.
        return (out == null)? 2 : jniGetReqTpContainer(nativePtr, out.getNativePtr());
    }
    private static final native int jniGetReqTpContainer(long nativePtr, long cont);

    /**
     * Get respContainer of RPC.
     * @param contType [OUT] {@link TpContainer Container} Type.
     * @param contVal [OUT] Container Value.
     * @param contSize [OUT] Container Size.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int getRespContainer (int[] contType, byte[][] contVal, long[] contSize) {
        // Same null rule as getReqContainer: any null out array returns 2.
        return (contType == null || contVal == null || contSize == null)?
                2 : jniGetRespContainer(nativePtr, contType, contVal, contSize);
    }
    private static final native int jniGetRespContainer(long nativePtr, int[] contType, byte[][] contVal, long[] contSize);

    /**
     * Get respTpContainer of RPC.
     * @param out [OUT] Output Container object.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int getRespTpContainer (TpContainer out) {
        return (out == null)? 2 : jniGetRespTpContainer(nativePtr, out.getNativePtr());
    }
    private static final native int jniGetRespTpContainer(long nativePtr, long cont);

    /**
     * Get return code of RPC. is used in callback.
     * @return return code of RPC.
     */
    public int getRetCode () { return jniGetRetCode(this.nativePtr); }
    private static final native int jniGetRetCode(long nativePtr);

    /**
     * Get source of the RPC Object. is used in callback.
     * @param ownerID [OUT]
     * @param deviceID [OUT]
     * @param serviceID [OUT]
     * @return TP_RET_OK, TP_RET_INVARG or TP_RET_NORES
     */
    public int getSrc (TpID ownerID, TpID deviceID, TpID serviceID) {
        // Same null rule as getDest: any null ID returns 2 before the native call.
        return (ownerID == null || deviceID == null || serviceID == null)?
                2 : jniGetSrc(nativePtr, ownerID.getVal(), deviceID.getVal(), serviceID.getVal());
    }
    private static final native int jniGetSrc(long nativePtr, byte[] ownerID, byte[] deviceID, byte[] serviceID);

    /**
     * Get RPC timeout value.
     * @return RPC timeout value.
     */
    public long getTimeout () { return jniGetTimeout(this.nativePtr); }
    private static final native long jniGetTimeout(long nativePtr);

    /**
     * Get type of the RPC Object.
     * @return type of the RPC Object.
     */
    public String getType () { return jniGetType(nativePtr); }
    private static final native String jniGetType(long nativePtr);

    /**
     * True only while a handle is held. False after delete(), or when built from a null app or a 0
     * handle.
     */
    public boolean isValid () { return this.nativePtr != 0; }

    /**
     * Reply RPC. is used in callback.
     */
    public int reply () { return jniReply(this.nativePtr); }
    private static final native int jniReply(long nativePtr);

    /**
     * Overload that also sends a port; reply() sends only the handle.
     */
    public int reply (long port) { return jniReply(this.nativePtr, port); }
    private static final native int jniReply(long nativePtr, long port);

    /**
     * Set a connectionIndex that request of RPC will sent through.
     * @param  connectionIndex  Connection Index (can be checked by {@link #getConnectionIndex()})
     */
    public int setConnectionIndex (long connectionIndex) { return jniSetConnectionIndex(nativePtr, connectionIndex); }
    private static final native int jniSetConnectionIndex(long nativePtr, long connectionIndex);

    /**
     * Set the cryptoType for communication with destination.
     * @param cryptoType TP_CRYPTO_TYPE_ENC/TP_CRYPTO_TYPE_NOENC/TP_CRYPTO_TYPE_AUTHNOENC
     */
    public int setCryptoType (int cryptoType) { return jniSetCryptoType(nativePtr, cryptoType); }
    private static final native int jniSetCryptoType(long nativePtr, int cryptoType);

    /**
     * Set destination for RPC Object.
     * @param ownerID [IN] destination ownerID
     * @param deviceID [IN] destination deviceID
     * @param serviceID [IN] destination serviceID
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG.
     */
    public int setDest (TpID ownerID, TpID deviceID, TpID serviceID) {
        // Any null ID returns 2, so the native destination is left untouched.
        return (ownerID == null || deviceID == null || serviceID == null)?
                2 : jniSetDest(nativePtr, ownerID.getVal(), deviceID.getVal(), serviceID.getVal());
    }
    private static final native int jniSetDest(long nativePtr, byte[] ownerID, byte[] deviceID, byte[] serviceID);

    /**
     * Set reqContainer for RPC Object.
     * @param contType [IN] {@link TpContainer Container} type.
     * @param contVal [IN] Container Value.
     * @param contSize [IN] Container Size.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int setReqContainer (int contType, byte[] contVal, long contSize) {
        // Only contVal is checked. contType and contSize go to native code as given, so contSize
        // is not compared with contVal.length here.
        return (contVal == null)? 2 : jniSetReqContainer(nativePtr, contType, contVal, contSize);
    }
    private static final native int jniSetReqContainer(long nativePtr, int contType, byte[] contVal, long contSize);

    /**
     * Set reqTpContainer for RPC Object.
     * @param tpCont [IN] {@link TpContainer Container} object.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int setReqTpContainer (TpContainer tpCont) {
        // A null container returns 2; otherwise the container's native handle is what gets passed.
        return (tpCont == null)? 2 : jniSetReqTpContainer(nativePtr, tpCont.getNativePtr());
    }
    private static final native int jniSetReqTpContainer(long nativePtr, long tpCont);

    /**
     * Set respContainer for RPC Object.
     * @param contType [IN] {@link TpContainer Container} type.
     * @param contVal [IN] Container Value.
     * @param contSize [IN] Container Size.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int setRespContainer (int contType, byte[] contVal, long contSize) {
        // Same rule as setReqContainer: only a null contVal is rejected here.
        return (contVal == null)? 2 : jniSetRespContainer(nativePtr, contType, contVal, contSize);
    }
    private static final native int jniSetRespContainer(long nativePtr, int contType, byte[] contVal, long contSize);

    /**
     * Set respTpContainer for RPC Object.
     * @param tpCont [IN] {@link TpContainer Container} object.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG / TP_RET_MEMFULL.
     */
    public int setRespTpContainer (TpContainer tpCont) {
        return (tpCont == null)? 2 : jniSetRespTpContainer(nativePtr, tpCont.getNativePtr());
    }
    private static final native int jniSetRespTpContainer(long nativePtr, long tpCont);

    /**
     * Set return code of RPC for replying. is used in callback.
     * @param retCode return code to set.
     */
    public void setRetCode (int retCode) { jniSetRetCode(this.nativePtr, retCode); }
    private static final native void jniSetRetCode(long nativePtr, int retCode);

    /**
     * Set type for RPC.
     * @param type type of the RPC Object.
     * @return TP_RET_OK / TP_RET_NORES / TP_RET_INVARG.
     */
    public int setType (String type) {
        // A null type returns 2 without reaching native code.
        return (type == null)? 2 : jniSetType(nativePtr, type);
    }
    private static final native int jniSetType(long nativePtr, String type);

}
