/*
 * Base for setup preferences whose value is loaded by a sync. Every sync overload funnels into
 * sync(Bundle, listener), which stores the listener and calls the subclass's doSync. The subclass
 * calls getOnSyncListener().onSync when its value is ready, either inside doSync or later from a
 * callback.
 */
package com.draratro.sel.espresso.setup.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

public abstract class EpgPreference extends Preference {
    private EpgPreference$OnSyncListener mOnSyncListener;

    public EpgPreference(Context context) {
        super(context);
    }

    public EpgPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void sync() {
        sync(null, null);
    }

    public final void sync(Bundle syncData) {
        sync(syncData, null);
    }

    public final void sync(EpgPreference$OnSyncListener listener) {
        sync(null, listener);
    }

    public final void sync(Bundle syncData, EpgPreference$OnSyncListener listener) {
        // Stored before doSync runs so a subclass that finishes at once can reach it; each call
        // replaces the previous listener, and null clears it.
        mOnSyncListener = listener;

        doSync(syncData);
    }

    public EpgPreference$OnSyncListener getOnSyncListener() {
        return mOnSyncListener;
    }

    protected abstract void doSync(Bundle syncData);

    public abstract Object getValue();

}
