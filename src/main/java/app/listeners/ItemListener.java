/*
 * Declares one callback that receives an EnabledFlag through onItem.
 */
package app.listeners;

import app.device.EnabledFlag;

public interface ItemListener extends app.callbacks.Callback2 {
    void onItem(EnabledFlag enabledFlag);
}
