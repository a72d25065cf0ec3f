/*
 * Provides play and stop buttons for a home-network player and forwards each press as a numbered
 * message to a CommandHandler. That handler runs on its own HandlerThread, so the commands are
 * processed off the UI thread. When no player has been set, a play press goes to the
 * PlayerListener instead. On destroy, pending messages are dropped, messages 3 and 4 are queued,
 * and the handler reference is cleared.
 */
package com.draratro.tvsideview.functions.homenetwork;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.functions.homenetwork.player.HomeNetworkPlayer;
import com.draratro.tvsideview.phone.R;

public class PlayerFragment extends Fragment implements View.OnClickListener {

    private final String logPrefix = "[PlayerFragment]: ";

    public static final String PLAYER_TAG = "hn_player";

    private PlayerListener listener;

    private HandlerThread commandThread;

    private Handler commandHandler;

    HomeNetworkPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commandThread = new HandlerThread("dlna_command_handler");
        // The thread must be started before getLooper is called. getLooper waits until the
        // thread's looper exists, and the handler then runs every message on that thread.
        commandThread.start();
        commandHandler = new CommandHandler(this, commandThread.getLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.homenetwork_controller, container, false);
        v.findViewById(R.id.btn_play).setOnClickListener(this);
        v.findViewById(R.id.btn_stop).setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message. Messages 3 and 4 are then
        // queued in that order behind nothing else.
        commandHandler.removeCallbacksAndMessages(null);
        commandHandler.sendEmptyMessage(3);
        commandHandler.sendEmptyMessage(4);
        // Cleared after the final two messages are queued; the handler thread still processes what
        // was sent.
        commandHandler = null;
        super.onDestroy();
    }

    public void setPlayer(HomeNetworkPlayer player) {
        this.player = player;
    }

    public HomeNetworkPlayer getPlayer() {
        return player;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_play:
            if (player != null) {
                // Message 1 is sent only when a player is set; without one, the listener is asked
                // to handle the play request.
                commandHandler.sendEmptyMessage(1);
            } else if (listener != null) {
                listener.onPlayRequested();
            }
            break;
        case R.id.btn_stop:
            if (player != null) {
                // Stop is ignored when no player is set.
                commandHandler.sendEmptyMessage(2);
            }
            break;
        default:
            break;
        }
    }

    final void showNoActivityToast() {
        Activity ac = getActivity();

        // getActivity is null while the fragment is detached, so the toast is skipped and only a
        // debug line is written.
        if (ac == null) {
            Logger.debug(logPrefix + "Cannot get activity. skip showing toast.");
            return;
        }

        // runOnUiThread runs the toast on the UI thread whichever thread calls this method.
        ac.runOnUiThread(new ShowToastRunnable(this));
    }

}
