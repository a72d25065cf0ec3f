package jp.obnotia.sscore.tracking;

/**
 * Thrown when a tracker is made with a null or empty URL.
 */
public final class SSCoreTrackerException extends Exception {
    public SSCoreTrackerException(String message) {
        super(message);
    }
}
