/*
 * Declares one callback that receives an OptionValue array through onItems.
 */
package app.listeners;

import app.device.OptionValue;

public interface ItemsListener extends app.callbacks.Callback2 {
    void onItems(OptionValue[] optionValueArray);
}
