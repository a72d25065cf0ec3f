/*
 * Extends Callback2 with one method that receives a TimeoutConfig response.
 */
package app.callbacks;

import app.model2.TimeoutConfig;

import app.callbacks.Callback2;

public interface ResponseListener extends Callback2 {
    void onResponse(final TimeoutConfig timeoutConfig);
}
