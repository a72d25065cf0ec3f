/*
 * Declares an empty final class whose private constructor prevents any instance.
 */
package com.draratro.telepathy.telepathyjni;

public final class TelepathyResourceIds {
    private TelepathyResourceIds() {
    }
}
