package jp.co.prirolix.dlna.dn;

/**
 * Base of the exceptions the download service raises for a download it cannot carry out.
 */
abstract class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
