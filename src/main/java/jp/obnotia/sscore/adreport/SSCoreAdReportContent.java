/*
 * Immutable node of the report menu tree: a numeric code sent with a report, a bilingual title,
 * and optional child contents that are empty for leaf items; toString renders all three with the
 * US locale for logs.
 */
package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import java.util.Locale;

import jp.obnotia.sscore.type.Optional;

public class SSCoreAdReportContent {
    public final int code;
    @NonNull
    public final SSCoreAdReportContentTitle title;
    @NonNull
    public final Optional contents;

    public SSCoreAdReportContent(int code, @NonNull SSCoreAdReportContentTitle title, @NonNull Optional contents) {
        this.code = code;
        this.title = title;
        this.contents = contents;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.US, "code: %d, title: %s, contents: %s", new Object[]{Integer.valueOf(this.code), this.title, this.contents});
    }
}
