package com.draratro.tvsideview.newsettings.general;

/**
 * Told by a settings view (EULA, privacy policy) that the user asked to leave the screen.
 */
public interface BackPressListener {
    void onBackRequested();
}
