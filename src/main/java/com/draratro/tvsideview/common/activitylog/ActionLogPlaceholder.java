/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.tvsideview.common.activitylog;

public final class ActionLogPlaceholder {
}
