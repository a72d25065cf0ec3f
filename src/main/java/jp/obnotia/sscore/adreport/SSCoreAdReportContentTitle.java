/*
 * Holds the Japanese and English titles of a report item and picks one for display by the default
 * locale.
 */
package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import java.util.Locale;

import jp.obnotia.sscore.type.Optional;

public class SSCoreAdReportContentTitle {
    public final Optional ja;
    public final Optional en;

    public SSCoreAdReportContentTitle(@NonNull Optional ja, @NonNull Optional en) {
        this.ja = ja;
        this.en = en;
    }

    public String getLocalizedString() {
        Locale locale = Locale.getDefault();
        // Only the exact locales ja and ja_JP choose Japanese; any other locale, including
        // Japanese with another region, gets the English title.
        if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
            return (String) this.ja.maybe();
        }
        return (String) this.en.maybe();
    }

    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.US, "ja: %s, en: %s", new Object[]{this.ja.maybe(), this.en.maybe()});
    }
}
