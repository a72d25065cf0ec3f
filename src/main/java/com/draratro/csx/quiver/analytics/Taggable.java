/*
 * Anything bound to a single tag, exposing that tag as a non-null string.
 */
package com.draratro.csx.quiver.analytics;

import androidx.annotation.NonNull;

public interface Taggable {

    @NonNull
    String getTag();
}
