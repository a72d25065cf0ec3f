/*
 * A Callback2 subtype that also takes a ConflictInfo through addObserver.
 */
package R;

import app.recording4.ConflictInfo;

import app.callbacks.Callback2;

public interface ObserverSource extends Callback2 {

    void addObserver(ConflictInfo context);

}
