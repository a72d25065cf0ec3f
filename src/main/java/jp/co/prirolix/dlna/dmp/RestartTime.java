/*
 * Immutable restart entry holding a category, a detail and a restart time; the completion listener
 * restarts from the restart time.
 */
package jp.co.prirolix.dlna.dmp;

/**
 * Restart position data class.
 */
class RestartTime {
    private final int category;
    private final int detail;
    private final int restartTime;

    RestartTime(int category, int detail, int restartTime) {
        this.category = category;
        this.detail = detail;
        this.restartTime = restartTime;
    }

    int getCategory() {
        return this.category;
    }

    int getDetail() {
        return this.detail;
    }

    int getRestartTime() {
        return this.restartTime;
    }
}
