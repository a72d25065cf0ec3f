/*
 * Declares a final class with no fields, constants or methods.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels;

public final class ChannelSettingsConstants {
}
