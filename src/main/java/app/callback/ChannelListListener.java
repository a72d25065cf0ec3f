/*
 * Listener callback that receives an array of SourceRef results.
 */
package app.callback;

import app.model.SourceRef;
import app.callbacks.Callback2;

public interface ChannelListListener extends Callback2 {
    void onSourcesReceived(SourceRef[] sourceRefs);
}
