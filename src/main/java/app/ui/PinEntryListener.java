/*
 * Callbacks a PIN entry view uses to report submission or cancellation.
 */
package app.ui;

public interface PinEntryListener {

    void onPinSubmitted(String pin);

    void onPinCancelled();
}
