/*
 * Declares one callback that receives a ProductInfo through onAction.
 */
package app.listeners;

import app.device.ProductInfo;

public interface ActionListener extends app.callbacks.Callback2 {
    void onAction(ProductInfo productInfo);
}
