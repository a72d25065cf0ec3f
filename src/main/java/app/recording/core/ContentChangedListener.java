/*
 * A single no-argument hook that an implementer receives when content has changed.
 */
package app.recording.core;

public interface ContentChangedListener {
    void onContentChanged();
}
