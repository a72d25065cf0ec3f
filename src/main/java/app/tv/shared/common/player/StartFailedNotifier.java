package app.tv.shared.common.player;

import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Posted to the main looper when startService found no SomcPlayerSupportService: tells the
 * listener that the start failed.
 */
public class StartFailedNotifier implements Runnable {

    private final SomcPlayerSupportManager manager;
    private final SomcPlayerSupportManager.StartResultListener listener;

    public StartFailedNotifier(SomcPlayerSupportManager manager, SomcPlayerSupportManager.StartResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.debug(SomcPlayerSupportManager.getTag(), "start failed");
        if (listener != null) {
            listener.onResult(SomcPlayerSupportManager.PlayerSupportResultCode.UNDEFINED_ERROR);
        }
    }
}
