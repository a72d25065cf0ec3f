/*
 * Wraps a native distribution loader by address and forwards load, unload, cancel, release and the
 * lookups of paths, text and meta info to IDistributionLoaderModuleJNI. Outputs come back through
 * one-slot arrays, and meta info arrives as text that is parsed into JSONObject here. loadAsync
 * turns any progress listener into a native listener, so native code can report progress and
 * completion. getDataStream does not reach native code.
 */
package com.draratro.csx.enclave.client.distributionloader;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionLoader implements IDistributionLoader {
  /**
   * Whether delete frees the native loader; cleared before the free so it runs once.
   */
  protected boolean swigCMemOwn;
  /**
   * Native loader address; delete sets it to 0, and later calls then pass that 0 to native code.
   */
  private long swigCPtr;

  public DistributionLoader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DistributionLoader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A listener that already is a native listener is passed on as is; anything else, null included,
   * is wrapped in a new proxy that forwards callbacks.
   */
  private static ILoadProgressNativeListener makeNative(final ILoadProgressListener listener) {
    ILoadProgressNativeListener nativeListener;
    if (listener instanceof ILoadProgressNativeListener) {
      nativeListener = (ILoadProgressNativeListener) listener;
    } else {
      nativeListener = new ILoadProgressNativeListenerProxy(listener);
    }
    return nativeListener;
  }

  @Override
  public int cancelLoad(String id) {
    return IDistributionLoaderModuleJNI.DistributionLoader_cancelLoad(swigCPtr, this, id);
  }

  /**
   * Synchronized so that an explicit delete and finalize racing on one wrapper free the native
   * object once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IDistributionLoaderModuleJNI.delete_DistributionLoader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int getAbsoluteFilePath(String id,String name, String[] absoluteFilePath) {
    return IDistributionLoaderModuleJNI.DistributionLoader_getAbsoluteFilePath(swigCPtr, this, id,name, absoluteFilePath);
  }

  @Override
  public int getDataStream(String id, String name, InputStream[] streams) {
    // Returns a fixed code without calling native code; streams is not written.
    return  201392386;
  }

  @Override
  public int getFilePath(String id,String name, String[] filePath) {
    return IDistributionLoaderModuleJNI.DistributionLoader_getFilePath(swigCPtr, this,id, name, filePath);
  }

  @Override
  public int getLatestMetaInfo(String id, String name, JSONObject[] metaInfo) {
    // Reply holder for native code; starting at null lets the finally block tell whether any text
    // was written.
    final String[] metaInfoText = new String[1];
    metaInfoText[0] = null;

    int ret;
    try {
      ret = IDistributionLoaderModuleJNI.DistributionLoader_getLatestMetaInfo(swigCPtr, this, id, name, metaInfoText);
    } finally {
      if (metaInfoText[0] != null) {
        try {
          metaInfo[0] = new JSONObject(metaInfoText[0]);
        } catch (JSONException e) {
          metaInfo[0] = null;
        }
      }
    }
    return ret;
  }

  @Override
  public int getMetaInfo(String id, String name, JSONObject[] metaInfo) {
    // Same holder and parsing as getLatestMetaInfo, backed by the getMetaInfo native entry.
    final String[] metaInfoText = new String[1];
    metaInfoText[0] = null;

    int ret;
    try {
      ret = IDistributionLoaderModuleJNI.DistributionLoader_getMetaInfo(swigCPtr, this,id, name, metaInfoText);
    } finally {
      if (metaInfoText[0] != null) {
        try {
          metaInfo[0] = new JSONObject(metaInfoText[0]);
        } catch (JSONException e) {
          metaInfo[0] = null;
        }
      }
    }
    return ret;
  }

  @Override
  public int getText(String id,String name, String[] text) {
    return IDistributionLoaderModuleJNI.DistributionLoader_getText(swigCPtr, this,id, name, text);
  }

  @Override
  public int load(String id) {
    return IDistributionLoaderModuleJNI.DistributionLoader_load(swigCPtr, this, id);
  }

  @Override
  public int loadAsync(final String id, final ILoadProgressListener listener) {
    final ILoadProgressNativeListener nativeListener = makeNative(listener);
    // The native side gets both the listener's address and the listener object itself.
    return IDistributionLoaderModuleJNI.DistributionLoader_loadAsync(swigCPtr, this, id, ILoadProgressNativeListener.getCPtr(nativeListener), nativeListener);
  }

  @Override
  public int releaseObject(String id) {
    return IDistributionLoaderModuleJNI.DistributionLoader_releaseObject(swigCPtr, this, id);
  }

  @Override
  public int unload(String id) {
    return IDistributionLoaderModuleJNI.DistributionLoader_unload(swigCPtr, this, id);
  }

  /**
   * Adapter that makeNative uses so a plain ILoadProgressListener can take native callbacks;
   * progress and completion are forwarded unchanged to the delegate.
   */
  public static class ILoadProgressNativeListenerProxy extends ILoadProgressNativeListener {
    /**
     * Never null-checked: loadAsync accepts a null listener, and a callback then throws
     * NullPointerException.
     */
    private ILoadProgressListener delegate;

    public ILoadProgressNativeListenerProxy(ILoadProgressListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onFinished(String id, int result) {
      this.delegate.onFinished(id, result);
    }

    @Override
    public void onProgress(String id, long loaded, long total) {
      this.delegate.onProgress(id, loaded, total);
    }
  }
}
