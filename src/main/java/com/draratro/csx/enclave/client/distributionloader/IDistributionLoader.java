/*
 * Declares the distribution loader API, keyed by id and, for file lookups, a name: synchronous and
 * asynchronous load, cancel, unload, object release, and queries for paths, text, meta info and
 * data streams. Lookups return an int code and put their value in the first slot of the given
 * array.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.client.IClientApi;

import java.io.InputStream;

import org.json.JSONObject;

public interface IDistributionLoader extends IClientApi {

  int cancelLoad(String id);

  int getAbsoluteFilePath(String id,String name, String[] absoluteFilePath);

  int getDataStream(String id, String name, InputStream[] streams);

  int getFilePath(String id, String name, String[] filePath);

  int getLatestMetaInfo(String id, String name, JSONObject[] metaInfo);

  int getMetaInfo(String id, String name, JSONObject[] metaInfo);

  int getText(String id,String name, String[] text);

  int load(String id);

  int loadAsync(String id, ILoadProgressListener listener);

  int releaseObject(String id);

  int unload(String id);

}
