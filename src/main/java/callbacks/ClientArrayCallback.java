package callbacks;

import ixrivan.ProgramItem;

/**
 * Delivers the clients as an array of ProgramItem entries.
 */
public interface ClientArrayCallback extends base.Callback2 {
    void onClients(ProgramItem[] programs);

}
