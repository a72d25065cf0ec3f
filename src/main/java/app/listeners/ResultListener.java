/*
 * Declares one callback that receives a BundleInfo and NameValue pairs through onResult.
 */
package app.listeners;

import app.device.BundleInfo;
import app.device.NameValue;

public interface ResultListener extends app.callbacks.Callback2 {
    void onResult(BundleInfo bundleInfo, NameValue[] nameValues);
}
