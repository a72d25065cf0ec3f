package app.callback;

import app.model.SchemeInfo;
import listener.Callback;

/**
 * Receives decoded schemes as one array, through the Callback contract.
 */
public interface ChannelSummaryListener extends Callback {
    void onSchemesReceived(SchemeInfo[] schemeInfos);
}
