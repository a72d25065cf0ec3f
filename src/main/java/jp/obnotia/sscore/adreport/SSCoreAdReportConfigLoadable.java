package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

/**
 * Loads the ad report config (an {@link AdReportConfig}).
 */
public interface SSCoreAdReportConfigLoadable {
    interface Completable {
        /**
         * Holds the {@link AdReportConfig}, or empty when none could be loaded.
         */
        void onComplete(@NonNull Optional config);
    }

    void loadAdReportConfig(@NonNull Completable completable);

    void loadAdReportConfig(@NonNull Optional placementId, @NonNull Completable completable);
}
