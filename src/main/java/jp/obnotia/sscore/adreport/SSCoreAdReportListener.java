package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

/**
 * Implemented by the app to follow an ad report: the extra parameters sent with a report and the
 * report view's events.
 */
public interface SSCoreAdReportListener {
    /**
     * A map of {@link SSCoreAdditionalParameterKey} to values sent with a report, or empty.
     */
    @NonNull
    Optional getAdditionalParametersForAdReport();

    /**
     * Empty when the report was sent; otherwise holds an {@link SSCoreAdReportException}.
     */
    void onSentAdReport(@NonNull Optional error);

    void onOpenedAdReportView();

    void onClosedAdReportView(@NonNull SSCoreAdReport adReport);
}
