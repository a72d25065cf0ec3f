/*
 * Declares the loader API, where each call names its target by a group ID and a loader ID and
 * reports its outcome as an int. load and loadAsync bring resources in, the get methods look up
 * one resource by key, and unload, releaseObject and cancelLoad undo or stop that work.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.client.IClientApiNg;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * DistributionLoaderNG Interface
 *
 */
public interface IDistributionLoaderNg extends IClientApiNg {

  public int load(String groupID, String loaderID);
  public int loadAsync(String groupID, String loaderID, ILoadProgressListenerNg listener);

  /**
   * Each getter takes an array parameter for its value next to the int result, the shape used for
   * results elsewhere in these files.
   */
  public int getText(String groupID, String loaderID, String resourceKey, String[] value);

  public int getDataStream(String groupID, String loaderID, String resourceKey, InputStream[] value);

  public int getMetaInfo(String groupID, String loaderID, String resourceKey, JSONObject[] value);

  public int getLatestMetaInfo(String groupID, String loaderID, String resourceKey, JSONObject[] value);

  public int getFilePath(String groupID, String loaderID, String resourceKey, String[] value);

  public int getAbsoluteFilePath(String groupID, String loaderID, String resourceKey, String[] value);

  // リソースをアンロードします
  public int unload(String groupID, String loaderID);

  public int releaseObject(String groupID, String loaderID);

  // loadの非同期メソッドをキャンセルします。
  public int cancelLoad(String groupId, String loaderID);
}
