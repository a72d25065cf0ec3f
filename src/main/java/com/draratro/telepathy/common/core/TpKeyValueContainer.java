/*
 * Wraps a native key-value container held through a single long pointer, forwarding each operation
 * to a static native method that takes that pointer first. Public methods check object and array
 * arguments for null and return 2, or false or null where the return type demands it, without
 * calling native code. The pointer is set by either constructor and cleared only by delete, after
 * which isValid reports false. Entries are read and written by key or by item index, the container
 * can be serialized to and loaded from byte arrays, and nested containers are passed by their
 * native pointers.
 */
package com.draratro.telepathy.common.core;

public class TpKeyValueContainer implements TpContainer, TpError {
    /**
     * Address of the native container; 0 means no container is held, which both isValid and delete
     * test.
     */
    private long nativePtr;

    public TpKeyValueContainer() {
        // Zeroed first so the field is 0 until jniConstructor returns; its result is stored as is,
        // so a 0 result leaves the object invalid.
        nativePtr = 0;
        nativePtr = jniConstructor();
    }

    /**
     * Reads the entry at itemIndex by passing the four arrays to native code; a null in any of
     * them returns 2 before the native call, while itemIndex is not range-checked here.
     */
    public int getItem(long itemIndex, String[] keyOut, int[] typeOut, byte[][] valueOut, long[] valueDataSize) {
        if (null == keyOut || null == typeOut || null == valueOut || null == valueDataSize) {
            return 2;
        }
        return jniGetItem(nativePtr, itemIndex, keyOut, typeOut, valueOut, valueDataSize);
    }

