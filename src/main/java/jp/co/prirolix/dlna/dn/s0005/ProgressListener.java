/*
 * Forwards download progress from the processor into the current file record under the shared info
 * lock, then has the downloader register the new sizes.
 */
package jp.co.prirolix.dlna.dn.s0005;

import jp.co.prirolix.dlna.dn.DownloadProcessor.DownloadProgressListener;

/**
 * The listener of downloading process
 */
class ProgressListener implements DownloadProgressListener {
    
    final DownloadService$WorkerThreadManager$Downloader downloader;

    /**
     * Constructor
     * @param downloader
     */
    ProgressListener(DownloadService$WorkerThreadManager$Downloader downloader) {
        this.downloader = downloader;
    }
    
    /* (non-Javadoc)
     * @see jp.co.prirolix.dlna.dn.DownloadProcessor.DownloadProgressListener#notify(long, long)
     */
    @Override
    public void notify(long downloadedSize, long totalSize) {
        // Holding mCurrentInfoLock keeps both size updates and the registration together; if no
        // current file is set, the update is dropped.
        synchronized (downloader.this$1.this$0.mCurrentInfoLock) {
            if (downloader.this$1.this$0.mCurrentFile != null) {
                downloader.this$1.this$0.mCurrentFile.setDownloadedSize(downloadedSize);
                downloader.this$1.this$0.mCurrentFile.setTotalSize(totalSize);
                downloader.registerFileSizeInfo();
            }
        }
    }
}
