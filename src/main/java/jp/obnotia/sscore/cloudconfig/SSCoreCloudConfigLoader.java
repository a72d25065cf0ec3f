package jp.obnotia.sscore.cloudconfig;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Hands out the cloud config loader ({@link CloudConfigLoader} is package private).
 */
public final class SSCoreCloudConfigLoader {
    private SSCoreCloudConfigLoader() {
    }

    @NonNull
    public static SSCoreCloudConfigLoadable newLoader(@NonNull Context context) {
        return new CloudConfigLoader(context);
    }
}
