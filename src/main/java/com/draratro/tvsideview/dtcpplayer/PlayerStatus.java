/*
 * Player states together with a permission table. canOperation says which operation types may be
 * issued in a given state. Any pair the switch does not list is refused.
 */
package com.draratro.tvsideview.dtcpplayer;

import java.util.Objects;

public enum PlayerStatus {
    Idle,
    Preparing,
    Prepared,
    Started,
    Pause,
    Seek_Started,
    Seek_Pause,
    Error;

    /**
     * Returns a new array in declaration order on each call.
     */
    public static PlayerStatus[] getAll() {
        return new PlayerStatus[]{Idle, Preparing, Prepared, Started, Pause, Seek_Started, Seek_Pause, Error};
    }

    public static final String TAG = PlayerStatus.class.getSimpleName();

    /**
     * Example: (Pause, SEEK) gives true, while (Seek_Started, SEEK) gives false because that case
     * lists only START, AUDIO and STOP. STOP is allowed in every state except Idle.
     */
    public static boolean canOperation(PlayerStatus status, TvsPlayerConstants.PlayerOperationType type){
        Objects.toString(status);
        Objects.toString(type);
        // A null status throws NullPointerException at this switch, as Java does for a switch on a
        // null enum.
        switch (status){
            // SETCONTENT is accepted only while Idle, and Idle accepts nothing else.
            case Idle:
                if (type == TvsPlayerConstants.PlayerOperationType.SETCONTENT)
                    return true;
                break;
            case Preparing:
                if (type == TvsPlayerConstants.PlayerOperationType.STOP)
                    return true;
                break;
            case Prepared:
                if (type == TvsPlayerConstants.PlayerOperationType.START
                        || type == TvsPlayerConstants.PlayerOperationType.AUDIO
                        || type == TvsPlayerConstants.PlayerOperationType.STOP
                        )
                    return true;
                break;
            case Started:
                if (type == TvsPlayerConstants.PlayerOperationType.PAUSE
                        || type == TvsPlayerConstants.PlayerOperationType.SEEK
                        || type == TvsPlayerConstants.PlayerOperationType.AUDIO
                        || type == TvsPlayerConstants.PlayerOperationType.STOP
                        )
                    return true;
                break;
            case Pause:
                if (type == TvsPlayerConstants.PlayerOperationType.START
                        || type == TvsPlayerConstants.PlayerOperationType.SEEK
                        || type == TvsPlayerConstants.PlayerOperationType.AUDIO
                        || type == TvsPlayerConstants.PlayerOperationType.STOP
                        )
                    return true;
                break;
            // Seek_Started allows START but not PAUSE, while Seek_Pause below allows PAUSE but not
            // START.
            case Seek_Started:
                if (type == TvsPlayerConstants.PlayerOperationType.START
                        || type == TvsPlayerConstants.PlayerOperationType.AUDIO
                        || type == TvsPlayerConstants.PlayerOperationType.STOP
                        )
                    return true;
                break;
            case Seek_Pause:
                if (type == TvsPlayerConstants.PlayerOperationType.PAUSE
                        || type == TvsPlayerConstants.PlayerOperationType.AUDIO
                        || type == TvsPlayerConstants.PlayerOperationType.STOP)
                    return true;
                break;
            // Error accepts STOP only.
            case Error:
                if (type == TvsPlayerConstants.PlayerOperationType.STOP) return true;
                break;
        }
        // Reached after each case's break when the type is not listed for that state.
        return false;
    }
}
