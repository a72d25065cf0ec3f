package app.activitylog;

import com.draratro.tvsideview.dtcpplayer.ResolutionType;

import java.util.Timer;

import app.player.PlayerUtils;

/**
 * Holds at most one running timer at a time. start() does nothing until pendingEntry is set.
 */
public class ActionLogScheduler {
    public Timer timer = null;
    public ActionLogTask task = null;
    public ActionLogEntry pendingEntry;
    static public ActionLogScheduler INSTANCE;

    /**
     * Only creation of the instance is synchronized; start and stop are not.
     */
    static synchronized public ActionLogScheduler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActionLogScheduler();
        }
        return INSTANCE;
    }

    public void setPendingEntry(ActionLogEntry entry) {
        pendingEntry = entry;
    }

    public void start(int info1,
                      ResolutionType info2,
                      int info3) {
        // Start a timer that ticks once a second; on stop the action
        // is only sent if enough ticks have passed.
        if ((timer == null || task == null) && pendingEntry != null) {
            // A daemon timer, so it does not keep the process alive.
            timer = new Timer(true);
            task = new ActionLogTask();
            // info1 becomes the start operation's type code, and info3 is formatted into the
            // entry's title.
            pendingEntry.begin(info1, info2, PlayerUtils.getInstance().formatTime(info3));
            timer.schedule(task, 0, 1000);
        }
    }

    public void stop(int info1, int info2) {
        if (timer != null && task != null && pendingEntry != null) {
            // Record the end, submit if ready, then cancel the timer.
            pendingEntry.end(info1, PlayerUtils.getInstance().formatTime(info2));
            task.submitIfReady(pendingEntry);
            // A cancelled Timer cannot schedule again. Both references are cleared so the next
            // start() builds a new timer and a new task.
            timer.cancel();
            task = null;
            timer = null;
        }
    }
}
