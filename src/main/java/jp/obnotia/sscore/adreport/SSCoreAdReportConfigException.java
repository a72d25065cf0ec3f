package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

/**
 * The ad report could not be set up: no config was found.
 */
public final class SSCoreAdReportConfigException extends Exception {
    public SSCoreAdReportConfigException(@NonNull String message) {
        super(message);
    }

    @NonNull
    public static SSCoreAdReportConfigException configNotFound() {
        return new SSCoreAdReportConfigException("AdReport config is not found.");
    }
}