    /**
     * Null data yields false rather than an error code, and dataLength is forwarded without being
     * compared with data.length.
     */
    public boolean canDeserialize(byte[] data, long dataLength) {
        if(null==data){
            return false;
        }
        return jniCanDeserialize(nativePtr, data, dataLength);
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the nonzero check and free the same
     * native container twice; the pointer is cleared afterwards, so repeat calls do nothing and
     * isValid turns false.
     */
    public synchronized void delete() {
        if (nativePtr != 0) {
            jniDelete(nativePtr);
        }
        nativePtr = 0;
    }

    public void deleteAllItems() {
        jniDeleteAllItems(nativePtr);
    }

    public int deleteItem(long itemIndex) {
        return jniDeleteItem(nativePtr, itemIndex);
    }

    public int deleteItemByKey(String key) {
        if (null == key) {
            return 2;
        }
        return jniDeleteItemByKey(nativePtr, key);
    }

    /**
     * Null data returns 2; dataLength is passed through unchanged, as in canDeserialize.
     */
    public int deserialize(byte[] data, long dataLength) {
        if(null==data){
            return 2;
        }
        return jniDeserialize(nativePtr, data, dataLength);
    }

    public void dump() {
        jniDump(nativePtr);
    }

    public int findIndex(String key, long[] indexOut) {
        if (null == key || null == indexOut) {
            return 2;
        }
        return jniFindIndex(nativePtr, key, indexOut);
    }

    public int getContainerType() {
        return jniGetContainerType(nativePtr);
    }

    public int getItemCount() {
        return jniGetItemCount(nativePtr);
    }

    /**
     * Exposes the raw pointer so another wrapper can hand this container to native code, as
     * getValue_TpContainer and setValue_TpContainer do with their argument.
     */
    public long getNativePtr() {
        return nativePtr;
    }

    public long getSizeForSerialize() {
        return jniGetSizeForSerialize(nativePtr);
    }

    public int getValueType(String key) {
        if (null == key) {
            return 2;
        }
        return jniGetValueType(nativePtr, key);
    }

    public int getValue_Container(String key, int[] typeOut, byte[][] valueOut, long[] valueDataSize) {
        if (null == key || null == typeOut || null == valueOut || null == valueDataSize) {
            return 2;
        }
        return jniGetValue_Container(nativePtr, key, typeOut, valueOut, valueDataSize);
    }

    public int getValue_Data(String key, byte[][] valueOut, long[] valueDataSize) {
        if (null == key || null == valueOut || null == valueDataSize) {
            return 2;
        }
        return jniGetValue_Data(nativePtr, key, valueOut, valueDataSize);
    }

    /**
     * Native code fills a fresh 16-byte buffer, and only a result of 0 copies it into val through
     * setID with length 16; any other result is returned and val is left unchanged. Example: a
     * native result of 0 leads to val.setID(buffer, 16L) and a return of 0.
     */
    public int getValue_ID(String key, TpID val) {
        if (null == key || null == val) {
            return 2;
        }
        byte[] _valOut = new byte[16];
        int _result = jniGetValue_ID(nativePtr, key, _valOut);
        if (_result != 0) {
            return _result;
        }
        val.setID(_valOut, 16L);
        return _result;
    }

    /**
     * Returns whatever jniGetValue_Int32 returns; a null key returns 2 with no native call.
     */
    public int getValue_Int32(String key) {
        if (null == key) {
            return 2;
        }
        return jniGetValue_Int32(nativePtr, key);
    }

    /**
     * The default is forwarded to native code, but a null key still returns 2 rather than
     * defalultValue.
     */
    public int getValue_Int32(String key, int defalultValue) {
        if (null == key) {
            return 2;
        }
        return jniGetValue_Int32(nativePtr, key, defalultValue);
    }

    /**
     * Same pattern with long results: a null key returns 2L here and in every Int64, UInt32 and
     * UInt64 getter.
     */
    public long getValue_Int64(String key) {
        if (null == key) {
            return 2L;
        }
        return jniGetValue_Int64(nativePtr, key);
    }

    public long getValue_Int64(String key, long defalultValue) {
        if (null == key) {
            return 2L;
        }
        return jniGetValue_Int64(nativePtr, key, defalultValue);
    }

    /**
     * Both String getters return null for a null key, without a native call.
     */
    public String getValue_String(String key) {
        if (null == key) {
            return null;
        }
        return jniGetValue_String(nativePtr, key);
    }

    public String getValue_String(String key, String defalultValue) {
        if (null == key) {
            return null;
        }
        return jniGetValue_String(nativePtr, key, defalultValue);
    }

    /**
     * Passes valueOut's native pointer rather than the Java object, so the native call works on
     * valueOut's own native container; a null valueOut returns 2.
     */
    public int getValue_TpContainer(String key, TpContainer valueOut) {
        if (null == key || null == valueOut) {
            return 2;
        }
        return jniGetValue_TpContainer(nativePtr, key, valueOut.getNativePtr());
    }

    /**
     * UInt32 results come back as long, since a Java int cannot hold the full unsigned 32-bit
     * range.
     */
    public long getValue_UInt32(String key) {
        if (null == key) {
            return 2L;
        }
        return jniGetValue_UInt32(nativePtr, key);
    }

    public long getValue_UInt32(String key, long defalultValue) {
        if (null == key) {
            return 2L;
        }
        return jniGetValue_UInt32(nativePtr, key, defalultValue);
    }

    /**
     * Java has no unsigned 64-bit type, so UInt64 uses the same long as Int64.
     */
    public long getValue_UInt64(String key) {
        if (null == key) {
            return 2L;
        }
        return jniGetValue_UInt64(nativePtr, key);
    }

    public long getValue_UInt64(String key, long defalultValue) {
        if (null == key) {
            return 2L;
        }
        return jniGetValue_UInt64(nativePtr, key, defalultValue);
    }

    public boolean hasKey(String key) {
        if (null == key) {
            return false;
        }
        return jniHasKey(nativePtr, key);
    }

    public int insertNullItem(long itemIndex) {
        return jniInsertNullItem(nativePtr, itemIndex);
    }

    public boolean isErr() {
        return jniIsErr(nativePtr);
    }

    /**
     * True while a native pointer is held; it does not ask native code about an error state, which
     * isErr does.
     */
    public boolean isValid() {
        return nativePtr != 0;
    }

    public int resetItem(long itemIndex) {
        return jniResetItem(nativePtr, itemIndex);
    }

    /**
     * Null buffer or resultSize returns 2; length is passed to native code without being compared
     * with buffer.length.
     */
    public int serialize(byte[] buffer, long length, long[] resultSize) {
        if (null == buffer || null == resultSize) {
            return 2;
        }
        return jniSerialize(nativePtr, buffer, length, resultSize);
    }

    /**
     * Null key or data returns 2; itemIndex, type and length reach native code unchecked.
     */
    public int setItem(long itemIndex, String key, int type, byte[] data, long length) {
        if (null == key || null == data) {
            return 2;
        }
        return jniSetItem(nativePtr, itemIndex, key, type, data, length);
    }

    public int setItemByKey(String key, int type, byte[] data, long length) {
        if (null == key || null == data) {
            return 2;
        }
        return jniSetItemByKey(nativePtr, key, type, data, length);
    }

    public int setItemCount(int itemCount) {
        return jniSetItemCount(nativePtr, itemCount);
    }

    public int setValue_Container(String key, int type, byte[] data, long length) {
        if (null == key || null == data) {
            return 2;
        }
        return jniSetValue_Container(nativePtr, key, type, data, length);
    }

    public int setValue_Data(String key, byte[] data, long length) {
        if (null == key || null == data) {
            return 2;
        }
        return jniSetValue_Data(nativePtr, key, data, length);
    }

    /**
     * Passes the array returned by val.getVal() straight to native code, whereas getValue_ID goes
     * through its own buffer and setID.
     */
    public int setValue_ID(String key, TpID val) {
        if (null == key || null == val) {
            return 2;
        }
        return jniSetValue_ID(nativePtr, key, val.getVal());
    }

    public int setValue_Int32(String key, int val) {
        if (null == key) {
            return 2;
        }
        return jniSetValue_Int32(nativePtr, key, val);
    }

    public int setValue_Int64(String key, long val) {
        if (null == key) {
            return 2;
        }
        return jniSetValue_Int64(nativePtr, key, val);
    }

    public int setValue_String(String key, String val) {
        if (null == key || null == val) {
            return 2;
        }
        return jniSetValue_String(nativePtr, key, val);
    }

    public int setValue_TpContainer(String key, TpContainer val) {
        if (null == key || null == val) {
            return 2;
        }
        return jniSetValue_TpContainer(nativePtr, key, val.getNativePtr());
    }

    public int setValue_UInt32(String key, long val) {
        if (null == key) {
            return 2;
        }
        return jniSetValue_UInt32(nativePtr, key, val);
    }

    public int setValue_UInt64(String key, long val) {
        if (null == key) {
            return 2;
        }
        return jniSetValue_UInt64(nativePtr, key, val);
    }

    /**
     * jniSwap returns nothing, so any non-null refContainer yields 0 whatever happened natively; a
     * null one returns 2.
     */
    public int swap(TpKeyValueContainer refContainer) {
        if (null == refContainer) {
            return 2;
        }
        jniSwap(nativePtr, refContainer.getNativePtr());
        return 0;
    }

    /**
     * Wraps an existing native pointer without allocating; deleting two wrappers of the same
     * pointer would pass it to jniDelete twice, since each wrapper clears only its own field.
     */
    public TpKeyValueContainer(long nativeContainerPtr){
        nativePtr = nativeContainerPtr;
    }

    /**
     * Every native method except jniConstructor takes the container pointer explicitly, so the
     * Java object carries no state beyond nativePtr.
     */
    private static final native boolean jniCanDeserialize(long containerPtr, byte[] data, long dataLength);
    private static final native long jniConstructor();
    private static final native void jniDelete(long containerPtr);
    private static final native void jniDeleteAllItems(long containerPtr);
    private static final native int jniDeleteItem(long containerPtr, long itemIndex);
    private static final native int jniDeleteItemByKey(long containerPtr, String key);
    private static final native int jniDeserialize(long containerPtr, byte[] data, long dataLength);
    private static final native void jniDump(long containerPtr);
    private static final native int jniFindIndex(long containerPtr, String key, long[] indexOut);
    private static final native int jniGetContainerType(long containerPtr);
    private static final native int jniGetItem(long containerPtr, long itemIndex, String[] keyOut, int[] typeOut, byte[][] valueOut, long[] valueDataSize);
    private static final native int jniGetItemCount(long containerPtr);
    private static final native long jniGetSizeForSerialize(long containerPtr);
    private static final native int jniGetValueType(long containerPtr, String key);
    private static final native int jniGetValue_Container(long containerPtr, String key, int[] typeOut, byte[][] valueOut, long[] valueDataSize);
    private static final native int jniGetValue_Data(long containerPtr, String key, byte[][] valueOut, long[] valueDataSize);
    private static final native int jniGetValue_ID(long containerPtr, String key, byte[] valueOut);
    private static final native int jniGetValue_Int32(long containerPtr, String key);
    private static final native int jniGetValue_Int32(long containerPtr, String key, int defaultValue);
    private static final native long jniGetValue_Int64(long containerPtr, String key);
    private static final native long jniGetValue_Int64(long containerPtr, String key, long defaultValue);
    private static final native String jniGetValue_String(long containerPtr, String key);
    private static final native String jniGetValue_String(long containerPtr, String key, String defalutValue);
    private static final native int jniGetValue_TpContainer(long containerPtr, String key, long valueOut);
    private static final native long jniGetValue_UInt32(long containerPtr, String key);
    private static final native long jniGetValue_UInt32(long containerPtr, String key, long defalutValue);
    private static final native long jniGetValue_UInt64(long containerPtr, String key);
    private static final native long jniGetValue_UInt64(long containerPtr, String key, long defaultValue);
    private static final native boolean jniHasKey(long containerPtr, String key);
    private static final native int jniInsertNullItem(long containerPtr, long itemIndex);
    private static final native boolean jniIsErr(long containerPtr);
    private static final native int jniResetItem(long containerPtr, long itemIndex);
    private static final native int jniSerialize(long containerPtr, byte[] data, long dataLength, long[] serializedLength);
    private static final native int jniSetItem(long containerPtr, long itemIndex, String key, int type, byte[] data, long length);
    private static final native int jniSetItemByKey(long containerPtr, String key, int type, byte[] data, long length);
    private static final native int jniSetItemCount(long containerPtr, int itemCount);
    private static final native int jniSetValue_Container(long containerPtr, String key, int type, byte[] data, long length);
    private static final native int jniSetValue_Data(long containerPtr, String key, byte[] data, long length);
    private static final native int jniSetValue_ID(long containerPtr, String key, byte[] val);
    private static final native int jniSetValue_Int32(long containerPtr, String key, int val);
    private static final native int jniSetValue_Int64(long containerPtr, String key, long val);
    private static final native int jniSetValue_String(long containerPtr, String key, String val);
    private static final native int jniSetValue_TpContainer(long containerPtr, String key, long val);
    private static final native int jniSetValue_UInt32(long containerPtr, String key, long val);
    private static final native int jniSetValue_UInt64(long containerPtr, String key, long val);
    private static final native void jniSwap(long containerPtr, long refContainerPtr);
}
