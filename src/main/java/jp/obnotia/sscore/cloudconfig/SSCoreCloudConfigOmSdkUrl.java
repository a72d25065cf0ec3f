package jp.obnotia.sscore.cloudconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * The "omsdk" section (where the measurement SDK script is fetched) of the cloud config, kept as the string it was given (its toString gives it
 * back, so a config written out reads in again). A null or empty section is rejected.
 */
public final class SSCoreCloudConfigOmSdkUrl implements Serializable {
    public final String config;

    public SSCoreCloudConfigOmSdkUrl(@Nullable String config) throws InvalidParameterException {
        if (config == null || config.isEmpty()) {
            throw new InvalidParameterException();
        }
        this.config = config;
    }

    @NonNull
    @Override
    public String toString() {
        return config;
    }

    public static final class InvalidParameterException extends Exception {
    }
}
