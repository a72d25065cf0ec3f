package jp.co.prirolix.dlna.dmp;

/**
 * Listener for restart position events.
 */
interface RestartTimeListener {
    /**
     * Called when a restart position expires.
     * @param category Error category.
     * @param detail Error detail.
     * @param time Restart position.
     */
    void onRestartTimeExpired(int category, int detail, int time);
}
