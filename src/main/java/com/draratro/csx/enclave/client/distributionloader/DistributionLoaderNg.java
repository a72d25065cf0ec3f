/*
 * Scoped counterpart of DistributionLoader: each operation takes a scope along with the id and is
 * forwarded, with the native address and this wrapper, to IDistributionLoaderNgModuleJNI. Lookups
 * return their value through one-slot arrays, and meta info text is parsed into JSONObject here.
 * loadAsync turns any ILoadProgressListenerNg into a native listener whose proxy also forwards
 * retry notices. delete frees the native object at most once, and only when this wrapper owns it.
 */
package com.draratro.csx.enclave.client.distributionloader;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionLoaderNg implements IDistributionLoaderNg {
  /**
   * Whether this wrapper frees the native loader on delete; cleared before the free so the free
   * happens once.
   */
  protected boolean swigCMemOwn;
  /**
   * Native loader address; it becomes 0 after delete, and that 0 is then passed to every later
   * native call.
   */
  private long swigCPtr;

  public DistributionLoaderNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DistributionLoaderNg obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A listener that already is a native listener is passed through as is; anything else, null
   * included, is wrapped in a new proxy.
   */
  private static ILoadProgressNativeListenerNg makeNative(final ILoadProgressListenerNg listener) {
    ILoadProgressNativeListenerNg nativeListener;
    if (listener instanceof ILoadProgressNativeListenerNg) {
      nativeListener = (ILoadProgressNativeListenerNg) listener;
    } else {
      nativeListener = new ILoadProgressNativeListenerNgProxy(listener);
    }
    return nativeListener;
  }

  @Override
  public int cancelLoad(String scope, String id) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_cancelLoad(swigCPtr, this, scope, id);
  }

  /**
   * Synchronized so that delete and finalize racing on one wrapper free the native object once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IDistributionLoaderNgModuleJNI.delete_DistributionLoaderNg(swigCPtr);
      }
      // Zeroed even when the object is not owned, so this wrapper stops handing out the address.
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int getAbsoluteFilePath(String scope, String id, String name, String[] absoluteFilePath) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_getAbsoluteFilePath(swigCPtr, this, scope, id, name, absoluteFilePath);
  }

  @Override
  public int getDataStream(String scope, String id, String name, InputStream[] streams) {
    // Returns a fixed code without calling native code; streams is not written.
    return  201392386;
  }

  @Override
  public int getFilePath(String scope, String id, String name, String[] filePath) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_getFilePath(swigCPtr, this,scope, id, name, filePath);
  }

  @Override
  public int getLatestMetaInfo(String scope, String id, String name, JSONObject[] metaInfo) {
    // Reply holder for native code; starting at null lets the finally block tell whether text was
    // written.
    final String[] metaInfoText = new String[1];
    metaInfoText[0] = null;

    int ret;
    try {
      ret = IDistributionLoaderNgModuleJNI.DistributionLoaderNg_getLatestMetaInfo(swigCPtr, this, scope, id, name, metaInfoText);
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
  public int getMetaInfo(String scope, String id, String name, JSONObject[] metaInfo) {
    // Same holder and parsing as getLatestMetaInfo, backed by the getMetaInfo native entry.
    final String[] metaInfoText = new String[1];
    metaInfoText[0] = null;

    int ret;
    try {
      ret = IDistributionLoaderNgModuleJNI.DistributionLoaderNg_getMetaInfo(swigCPtr, this,scope, id, name, metaInfoText);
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
  public int getText(String scope, String id, String name, String[] text) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_getText(swigCPtr, this,scope, id, name, text);
  }

  @Override
  public int load(String scope, String id) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_load(swigCPtr, this, scope, id);
  }

  @Override
  public int loadAsync(final String scope, final String id, final ILoadProgressListenerNg listener) {
    final ILoadProgressNativeListenerNg nativeListener = makeNative(listener);
    // The native side gets both the listener's address and the listener object itself.
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_loadAsync(swigCPtr, this, scope, id, ILoadProgressNativeListenerNg.getCPtr(nativeListener), nativeListener);
  }

  @Override
  public int releaseObject(String scope, String id) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_releaseObject(swigCPtr, this, scope, id);
  }

  @Override
  public int unload(String scope, String id) {
    return IDistributionLoaderNgModuleJNI.DistributionLoaderNg_unload(swigCPtr, this, scope, id);
  }

  /**
   * Adapter that makeNative uses so a plain ILoadProgressListenerNg can take native callbacks;
   * progress, completion and retry are forwarded unchanged with their scope and id.
   */
  public static class ILoadProgressNativeListenerNgProxy extends ILoadProgressNativeListenerNg {
    /**
     * Not null-checked: loadAsync accepts a null listener, and a callback then throws
     * NullPointerException.
     */
    private ILoadProgressListenerNg delegate;

    public ILoadProgressNativeListenerNgProxy(ILoadProgressListenerNg delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onFinished(String scope, String id, int result) {
      this.delegate.onFinished(scope, id, result);
    }

    @Override
    public void onProgress(String scope, String id, long loaded, long total) {
      this.delegate.onProgress(scope, id, loaded, total);
    }

    /**
     * Passes the retry count from native code to the delegate as given.
     */
    @Override
    public void onRetry(String scope, String id, int retryCount){
      this.delegate.onRetry(scope,id,retryCount);
    }
  }
}
