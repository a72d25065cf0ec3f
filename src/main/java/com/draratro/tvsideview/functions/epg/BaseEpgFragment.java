package com.draratro.tvsideview.functions.epg;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * EPG screens share this contract: they build their own options menu and show, refresh or clear
 * their program listing.
 */
public abstract class BaseEpgFragment extends RootEpgFragment {

    public abstract void buildOptionsMenu(Menu menu, MenuInflater inflater);
    public abstract void showPrograms();
    public abstract void refreshPrograms();
    public abstract void clearPrograms();

    /** The launcher's side menu opened or closed over this screen; on closing the listing is restored. */
    public void setDrawerOpen(boolean open) {
        if (!open) {
            clearPrograms();
        }
    }
}
