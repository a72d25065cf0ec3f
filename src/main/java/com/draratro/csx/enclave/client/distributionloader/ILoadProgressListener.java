/*
 * Callbacks for one asset's byte progress and its final result code.
 */
package com.draratro.csx.enclave.client.distributionloader;

public interface ILoadProgressListener {
  void onFinished(String assetId, int resultCode);

  void onProgress(String assetId, long writeSize, long totalSize);
}
