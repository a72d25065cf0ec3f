package jp.obnotia.sscore.timer;

/**
 * A timer that can also be paused and resumed towards the same deadline.
 */
public interface SSCoreTimerResumable extends SSCoreTimerSchedulable {
    void pauseTimer();

    void resumeTimer();
}
