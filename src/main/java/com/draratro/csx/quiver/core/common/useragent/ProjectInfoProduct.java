package com.draratro.csx.quiver.core.common.useragent;

import androidx.annotation.NonNull;

/**
 * This class defines project and core library information.
 *
 * @see ProjectInfoProduct#toString()
 */
public class ProjectInfoProduct {

    /**
     * Core module name
     */
    @NonNull
    private final String mCoreName;

    /**
     * Core module version string
     */
    @NonNull
    private final String mCoreVersion;

    /**
     * Project name (Framework name)
     */
    @NonNull
    private final String mFrameworkName;
    /**
     * Project version (Framework version)
     */
    @NonNull
    private final String mFrameworkVersion;

    /**
     * Constructs an instance of this class with arguments of information of quiver project.
     *
     * @param coreName         Core module name.
     * @param coreVersion      Core module version string.
     * @param frameworkName    Project name. (Framework Name)
     * @param frameworkVersion Project version. (Framework Version)
     */
    public ProjectInfoProduct(@NonNull final String coreName,
                              @NonNull final String coreVersion,
                              @NonNull final String frameworkName,
                              @NonNull final String frameworkVersion) {
        // No null checks are made here; a null field prints as "null" in toString, because %s
        // formats null that way.
        this.mCoreName = coreName;
        this.mCoreVersion = coreVersion;
        this.mFrameworkName = frameworkName;
        this.mFrameworkVersion = frameworkVersion;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String toString() {
        // Gives two name/version pairs separated by one space, for example "Core/3.1.1-vtvs
        // Fw/2.0".
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("%s/%s", mCoreName, mCoreVersion)).append(' ')
                .append(String.format("%s/%s", mFrameworkName, mFrameworkVersion));

        return stringBuilder.toString();
    }
}
