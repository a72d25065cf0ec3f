/*
 * Callback interface that delivers an array of ProgramItem values through onClients.
 */
package callbacks;

import ixrivan.ProgramItem;

public interface ClientArrayCallback extends app.callbacks.Callback2 {
    void onClients(ProgramItem[] programs);

}
