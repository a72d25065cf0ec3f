package app.callback;

import app.model.ProgramDetail;
import listener.Callback;

/**
 * Receives one decoded program detail, not an array like its siblings.
 */
public interface ContentInfoListener extends Callback {
    void onProgramReceived(ProgramDetail programDetail);
}
