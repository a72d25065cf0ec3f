package listeners;

import app.callbacks.Callback2;

/**
 * Receives the repeat types the recorder supports, as the strings the repeatType fields use.
 */
public interface RepeatTypeCallback extends Callback2 {
    void onRepeatTypes(String[] types);
}
