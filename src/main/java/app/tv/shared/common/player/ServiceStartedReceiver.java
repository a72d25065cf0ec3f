/*
 * Turns the started broadcast into one StartResultListener call: each broadcast received has its
 * result code read from the intent, logged, and passed on unchanged.
 */
package app.tv.shared.common.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.player.SomcPlayerSupportService;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Hears SomcPlayerSupportService's started broadcast and hands its result to the listener that
 * SomcPlayerSupportManager.start registered it with.
 */
public class ServiceStartedReceiver extends BroadcastReceiver {

    private final SomcPlayerSupportManager manager;
    private final SomcPlayerSupportManager.StartResultListener listener;

    public ServiceStartedReceiver(SomcPlayerSupportManager manager, SomcPlayerSupportManager.StartResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no EXTRA_RESULT extra the cast yields null and the listener is handed null; an
        // extra of another type makes the cast throw.
        SomcPlayerSupportManager.PlayerSupportResultCode result = (SomcPlayerSupportManager.PlayerSupportResultCode)
                intent.getSerializableExtra(SomcPlayerSupportService.EXTRA_RESULT);
        Logger.debug(SomcPlayerSupportManager.getTag(), "service started: " + result);
        // A receiver built with a null listener only logs.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
