/*
 * Abstract base for argument errors in downloads; it adds no state and passes the message and
 * optional cause straight to DownloadException.
 */
package jp.co.prirolix.dlna.dn;

abstract class DownloadIllegalArgumentException extends DownloadException
{
    /**
     * Exception用シリアルID
     */
    private static final long serialVersionUID = -285452744526038354L;
    
    public DownloadIllegalArgumentException(String message)
    {
        super(message);
    }
    
    public DownloadIllegalArgumentException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
