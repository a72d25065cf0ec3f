package jp.co.prirolix.dlna.dn.s0005;

import jp.co.prirolix.dlna.dn.DownloadProcessor.DownloadProgressListener;

/**
 * The listener of downloading process
 */
class ProgressListener implements DownloadProgressListener {
    
    final Downloader downloader;

    /**
     * Constructor
     * @param downloader
     */
    ProgressListener(Downloader downloader) {
        this.downloader = downloader;
    }
    
    /* (non-Javadoc)
     * @see jp.co.prirolix.dlna.dn.DownloadProcessor.DownloadProgressListener#notify(long, long)
     */
    @Override
    public void notify(long downloadedSize, long totalSize) {
        // The lock keeps mCurrentFile from being replaced or cleared between the null check and
        // the size updates. When no file is current, the progress is dropped.
        synchronized (downloader.manager.service.mCurrentInfoLock) {
            if (downloader.manager.service.mCurrentFile != null) {
                downloader.manager.service.mCurrentFile.setDownloadedSize(downloadedSize);
                downloader.manager.service.mCurrentFile.setTotalSize(totalSize);
                downloader.registerFileSizeInfo();
            }
        }
    }
}
