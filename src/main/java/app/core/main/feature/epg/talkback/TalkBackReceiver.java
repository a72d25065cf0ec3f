/*
 * Reloads the held EPG fragment's programs when the TALKBACK_EPG_AUTO_UPDATE action arrives. The
 * fragment is held weakly, so a registration does not keep it alive; once it is collected or no
 * longer added, each broadcast does nothing.
 */
package app.core.main.feature.epg.talkback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.functions.epg.BaseEpgFragment;

import java.lang.ref.WeakReference;

/**
 * Receives the TalkBack EPG's repeating auto-update alarm and has the shown list load its
 * programs again.
 */
public class TalkBackReceiver extends BroadcastReceiver {

    private static final String TAG = TalkBackReceiver.class.getSimpleName();

    private final WeakReference<BaseEpgFragment> fragmentRef;

    public TalkBackReceiver(BaseEpgFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logDebug(TAG, "onReceive : " + intent.getAction());
        BaseEpgFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // Any other action is logged above and otherwise ignored.
        if ("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE".equals(intent.getAction())) {
            fragment.showPrograms();
        }
    }
}
