package app.callback;

import app.model.SourceRef;
import listener.Callback;

/**
 * Receives decoded source references as one array, through the Callback contract.
 */
public interface ChannelListListener extends Callback {
    void onSourcesReceived(SourceRef[] sourceRefs);
}
