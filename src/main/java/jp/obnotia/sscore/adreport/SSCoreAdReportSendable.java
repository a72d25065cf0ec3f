/*
 * Contract for sending one ad report to an API address; the optional completion receives an empty
 * Optional on success or the error otherwise.
 */
package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

public interface SSCoreAdReportSendable {

    public interface Completable {
        void onComplete(@NonNull Optional errorOptional);
    }

    void sendAdReport(@NonNull String api, @NonNull SSCoreAdReportContent content, @NonNull Optional optionalAdditionalParameterKey, @NonNull Optional optionalCompletable);

}
