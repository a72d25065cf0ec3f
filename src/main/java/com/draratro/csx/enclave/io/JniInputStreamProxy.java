/*
 * Adapts a native stream object, held by its pointer, to java.io.InputStream: every read overload
 * ends in the native read call, passing the pointer and this proxy, and delete(), also reached
 * from finalize(), releases the native object at most once and only when this proxy owns it.
 */
package com.draratro.csx.enclave.io;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.IOException;
import java.io.InputStream;

@Keep
public class JniInputStreamProxy extends InputStream {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public int read(byte[] dst, long dst_len) {
    return JniInputStreamProxyModuleJNI.JniInputStreamProxy_read(swigCPtr, this, dst, dst_len);
  }

@Override
public int read() throws IOException
{
    byte[] b = new byte[1];
    // read(b, 1) binds to the native long overload, since no two-argument int overload exists; a
    // result below 1 means end of data.
    if (read(b, 1) < 1) {
        return -1;
    }
    // Masking keeps the byte in 0..255, so a stored -1 becomes 255 rather than the end-of-stream
    // marker.
    return b[0] & 0xff;
}

@Override
public int read(byte[] b) throws IOException
{
    return read(b, b.length);
}

@Override
public int read(byte[] b, int off, int len) throws IOException
{
    if (off != 0) {
        throw new UnsupportedOperationException(
                "offset is not supported since the corresponding C++ class does not support one. offset=" + off);
    }
    // len widens to long and goes to the native call as the byte count.
    return read(b, len);
}
  @Keep
  public JniInputStreamProxy(long cPtr, boolean cMemoryOwn) {
    super();
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Keep
  public static long getCPtr(JniInputStreamProxy obj) {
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
    // The ownership flag is cleared before the native delete and the pointer zeroed after it, so
    // repeated calls, including the one from finalize(), free nothing twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        JniInputStreamProxyModuleJNI.delete_JniInputStreamProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
