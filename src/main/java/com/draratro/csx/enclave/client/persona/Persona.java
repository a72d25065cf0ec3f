package com.draratro.csx.enclave.client.persona;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

/**
 * Wraps a native pointer. swigCMemOwn decides whether this wrapper frees the native object, and
 * all calls pass swigCPtr, which becomes 0 after delete().
 */
public class Persona implements IPersona {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Persona(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Persona obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
		delete();
	}

  /**
   * Synchronized, and ownership is cleared before the native free, so an explicit delete() and
   * finalize() together free the object only once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IPersonaModuleJNI.delete_IPersona(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int create() {
    return IPersonaModuleJNI.IPersona_create(swigCPtr, this);
  }

  public int remove() {
    return IPersonaModuleJNI.IPersona_remove(swigCPtr, this);
  }

  public int exists() {
    return IPersonaModuleJNI.IPersona_exists(swigCPtr, this);
  }

  public int getValue(String key, String[] value) {
    return IPersonaModuleJNI.IPersona_getValue__SWIG_0(swigCPtr, this, key, value);
  }

  public int removeValue(String key) {
    return IPersonaModuleJNI.IPersona_removeValue__SWIG_0(swigCPtr, this, key);
  }

  public int setValue(String key, String value) {
    return IPersonaModuleJNI.IPersona_setValue__SWIG_0(swigCPtr, this, key, value);
  }

  public int getValue(Collection<String> key, Map<String,String> value) {
    return IPersonaModuleJNI.IPersona_getValue__SWIG_1(swigCPtr, this, key, value);
  }

  public int removeValue(Collection<String> key) {
    return IPersonaModuleJNI.IPersona_removeValue__SWIG_1(swigCPtr, this, key);
  }

  public int setValue(Map<String,String> value) {
    return IPersonaModuleJNI.IPersona_setValue__SWIG_1(swigCPtr, this, value);
  }

  public int getValue(Map<String,String> value) {
    return IPersonaModuleJNI.IPersona_getValue__SWIG_2(swigCPtr, this, value);
  }

  /**
   * Maximum size (in bytes) of binary data accepted by setBinary() and read back by getBinary().
   * The setBinary() method rejects data larger than this size, ensuring that getBinary() can always
   * retrieve it.
   */
  final static public int BINARY_SIZE_LIMIT = 64 * 1024;

  /**
   * Gets binary data of an attribute.
   *
   * @param key             Name of binary attribute
   * @param storageData     Array whose first element receives the data
   * @return                0 if binary data was successfully retrieved, otherwise an error code
   */
  public int getBinary(String key, byte[][] storageData) {
    if (storageData == null || storageData.length == 0) {
      // The same code setBinary returns for oversized data. No native call is made and storageData
      // is not touched.
      return 201392389;
    }

    // Cleared first so a failed call never leaves an array from an earlier call in place.
    storageData[0] = null;
    // A fresh 65536-byte direct buffer is used on each call. That is the most getBinary can ever
    // return.
    ByteBuffer buff = ByteBuffer.allocateDirect(BINARY_SIZE_LIMIT);
    int result = IPersonaModuleJNI.IPersona_getBinary(swigCPtr, this, key, buff);
    if (result == 0) {
      // Relies on the native side setting limit, with position still 0. If the limit is left
      // unchanged, the array is the full 65536 bytes.
      int limit = buff.limit();
      storageData[0] = new  byte[limit];
      buff.get(storageData[0]);
    }
    return result;
  }

  public int removeBinary(String key) {
    return IPersonaModuleJNI.IPersona_removeBinary(swigCPtr, this, key);
  }

  /**
   * Sets binary data to an attribute.
   * <p>
   * Data larger than BINARY_SIZE_LIMIT will be rejected.
   *
   * @param key             Name of binary attribute
   * @param data            Binary data to be stored
   * @param entryName       Entry name
   * @return                status code
   */
  public int setBinary(String key, byte[] data, String entryName) {
    ByteBuffer buff = null;
    // Null or empty data skips the size check and passes a null buffer to the native call.
    if (data != null && data.length > 0) {
      // 65536 bytes is accepted and 65537 is rejected.
      if (BINARY_SIZE_LIMIT < data.length) {
        return 201392389;
      }
      buff = ByteBuffer.allocateDirect(data.length);
      buff.put(data);
    }
    return IPersonaModuleJNI.IPersona_setBinary(swigCPtr, this, key, buff, entryName);
  }

}
