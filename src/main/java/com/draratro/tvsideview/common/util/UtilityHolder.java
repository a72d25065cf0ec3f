/*
 * Declares an empty final class with no members or behavior.
 */
package com.draratro.tvsideview.common.util;

public final class UtilityHolder {
}
