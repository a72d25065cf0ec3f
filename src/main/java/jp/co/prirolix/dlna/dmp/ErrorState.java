/*
 * Holds one error status together with two time values given at construction; the player argument
 * is not kept and nothing changes the fields afterwards.
 */
package jp.co.prirolix.dlna.dmp;

class ErrorState {
    private PlayerStatus mError;
    private int mTimeOccurred;
    private int mCurrentTime;

    ErrorState(DtcpIpMediaPlayer player, PlayerStatus error, int tOccurred, int currentTime) {
        this.mError = error;
        this.mTimeOccurred = tOccurred;
        this.mCurrentTime = currentTime;
    }

    final PlayerStatus getError() {
        return this.mError;
    }

    final int getTimeOccurred() {
        return this.mTimeOccurred;
    }

    final int getCurrentTime() {
        return this.mCurrentTime;
    }
}
