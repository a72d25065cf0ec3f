package listener;

import app.callbacks.Callback2;

/**
 * Receives the text of the text form currently shown on the device.
 */
public interface TextFormListener extends Callback2 {
    void onTextFormLoaded(String text);
}
