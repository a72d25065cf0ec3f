/*
 * Declares an empty final class that has no members.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

public final class BackgroundTaskUtils {
}
