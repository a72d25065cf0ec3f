/*
 * Declares an empty final class with no members or behavior.
 */
package com.draratro.tvsideview.functions.settings.general;

public final class SettingsPlaceholder {}
