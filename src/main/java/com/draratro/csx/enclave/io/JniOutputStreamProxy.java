/*
 * Adapts a native output object, held by its pointer, to java.io.OutputStream: every write
 * overload ends in the native write call with the pointer and this proxy, and delete(), also run
 * from finalize(), frees the native object at most once and only when this proxy owns it.
 */
package com.draratro.csx.enclave.io;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.IOException;
import java.io.OutputStream;

@Keep
public class JniOutputStreamProxy extends OutputStream {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public int write(byte[] dst, long dst_len) {
    return JniOutputStreamProxyModuleJNI.JniOutputStreamProxy_write(swigCPtr, this, dst, dst_len);
  }

    @Override
    public void write(int b) throws IOException
    {
        // The int is narrowed to its low eight bits and sent as a one-byte array, so write(0x1FF)
        // sends 0xFF.
        write(new byte[] { (byte) b }, 1);
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        write(b, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        if (off != 0) {
            throw new UnsupportedOperationException(
                    "offset is not supported since the corresponding C++ class does not support one. offset=" + off);
        }
        // len widens to long and selects the native overload; off is always zero here.
        write(b, len);
    }

  @Keep
  public JniOutputStreamProxy(long cPtr, boolean cMemoryOwn) {
    super();
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Keep
  public static long getCPtr(JniOutputStreamProxy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @Keep
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  @Keep
  public synchronized void delete() {
    // The ownership flag is cleared before the native delete and the pointer zeroed after it, so a
    // second call, such as from finalize(), does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        JniOutputStreamProxyModuleJNI.delete_JniOutputStreamProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
