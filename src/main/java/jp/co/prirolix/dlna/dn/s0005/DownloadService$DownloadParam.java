/*
 * Mutable pair of a buffer size and a wait time, both set by the constructor.
 */
package jp.co.prirolix.dlna.dn.s0005;

class DownloadService$DownloadParam {
  public int mBufSize;
  public int mWaitTime;
  
  public DownloadService$DownloadParam (int bufSize, int waitTime) {
    mBufSize = bufSize;
    mWaitTime = waitTime;
  }
}
