/*
 * Wraps a native message created from a TpApp, keeping its address in nativePtr and forwarding
 * each call to a static native method that takes that address first. Setters fill in the type,
 * destination IDs, crypto type, connection index and a payload, given either as raw bytes or as a
 * TpContainer by pointer, and send takes an optional connection index; getters read the message's
 * fields. Null object arguments return 2 before reaching native code, and delete frees the native
 * message at most once per wrapper.
 */
package com.draratro.telepathy.common.core;

public class TpMsg implements TpError {
    public TpMsg(TpApp app) {
        // With a null app the pointer stays 0 and isValid reports false; nothing is thrown.
        nativePtr = 0;
        if (null != app) {
            nativePtr = jniConstructor(app.getNativePtr());
        }
    }
    public int cancel(){
        return jniCancel(nativePtr);
    }
    /**
     * Same guard as TpKeyValueContainer.delete: synchronized check, native free, then clear, so
     * later calls do nothing.
     */
    public synchronized void delete() {
        if (nativePtr != 0) {
            jniDelete(nativePtr);
        }
        nativePtr = 0;
    }
    /**
     * jniGetConnectionIndex returns int, which is widened to long here.
     */
    public long getConnectionIndex(){
        return jniGetConnectionIndex(nativePtr);
    }
    public int getContainer(int[] typeOut, byte[][] valueOut, long[] valueDataSize) {
        if (null == typeOut || null == valueOut || null == valueDataSize) {
            return 2;
        }
        return jniGetContainer(nativePtr, typeOut, valueOut, valueDataSize);
    }
    public int getCryptoType(int[] cryptoTypeOut) {
        if (null == cryptoTypeOut) {
            return 2;
        }
        return jniGetCryptoType(nativePtr, cryptoTypeOut);
    }
    /**
     * Passes the arrays from each TpID's getVal to native code; unlike
     * TpKeyValueContainer.getValue_ID there is no buffer and no setID call afterwards.
     */
    public int getDest(TpID appOut, TpID pgIdOut, TpID uIdOut) {
        if (null == appOut || null == pgIdOut || null == uIdOut) {
            return 2;
        }
        return jniGetDest(nativePtr, appOut.getVal(), pgIdOut.getVal(), uIdOut.getVal());
    }
    public long getNativePtr() {
        return nativePtr;
    }
    public int getSrc(TpID appIdOut, TpID pgIdOut, TpID uIdOut) {
        if (null == appIdOut || null == pgIdOut || null == uIdOut) {
            return 2;
        }
        return jniGetSrc(nativePtr, appIdOut.getVal(), pgIdOut.getVal(), uIdOut.getVal());
    }
    /**
     * Passes containerOut's native pointer, so the call acts on that container's native side; a
     * null containerOut returns 2.
     */
    public int getTpContainer(TpContainer containerOut) {
        if (null == containerOut) {
            return 2;
        }
        return jniGetTpContainer(nativePtr, containerOut.getNativePtr());
    }
    public String getType() {
        return jniGetType(nativePtr);
    }
    public boolean isValid() {
        return nativePtr != 0;
    }
    public int send() {
        return jniSend(nativePtr);
    }
    /**
     * Overload that supplies a connection index at send time, alongside setConnectionIndex.
     */
    public int send(long connectionIndex) {
        return jniSend(nativePtr, connectionIndex);
    }
    public int setConnectionIndex(long connectionIndex){
        return jniSetConnectionIndex(nativePtr, connectionIndex);
    }
    public int setContainer(int type, byte[] data, long length) {
        if (null == data) {
            return 2;
        }
        return jniSetContainer(nativePtr, type, data, length);
    }
    public int setCryptoType(int cryptoType) {
        return jniSetCryptoType(nativePtr, cryptoType);
    }
    public int setDest(TpID appId, TpID pgId, TpID uId) {
        if (null == appId || null == pgId || null == uId) {
            return 2;
        }
        return jniSetDest(nativePtr, appId.getVal(), pgId.getVal(), uId.getVal());
    }
    public int setTpContainer(TpContainer container) {
        if (null == container) {
            return 2;
        }
        return jniSetTpContainer(nativePtr, container.getNativePtr());
    }
    public int setType(String type) {
        if (null == type) {
            return 2;
        }
        return jniSetType(nativePtr, type);
    }

    /**
     * Wraps an existing native message pointer without allocating; calling delete on this wrapper
     * passes that pointer to jniDelete.
     */
    public TpMsg(long nativeMsgPtr) {
        nativePtr = nativeMsgPtr;
    }
    private static final native int jniCancel(long msgPtr);
    private static final native long jniConstructor(long appPtr);
    private static final native void jniDelete(long msgPtr);
    private static final native int jniGetConnectionIndex(long msgPtr);
    private static final native int jniGetContainer(long msgPtr, int[] typeOut, byte[][] valueOut, long[] valueDataSize);
    private static final native int jniGetCryptoType(long msgPtr, int[] cryptoTypeOut);
    private static final native int jniGetDest(long msgPtr, byte[] appIdOut, byte[] pgIdOut, byte[] uIdOut);
    private static final native int jniGetSrc(long msgPtr, byte[] appIdOut, byte[] pgIdOut, byte[] uIdOut);
    private static final native int jniGetTpContainer(long msgPtr, long containerOut);
    private static final native String jniGetType(long msgPtr);
    private static final native int jniSend(long msgPtr);
    private static final native int jniSend(long msgPtr, long connectionIndex);
    private static final native int jniSetConnectionIndex(long msgPtr, long connectionIndex);
    private static final native int jniSetContainer(long msgPtr, int type, byte[] data, long length);
    private static final native int jniSetCryptoType(long msgPtr, int cryptoType);
    private static final native int jniSetDest(long msgPtr, byte[] appId, byte[] pgId, byte[] uId);
    private static final native int jniSetTpContainer(long msgPtr, long container);
    private static final native int jniSetType(long msgPtr, String type);

    /**
     * Native message address; 0 after construction with a null app or after delete.
     */
    private long nativePtr;
}
