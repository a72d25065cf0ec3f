package com.draratro.csx.quiver.core.common.useragent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.StringUtil;

/**
 * This class defines information of device system.
 *
 * @see SystemInfoComment#toString()
 */
public class SystemInfoComment {

    /**
     * OS name
     */
    @NonNull
    private final String mOsName;

    /**
     * OS Version
     */
    @NonNull
    private final String mOsVersion;

    /**
     * Model name
     */
    @Nullable
    private final String mModelName;

    /**
     * Constructs an instance of this class with information of system.
     *
     * @param osName       OS name.(e.g. "Android")
     * @param osVersion    OS version.(e.g. "4.4.12_r01")
     * @param androidModel android model(e.g. "SOT1")
     */
    public SystemInfoComment(@NonNull final String osName,
                             @NonNull final String osVersion,
                             @Nullable final String androidModel) {
        this.mOsName = osName;
        this.mOsVersion = osVersion;
        // Only the model is optional; the OS name and version are stored as given and are always
        // printed.
        this.mModelName = androidModel;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String toString() {

        // For example, "Android", "4.4" and "SOT1" give "(Android 4.4; SOT1)", and a null or empty
        // model gives "(Android 4.4)".
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append('(').append(String.format("%s %s", mOsName, mOsVersion));

        if (!StringUtil.isNullOrEmpty(mModelName)) {
            stringBuilder.append(String.format("; %s", mModelName));
        }

        stringBuilder.append(')');

        return stringBuilder.toString();
    }
}
