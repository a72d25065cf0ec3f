package app.tv.shared.common.player;

import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Posted to the main looper when the start names the nil UDN (a title kept on the phone, with no
 * server to follow): tells the listener at once that no server-side support is given.
 */
public class NullUdnNotifier implements Runnable {

    private final SomcPlayerSupportManager manager;
    private final SomcPlayerSupportManager.StartResultListener listener;

    public NullUdnNotifier(SomcPlayerSupportManager manager, SomcPlayerSupportManager.StartResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.debug(SomcPlayerSupportManager.getTag(), "nil udn");
        if (listener != null) {
            listener.onResult(SomcPlayerSupportManager.PlayerSupportResultCode.UNDEFINED_ERROR);
        }
    }
}
