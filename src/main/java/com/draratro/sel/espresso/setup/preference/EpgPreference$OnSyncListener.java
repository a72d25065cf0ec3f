/*
 * Callback a preference uses to report that its sync has finished.
 */
package com.draratro.sel.espresso.setup.preference;

public interface EpgPreference$OnSyncListener {
    public void onSync(EpgPreference pref);
}
