package com.draratro.tvsideview;

import android.app.Activity;
import android.content.Context;

import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;

/**
 * The Application's holder of the espresso (watch now) components: it creates EspressoApp with the
 * application context, tells it the activity in front, and refreshes the top picks tab list.
 */
public class EspressoAppManager {

    public final Context context;

    public EspressoAppManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new EspressoApp(this.context);
        // The top picks tab list loads with the application context and the registered devices.
        TopPicksTabList.getInstance().updateDeviceList(this.context);
    }

    /**
     * Reloads the tab list for the current devices; with force, the cached tab list is dropped so
     * the next load fetches it again.
     */
    public static void refreshTabList(Context context, boolean force) {
        if (context == null) {
            return;
        }
        TopPicksTabList tabList = TopPicksTabList.getInstance();
        tabList.updateDeviceList(context);
        if (force) {
            tabList.setForceRefreshTabList();
        }
    }

    public void setActivity(Activity activity) {
        EspressoApp.setActivity(activity);
    }

    /** The main screen registers itself when it starts. */
    public void register(Activity activity) {
        setActivity(activity);
    }

    /** The main screen is destroyed: the activity is no longer held. */
    public void release() {
        EspressoApp.setActivity(null);
    }
}
