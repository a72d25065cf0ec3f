/*
 * Contract for loading the cloud config asynchronously: callers pass an optional settings map and
 * a Completable, and receive the outcome as a Result through onComplete.
 */
package jp.obnotia.sscore.cloudconfig;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

public interface SSCoreCloudConfigLoadable {
    interface Completable {
        void onComplete(@NonNull Result result);
    }

    void loadCloudConfig(@NonNull Completable completable);
    void loadCloudConfig(@NonNull Optional config, @NonNull Completable completable);
}
