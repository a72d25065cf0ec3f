/*
 * Listener callback that receives an array of SchemeInfo results.
 */
package app.callback;

import app.model.SchemeInfo;
import app.callbacks.Callback2;

public interface ChannelSummaryListener extends Callback2 {
    void onSchemesReceived(SchemeInfo[] schemeInfos);
}
