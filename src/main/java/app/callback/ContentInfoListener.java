/*
 * Listener callback that receives one ProgramDetail result.
 */
package app.callback;

import app.model.ProgramDetail;
import app.callbacks.Callback2;

public interface ContentInfoListener extends Callback2 {
    void onProgramReceived(ProgramDetail programDetail);
}
