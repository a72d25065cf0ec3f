/*
 * Keeps refresh bookkeeping in one process-wide instance. Its public fields hold in-memory flags
 * and codes. setState saves the latest refresh reason, result and error to AppConfig's shared
 * preferences, and refreshData records the reason and starts TVSEspressoService with it.
 */
package com.draratro.sel.espresso.state;

import android.content.Context;
import android.content.Intent;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.service.TVSEspressoService;

public class EspressoState {

    public int mRefreshType;
    public int mRefreshStatus = 33;
    public int mRefreshReason = 0;
    public int mErrorMsg = 0;

    public boolean mShouldUpdateUI = false;
    public boolean mIsDownloadOK = false;

    public static class LazyHolder {
        public static final EspressoState sINSTANCE = new EspressoState();

        private LazyHolder() {
        }
    }

    private EspressoState() {
    }

    /**
     * Returns the single instance created when LazyHolder is first loaded; class loading already
     * makes that happen once, so the lock only serializes callers.
     */
    public static EspressoState getInstance() {
        synchronized (EspressoState.class) {
            return LazyHolder.sINSTANCE;
        }
    }

    public void setState(int refresh_reason, int refresh_result, int error_msg){
        // An error code of 0 leaves any stored error_msg untouched, so a later result does not
        // clear an earlier error; each key is written by its own synchronous commit.
        if (error_msg != 0){
            AppConfig.sSharedPreferences.edit().putInt("error_msg", error_msg).commit();
        }
        AppConfig.sSharedPreferences.edit().putInt("refresh_reason", refresh_reason).commit();
        AppConfig.sSharedPreferences.edit().putInt("refresh_result", refresh_result).commit();

    }

    /**
     * Asks the espresso service for a refresh of the TV programs list (request 33) for the given
     * refresh reason.
     */
    public void refreshData(Context context, int refresh_reason) {
        mRefreshReason = refresh_reason;
        Intent i = new Intent(context, TVSEspressoService.class);
        i.putExtra("RefreshAlarm", 33);
        i.putExtra("RefreshReason", refresh_reason);
        context.startService(i);
    }
}
