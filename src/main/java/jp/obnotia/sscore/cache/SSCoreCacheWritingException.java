package jp.obnotia.sscore.cache;

/**
 * Thrown when a cache item cannot be stored.
 */
public final class SSCoreCacheWritingException extends Exception {
    public SSCoreCacheWritingException(String message, Throwable cause) {
        super(message, cause);
    }
}
