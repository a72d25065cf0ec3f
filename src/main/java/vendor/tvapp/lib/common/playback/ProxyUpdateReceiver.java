/*
 * Turns two player broadcasts into updates on the title that SomcPlayerSupportService follows. A
 * new-flag broadcast reads the service's UDN and title id and asks TitleManager to set that
 * title's new flag, logging the key it answers with. A resume-database broadcast hands the whole
 * intent to the service's resume-point update. Any other action is only logged.
 */
package vendor.tvapp.lib.common.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;

import com.draratro.tvsideview.common.player.SomcPlayerProxy;
import com.draratro.tvsideview.common.player.SomcPlayerSupportService;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Hears SomcPlayerProxy's broadcasts while the player plays: the new-flag update marks the title
 * the service follows as watched on its server, the resume-database update stores the position.
 */
public class ProxyUpdateReceiver extends BroadcastReceiver {

    private final SomcPlayerSupportService service;

    public ProxyUpdateReceiver(SomcPlayerSupportService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The tag is read once into a final local so the anonymous callback below can log under
        // it.
        final String tag = SomcPlayerSupportService.getTag();
        String action = intent.getAction();
        Logger.d(tag, "onReceive " + action);
        if (SomcPlayerProxy.ACTION_UPDATE_NEW_FLAG.equals(action)) {
            String udn = SomcPlayerSupportService.getUdn(service);
            String titleId = SomcPlayerSupportService.getTitleId(service);
            // Without both a server and a title there is nothing to mark, so the broadcast is
            // dropped before TitleManager is asked.
            if (udn == null || titleId == null) {
                return;
            }
            TitleManager.getInstance(service).setTitleNewFlag(udn, titleId, new Callbacks.Callback1<RecordingKey>() {
                @Override
                public void onResult(RecordingKey result) {
                    Logger.d(tag, "setTitleNewFlag " + result);
                }
            });
        } else if (SomcPlayerProxy.ACTION_UPDATE_RESUME_DATABASE.equals(action)) {
            SomcPlayerSupportService.updateResumePointFor(service, service, intent);
        }
    }
}
