package jp.co.prirolix.dlna.dmp;

/**
 * Player task class.
 */
abstract class PlayerTask implements Runnable {

    /**
     * Notify the task that media player completed "onPrepared" event.
     */
    abstract void notifyPrepared();

    /**
     * Notify the task that media player completed "onSeekComplete" event.
     */
    abstract void notifySeekComplete();

    /**
     * Interrupt current task.
     */
    abstract void interrupt();
}
