/*
 * Immutable holder for a loaded ad report config: a version string, the address reports are posted
 * to, and the top-level report contents, with toString formatting all three for debug logs.
 */
package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

final class AdReportConfig {
    public final String configVersion;
    public final String api;
    /**
     * Holds the SSCoreAdReportContent items built by AdReportConfigLoader.convertContents.
     */
    public final List contents;

    public AdReportConfig(@NonNull String configVersion, @NonNull String api, @NonNull List contents) {
        this.configVersion = configVersion;
        this.api = api;
        this.contents = contents;
    }

    @Override
    @NonNull
    public String toString() {
        // Locale.US keeps the log text independent of the device locale.
        Locale locale = Locale.US;
        String format = "configVersion: %s, api: %s, contents: %s";
        Object[] args = new Object[]{configVersion, api, contents};
        return String.format(locale, format, args);
    }
}
