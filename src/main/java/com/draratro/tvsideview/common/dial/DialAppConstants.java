/*
 * String constants for app package ids and display names; AppDatabase.readApps drops stored rows
 * that match the Music Unlimited entries.
 */
package com.draratro.tvsideview.common.dial;

public class DialAppConstants {
    public static final String PACKAGE_MUSIC_UNLIMITED = "com.draratro.musicunlimited";
    public static final String PACKAGE_MUSIC_UNLIMITED_ALT = "com.draratro.tv.music-unlimited";
    public static final String MUSIC_UNLIMITED_NAME = "Music Unlimited";
    public static final String NETFLIX_NAME = "Netflix";
}
