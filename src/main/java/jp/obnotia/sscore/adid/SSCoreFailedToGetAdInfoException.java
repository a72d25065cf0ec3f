package jp.obnotia.sscore.adid;

/**
 * The ad info could not be loaded (Google Play services missing or the load failed).
 */
public final class SSCoreFailedToGetAdInfoException extends Exception {
    public SSCoreFailedToGetAdInfoException(String message) {
        super(message);
    }
}
