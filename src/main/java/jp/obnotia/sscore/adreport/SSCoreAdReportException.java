package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A report could not be sent; the cause is the sender's error.
 */
public final class SSCoreAdReportException extends Exception {
    public SSCoreAdReportException(@NonNull String message, @Nullable Exception cause) {
        super(message, cause);
    }

    @NonNull
    public static SSCoreAdReportException sendingError(@Nullable Exception exception) {
        return new SSCoreAdReportException("Failed to send the AdReport.", exception);
    }
}
