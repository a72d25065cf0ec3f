package com.draratro.tvsideview.common.remoteaccess;

import android.content.Context;
import android.content.Intent;

import com.draratro.telepathy.anytime.service.TpAnyTimeService;

/**
 * Intents addressed to the app's own remote access service (TpAnyTimeService).
 */
public final class TpAnyTimeServiceIntents {

    private TpAnyTimeServiceIntents() {
    }

    /**
     * The intent to start and bind the service. The service takes its foreground setting from the
     * initialize call, so the intent is the same for both values of foreground.
     */
    public static Intent createServiceIntent(Context context, boolean foreground) {
        return new Intent(context, TpAnyTimeService.class);
    }
}
