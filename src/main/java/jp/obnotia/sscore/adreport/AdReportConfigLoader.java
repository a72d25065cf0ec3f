/*
 * Loads ad report settings through a cloud config loader and turns them into an AdReportConfig
 * handed to a callback. loadAdReportConfig asks the cloud loader for its config, optionally for a
 * placement ID, and onConfigLoaded handles the asynchronous result. A missing config yields
 * Optional.empty(). Otherwise the cloud contents tree is converted recursively into
 * SSCoreAdReportContent and combined with the cloud config version and the report API address. The
 * callback is invoked directly from the cloud loader's callback, on whatever thread that runs.
 */
package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.sscore.cloudconfig.SSCoreCloudConfig;
import jp.obnotia.sscore.cloudconfig.SSCoreCloudConfigAdReport;
import jp.obnotia.sscore.cloudconfig.SSCoreCloudConfigLoadable;
import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

final class AdReportConfigLoader implements SSCoreAdReportConfigLoadable {
    public final SSCoreCloudConfigLoadable cloudConfigLoader;

    @Override
    public void loadAdReportConfig(@NonNull Completable completable) {
        // Without a placement ID the load delegates with Optional.empty().
        loadAdReportConfig(Optional.empty(), completable);
    }

    public AdReportConfigLoader(@NonNull SSCoreCloudConfigLoadable cloudConfigLoader) {
        this.cloudConfigLoader = cloudConfigLoader;
    }

    // Converts the cloud config contents, including nested ones, into ad report contents.
    public static ArrayList convertContents(List contents) {
        ArrayList convertedContents = new ArrayList();
        int i = 0;
        while (i < contents.size()) {
            SSCoreCloudConfigAdReport.Content content = (SSCoreCloudConfigAdReport.Content) contents.get(i);
            // Recurses into nested contents; an empty child list becomes Optional.empty() rather
            // than an empty list, so leaf items carry no contents. Example: an item with two
            // children yields an Optional holding a two-element list, and each of those children
            // has empty contents.
            Optional childContents = content.contents.isEmpty() ? Optional.empty() : Optional.of(convertContents(content.contents));
            // Each converted item keeps the cloud item's code and both its ja and en titles.
            convertedContents.add(new SSCoreAdReportContent(content.code,
                    new SSCoreAdReportContentTitle(
                            Optional.of(content.title.ja),
                            Optional.of(content.title.en)),
                    childContents));

            i++;
        }

        return convertedContents;
    }

    @Override
    public void loadAdReportConfig(@NonNull Optional placementId,
                                   @NonNull final Completable completable) {

        SSCoreLogger.DEFAULT.debug("Loading the AdReport config...");

        // The result arrives asynchronously; nothing is returned here.
        this.cloudConfigLoader.loadCloudConfig(
                placementId,
                result -> onConfigLoaded(completable, result));
    }

    private void onConfigLoaded(final Completable completable, Result result) {
        SSCoreCloudConfig cloudConfig = null;
        try {
            // A result without data makes unwrap throw; that is logged and leaves cloudConfig
            // null, so the empty branch below reports no config.
            cloudConfig = (SSCoreCloudConfig) result.data.unwrap();
        } catch (Optional.NotPresentException exception) {
            SSCoreLogger.DEFAULT.error("Failed to parse the AdReport config.", exception);
        }

        Optional optional;
        if (cloudConfig == null) {
            SSCoreLogger.DEFAULT.debug("AdReport config is empty.");
            optional = Optional.empty();
        } else {
            SSCoreCloudConfigAdReport cloudConfigAdReport = cloudConfig.adReport;
            ArrayList contents = convertContents(cloudConfigAdReport.contents);
            AdReportConfig adReportConfig = new AdReportConfig(
                    cloudConfig.version.toString(),
                    cloudConfigAdReport.api,
                    contents);
            SSCoreLogger.DEFAULT.debug("Loaded the AdReport config.");
            SSCoreLogger.DEVELOPMENT.debug("Loaded the AdReport config: " + adReportConfig);
            optional = Optional.of(adReportConfig);
        }

        // Called once per load, with either the converted config or an empty Optional.
        completable.onComplete(optional);
    }
}
