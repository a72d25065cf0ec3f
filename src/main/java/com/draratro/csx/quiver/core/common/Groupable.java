package com.draratro.csx.quiver.core.common;

import androidx.annotation.NonNull;

/**
 * The interface to group a component.
 */
public interface Groupable {

    /**
     * Gets a group name.
     *
     * @return A group name.
     */
    @NonNull
    String getGroup();

}
