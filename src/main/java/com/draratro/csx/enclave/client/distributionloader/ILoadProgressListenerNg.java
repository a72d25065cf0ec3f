package com.draratro.csx.enclave.client.distributionloader;

/**
 * Receives the progress of an asynchronous load of IDistributionLoaderNg.
 */
public interface ILoadProgressListenerNg {
  void onFinished(String groupId, String loaderId, int resultCode);

  void onProgress(String groupId, String loaderId, long writeSize, long totalSize);

  void onRetry(String groupId, String loaderId, int retryCount);
}
