/*
 * Answers every broadcast it receives by taking the support service it was built with out of the
 * foreground; it checks no action, so each intent it is registered for has this effect.
 */
package vendor.tvapp.lib.common.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.player.SomcPlayerSupportService;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Hears SomcPlayerSupportManager.stop's local broadcast: the support service leaves the
 * foreground and keeps running.
 */
public class StopForegroundReceiver extends BroadcastReceiver {

    private final SomcPlayerSupportService service;

    public StopForegroundReceiver(SomcPlayerSupportService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(SomcPlayerSupportService.getTag(), "stop foreground");
        SomcPlayerSupportService.updateForegroundFor(service, false);
    }
}
